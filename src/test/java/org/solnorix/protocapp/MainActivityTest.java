/*
 * Launches the main activity on an edition and checks its frame: the drawer that opens itself
 * until the user has opened it once, the screen behind each drawer row, a chapter's back button
 * and the action bar search.
 */
package org.solnorix.protocapp;

import static org.junit.Assert.*;

import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

import app.articles.ChapterFragment;
import app.articles.ChapterListFragment;
import app.articles.HistoryFragment;
import app.articles.IndexFragment;
import app.articles.NewsFragment;
import app.articles.WebViewFragment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void drawerOpensByItselfUntilTheUserHasOpenedIt() {
        MainActivity first = launch(2019);
        NavigationDrawerFragment drawer = first.navigationDrawerFragment;
        assertTrue(drawer.isDrawerOpen());
        assertEquals("Protocoles, édition 2019", first.getSupportActionBar().getTitle().toString());
        // A first launch opens the drawer on its own, with launch(0) as with 2019.
        assertTrue(launch(0).navigationDrawerFragment.isDrawerOpen());

        // Closing then opening by hand counts as the user opening the drawer; idle() runs pending
        // work so the next launch starts with it closed.
        drawer.drawerLayout.closeDrawer(drawer.drawerContainer, false);
        drawer.drawerLayout.openDrawer(drawer.drawerContainer, false);
        idle();
        assertFalse(launch(2019).navigationDrawerFragment.isDrawerOpen());
    }

    @Test
    public void eachDrawerRowOpensItsScreen() throws Exception {
        MainActivity main = launch(2019);
        // Drawer positions in the 2019 edition: 0 and 1 chapter lists, 2 index, 3 history, 4 news,
        // 5 and 6 web pages.
        Class<?>[] screens = {ChapterListFragment.class, ChapterListFragment.class, IndexFragment.class,
                HistoryFragment.class, NewsFragment.class, WebViewFragment.class, WebViewFragment.class};
        for (int position = 0; position < screens.length; position++) {
            drawer(main, position);
            assertEquals(screens[position], shown(main).getClass());
        }
        // Rows 0 and 1 share a fragment class and differ only by the starredOnly argument.
        drawer(main, 0);
        assertTrue(((ChapterListFragment) shown(main)).getArguments().getBoolean("starredOnly"));
        drawer(main, 1);
        assertFalse(((ChapterListFragment) shown(main)).getArguments().getBoolean("starredOnly"));

        drawer(main, 5);
        WebView help = ((WebViewFragment) shown(main)).webView;
        assertEquals("file:///android_asset/html/help.html", Shadows.shadowOf(help).getLastLoadedUrl());
        drawer(main, 6);
        // The terms page is loaded from a string with a base URL; the text is the failure message
        // so a mismatch prints it.
        String terms = Shadows.shadowOf(((WebViewFragment) shown(main)).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(terms, terms.contains("édition 2019") && terms.contains("Version de l’application : 1.0")
                && terms.contains("Code de transfert : aucun"));
    }

    @Test
    public void backButtonReturnsToTheScreenBefore() {
        MainActivity main = launch(2019);
        ChapterListFragment toc = shown(main);
        // Row 1 opens a chapter, and its own back button must return to the list.
        click(toc.listView, 1);
        ChapterFragment chapter = shown(main);
        chapter.getView().findViewById(R.id.backBtn).performClick();
        assertTrue(shown(main) instanceof ChapterListFragment);
    }

    @Test
    public void searchTypedInTheActionBarReachesTheTableOfContents() {
        MainActivity main = launch(2019);
        // The query is not submitted, so filtering happens while typing; each matching chapter
        // title precedes its matching article.
        main.getSearchView().setQuery("amoxicilline", false);
        ChapterListFragment toc = shown(main);
        assertEquals(Arrays.asList("Réanimation - urgences", "Choc septique", "Pédiatrie", "Fièvre du nourrisson"), texts(toc.listView));
    }
}
