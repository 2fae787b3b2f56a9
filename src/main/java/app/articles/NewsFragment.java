/*
 * Downloads an Atom news feed on a background thread and parses its entries with XPath into
 * NewsStore items. Items whose ids are in a given read set are flagged as read. The fetched list
 * is sorted with NewsComparator, then swapped into NewsStore on the main thread, which notifies
 * its observers. The fragment shows NewsStore.items through an ArrayAdapter and refreshes when
 * NewsStore changes. A tap marks the item read, saves its id in shared preferences and opens its
 * link in a WebViewFragment. The adapter exists only after onActivityCreated, which also registers
 * the observer that onDestroyView removes.
 */
package app.articles;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import app.articles.data.NewsComparator;
import app.articles.data.NewsStore;
import org.solnorix.protocapp.MainActivity;
import org.solnorix.protocapp.R;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * News feed.
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener,
        SearchCallback {

    public AbsListView listView;
    public ListAdapter adapter;
    /**
     * Casts adapter to ArrayAdapter, so it must not be notified before onActivityCreated has built
     * the adapter, which is why it is registered there.
     */
    public DataSetObserver newsObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
        }
    };

    /**
     * Patterns are tried in this order and the first success wins; because
     * DateFormat.parse(String) may match only a leading part of the text, an earlier, shorter
     * pattern can win over a later, fuller one. Month and day names follow the default locale.
     */
    public static final SimpleDateFormat[] DATE_FORMATS = new SimpleDateFormat[]{
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzzz"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
            new SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSSz"),
            new SimpleDateFormat("EEE, d MMM yy HH:mm:ss z"),
            new SimpleDateFormat("EEE, d MMM yy HH:mm z"),
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z"),
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm z"),
            new SimpleDateFormat("d MMM yy HH:mm z"),
            new SimpleDateFormat("d MMM yy HH:mm:ss z"),
            new SimpleDateFormat("d MMM yyyy HH:mm z"),
            new SimpleDateFormat("d MMM yyyy HH:mm:ss z")};

    /**
     * A ParseException from one pattern just moves on to the next; null is returned when no
     * pattern matches.
     */
    public static Date parseDate(String what) {
        Date result = null;
        int pos = 0;
        while (result == null && pos < DATE_FORMATS.length) {
            try {
                result = DATE_FORMATS[pos].parse(what);
            } catch (ParseException e) {
            }
            pos++;
        }
        return result;
    }

    /**
     * readIds is read later on a worker thread, so the caller must not change it after this call.
     */
    public static void fetchNews(final Set<String> readIds) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XPathFactory xpf = XPathFactory.newInstance();
                    XPath xp = xpf.newXPath();
                    Log.d("SOLNORIX", "Refreshing news, hostname used: "+getNewsHost());
                    String newsUrl = "https://" + getNewsHost() + "/news/list/atom";
                    InputStream newsIn = new URL(newsUrl).openStream();
                    NodeList entries;
                    try {
                        // Matching on local-name() finds entry elements whatever namespace prefix
                        // the feed uses; the stream is closed even if evaluation throws.
                        entries = (NodeList) xp.evaluate("//*[local-name()='entry']", new InputSource(newsIn), XPathConstants.NODESET);
                    } finally {
                        newsIn.close();
                    }
                    // A feed with no entries leaves NewsStore untouched, so the previously shown
                    // items stay.
                    if (entries.getLength() > 0) {
                        // Built here, then swapped into the shown list on the UI thread
                        final List<NewsStore.NewsItem> fetched = new ArrayList<NewsStore.NewsItem>();
                        for (int i = 0; i < entries.getLength(); i++) {
                            NodeList fields = entries.item(i).getChildNodes();
                            String id = null;
                            String title = null;
                            String summary = null;
                            String link = null;
                            Date updated = null;
                            for (int t = 0; t < fields.getLength(); t++) {
                                Node field = fields.item(t);
                                String fname = field.getLocalName();
                                // Child nodes without a local name, such as text nodes, are
                                // skipped.
                                if (fname == null || fname.length() == 0) {
                                    continue;
                                }
                                // If a field repeats within an entry, the last occurrence wins;
                                // for example, with several link elements the last href is kept.
                                if (fname.equalsIgnoreCase("id")) {
                                    id = field.getTextContent();
                                } else if (fname.equalsIgnoreCase("title")) {
                                    title = field.getTextContent();
                                } else if (fname.equalsIgnoreCase("summary")) {
                                    summary = field.getTextContent();
                                } else if (fname.equalsIgnoreCase("link")) {
                                    link = field.getAttributes().getNamedItem("href").getNodeValue();
                                } else if (fname.equalsIgnoreCase("updated")) {
                                    // An unparseable timestamp leaves updated null.
                                    updated = parseDate(field.getTextContent());
                                }
                            }
                            // A missing id stays null; read is true only when readIds contains
                            // that id.
                            fetched.add(new NewsStore.NewsItem(id, title, summary, link, updated, readIds.contains(id)));
                        }
                        Collections.sort(fetched,
                                new NewsComparator());
                        // NewsStore is changed only on the main thread, where the adapter reads
                        // it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Both the list and the index are cleared before refilling, so
                                // nothing from the previous fetch remains.
                                NewsStore.items.clear();
                                NewsStore.itemIndex.clear();
                                for (NewsStore.NewsItem item : fetched)
                                    NewsStore.addItem(item);
                                NewsStore.observers.notifyChanged();
                            }
                        });
                    }
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getNewsHost() {
        // The system property solnorix.news.host overrides the default feed host.
        return System.getProperty("solnorix.news.host", "app.solnorix.org");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ArrayAdapter keeps a reference to NewsStore.items itself, so refilling that list and
        // notifying the adapter shows the new items; getView also reads that list by position.
        this.adapter = new NewsAdapter<NewsStore.NewsItem>(
                this.getActivity(), R.layout.news_row, android.R.id.text1, NewsStore.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and only a missing one is inflated.
                if (convertView == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    convertView = inflater.inflate(R.layout.news_row, parent, false);
                }
                NewsStore.NewsItem item = NewsStore.items.get(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.summary);
                // The read indicator is shown only for items already read, and hidden otherwise.
                if (!item.read) {
                    convertView.findViewById(R.id.read_indicator).setVisibility(View.INVISIBLE);
                } else {
                    convertView.findViewById(R.id.read_indicator).setVisibility(View.VISIBLE);
                }
                return convertView;
            }
        };
        // onCreateView ran before this adapter existed
        listView.setAdapter(this.adapter);
        // Paired with the unregister in onDestroyView so that the store never notifies a fragment
        // without a view.
        NewsStore.observers.registerObserver(newsObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NewsStore.observers.unregisterObserver(newsObserver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        listView = (AbsListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // Setting read only changes the in-memory item; its row shows the indicator when the list
        // next redraws it.
        NewsStore.NewsItem item = (NewsStore.NewsItem) listView.getAdapter().getItem(position);
        String targetUrl = item.link;
        item.read = true;
        SharedPreferences p = getActivity().getSharedPreferences("news", Context.MODE_PRIVATE);
        // A set returned by getStringSet must not be modified, so it is copied first; an absent
        // key yields an empty set, and re-reading an item adds nothing new.
        Set<String> ids = new HashSet<String>(p.getStringSet("read", new CopyOnWriteArraySet<String>()));
        ids.add(item.id);
        // apply writes the updated set asynchronously; the saved ids are what a caller would pass
        // to fetchNews as readIds.
        p.edit().putStringSet("read", ids).apply();
        WebViewFragment destination = WebViewFragment.newInstance(targetUrl, true);
        ((MainActivity) this.getActivity()).showFragment(destination);
    }

    @Override
    public void onSearch(String query) {
        // idle
    }

    @Override
    public void onClose() {
        // idle
    }

    /**
     * Plain generic ArrayAdapter; the row layout is supplied by the anonymous subclass in
     * onActivityCreated.
     */
    public class NewsAdapter<T> extends ArrayAdapter<T> {

        public NewsAdapter(FragmentActivity context, int resource,
                    int textViewResourceId, List<T> objects) {
            super(context, resource, textViewResourceId, objects);
        }

    }
}
