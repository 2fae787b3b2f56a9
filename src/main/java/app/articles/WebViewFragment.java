/*
 * Shows a URL in a WebView, optionally under a header with a back button. newInstance packs the
 * URL and back flag into arguments, onCreate copies them into fields, and onCreateView uses them.
 * URLs containing "termsofuse" are not loaded directly: the edition's HTML asset is read instead,
 * its version and switch-code placeholders are filled in, and the page is loaded with the assets
 * folder as base. The search action is hidden while this fragment is shown.
 */
package app.articles;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;

public class WebViewFragment extends Fragment implements SearchCallback{

    public String url;
    public boolean back;
    public WebView webView;
    public View view;

    public static WebViewFragment newInstance(String url, boolean back) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("back", back);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(!back) {
            view = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_webview_back, container, false);
            view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).goBack();
                }
            });
        }
        webView = (WebView) view.findViewById(R.id.swebview);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The pattern needs at least one character before and after "termsofuse", so a URL that
        // starts or ends with it is loaded directly.
        boolean termsofuse = url.matches(".+termsofuse.+");

        try {
            if(termsofuse)
            {
                MainActivity mainActivity = (MainActivity) getActivity();
                String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

                // Shown in the page when the activity's switch code is empty.
                String switchcode = "aucun";

                if(mainActivity.switchCode.length() > 0)
                    switchcode = mainActivity.switchCode;


                StringBuilder buf = new StringBuilder();
                InputStream is = getActivity().getAssets().open("html/termsofuse_"+mainActivity.editionYear+".html");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String str;
                // readLine drops the line breaks, so the page is joined into a single line before
                // the placeholders are replaced.
                while ((str = reader.readLine()) != null)
                {
                    buf.append(str);
                }
                reader.close();
                String html = buf.toString().replace("{{version}}", version).replace("{{switchcode}}", switchcode);
                // With the assets html folder as base URL, relative links, images and styles in
                // the page resolve to files in that folder.
                webView.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null);
            }
            else
                webView.loadUrl(url);
        }
        catch(Exception ex)
        {
            // A missing asset or package-info failure is only logged, and the view is still
            // returned with an empty WebView.
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released when the view is destroyed; onCreateView inflates a new layout each time.
        view = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {

            MenuItem searchMenuItem = menu.findItem(R.id.search);
            // This page offers no search, so the search action is hidden.
            searchMenuItem.setVisible(false);
        }

    }

    @Override
    public void onSearch(String query)
    {
    }

    @Override
    public void onClose() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if(arguments != null)
        {
            // Read here because onCreate runs before onCreateView, which needs both url and back.
            url = arguments.getString("url");
            back = getArguments().getBoolean("back");
        }
    }
}
