/*
 * Checks the table of contents of the sample 2019 content, with the 2019 edition owned. It covers
 * section header rows and their colours, the search filter with its three-letter minimum and
 * multi-word queries, starring a chapter into the starred list, and opening a chapter and then an
 * article. Each test launches MainActivity and reads the rows as the list adapter renders them.
 */
package org.solnorix.protocapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import app.articles.ArticleFragment;
import app.articles.ChapterFragment;
import app.articles.ChapterListFragment;
import app.articles.adapter.IndexItem;
import org.solnorix.protocapp.util.SolnorixBackupAgent;

public class ContentTest extends AppTestBase {

    static final String REA = "Réanimation - urgences", CHOC = "Choc septique", PED = "Pédiatrie", FIEVRE = "Fièvre du nourrisson";

    @Test
    public void tableOfContentsListsSectionsInOrderWithTheirColours() {
        MainActivity main = launch(2019);
        ListView list = ((ChapterListFragment) shown(main)).listView;
        assertEquals(Arrays.asList(REA, "Arrêt cardiaque", CHOC, "Anesthésie", "Intubation difficile", "Terrain fragile",
                PED, FIEVRE), texts(list));
        IndexItem rea = (IndexItem) list.getAdapter().getItem(0), anesth = (IndexItem) list.getAdapter().getItem(3);
        // Type 1 marks a section header row.
        assertEquals(1, rea.type);
        assertEquals(main.getResources().getColor(R.color.reaUrg), rea.color);
        assertEquals(main.getResources().getColor(R.color.anesth), anesth.color);
        // Row 4 is a chapter under the Anesthésie header, so its type is 0.
        assertEquals(0, ((IndexItem) list.getAdapter().getItem(4)).type);
    }

    @Test
    public void searchNeedsThreeLettersAndClosingBringsTheWholeListBack() {
        MainActivity main = launch(2019);
        ListView list = ((ChapterListFragment) shown(main)).listView;
        // With three letters the list shrinks to the chapters that match, each still under its
        // section header.
        main.getSearchView().setQuery("amo", false);
        assertEquals(Arrays.asList(REA, CHOC, PED, FIEVRE), texts(list));
        main.getSearchView().setQuery("am", false);
        // Two letters are below the threshold, so all eight rows return rather than an empty list.
        assertEquals(8, texts(list).size());
        main.getSearchView().setQuery("rein", false);
        assertEquals(Arrays.asList("Anesthésie", "Terrain fragile"), texts(list));
        main.getSearchView().setQuery("", false);
        // Iconifying the search view fires its close listener, and the shown screen answers by
        // restoring the full list.
        main.getSearchView().setIconified(true);
        assertEquals(8, texts(list).size());
    }

    @Test
    public void everyWordOfTheSearchMustMatchOneArticle() {
        MainActivity main = launch(2019);
        // Every word, split on commas or spaces, must be found. No chapter matches both "otite"
        // and "choc", so even the headers disappear.
        main.getSearchView().setQuery("otite, amoxicilline", false);
        assertEquals(Arrays.asList(PED, FIEVRE), texts(((ChapterListFragment) shown(main)).listView));
        main.getSearchView().setQuery("otite choc", false);
        assertEquals(Collections.emptyList(), texts(((ChapterListFragment) shown(main)).listView));
    }

    @Test
    public void starredChapterIsInMyTableOfContentsUntilUnstarred() {
        MainActivity main = launch(2019);
        // Position 2 is Choc septique, whose id 104 is what the starred list stores.
        click(((ChapterListFragment) shown(main)).listView, 2);
        CheckBox star = (CheckBox) ((ChapterFragment) shown(main)).getView().findViewById(R.id.star);
        star.setChecked(true);
        assertEquals(Arrays.asList("104"), main.getStarredChapters());
        // Saving the starred ids through putIds also stamps the backup date.
        assertNotNull(new SolnorixBackupAgent().getLastBackupDate());
        // With the current edition owned, the drawer offset makes position 1 the full table of
        // contents (index 3). There, starred chapters carry a star suffix.
        drawer(main, 1);
        assertEquals(Arrays.asList(REA, "Arrêt cardiaque", CHOC + " ★"), texts(((ChapterListFragment) shown(main)).listView).subList(0, 3));
        drawer(main, 0);
        // Position 0 maps to index 2, the starred-only list, which keeps the header of each
        // starred chapter.
        assertEquals(Arrays.asList(REA, CHOC + " ★"), texts(((ChapterListFragment) shown(main)).listView));

        main.getSearchView().setQuery("amoxicilline", false);
        // Searching inside the starred list keeps the starred filter, so only Choc septique stays.
        assertEquals(Arrays.asList(REA, CHOC + " ★"), texts(((ChapterListFragment) shown(main)).listView));
        main.getSearchView().setQuery("", false);

        click(((ChapterListFragment) shown(main)).listView, 1);
        star = (CheckBox) ((ChapterFragment) shown(main)).getView().findViewById(R.id.star);
        assertTrue(star.isChecked());
        star.setChecked(false);
        drawer(main, 0);
        // Once unstarred, the starred list is empty, headers included.
        assertEquals(Collections.emptyList(), texts(((ChapterListFragment) shown(main)).listView));
    }

    @Test
    public void chapterListsItsArticlesAndAnArticleShowsItsBody() {
        MainActivity main = launch(2019);
        click(((ChapterListFragment) shown(main)).listView, 2);
        ChapterFragment chapter = shown(main);
        assertEquals(Arrays.asList("Antibiothérapie", "Remplissage vasculaire"), texts((ListView) chapter.getView().findViewById(android.R.id.list)));
        click((ListView) chapter.getView().findViewById(android.R.id.list), 0);
        ArticleFragment article = shown(main);
        String body = shadowOf((android.webkit.WebView) article.getView().findViewById(R.id.swebview)).getLastLoadDataWithBaseURL().data;
        // The article body is handed to the WebView as HTML data, and the Robolectric shadow keeps
        // the last loadDataWithBaseURL call.
        assertEquals("<p>Amoxicilline ou ceftriaxone dans l’heure.</p>", body);
    }

    @Test
    public void chapterOpenedFromASearchListsOnlyTheMatchingArticles() {
        MainActivity main = launch(2019);
        main.getSearchView().setQuery("cristalloides", false);
        // The search carries into the chapter opened, so its article list shows only the matching
        // article, one of its two.
        click(((ChapterListFragment) shown(main)).listView, 1);
        ChapterFragment chapter = shown(main);
        assertEquals(Arrays.asList("Remplissage vasculaire"), texts((ListView) chapter.getView().findViewById(android.R.id.list)));
    }
}
