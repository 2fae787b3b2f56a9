/*
 * Builds an article page from the arguments packed by newInstance. The header takes the colour of
 * the section passed as parentId. The body is the article's stored HTML, read by id and shown in a
 * WebView, and the id is then handed to the activity's history. The hosting activity must be
 * MainActivity, whose editionYear selects both the database and the colour set.
 */
package app.articles;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.articles.data.DatabaseHelper;
import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;
import org.solnorix.protocapp.SOLNORIXApplication;

/**
 * Shows an article's body under a header in its section's colour, and records it in the history.
 */
public class ArticleFragment extends Fragment implements SearchCallback {

    /**
     * Every value goes into the arguments Bundle, so it is restored along with the fragment;
     * onCreateView reads id, parentId and title back under the same keys.
     */
    public static ArticleFragment newInstance(int id, int parentId, String title, String hashKey) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("parentId", parentId);
        args.putString("title", title);
        args.putString("hashKey", hashKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        final MainActivity main = (MainActivity) getActivity();
        int id = getArguments().getInt("id");

        view.findViewById(R.id.header).setBackgroundColor(SOLNORIXApplication.getSectionColor(main.editionYear, getArguments().getInt("parentId")));
        ((TextView) view.findViewById(R.id.wh_titleview)).setText(getArguments().getString("title"));
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.goBack();
            }
        });

        Cursor c = DatabaseHelper.getDatabase(main.editionYear).rawQuery(
                "SELECT `texte_article` FROM `art_article` WHERE `id_article` = ?", new String[]{String.valueOf(id)});
        // An id with no row gives an empty body instead of an exception. The body is loaded with
        // the assets html folder as its base URL, so its relative links and images resolve there.
        String body = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        ((WebView) view.findViewById(R.id.swebview)).loadDataWithBaseURL("file:///android_asset/html/", body, "text/html", "utf-8", null);

        // This runs on every onCreateView call, so each rebuild of this view records the id again.
        main.addToHistory(id);
        return view;
    }

    @Override
    public void onSearch(String query) {
    }

    @Override
    public void onClose() {
    }
}
