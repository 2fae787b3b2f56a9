/*
 * Flattens an ordered list of sections into rows for a PinnedSectionListView. updateData walks the
 * sections and skips those with no children; for each other section it emits a header item (type
 * 1) in the section's colour, then one item (type 0) per child string. Each item records its row
 * position and a parentId looked up in articlesMap. brandSectionSize is read only in getView, so
 * it can be set after construction.
 */
package app.articles.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sections in the order given, each a pinned header in its colour followed by its items. Items are
 * "text#id" or "text#id#third"; the third part is an article's hash key.
 */
public class ChapterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Rows below this bound are the brand section of a word page: they never show a star.
     */
    public int brandSectionSize = 0;
    /**
     * These are the flattened rows: a row's index here is its list position, and add stores that
     * same index in the item's row field.
     */
    public ArrayList<IndexItem> items = new ArrayList<IndexItem>();
    public ArrayList<String> starred;
    public LayoutInflater inflater;
    public int layout;
    public boolean pinnedSections;
    public HashMap<Integer, Integer> articlesMap;
    public int brandOffset;

    public ChapterAdapter(Context context, ListView listView, int layout, Activity activity,
                          ArrayList<String> sections, ArrayList<Integer> colors,
                          HashMap<String, ArrayList<String>> sectionMap, ArrayList<String> starred,
                          boolean flag, boolean pinnedSections) {
        // With an empty articlesMap every item's parentId is -1 and any non-brand item may show a
        // star. With brandOffset at Integer.MAX_VALUE, no section name is ever stripped of a "#-1"
        // suffix.
        this(context, listView, layout, activity, sections, colors, sectionMap, starred, flag,
                pinnedSections, new HashMap<Integer, Integer>(), Integer.MAX_VALUE);
    }

    /**
     * @param articlesMap the section id of each article, which becomes its item's parentId
     * @param brandOffset sections from this index on are precision sections, keyed "name#-1"
     */
    public ChapterAdapter(Context context, ListView listView, int layout, Activity activity,
                          ArrayList<String> sections, ArrayList<Integer> colors,
                          HashMap<String, ArrayList<String>> sectionMap, ArrayList<String> starred,
                          boolean flag, boolean pinnedSections, HashMap<Integer, Integer> articlesMap,
                          int brandOffset) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.pinnedSections = pinnedSections;
        this.articlesMap = articlesMap;
        this.brandOffset = brandOffset;
        updateData(sections, colors, sectionMap, starred);
    }

    public void updateData(ArrayList<String> sections, ArrayList<Integer> colors,
                           HashMap<String, ArrayList<String>> sectionMap, ArrayList<String> starred) {
        this.starred = starred;
        // The rows are rebuilt from scratch on each call, so calling updateData again replaces
        // them rather than appending.
        items.clear();
        for (int s = 0; s < sections.size(); s++) {
            // colors is read at the section index s, so it must stay aligned with sections,
            // including sections that end up skipped.
            ArrayList<String> children = sectionMap.get(sections.get(s));
            // a section left empty shows no header
            if (children == null || children.isEmpty())
                continue;
            String name = sections.get(s);
            // Only sections from brandOffset on lose the suffix; for example "Dosage#-1" is shown
            // as "Dosage", while an earlier section ending in "#-1" keeps its full text.
            if (s >= brandOffset && name.endsWith("#-1"))
                name = name.substring(0, name.length() - 3);
            add(1, -1, name, null, colors.get(s));
            for (String child : children) {
                String[] parts = child.split("#");
                // For "Title#42#k1234567" this gives the text "Title", the id 42 and the third
                // part "k1234567". parts[1] must parse as an int or parseInt throws, and any third
                // part is stored as hashKey.
                int id = Integer.parseInt(parts[1]);
                add(0, id, parts[0], parts.length > 2 ? parts[2] : null, colors.get(s));
            }
        }
        notifyDataSetChanged();
    }

    public void add(int type, int id, String name, String hashKey, int color) {
        IndexItem item = new IndexItem();
        item.type = type;
        // Read before the add, so row equals the item's final index in items.
        item.row = items.size();
        item.id = id;
        // Headers pass id -1, and any id missing from articlesMap leaves parentId at -1.
        Integer parentId = articlesMap.get(id);
        item.parentId = parentId == null ? -1 : parentId;
        item.name = name;
        item.title = name;
        item.hashKey = hashKey;
        item.color = color;
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        return items.get(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return pinnedSections && viewType == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both view types inflate the same layout, and each branch below sets background and text,
        // so a recycled view carries nothing over from its previous row.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        IndexItem item = items.get(position);
        if (item.type == 1) {
            view.setBackgroundColor(item.color);
            view.setText(item.name);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            // No star on brand rows, nor on items whose id is a key of articlesMap; otherwise the
            // star shows when the id's string form is in starred.
            boolean star = item.row >= brandSectionSize && !articlesMap.containsKey(item.id)
                    && starred.contains(String.valueOf(item.id));
            view.setText(star ? item.name + " ★" : item.name);
        }
        return view;
    }
}
