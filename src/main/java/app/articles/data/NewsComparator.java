package app.articles.data;

import java.util.Comparator;

/**
 * Orders news items newest first; items without a date come last.
 */
public class NewsComparator implements Comparator<NewsStore.NewsItem> {

    @Override
    public int compare(NewsStore.NewsItem lhs, NewsStore.NewsItem rhs) {
        if (lhs.updated == null || rhs.updated == null) {
            return (lhs.updated == null ? 1 : 0) - (rhs.updated == null ? 1 : 0);
        }
        return rhs.updated.compareTo(lhs.updated);
    }
}
