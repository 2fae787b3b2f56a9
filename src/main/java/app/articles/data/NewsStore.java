package app.articles.data;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news items of the last fetch, in display order, and by id.
 */
public class NewsStore {

    public static final List<NewsItem> items = new ArrayList<NewsItem>();
    public static final Map<String, NewsItem> itemIndex = new HashMap<String, NewsItem>();
    /** Told on the UI thread each time a fetch has replaced the items. */
    public static final DataSetObservable observers = new DataSetObservable();

    public static void addItem(NewsItem item) {
        items.add(item);
        itemIndex.put(item.id, item);
    }

    public static class NewsItem {
        public String id;
        public String title;
        public String summary;
        public String link;
        public Date updated;
        public boolean read;

        public NewsItem(String id, String title, String summary, String link, Date updated, boolean read) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.link = link;
            this.updated = updated;
            this.read = read;
        }
    }
}
