/*
 * Turns letters and their entry lists into one flat list of rows for a PinnedSectionListView.
 * getRows emits each letter's header only just before that letter's first entry that passes the
 * filter, so letters with no match disappear. The constructor fills rows using the empty filter,
 * which every name contains. The Filter from getFilter recomputes rows from the constraint and
 * swaps them in through publishResults, and getView picks an entry's pictogram from its type.
 */
package app.articles.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.solnorix.protocapp.R;

/**
 * The index: each letter a pinned header row, then its words, drugs and brand names. The list's
 * filter text keeps the entries whose name contains it, case ignored, under their letters.
 */
public class IndexAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, Filterable {

    /**
     * Indexed by IndexEntry.type: 0 word, 1 drug, 2 brand. Any other type makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] PICTOS = {R.drawable.picto_word, R.drawable.picto_drug, R.drawable.picto_brand};

    public LayoutInflater inflater;
    public int layout;
    public ArrayList<String> letters;
    public HashMap<String, ArrayList<IndexEntry>> entries;
    public ArrayList<IndexRow> rows;

    public IndexAdapter(Context context, ListView listView, int layout, Activity activity,
                        ArrayList<String> letters, HashMap<String, ArrayList<IndexEntry>> entries) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.letters = letters;
        this.entries = entries;
        this.rows = getRows("");
    }

    public ArrayList<IndexRow> getRows(String filter) {
        // Both sides are lowercased, so the filter "Ab" keeps "cAbin".
        String part = filter.toLowerCase();
        ArrayList<IndexRow> found = new ArrayList<IndexRow>();
        for (String letter : letters) {
            IndexRow header = new IndexRow();
            header.viewType = 1;
            header.name = letter;
            // Every letter must have a list in entries; a missing one gives null here, and the
            // loop throws.
            for (IndexEntry entry : entries.get(letter)) {
                if (!entry.name.toLowerCase().contains(part))
                    continue;
                // header is cleared after its first use, so each letter adds it once, and only if
                // something matched.
                if (header != null)
                    found.add(header);
                header = null;
                IndexRow row = new IndexRow();
                row.name = entry.name;
                row.id = entry.id;
                row.type = entry.type;
                row.dci = entry.dci;
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint counts as the empty filter and restores the full list. The
                // Filter framework runs this off the UI thread, so it only builds a new list and
                // leaves rows untouched.
                results.values = getRows(constraint == null ? "" : constraint.toString());
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced rather than changed in place, and then the view is told to
                // redraw from it.
                rows = (ArrayList<IndexRow>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        IndexRow row = rows.get(position);
        ImageView picto = (ImageView) view.findViewById(R.id.picto);
        if (row.viewType == 1) {
            view.setBackgroundResource(R.color.idx_defaultbgcolor);
            picto.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled view may have been a header, which hid the
            // pictogram.
            picto.setVisibility(View.VISIBLE);
            picto.setImageResource(PICTOS[row.type]);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(row.name);
        return view;
    }

    /**
     * A word (type 0), a drug (type 1) or a brand name (type 2) with its drug's name in dci.
     */
    public static class IndexEntry {
        public String name;
        public int id;
        public int type;
        public String dci;
    }

    /**
     * A row of the list: a letter header (viewType 1) or an entry (viewType 0).
     */
    public static class IndexRow extends IndexEntry {
        /**
         * 1 for a letter header, which carries only name; 0 for an entry.
         */
        public int viewType;
    }
}
