/*
 * Runs the booking dialog, in which the user picks a date, then an employee, then a time, and then
 * books an appointment. show() builds the dialog, and a DateChangeListener on its calendar fetches
 * schedules for the chosen date. ScheduleCallback passes the response to showEmployees, which
 * fills the employee list, and picking an employee fills the time list through showAvailableTimes.
 * Each selection is stored on the shared presenter Booking: the employee value goes in reserved
 * and the time label in note. The Book button acts only once both are set, and then books directly
 * or cancels first, depending on the presenter's status.
 */
package app.hanson.college.fragments.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.Toast;

import app.hanson.college.R;
import app.base.core.adapter.booking.EmployeeAdapter;
import app.base.core.adapter.booking.TimeSlotAdapter;
import app.model.booking.Booking;
import app.model.booking.Room;
import app.model.booking.Seat;
import app.net.callback.TextCallback;
import app.net.callback.view.ViewCallback;
import app.base.core.config.ApiConfig;
import app.base.core.network.booking.BookAppointmentTask;
import app.base.core.network.booking.CancelAppointmentTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AppointmentDialog {

    /**
     * Holds the selection and the booking data for the whole dialog; DateChangeListener also reads
     * it and its getCapacity value directly.
     */
    Booking presenter;
    Context context;
    /**
     * Stays null until show() runs; bookAppointment's success callback relies on it to close the
     * dialog.
     */
    private AlertDialog dialog;

    public AppointmentDialog(Context context, Booking presenter) {
        this.context = context;
        this.presenter = presenter;
    }


    /**
     * Adds 1 to the zero-based month, then pads month and day to two digits by prefixing "0" and
     * keeping the last two characters. For example, m=0 and d=5 give "01" and "05", and m=10 gives
     * "011", which is cut to "11".
     */
    String formatDate(int y, int m, int d) {
        int month = m + 1;

        String smonth = "0" + month;
        String sday = "0" + d;
        smonth = smonth.substring(smonth.length() - 2);
        sday = sday.substring(sday.length() - 2);

        return y + "-" + smonth + "-" + sday;
    }

    /**
     * Expects a JSON array of objects, each with an "employee" object and a "schedule" array of
     * strings. Each schedule string becomes a Seat tagged with that employee's id, so times of all
     * employees end up in one flat list. A null result gives two empty lists, and a JSONException
     * keeps whatever was collected before it.
     */
    private HashMap<String, ArrayList> parseEmployees(String result) {

        ArrayList<Room> employees = new ArrayList<>();
        ArrayList<Seat> schedules = new ArrayList<>();

        if (result != null) {
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i) != null) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("employee");

                        employees.add(new Room(
                                        jsonObject1.getString("name") + " " + jsonObject1.getString("last_name"),
                                        jsonObject1.getInt("id"),
                                        jsonObject1.getString("room"),
                                        jsonObject1.getString("picture")));

                        JSONArray schedule = jsonObject.getJSONArray("schedule");

                        for (int j = 0; j < schedule.length(); j++) {
                            schedules.add(
                                    new Seat(schedule.getString(j), jsonObject1.getInt("id"))
                            );
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The caller reads the lists back by these exact keys, "employee" and "schedules".
        HashMap<String, ArrayList> map = new HashMap<>();
        map.put("employee", employees);
        map.put("schedules", schedules);
        return map;
    }

    void showEmployees(Context context, View view, String response) {

        HashMap<String, ArrayList> map = parseEmployees(response);

        final ArrayList employees = map.get("employee");

        // With no employees, one placeholder entry built from 0 and nulls is shown, so the list is
        // not blank.
        if (employees.size() == 0) {
            employees.add(
                    new Room(
                            context.getResources().getString(R.string.no_available_employee), 0, null, null
                    )
            );
        }

        // The full schedule list is kept and filtered again on each employee pick, not filtered
        // once here.
        final ArrayList schedules = map.get("schedules");

        EmployeeAdapter roomAdapter = new EmployeeAdapter(context, employees);
        ListView roomListView = (ListView) view.findViewById(R.id.appointment_employees);
        roomListView.setAdapter(roomAdapter);

        // Picking an employee stores its value as reserved, drops a time picked for another
        // employee and rebuilds the time list from the full schedule list.
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                presenter.setReserved(((Room) employees.get(position)).getCapacity());
                presenter.setNote(null);
                showAvailableTimes(context, view, schedules);
            }
        });
    }

    /**
     * Keeps only the labels of Seats whose getNumber equals presenter.getReserved(). For example,
     * seats tagged 3, 3 and 7 with reserved at 3 give two times. Each call builds a fresh list and
     * adapter, so the times of a previously picked employee disappear.
     */
    private void showAvailableTimes(Context context, final View view, final ArrayList<Seat> schedules) {

        final ArrayList<String> times = new ArrayList<>();

        for (int j = 0; j < schedules.size(); j++) {
            if (schedules.get(j).getNumber() == presenter.getReserved()) {
                times.add(schedules.get(j).getLabel());
            }
        }

        TimeSlotAdapter timeAdapter = new TimeSlotAdapter(context, times);
        ListView timeListView = (ListView) view.findViewById(R.id.appointment_available_time);
        timeListView.setAdapter(timeAdapter);

        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                // This label is the note that the Book button checks and that bookAppointment
                // sends.
                presenter.setNote(times.get(position));
            }
        });
    }

    /**
     * Called on each date change and on fetch failure, so entries from a previous date cannot stay
     * selectable or stay picked.
     */
    void resetAdapters(View view) {
        // A reserved value of 0 makes the Book button ignore clicks until a new employee is
        // picked.
        presenter.setReserved(0);
        presenter.setNote(null);
        ListView employees = (ListView) view.findViewById(R.id.appointment_employees);
        employees.setAdapter(
                new TimeSlotAdapter(context, new ArrayList<String>())
        );

        ListView timeSlots = (ListView) view.findViewById(R.id.appointment_available_time);
        timeSlots.setAdapter(
                new EmployeeAdapter(context, new ArrayList<Room>())
        );
    }

    /**
     * Sends the presenter's capacity and reserved values, the global student id and the chosen
     * time label as the note.
     */
    private void bookAppointment() {
        new BookAppointmentTask(presenter.getCapacity(), presenter.getReserved(),
                ApiConfig.studentId, presenter.getNote(), context, new TextCallback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(String result) {
                // dialog is only set once show has run.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(context, "SUCCESS", Toast.LENGTH_SHORT).show();
            }
        }).start();
    }

    /**
     * Cancels the appointment with the presenter's id; booking starts only from the success
     * callback, so the two requests never overlap.
     */
    private void cancelAppointment() {
        new CancelAppointmentTask(presenter.getId(), context, new ViewCallback() {
            @Override
            public void onError(Exception e) {
                // the old appointment stays, so nothing new is booked
                Toast.makeText(context, "FAILED", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                bookAppointment();
            }
        }).start();
    }

    /**
     * BOOKED cancels, and books once the cancel went through; NEW books. Any other status does
     * nothing.
     */
    private void applyStatusAction() {
        switch (presenter.getStatus()) {
            case BOOKED:
                // An already booked appointment is cancelled before the new slot is booked
                cancelAppointment();
                break;
            case NEW:
                bookAppointment();
                break;
            default:
                break;
        }
    }

    /**
     * Book is registered with a null listener and wired later in onShow, so a click runs the check
     * below instead of closing the dialog automatically. getButton returns the button only once
     * the dialog is shown.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.fragment_appointment, null);

        CalendarView calendarView = (CalendarView) view.findViewById(R.id.appointment_calender);
        // The calendar's lower bound is now, so past days cannot be picked.
        calendarView.setMinDate(new Date().getTime());
        calendarView.setOnDateChangeListener(new DateChangeListener(this, view));

        builder.setView(view);
        // Back and outside touches do not close the dialog; only the Cancel button or a successful
        // booking does.
        builder.setCancelable(false);

        builder.setPositiveButton("Book", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Assigned before show(), so the booking callback can dismiss it.
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button bookButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                bookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignores the click until both an employee and a time have been picked;
                        // the dialog stays open.
                        if (presenter.getReserved() == 0 || presenter.getNote() == null) {
                            return;
                        }
                        applyStatusAction();
                    }
                });
            }
        });
        dialog.show();
    }

}
