/*
 * Shows a web portal page for one login id, or a retry screen when the device is offline.
 * newInstance packs the url and the id into the arguments, and onCreate copies them into fields.
 * onCreateView checks connectivity each time a view is made and builds one of the two views. After
 * each page load the web view runs a script that opens the student login form and fills in the
 * stored id. Retrying from the offline screen stacks a fresh instance built from the same two
 * fields, and that instance repeats the connectivity check.
 */
package app.hanson.college.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.json.JSONObject;

import app.base.core.connection.ConnectionChecker;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;

public class PortalWebFragment extends Fragment {
    /**
     * Both fields are set in onCreate from the arguments, and each is null when its key was never
     * stored.
     */
    private String url;
    private String loginId;

    private View createNoInternetView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_internet_connection_status, container, false);

        // A pull reloads only once connectivity is back; otherwise the spinner is hidden and the
        // offline view stays.
        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh_no_internet);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ConnectionChecker.isConnected(getContext())){
                    reloadFragment();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The button reloads without checking connectivity, so the new instance decides again and
        // shows this view once more if the device is still offline.
        Button button = rootView.findViewById(R.id.angry_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadFragment();
            }
        });

        return rootView;
    }

    public PortalWebFragment() {

    }

    public static PortalWebFragment newInstance(String url, String loginId) {
        Bundle args = new Bundle();
        args.putString("mUrl", url);
        args.putString("mHansonID", loginId);

        PortalWebFragment fragment = new PortalWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private String getBundleString(Bundle savedInstanceState, String key) {
        return savedInstanceState.containsKey(key) ? savedInstanceState.getString(key) : null;
    }

    private View createWebView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        final WebView webView = rootView.findViewById(R.id.web_view);

        final SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swiperefresh_webview);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever page is shown now, which after navigation may not be url. The
                // spinner is cleared at once rather than when loading finishes.
                webView.loadUrl(webView.getUrl());
                swipeRefresh.setRefreshing(false);
            }
        });

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Called after each page finishes loading, so the script below runs again on every
            // page the view reaches, including pages opened by its own click.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Opens the student login form and fills in the user name field
                String js = "javascript:var aTags = document.getElementsByTagName(\"a\");\n" +
                        "var searchText = \"Student Login\";\n" +
                        "var found;\n" +
                        "\n" +
                        "for (var i = 0; i < aTags.length; i++) {\n" +
                        "  if (aTags[i].textContent == searchText) {\n" +
                        "    found = aTags[i];\n" +
                        "found.click();\n" +
                        "    break;\n" +
                        "  }\n" +
                        "}\n" + "var myElet = document.getElementById(\"TextBoxUsername\").value =(" + JSONObject.quote(String.valueOf(loginId)) + ");\n" +
                        "var myEle = document.getElementById(\"TextBoxPassword\").click()";
                // JSONObject.quote turns the id into a quoted, escaped JavaScript string literal.
                // A null id becomes the text "null" through String.valueOf, so the field would be
                // filled with "null". Loading a javascript: URL runs the script inside the current
                // page.
                webView.loadUrl(js);
            }

        });
        return rootView;
    }

    /**
     * Adds a new instance to R.id.container, rather than replacing, and puts it on the back stack
     * so Back returns here. getFragmentManager must be non-null, so the fragment must still be
     * attached.
     */
    private void reloadFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, PortalWebFragment.newInstance(url, loginId));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void restoreArguments(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = getBundleString(savedInstanceState, "mUrl");
            loginId = getBundleString(savedInstanceState, "mHansonID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ConnectionChecker.isConnected(getContext())
                ? createWebView(inflater, container)
                : createNoInternetView(inflater, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads from getArguments, not saved state, so the values from newInstance are used on
        // every creation. The host must be a MainActivity, or the title cast that follows throws.
        restoreArguments(getArguments());

        ((MainActivity)getActivity()).setActionBarTitle("Northfield");
    }
}
