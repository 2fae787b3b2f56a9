/*
 * Checks the news screen against a local feed from newsServer(): item order, the read mark a click
 * sets and keeps in shared preferences, a fetch after a start without server, date parsing and
 * sort order. The fetch fills the static NewsStore off the main thread, so awaitFetch polls it
 * while idle() lets the main thread apply the results. Each server stops in finally so a failed
 * assertion leaves no port taken.
 */
package org.solnorix.protocapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import app.articles.NewsFragment;
import app.articles.WebViewFragment;
import app.articles.data.NewsComparator;
import app.articles.data.NewsStore;

public class NewsTest extends AppTestBase {

    static void awaitFetch(NewsStore.NewsItem before) throws InterruptedException {
        // Polls up to 100 times at 50 ms until 3 items are held and n2 differs from before: with
        // null, any n2 ends the wait; with the old item, only its replacement does.
        for (int i = 0; i < 100 && (NewsStore.items.size() < 3 || NewsStore.itemIndex.get("n2") == before); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static ListView openNews(MainActivity main) {
        // With the 2019 edition, drawer row 4 is the news screen.
        drawer(main, 4);
        return (ListView) ((NewsFragment) shown(main)).listView;
    }

    @Test
    public void newsAreListedNewestFirstAndAReadItemStaysRead() throws Exception {
        HttpServer server = newsServer();
        try {
            MainActivity main = launch(2019);
            awaitFetch(null);
            ListView list = openNews(main);
            assertEquals(Arrays.asList("Mise à jour", "Nouvelle édition", "Congrès"), texts(list));
            View row = list.getAdapter().getView(0, null, list);
            // An unread item keeps its read indicator invisible; after the click it turns visible.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.read_indicator).getVisibility());

            click(list, 0);
            WebViewFragment page = shown(main);
            assertEquals("http://localhost/actualites/n2", shadowOf(page.webView).getLastLoadedUrl());
            page.getView().findViewById(R.id.backBtn).performClick();
            // Read again from the fragment shown after going back, so the check is on the rows now
            // displayed.
            list = (ListView) ((NewsFragment) shown(main)).listView;
            assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.read_indicator).getVisibility());

            Set<String> read = main.getSharedPreferences("news", Context.MODE_PRIVATE).getStringSet("read", null);
            assertEquals(Collections.singleton("n2"), read);
            NewsStore.NewsItem before = NewsStore.itemIndex.get("n2");
            // A refetch given the stored set brings n2 back read and n1 unread.
            NewsFragment.fetchNews(read);
            awaitFetch(before);
            assertTrue(NewsStore.itemIndex.get("n2").read);
            assertFalse(NewsStore.itemIndex.get("n1").read);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutServerTheAppStartsWithNoNewsAndALaterFetchFillsTheShownList() throws Exception {
        MainActivity main = launch(2019);
        // Half a second lets the launch fetch fail with no server before the list opens.
        Thread.sleep(500);
        ListView list = openNews(main);
        assertEquals(0, list.getAdapter().getCount());
        HttpServer server = newsServer();
        try {
            // The later fetch must fill the list already shown, without reopening the screen.
            NewsFragment.fetchNews(Collections.<String>emptySet());
            awaitFetch(null);
            assertEquals(3, list.getCount());
            assertEquals(Arrays.asList("Mise à jour", "Nouvelle édition", "Congrès"), texts(list));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void parseDateReadsTheFeedFormats() throws Exception {
        // The +0100 offset puts 10:00 at 09:00 UTC; the next two lines accept the RFC 1123 form
        // and one without weekday or seconds.
        assertEquals(Date.from(java.time.Instant.parse("2026-12-01T09:00:00Z")), NewsFragment.parseDate("2026-12-01T10:00:00+0100"));
        assertEquals(Date.from(java.time.Instant.parse("2026-12-10T09:00:00Z")), NewsFragment.parseDate("Thu, 10 Dec 2026 09:00:00 GMT"));
        assertEquals(Date.from(java.time.Instant.parse("2026-12-10T09:00:00Z")), NewsFragment.parseDate("10 Dec 2026 09:00 GMT"));
        // Without a zone the time is read in the default zone, hence the comparison with
        // SimpleDateFormat.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-11-15 08:00"), NewsFragment.parseDate("2026-11-15T08:00:00"));
        // Text that fits no format gives null rather than an exception.
        assertNull(NewsFragment.parseDate("hier"));
    }

    @Test
    public void newestNewsComeFirstAndUndatedLast() {
        NewsStore.NewsItem old = new NewsStore.NewsItem("1", "", "", "", new Date(1000), false);
        NewsStore.NewsItem undated = new NewsStore.NewsItem("2", "", "", "", null, false);
        NewsStore.NewsItem recent = new NewsStore.NewsItem("3", "", "", "", new Date(2000), false);
        List<NewsStore.NewsItem> items = new ArrayList<NewsStore.NewsItem>(Arrays.asList(undated, old, recent));
        // Later dates come first and null dates last: 2000 ms, then 1000 ms, then undated.
        Collections.sort(items, new NewsComparator());
        assertEquals(Arrays.asList(recent, old, undated), items);
    }
}
