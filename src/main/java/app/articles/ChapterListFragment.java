/*
 * Builds the chapter index as a pinned-section list. Rows of art_chapitre are joined to their
 * parent chapter and grouped into three parallel structures: section names, section colours, and a
 * map from section name to "name#id" child strings. These are handed to a ChapterAdapter. A search
 * query of three or more characters swaps in a second adapter, fed by an article-text query that
 * keeps only chapters with matching articles; a shorter query or closing search switches back. The
 * "starredOnly" argument limits both queries to the activity's starred chapter IDs, and tapping a
 * chapter opens a ChapterFragment.
 */
package app.articles;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.articles.adapter.ChapterAdapter;
import app.articles.adapter.IndexItem;
import app.articles.data.DatabaseHelper;
import org.solnorix.protocapp.SOLNORIXApplication;
import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;

public class ChapterListFragment extends Fragment implements SearchCallback, AdapterView.OnItemClickListener {
    public PinnedSectionListView listView;
    public ChapterAdapter adapter;
    /**
     * Kept across onCreateView calls and inflated only when null; onDestroyView clears it so a
     * recreated view gets a fresh layout.
     */
    public View rootView;
    /**
     * True while searchAdapter is on the list; onItemClick copies it into the arguments of the
     * opened chapter.
     */
    public boolean searchMode = false;
    /**
     * Created on the first search of three or more characters and reused; later searches only
     * replace its data through updateData.
     */
    public ChapterAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_sommaire, container, false);

        // The arguments Bundle is dereferenced directly, so the fragment must be given one before
        // its view is created.
        boolean starredOnly = getArguments().getBoolean("starredOnly", false);


        ArrayList<String> starred = ((MainActivity)getActivity()).getStarredChapters();


        String whereClause1 = null;

        // Each starred ID becomes an equality test joined by OR, and an empty ID is replaced by
        // -1; starred IDs "4", "" and "9" give id = 4 OR id = -1 OR id = 9. An empty starred list
        // gives the single test id = -1.
        if(starredOnly)
        {
            if(starred.size() == 0)
                whereClause1 = "`c`.`id_chapitre` = -1";
            else
            {
                for (String idstar : starred) {
                    if(idstar.length() == 0)
                        idstar = "-1";
                    if (whereClause1 == null)
                        whereClause1 = "`c`.`id_chapitre` = " + idstar;
                    else
                        whereClause1 += " OR `c`.`id_chapitre` = " + idstar;
                }
            }

        }

        // Self-join where c is the child chapter and s its parent, so a chapter whose parent row
        // is missing is left out. Ordering by parent order, then child order, makes rows arrive
        // section by section, which fixes the section order built below.
        String sql = "SELECT `c`.`nom_chapitre` AS `nom_enfant`, `c`.`id_chapitre` AS `id_enfant`, `c`.`parent_chapitre` AS `parent_chapitre`, `s`.`nom_chapitre` AS `nom_parent`, `s`.`id_chapitre` AS `id_parent`" +
                " FROM `art_chapitre` AS `c` INNER JOIN `art_chapitre` AS `s` ON `s`.`id_chapitre` = `c`.`parent_chapitre`" + (whereClause1 == null ? "" : (" WHERE " + whereClause1 + " ")) + " ORDER BY `s`.`ordre_chapitre` ASC, `c`.`ordre_chapitre` ASC";

        Cursor c = DatabaseHelper.getDatabase(((MainActivity) getActivity()).editionYear).rawQuery(sql, null);

        // Parallel lists: the section at index k has the colour at index k, and sectionMap gives
        // that section's children in query order.
        ArrayList<String> position_child_sections = new ArrayList<String>();
        ArrayList<Integer> position_child_colors = new ArrayList<Integer>();
        HashMap<String,ArrayList<String>> sectionMap = new HashMap<String, ArrayList<String>>();

        c.moveToFirst();
        int cnom_parent = c.getColumnIndex("nom_parent");
        int cid_parent = c.getColumnIndex("id_parent");
        int cname = c.getColumnIndex("nom_enfant");
        int cid = c.getColumnIndex("id_enfant");

        // On an empty result moveToFirst leaves the cursor after the last row, so this check exits
        // before any column is read.
        do
        {
            if(c.isAfterLast()) break;

            String parentname = c.getString(cnom_parent);
            // A section is added once, at the first row naming it, with a colour taken from the
            // parent chapter ID and the edition year. Sections are keyed by name, so two parents
            // with the same name merge into one.
            if (!position_child_sections.contains(parentname)) {
                position_child_sections.add(parentname);
                position_child_colors.add(SOLNORIXApplication.getSectionColor(((MainActivity)getActivity()).editionYear, c.getInt(cid_parent)));
            }
            ArrayList<String> children = sectionMap.get(parentname);
            if (children == null) {
                children = new ArrayList<String>();
                sectionMap.put(parentname, children);
            }
            // Each child is encoded as "name#id"; a chapter named Fever with ID 12 becomes
            // "Fever#12".
            children.add(c.getString(cname)+"#"+c.getInt(cid));
            c.moveToNext();
        }while (true);
        c.close();

        listView = (PinnedSectionListView) rootView.findViewById(R.id.mainlist);
        listView.setShadowVisible(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter = new ChapterAdapter(getActivity(), listView, R.layout.colored_listitem, getActivity(), position_child_sections, position_child_colors, sectionMap, starred, false, true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        SearchView searchView = ((MainActivity)getActivity()).getSearchView();

        // When the view is rebuilt while the search field still holds text, the search is
        // replayed. This happens only if the search item is visible and the query is longer than
        // three characters.
        if(searchView != null) {
            CharSequence query = searchView.getQuery();

            MenuItem searchMenuItem = ((MainActivity)getActivity()).getSearchMenuItem();

            if(searchMenuItem != null && searchMenuItem.isVisible() && query.length() > 3) {
                onSearch(query.toString());
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces the next onCreateView to inflate a new layout instead of reusing the destroyed
        // one.
        rootView = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {

            MenuItem searchMenuItem = menu.findItem(R.id.search);
            // Shows the search action while this list is displayed; WebViewFragment hides it
            // again.
            searchMenuItem.setVisible(true);
        }
    }

    @Override
    public void onSearch(String query)
    {
        // Queries shorter than three characters leave search mode: the full adapter is put back if
        // needed and told to refresh.
        if(query.length() < 3)
        {
            if(listView.getAdapter() != adapter)
                listView.setAdapter(adapter);
            searchMode = false;
            adapter.notifyDataSetChanged();
        }
        else
        {
            ArrayList<String> starred = ((MainActivity)getActivity()).getStarredChapters();
            if(searchAdapter == null)
            {
                // Made with empty data; the real results arrive through updateData at the end of
                // this method.
                searchAdapter = new ChapterAdapter(getActivity(), listView, R.layout.colored_listitem, getActivity(), new ArrayList<String>(), new ArrayList<Integer>(), new HashMap<String, ArrayList<String>>(), starred, false, true);

            }

            // Only letters are kept, so the tokens are safe inside the LIKE patterns
            query = query.replaceAll("[^\\p{L}]", " ");
            // Runs of non-letters become several spaces, so split can yield empty tokens, and an
            // empty token gives LIKE '%%', which matches any non-null text. Example: "co-trim"
            // becomes the tokens "co" and "trim".
            String[] tokens = query.split(" ");
            // Starts from the always-true "1" so each token can be appended with AND; every token
            // must then appear in the article title or its body.
            String whereClause1 = "1";
            for(String token : tokens) {
                whereClause1 += " AND (`a`.`titrebrut_article` LIKE '%" + token + "%' OR `a`.`brut_article` LIKE '%" + token + "%')";
            }

            boolean starredOnly = getArguments().getBoolean("starredOnly", false);


            String whereClause2 = null;

            // Same starred filter as in onCreateView, but prefixed with AND and wrapped in
            // parentheses so the OR chain stays apart from the token tests, e.g. " AND (id = 4 OR
            // id = 9)".
            if(starredOnly)
            {
                if(starred.size() == 0)
                    whereClause2 = " AND `c`.`id_chapitre` = -1";
                else
                {
                    for (String idstar : starred) {
                        if (whereClause2 == null)
                            whereClause2 = " AND (`c`.`id_chapitre` = " + (idstar.length() == 0 ? "-1" : idstar);
                        else
                            whereClause2 += " OR `c`.`id_chapitre` = " + (idstar.length() == 0 ? "-1" : idstar);
                    }
                    whereClause2 += ")";
                }
            }

            // Articles are joined to their chapter and its parent, then grouped by chapter, so
            // each chapter with at least one matching article appears once. The match count is
            // selected but not read below.
            String sql = "SELECT COUNT(`a`.`id_article`) AS `ntrouve_article`, `c`.`nom_chapitre` AS `nom_enfant`, `c`.`id_chapitre` AS `id_enfant`, `c`.`parent_chapitre` AS `parent_chapitre`, `s`.`nom_chapitre` AS `nom_parent`, `s`.`id_chapitre` AS `id_parent`" +
                    " FROM `art_article` AS `a` INNER JOIN `art_chapitre` AS `c` ON `c`.`id_chapitre` = `a`.`id_chapitre` INNER JOIN `art_chapitre` AS `s` ON `s`.`id_chapitre` = `c`.`parent_chapitre`" +
                    " WHERE " + whereClause1 + (whereClause2 == null ? "" : (" " + whereClause2 + " ")) + " GROUP BY `c`.`id_chapitre` ORDER BY `s`.`ordre_chapitre` ASC, `c`.`ordre_chapitre` ASC";

            Cursor c = DatabaseHelper.getDatabase(((MainActivity) getActivity()).editionYear).rawQuery(sql, null);

            ArrayList<String> position_child_sections = new ArrayList<String>();
            ArrayList<Integer> position_child_colors = new ArrayList<Integer>();
            HashMap<String,ArrayList<String>> sectionMap = new HashMap<String, ArrayList<String>>();

            c.moveToFirst();
            int cnom_parent = c.getColumnIndex("nom_parent");
            int cid_parent = c.getColumnIndex("id_parent");
            int cname = c.getColumnIndex("nom_enfant");
            int cid = c.getColumnIndex("id_enfant");

            // Same grouping as in onCreateView, producing the section list, colours and name#id
            // children for the search adapter.
            do
            {
                if(c.isAfterLast()) break;

                String parentname = c.getString(cnom_parent);
                if (!position_child_sections.contains(parentname)) {
                    position_child_sections.add(parentname);
                    position_child_colors.add(SOLNORIXApplication.getSectionColor(((MainActivity)getActivity()).editionYear, c.getInt(cid_parent)));
                }
                ArrayList<String> children = sectionMap.get(parentname);
                if (children == null) {
                    children = new ArrayList<String>();
                    sectionMap.put(parentname, children);
                }
                children.add(c.getString(cname)+"#"+c.getInt(cid));
                c.moveToNext();
            }while (true);
            c.close();

            // Adapters are swapped only when needed; the search adapter is then updated in place.
            if(listView.getAdapter() != searchAdapter)
                listView.setAdapter(searchAdapter);
            searchMode = true;
            searchAdapter.updateData(position_child_sections, position_child_colors, sectionMap, starred);
        }
    }

    @Override
    public void onClose() {
        // Closing search always returns to the full chapter list, whatever the query length.
        if(listView.getAdapter() != adapter)
            listView.setAdapter(adapter);
        searchMode = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The row is read from whichever adapter is current, full or search.
        IndexItem item = (IndexItem)(listView.getAdapter().getItem(i));
        IndexItem rootItem = item;

        // Type 1 is a section header
        if (rootItem.type == 1) return;

        // Walks upward from the tapped row to the nearest header, which names the chapter's
        // section. Tapping row 5 under a header at row 2 reads rows 4, 3, then 2.
        while(rootItem.type != 1)
        {
            rootItem = (IndexItem)(listView.getAdapter().getItem(--i));
        }

        int chapID = item.id;
        int color = item.color;
        String sectionName = rootItem.name;
        String chapName = item.name;
        boolean searchMode = this.searchMode;
        boolean starredOnly = getArguments().getBoolean("starredOnly", false);

        ChapterFragment chapterFragment = new ChapterFragment();
        Bundle args= new Bundle();

        args.putInt("chapID", chapID);
        args.putInt("color", color);
        args.putString("sectionName", sectionName);
        args.putString("chapName", chapName);
        args.putBoolean("searchMode", searchMode);
        // Only the searchMode flag is passed on, not the search text.
        args.putString("searchString", null);
        args.putBoolean("starredOnly", starredOnly);

        chapterFragment.setArguments(args);

        ((MainActivity)getActivity()).showFragment(chapterFragment);
    }
}
