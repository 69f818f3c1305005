/*
 * Draws a horizontal line that sweeps up and down over the view's height. The line moves 5 pixels
 * per frame and reverses at the top and bottom edges. Each onDraw records the canvas height, draws
 * the line if it is visible and, while animating, posts moveLine. moveLine shifts the line and
 * calls invalidate, which triggers the next onDraw, so drawing and moving keep alternating in a
 * loop.
 */
package app.hanson.college.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class Scanning extends View {
    private Paint paint = new Paint();
    private int linePosition = 0;
    /**
     * Stays 0 until the first onDraw, so before then the line is clamped at 0.
     */
    private int height;
    private Handler handler;
    private Runnable runnable;
    /**
     * While true, every onDraw schedules one more step; lineVisible separately controls whether
     * the line is drawn.
     */
    private boolean animating = true;
    private boolean lineVisible = true;
    private boolean movingDown = true;

    public Scanning(Context context) {
        super(context);
        init();
    }

    public Scanning(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Scanning(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        paint.setColor(Color.parseColor("#6E2730"));
        paint.setStrokeWidth(5f);

        // Handler() binds to the looper of the thread constructing the view, so moveLine runs on
        // that thread.
        handler = new Handler();
        runnable = new Runnable() {
            public void run(){
                moveLine();
            }
        };
    }

    private void moveLine(){
        if(movingDown){
            linePosition += 5;
            // With height 12 and the line at 10, the next step gives 15, which is clamped to 12
            // and reverses; the step after gives 7.
            if(linePosition > height){
                linePosition = height;
                movingDown = false;
            }
        } else {
            linePosition -= 5;
            if(linePosition < 0){
                linePosition = 0;
                movingDown = true;
            }
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        // Bounds come from the canvas at each draw, so a size change takes effect on the next
        // frame.
        height = canvas.getHeight();
        if(lineVisible) {
            canvas.drawLine(0f, linePosition, canvas.getWidth(), linePosition, paint);
        }

        if(animating){
            // A zero delay queues the next step right away; one step is queued per draw, which
            // paces the motion at the redraw rate.
            handler.postDelayed(runnable, 0);
        }
    }
}
