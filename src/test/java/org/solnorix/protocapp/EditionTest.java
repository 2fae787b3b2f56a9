/*
 * Checks how the owned store products set the edition status, the drawer rows and the content
 * shown. It covers the expired trial, where content positions land on the terms of use; the buy
 * dialog with a store that first refuses, then approves; a past edition with its upgrade row and
 * its own content; the newest owned edition winning; and a refresh after a restore. It also checks
 * history order and the static helpers of the application class. Small helpers read the shown URL,
 * the latest dialog and its message.
 */
package org.solnorix.protocapp;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.articles.ArticleFragment;
import app.articles.ChapterFragment;
import app.articles.ChapterListFragment;
import app.articles.WebViewFragment;
import app.articles.adapter.IndexItem;
import app.articles.common.EditionStatus;
import billing.Store;

public class EditionTest extends AppTestBase {

    static String url(MainActivity main) {
        return ((WebViewFragment) shown(main)).url;
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog opened by a posted click exist before the latest one is read.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void unpaidDrawerShowsTheTrialRowsAndBlocksTheContent() {
        MainActivity main = launch(0);
        NavigationDrawerFragment drawer = main.navigationDrawerFragment;
        // With no product owned, refresh gives TrialPeriodExpired, which sets blockNavigation.
        assertEquals(EditionStatus.TrialPeriodExpired, SOLNORIXApplication.edition);
        // Nine rows and an offset of zero, so here a visible position equals the index passed to
        // showScreen.
        assertEquals(Arrays.asList("Version d’essai terminée", "Activer le contenu", "Mon sommaire", "Sommaire", "Index",
                "Historique", "Actualités", "Aide", "À propos"), Arrays.asList(drawer.getVisibleTitles()));
        assertFalse(drawer.drawerListView.getAdapter().isEnabled(0));
        // rows that the list recycles between the header and the others
        ListAdapter rows = drawer.drawerListView.getAdapter();
        // Passing a regular row as the convertView of the header checks that the adapter builds a
        // view of the header layout, which it tags with its layout id.
        View header = rows.getView(0, rows.getView(3, null, drawer.drawerListView), drawer.drawerListView);
        assertEquals(R.layout.navigation_drawer_row_header, header.getTag());
        // In the other direction, the header view offered as the convertView of row 3 still yields
        // a row with its icon.
        ImageView icon = (ImageView) rows.getView(3, header, drawer.drawerListView).findViewById(R.id.pli_pictoview);
        assertNotNull(icon.getDrawable());
        // Launching with navigation blocked opens index 8, the terms of use.
        assertTrue(url(main).contains("termsofuse"));
        for (int position = 2; position < 7; position++) {
            // The test expects each content position from 2 to 6 to land on the terms of use while
            // navigation is blocked.
            drawer(main, position);
            assertTrue(url(main).contains("termsofuse"));
        }
        // Help, at index 7, stays reachable while navigation is blocked.
        drawer(main, 7);
        assertTrue(url(main).endsWith("help.html"));
        drawer(main, 8);
        assertTrue(url(main).contains("termsofuse"));
    }

    @Test
    public void activateAsksToBuyAndTheStoreDoesNotComplete() {
        MainActivity main = launch(0);
        // Index 1 makes showScreen open the buy dialog instead of replacing the screen.
        drawer(main, 1);
        AlertDialog ask = dialog();
        assertEquals("Acheter l’édition 2019 ?", message(ask));
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());

        drawer(main, 1);
        // The positive button calls buy(). resetStandIns left purchases refused, so the failure
        // dialog shows and the status is unchanged.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog failed = dialog();
        assertEquals("L’achat n’a pas abouti.", message(failed));
        press(failed, DialogInterface.BUTTON_POSITIVE);
        assertFalse(failed.isShowing());
        assertEquals(EditionStatus.TrialPeriodExpired, SOLNORIXApplication.edition);

        // Once purchases are approved, buy() refreshes: the status becomes ActivatedLastEdition
        // and the drawer drops to 9 − 2 = 7 rows. Position 1 then maps to index 3, the table of
        // contents.
        Store.approvePurchases(true);
        drawer(main, 1);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(EditionStatus.ActivatedLastEdition, SOLNORIXApplication.edition);
        assertEquals(7, main.navigationDrawerFragment.drawerListView.getAdapter().getCount());
        drawer(main, 1);
        assertTrue(shown(main) instanceof ChapterListFragment);
    }

