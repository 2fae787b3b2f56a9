/*
 * Drives the word index through the main activity and checks what it lists and where each row
 * leads, in the 2019 and 2016 editions. openIndex opens it from the drawer, openEntry clicks an
 * index row by its text and returns the list of the word page that replaces it, and filter types
 * into the search field and waits for the list. Every screen is read through shown(main), so a
 * wrong fragment class fails on its cast.
 */
package org.solnorix.protocapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.articles.ArticleFragment;
import app.articles.ChapterListFragment;
import app.articles.DrugUsageFragment;
import app.articles.IndexFragment;
import app.articles.WordIndexFragment;
import billing.Store;

public class IndexTest extends AppTestBase {

    static MainActivity openIndex(int edition) {
        MainActivity main = launch(edition);
        // The index row moves with the edition: with 2019, 4 minus the drawer offset lands on
        // position 2, the index in MainActivityTest's row map.
        drawer(main, 4 - main.navigationDrawerFragment.getEditionOffset());
        return main;
    }

    static ListView openEntry(MainActivity main, String name) {
        IndexFragment index = shown(main);
        // The name must match a row's text exactly, accents and apostrophe included.
        click(index.indexList, texts(index.indexList).indexOf(name));
        return ((WordIndexFragment) shown(main)).listView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The filter runs on a thread of its own: waits for the number of rows expected. */
    static List<String> filter(IndexFragment index, String text, int rows) throws InterruptedException {
        // Polls up to 50 times at 100 ms until the count equals rows; only the count ends the
        // wait, so a result the same size as the list before typing returns the old rows at once.
        index.searchField.setText(text);
        for (int i = 0; i < 50 && texts(index.indexList).size() != rows; i++)
            Thread.sleep(100);
        // Returned even when the wait ran out, so a wrong count fails in the caller's assertion.
        return texts(index.indexList);
    }

    @Test
    public void indexListsEntriesByLetterAndTypingFiltersIt() throws Exception {
        MainActivity main = openIndex(2019);
        IndexFragment index = shown(main);
        // Each letter header precedes its entries, sorted without regard to case, so amoxicilline
        // comes before Arrêt cardiaque.
        assertEquals(Arrays.asList("A", "amoxicilline", "Arrêt cardiaque", "Augmentin", "C", "choc", "Clamoxyl",
                "D", "Doliprane", "I", "Intubation", "P", "paracétamol"), texts(index.indexList));
        // AMOX also matches inside Clamoxyl, and only headers of letters with a match remain: 2
        // entries plus 2 headers make 4 rows.
        assertEquals(Arrays.asList("A", "amoxicilline", "C", "Clamoxyl"), filter(index, "AMOX", 4));
        assertEquals(13, filter(index, "", 13).size());
    }

    @Test
    public void wordPageGroupsArticlesByChapterThenByPrecision() {
        MainActivity main = openIndex(2019);
        ListView word = openEntry(main, "choc");
        // Row 3 of the choc page is the Antibiothérapie article.
        assertEquals(Arrays.asList("Réanimation - urgences", "Remplissage vasculaire", "Antibiotiques", "Antibiothérapie"), texts(word));
        click(word, 3);
        ArticleFragment article = shown(main);
        assertEquals("Antibiothérapie", text(article.getView(), R.id.wh_titleview));

        // Article, then word page: two steps back return to the index, which openEntry needs
        // shown.
        main.goBack();
        main.goBack();
        assertEquals(Arrays.asList("Adrénaline", "Réanimation cardio-pulmonaire"), texts(openEntry(main, "Arrêt cardiaque")));
    }

    @Test
    public void drugPageListsItsBrandsFirstAndABrandOpensItsDosageCard() {
        MainActivity main = openIndex(2019);
        ListView drug = openEntry(main, "amoxicilline");
        assertEquals(Arrays.asList("Noms commerciaux d’amoxicilline", "Augmentin", "Clamoxyl",
                "Réanimation - urgences", "Antibiothérapie", "Otite", "Fièvre chez l'enfant"), texts(drug));
        // In 2019, Clamoxyl at row 2 leaves the word page shown, so the same list still takes the
        // next click.
        click(drug, 2);
        assertTrue(shown(main) instanceof WordIndexFragment);
        click(drug, 1);
        View card = ((DrugUsageFragment) shown(main)).getView();
        assertEquals(1, ((DrugUsageFragment) shown(main)).drugInfo.idAf);
        assertEquals("Augmentin", text(card, R.id.wh_titleview));
        assertEquals("1 g x 3/j", text(card, R.id.posac));
        assertEquals("1 g/j après dialyse", text(card, R.id.ir_inf15_hd));
        assertEquals("Voir choc septique", text(card, R.id.renvois));
        main.goBack();
        // Row 6, Fièvre chez l'enfant, opens an article whose parentId argument is 36.
        click(drug, 6);
        assertEquals(36, ((ArticleFragment) shown(main)).getArguments().getInt("parentId"));
    }

    @Test
    public void brandNameOpensItsDrugPageUnderTheBrandName() {
        MainActivity main = openIndex(2019);
        ListView brand = openEntry(main, "Doliprane");
        assertEquals(Arrays.asList("Noms commerciaux de paracétamol", "Doliprane", "Pédiatrie", "Fièvre chez l'enfant"), texts(brand));
        // A brand entry opens its generic's page, but the title keeps the brand name.
        assertEquals("Doliprane", text(((WordIndexFragment) shown(main)).getView(), R.id.wh_titleview));
    }

    @Test
    public void pastEditionShowsTheFirstDosageCardWithTheDialysableIcon() {
        MainActivity main = openIndex(2016);
        ListView drug = openEntry(main, "amoxicilline");
        click(drug, 1);
        View card = ((DrugUsageFragment) shown(main)).getView();
        assertEquals(View.GONE, card.findViewById(R.id.inj).getVisibility());
        assertEquals("Espacer les prises", text(card, R.id.renc));
        // getCreatedFromResId tells which drawable resource the diac image came from.
        assertEquals(R.drawable.dialysable_minus, shadowOf(((ImageView) card.findViewById(R.id.diac)).getDrawable()).getCreatedFromResId());
        main.goBack();
        // Unlike 2019, Clamoxyl at row 2 opens a card in this edition.
        click(drug, 2);
        card = ((DrugUsageFragment) shown(main)).getView();
        assertEquals("IV lente", text(card, R.id.injc));
        assertEquals(R.drawable.dialysable_plus, shadowOf(((ImageView) card.findViewById(R.id.diac)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheIndexForAnotherScreenDoesNotCrash() {
        MainActivity main = openIndex(2019);
        drawer(main, 1);
        assertTrue(shown(main) instanceof ChapterListFragment);
    }

    @Test
    public void turningTheDeviceOnTheIndexShowsTheIndexAgain() {
        // Owning the 2019 product lets the activity built directly by Robolectric start on that
        // edition.
        Store.own(String.format(MainActivity.PRODUCT_ID, 2019));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(controller.get(), 4 - controller.get().navigationDrawerFragment.getEditionOffset());
        // recreate() rebuilds the activity as a configuration change does; the index must come
        // back.
        assertTrue(shown(controller.recreate().get()) instanceof IndexFragment);
    }
}
