package org.solnorix.protocapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import app.articles.CancelOnClick;
import app.articles.ChapterListFragment;
import app.articles.DismissOnClick;
import app.articles.HistoryFragment;
import app.articles.IndexFragment;
import app.articles.NewsFragment;
import app.articles.SearchCallback;
import app.articles.WebViewFragment;
import app.articles.common.EditionStatus;
import app.articles.data.DatabaseHelper;
import billing.Store;
import org.solnorix.protocapp.util.SolnorixBackupAgent;

/**
 * The launcher activity: the navigation drawer, the content screens with their back stack and the
 * search of the action bar, which it hands to the screen shown.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static final String PRODUCT_ID = "org.solnorix.protoc.android.edition%d.full";

    public NavigationDrawerFragment navigationDrawerFragment;
    public SearchView searchView;
    public MenuItem searchMenuItem;
    public SolnorixBackupAgent backupAgent = new SolnorixBackupAgent();

    /**
     * The edition whose content is shown.
     */
    public int editionYear = SOLNORIXApplication.getCurrentEdition();

    /**
     * Code that moves the activation to another device, empty until one is known.
     */
    public String switchCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer builds its rows from the edition status, so the status comes first; the
        // second refresh hands it to the drawer.
        refresh();
        setContentView(R.layout.activity_main);
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        refresh();

        if (backupAgent.getLastBackupDate() == null)
            backupAgent.requestRestore(this);
        NewsFragment.fetchNews(getSharedPreferences("news", Context.MODE_PRIVATE).getStringSet("read", new HashSet<String>()));

        if (savedInstanceState == null)
            showScreen(navigationDrawerFragment.blockNavigation ? 8 : 3);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After onStart, where the drawer fragment has read whether the user knows the drawer.
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screens' menus and the drawer's look up the search item, so it is always there.
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.search);
        CharSequence query = searchView == null ? "" : searchView.getQuery();
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQuery(query, false);
        if (query.length() > 0)
            searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                getShownScreen().onSearch(text);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getShownScreen().onClose();
                return false;
            }
        });
        if (!navigationDrawerFragment.isDrawerOpen())
            getSupportActionBar().setTitle(R.string.app_name);
        return true;
    }

    public SearchCallback getShownScreen() {
        return (SearchCallback) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        showScreen(position + navigationDrawerFragment.getEditionOffset());
    }

    /**
     * Opens the screen of a drawer entry, by its full index, in place of the back stack.
     */
    public void showScreen(int index) {
        SearchCallback screen;
        if (index == 1) {
            new BuyDialogHost().show();
            return;
        } else if (index == 2 || index == 3) {
            ChapterListFragment chapters = new ChapterListFragment();
            Bundle args = new Bundle();
            args.putBoolean("starredOnly", index == 2);
            chapters.setArguments(args);
            screen = chapters;
        } else if (index == 4) {
            screen = new IndexFragment();
        } else if (index == 5) {
            screen = new HistoryFragment();
        } else if (index == 6) {
            screen = new NewsFragment();
        } else if (index == 7) {
            screen = WebViewFragment.newInstance("file:///android_asset/html/help.html", false);
        } else {
            screen = WebViewFragment.newInstance("file:///android_asset/html/termsofuse.html", false);
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceContent(screen).commit();
    }

    /**
     * Shows a screen above the current one; goBack() returns to it.
     */
    public void showFragment(SearchCallback screen) {
        replaceContent(screen).addToBackStack(null).commit();
    }

    public FragmentTransaction replaceContent(SearchCallback screen) {
        ((Fragment) screen).setHasOptionsMenu(true);
        return getSupportFragmentManager().beginTransaction().replace(R.id.container, (Fragment) screen);
    }

    public void goBack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Sets the edition shown from the products owned in the store: the newest edition owned, or
     * the current one in an expired trial, which blocks the content.
     */
    public void refresh() {
        int year = 0;
        for (String productId : Store.getOwnedProducts())
            year = Math.max(year, SOLNORIXApplication.getEditionYear(productId));
        editionYear = year > 0 ? year : SOLNORIXApplication.getCurrentEdition();
        if (year == 0)
            SOLNORIXApplication.edition = EditionStatus.TrialPeriodExpired;
        else if (year == SOLNORIXApplication.getCurrentEdition())
            SOLNORIXApplication.edition = EditionStatus.ActivatedLastEdition;
        else
            SOLNORIXApplication.edition = EditionStatus.ActivatedPastEdition;

        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.blockNavigation = SOLNORIXApplication.edition == EditionStatus.TrialPeriodExpired;
            navigationDrawerFragment.updateTitles();
            supportInvalidateOptionsMenu();
        }
    }

    public void onRestoreFinished() {
        refresh();
    }

    public void buy() {
        if (Store.purchase(String.format(PRODUCT_ID, SOLNORIXApplication.getCurrentEdition())))
            refresh();
        else
            new PurchaseNotCompletedDialogHost().show();
    }

    /**
     * @return whether the articles of the edition shown carry hash keys
     */
    public boolean hasHashKeys() {
        Cursor c = DatabaseHelper.getDatabase(editionYear).rawQuery("SELECT * FROM `art_article` LIMIT 0", null);
        boolean hashKeys = c.getColumnIndex("hashkey_article") >= 0;
        c.close();
        return hashKeys;
    }

    public ArrayList<String> getStarredChapters() {
        return getIds("starred");
    }

    public void setStarred(int chapterId, boolean starred) {
        ArrayList<String> ids = getStarredChapters();
        ids.remove(String.valueOf(chapterId));
        if (starred)
            ids.add(String.valueOf(chapterId));
        putIds("starred", ids);
    }

    /**
     * @return the ids of the articles opened lately, newest first
     */
    public ArrayList<String> getHistory() {
        return getIds("history");
    }

    public void addToHistory(int articleId) {
        ArrayList<String> ids = getHistory();
        ids.remove(String.valueOf(articleId));
        ids.add(0, String.valueOf(articleId));
        putIds("history", ids);
    }

    /**
     * Lists of ids live in the preferences that SolnorixBackupAgent backs up.
     */
    public ArrayList<String> getIds(String key) {
        String ids = getBackedUpPreferences().getString(key, "");
        return new ArrayList<String>(Arrays.asList(TextUtils.split(ids, ",")));
    }

    public void putIds(String key, ArrayList<String> ids) {
        getBackedUpPreferences().edit().putString(key, TextUtils.join(",", ids)).commit();
        backupAgent.setLastBackupDate(new Date());
    }

    public SharedPreferences getBackedUpPreferences() {
        return getSharedPreferences(SolnorixBackupAgent.SOLNORIX_BACKUP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Asks whether to buy the current edition.
     */
    public class BuyDialogHost {
        public AlertDialog show() {
            return new AlertDialog.Builder(MainActivity.this)
                    .setMessage(getString(R.string.buy_edition, SOLNORIXApplication.getCurrentEdition()))
                    .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            buy();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new CancelOnClick(this))
                    .show();
        }
    }

    /**
     * Says that a purchase did not complete.
     */
    public class PurchaseNotCompletedDialogHost {
        public AlertDialog show() {
            return new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.purchase_not_completed)
                    .setPositiveButton(R.string.ok, new DismissOnClick(this))
                    .show();
        }
    }
}