    @Test
    public void pastEditionOffersTheUpgradeAndShowsItsOwnContent() {
        // Only 2016 owned: the edition shown follows the owned year, not the current edition.
        MainActivity main = launch(2016);
        assertEquals(EditionStatus.ActivatedPastEdition, SOLNORIXApplication.edition);
        assertEquals(2016, main.editionYear);
        // The upgrade offer takes the first of eight rows, so position 0 maps to index 1, the buy
        // dialog.
        assertEquals("Passer à l’édition 2019", main.navigationDrawerFragment.getTitle(0));
        assertEquals(8, main.navigationDrawerFragment.drawerListView.getAdapter().getCount());
        ListView toc = ((ChapterListFragment) shown(main)).listView;
        IndexItem anesthesia = (IndexItem) toc.getAdapter().getItem(3);
        assertEquals("Anesthésie", anesthesia.name);
        assertEquals(main.getResources().getColor(R.color.anesth), anesthesia.color);
    }

    @Test
    public void newestOwnedEditionWinsAndARestoreAppliesTheStore() {
        // Both 2016 and 2019 owned: refresh keeps the larger year, 2019, so the status is
        // ActivatedLastEdition.
        Store.own("org.solnorix.protoc.android.edition2016.full");
        MainActivity main = launch(2019);
        assertEquals(EditionStatus.ActivatedLastEdition, SOLNORIXApplication.edition);
        assertEquals("Mon sommaire", main.navigationDrawerFragment.getTitle(0));

        Store.own(null);
        main = launch(0);
        // A product owned after launch changes nothing until onRestoreFinished calls refresh,
        // which also lifts blockNavigation.
        Store.own("org.solnorix.protoc.android.edition2016.full");
        main.onRestoreFinished();
        assertEquals(EditionStatus.ActivatedPastEdition, SOLNORIXApplication.edition);
        assertEquals(8, main.navigationDrawerFragment.drawerListView.getAdapter().getCount());
        assertFalse(main.navigationDrawerFragment.blockNavigation);
    }

    @Test
    public void historyListsTheArticlesOpenedNewestFirst() {
        MainActivity main = launch(2019);
        click(((ChapterListFragment) shown(main)).listView, 2);
        ListView articles = (ListView) ((ChapterFragment) shown(main)).getView().findViewById(android.R.id.list);
        // Opening articles at positions 0, 1, 0 (ids 4, 5, 4) gives the history [5, 4], then [4,
        // 5]: each id is kept once, most recent first.
        for (int position : new int[]{0, 1, 0}) {
            click(articles, position);
            main.goBack();
            articles = (ListView) ((ChapterFragment) shown(main)).getView().findViewById(android.R.id.list);
        }
        // With the offset of 2, position 3 maps to index 5, the history screen.
        drawer(main, 3);
        ListView history = (ListView) ((android.support.v4.app.Fragment) shown(main)).getView();
        assertEquals(Arrays.asList("Antibiothérapie", "Remplissage vasculaire"), texts(history));
        // Opening Remplissage vasculaire (id 5) from the history moves it back to the front.
        click(history, 1);
        assertEquals("Remplissage vasculaire", ((ArticleFragment) shown(main)).getArguments().getString("title"));
        assertEquals(Arrays.asList("5", "4"), main.getHistory());
    }

    @Test
    public void helpersGiveEditionYearsSectionColoursAndHmac() {
        // An edition year comes back only for the product ids it knows; an unknown year, another
        // prefix or null gives 0.
        assertEquals(2016, SOLNORIXApplication.getEditionYear("org.solnorix.protoc.android.edition2016.full"));
        assertEquals(2013, SOLNORIXApplication.getEditionYear("org.solnorix.protoc.android.edition2013.full"));
        assertEquals(0, SOLNORIXApplication.getEditionYear("org.solnorix.protoc.android.edition2020.full"));
        assertEquals(0, SOLNORIXApplication.getEditionYear("org.other.protoc.android.edition2019.full"));
        assertEquals(0, SOLNORIXApplication.getEditionYear(null));

        int anesth = launch(0).getResources().getColor(R.color.anesth);
        // The same colour sits under different section ids in each edition, and an id with no
        // colour in its edition gives light gray.
        assertEquals(anesth, (int) SOLNORIXApplication.getSectionColor(2019, 7));
        assertEquals(anesth, (int) SOLNORIXApplication.getSectionColor(2016, 6));
        assertEquals(anesth, (int) SOLNORIXApplication.getSectionColor(2013, 1));
        assertEquals(SOLNORIXApplication.appContext.getResources().getColor(R.color.gray_light),
                (int) SOLNORIXApplication.getSectionColor(2016, 7));

        // The fixed expected value pins the lowercase hex output for this input.
        assertEquals("727ffe9b414993c77e4bed6992b7608c6cb03ff472ecd2bcd6ff450c2fabbdc7", SOLNORIXApplication.hmacSha256("protocoles"));
    }
}
