/*
 * Lists the articles whose ids MainActivity.getHistory returns, in the order it returns them, by
 * running queryArticles once per id. The list is a bare ListView built in code, with no header,
 * star or back button, and clicks reuse ChapterFragment.onItemClick through the inherited articles
 * field.
 */
package app.articles;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.articles.adapter.IndexItem;
import app.articles.data.DatabaseHelper;
import org.solnorix.protocapp.MainActivity;

/**
 * The articles opened lately, newest first.
 */
public class HistoryFragment extends ChapterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity main = (MainActivity) getActivity();
        ArrayList<String> titles = new ArrayList<String>();
        articles = new ArrayList<IndexItem>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(main.editionYear);
        boolean hashKeys = main.hasHashKeys();
        // An id with no article in this edition's database adds nothing to either list, so
        // articles and titles stay aligned with the rows.
        for (String id : main.getHistory()) {
            for (IndexItem item : ChapterFragment.queryArticles(db, hashKeys, "`a`.`id_article` = ?", new String[]{id})) {
                articles.add(item);
                titles.add(item.title);
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        return list;
    }
}
