/*
 * Builds an alphabetical index from the edition database: words, drugs, and commercial drug names
 * joined to their drug. Entries are grouped by their upper-cased first letter, and the letters and
 * each group are sorted case-insensitively. An IndexAdapter then feeds these to a pinned-section
 * list. The search field drives the list's built-in text filter and shows or hides the soft
 * keyboard. Tapping a non-header row opens a WordIndexFragment through MainActivity.showFragment,
 * with arguments chosen by the entry's type.
 */
package app.articles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import android.support.v4.app.Fragment;
import app.articles.adapter.IndexAdapter;
import app.articles.data.DatabaseHelper;
import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;

/**
 * Fragment displaying the searchable index of words and drugs.
 */

public class IndexFragment extends Fragment implements SearchCallback,
        AdapterView.OnItemClickListener {

    public EditText searchField;
    /**
     * Kept across onCreateView calls, so the layout is inflated only once until onDetach clears
     * it; the list, adapter and listeners are still rebuilt on every call.
     */
    public View indexView;
    public PinnedSectionListView indexList;

    /**
     * Builds the index list, grouped by first letter, and the search field that filters it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (indexView == null)
            indexView = inflater.inflate(R.layout.fragment_index, container, false);
        final ArrayList<IndexAdapter.IndexEntry> allEntries = new ArrayList<IndexAdapter.IndexEntry>();

        // The database is picked by the edition year held by the host activity, so this fragment
        // must be attached to a MainActivity.
        SQLiteDatabase db = DatabaseHelper.getDatabase(((MainActivity) getActivity()).editionYear);
        // Type 0 entries are plain words from idx_mot.
        Cursor c = db.rawQuery("SELECT * from idx_mot", null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing.
        c.moveToFirst();
        int nameIndex = c.getColumnIndex("mot_mot");
        int idIndex = c.getColumnIndex("id_mot");
        while (!c.isAfterLast()) {
            IndexAdapter.IndexEntry entry = new IndexAdapter.IndexEntry();
            entry.name = c.getString(nameIndex);
            entry.id = c.getInt(idIndex);
            entry.type = 0;
            allEntries.add(entry);
            c.moveToNext();
        }
        c.close();
        // Type 1 entries are drugs, listed under their DCI name.
        c = db.rawQuery("SELECT * from idx_med", null);
        c.moveToFirst();
        nameIndex = c.getColumnIndex("dci_med");
        idIndex = c.getColumnIndex("id_med");
        while (!c.isAfterLast()) {
            IndexAdapter.IndexEntry entry = new IndexAdapter.IndexEntry();
            entry.name = c.getString(nameIndex);
            entry.id = c.getInt(idIndex);
            entry.type = 1;
            allEntries.add(entry);
            c.moveToNext();
        }
        c.close();
        // Type 2 entries are commercial names; the inner join supplies the drug id and its DCI,
        // and commercial rows with no matching drug are left out.
        c = db.rawQuery("SELECT mc.id_med, nom_medcom, dci_med" + " FROM idx_medcom AS mc"
                + " INNER JOIN idx_med AS med ON mc.id_med = med.id_med", null);
        c.moveToFirst();
        nameIndex = c.getColumnIndex("nom_medcom");
        idIndex = c.getColumnIndex("id_med");
        int dciIndex = c.getColumnIndex("dci_med");
        while (!c.isAfterLast()) {
            IndexAdapter.IndexEntry entry = new IndexAdapter.IndexEntry();
            entry.name = c.getString(nameIndex);
            entry.id = c.getInt(idIndex);
            entry.dci = c.getString(dciIndex);
            entry.type = 2;
            allEntries.add(entry);
            c.moveToNext();
        }
        c.close();
        // letters lists each distinct first letter once, and indexByLetters maps it to its bucket
        // of entries.
        ArrayList<String> letters = new ArrayList<String>();
        HashMap<String,ArrayList<IndexAdapter.IndexEntry>> indexByLetters =
                new HashMap<String,ArrayList<IndexAdapter.IndexEntry>>();
        String lastLetter;
        for( IndexAdapter.IndexEntry candidate: allEntries ) {
            // Each name must be non-null and non-empty; the key uses the default locale's upper
            // case, so "aspirine" and "Amoxicilline" both land in bucket "A".
            lastLetter = candidate.name.substring(0,1).toUpperCase();
            ArrayList<IndexAdapter.IndexEntry> currentLetter = indexByLetters.get(lastLetter);
            if( currentLetter == null ) {
                letters.add(lastLetter);
                currentLetter = new ArrayList<IndexAdapter.IndexEntry>();
                indexByLetters.put(lastLetter, currentLetter);
            }
            currentLetter.add(candidate);
        }
        // String.compareTo orders by UTF-16 code units, so an accented initial such as "É" sorts
        // after "Z".
        Collections.sort(letters, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.toLowerCase().compareTo(rhs.toLowerCase());
            }
        });
        // Each bucket is sorted in place, and the map holds that same list, so the adapter sees
        // the sorted order.
        for( String letter: letters ) {
            ArrayList<IndexAdapter.IndexEntry> words = indexByLetters.get(letter);
            Collections.sort(words, new Comparator<IndexAdapter.IndexEntry>() {
                @Override
                public int compare(IndexAdapter.IndexEntry lhs, IndexAdapter.IndexEntry rhs) {
                    return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
                }
            });
        }
        indexList = (PinnedSectionListView) indexView.findViewById(R.id.idxlist);
        indexList.setShadowVisible(true);
        // Text filtering must be enabled for setFilterText below to have any effect.
        indexList.setTextFilterEnabled(true);
        indexList.setAdapter(new IndexAdapter(getActivity(), indexList, R.layout.picto_listitem, getActivity(), letters, indexByLetters));
        indexList.setOnItemClickListener(this);

        searchField = (EditText) indexView.findViewById(R.id.idxsearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text narrows the list, and clearing the field restores the full
                // index.
                if (s.length() > 0) {
                    indexList.setFilterText(s.toString());
                } else {
                    indexList.clearTextFilter();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager)getActivity().getApplication()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    // Gaining focus brings up the keyboard; losing it hides the keyboard from the
                    // field's window.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
            }
        });

        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down only hides the keyboard; returning false still lets the
                // EditText handle the key normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                return false;
            }
        });

        return indexView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Here search is idle.
     */
    @Override
    public void onSearch(String query) {}

    @Override
    public void onClose() {
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden before super.onDetach while getActivity is still non-null;
        // clearing indexView forces a fresh layout on the next onCreateView.
        InputMethodManager imm = (InputMethodManager)getActivity().getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        super.onDetach();
        indexView = null;
    }

    /**
     * Method responsible for loading found item
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // Rows come from IndexAdapter, which mixes section headers (viewType 1) with entries.
        IndexAdapter.IndexRow item = (IndexAdapter.IndexRow) indexList.getAdapter().getItem(position);
        // section header rows are not clickable
        if (item.viewType == 1)
            return;
        // Type 0 opens a word with flag false and no second string; type 1 opens a drug with its
        // name passed twice; type 2 opens the underlying drug's id with the DCI as the second
        // string.
        WordIndexFragment destination = null;
        if (item.type == 0) {
            destination = WordIndexFragment.newInstance(item.id, false, item.name, null);
        } else if (item.type == 1) {
            destination = WordIndexFragment.newInstance(item.id, true, item.name, item.name);
        } else if (item.type == 2) {
            destination = WordIndexFragment.newInstance(item.id, true, item.name, item.dci);
        }
        ((MainActivity) getActivity()).showFragment(destination);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar search item is hidden because this screen filters through its own field.
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.search);
            searchItem.setVisible(false);
        }
    }

}
