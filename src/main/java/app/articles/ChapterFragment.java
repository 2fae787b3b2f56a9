/*
 * Lists the articles of one chapter, reading chapID, color, sectionName, chapName and searchMode
 * from the arguments, and lets the user star that chapter through MainActivity. The rows come from
 * queryArticles, which HistoryFragment also calls. The field articles keeps the matching IndexItem
 * for each row, so onItemClick can open an ArticleFragment for the clicked position. In search
 * mode the current text of the activity's search view narrows the same query.
 */
package app.articles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.articles.adapter.IndexItem;
import app.articles.data.DatabaseHelper;
import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;

/**
 * The articles of a chapter, with a control that stars the chapter. In search mode only the
 * articles matching the action bar's query are listed.
 */
public class ChapterFragment extends Fragment implements SearchCallback, AdapterView.OnItemClickListener {

    /**
     * Index-aligned with the ListView rows, because onItemClick looks up the clicked position here
     * directly; the titles must be built from it in the same order.
     */
    public ArrayList<IndexItem> articles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        final MainActivity main = (MainActivity) getActivity();
        final int chapID = getArguments().getInt("chapID");

        view.findViewById(R.id.header).setBackgroundColor(getArguments().getInt("color"));
        ((TextView) view.findViewById(R.id.wh_titleview)).setText(getArguments().getString("sectionName") + "\n" + getArguments().getString("chapName"));
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.goBack();
            }
        });

        CheckBox star = (CheckBox) view.findViewById(R.id.star);
        star.setChecked(main.getStarredChapters().contains(String.valueOf(chapID)));
        // The listener is attached after setChecked, so setting the saved state does not call
        // setStarred.
        star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                main.setStarred(chapID, checked);
            }
        });

        // Each placeholder appended to where gets its value appended to args in the same order,
        // since rawQuery binds them by position.
        String where = "`a`.`id_chapitre` = ?";
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(chapID));
        if (getArguments().getBoolean("searchMode") && main.getSearchView() != null) {
            // the rule of ChapterListFragment.onSearch: every letter run in the title or the text
            String query = main.getSearchView().getQuery().toString().replaceAll("[^\\p{L}]", " ");
            // Runs of non-letters become spaces, so "d'eau 2" becomes "d eau  " and splits into
            // "d" and "eau", because split drops trailing empty pieces. Adjacent separators inside
            // the text give an empty token, whose pattern "%%" matches any non-null value.
            for (String token : query.split(" ")) {
                where += " AND (`a`.`titrebrut_article` LIKE ? OR `a`.`brut_article` LIKE ?)";
                // The token is bound twice, once for the title column and once for the text
                // column.
                args.add("%" + token + "%");
                args.add("%" + token + "%");
            }
        }
        articles = queryArticles(DatabaseHelper.getDatabase(main.editionYear), main.hasHashKeys(), where, args.toArray(new String[0]));

        ArrayList<String> titles = new ArrayList<String>();
        for (IndexItem article : articles)
            titles.add(article.title);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * @return the articles matching the where clause, each with its section id as parentId
     */
    public static ArrayList<IndexItem> queryArticles(SQLiteDatabase db, boolean hashKeys, String where, String[] args) {
        // where is pasted into the SQL text while its values are bound from args. The hash key
        // column, fourth in the result, is selected only when hashKeys is true, so the read below
        // is guarded by the same flag. Rows come back in ascending article id order.
        Cursor c = db.rawQuery("SELECT `a`.`id_article`, `a`.`titre_article`, `c`.`parent_chapitre`"
                + (hashKeys ? ", `a`.`hashkey_article`" : "")
                + " FROM `art_article` AS `a` INNER JOIN `art_chapitre` AS `c` ON `c`.`id_chapitre` = `a`.`id_chapitre`"
                + " WHERE " + where + " ORDER BY `a`.`id_article` ASC", args);
        ArrayList<IndexItem> found = new ArrayList<IndexItem>();
        while (c.moveToNext()) {
            IndexItem item = new IndexItem();
            item.id = c.getInt(0);
            item.title = c.getString(1);
            item.name = item.title;
            item.parentId = c.getInt(2);
            item.hashKey = hashKeys ? c.getString(3) : null;
            found.add(item);
        }
        c.close();
        return found;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes articles directly; the item's hashKey is null when the database has no
        // hash keys.
        IndexItem item = articles.get(position);
        ((MainActivity) getActivity()).showFragment(ArticleFragment.newInstance(item.id, item.parentId, item.title, item.hashKey));
    }

    @Override
    public void onSearch(String query) {
    }

    @Override
    public void onClose() {
    }
}
