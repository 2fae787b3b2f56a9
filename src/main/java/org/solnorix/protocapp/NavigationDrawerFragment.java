package org.solnorix.protocapp;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.articles.common.EditionStatus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Icon to display for each item.
     */
    public int[] icons;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    public NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public ListView drawerListView;

    public ArrayList titles;
    public View drawerContainer;
    public NetworkInfo activeNetworkInfo;

    public int selectedPosition = 0;
    public boolean drawerLearned;
    public boolean restored;

    public boolean blockNavigation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the drawer.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Marking the fragment as restored stops setUp from opening the drawer automatically.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            restored = true;

            // Restore the last selected item.
            selectItem(selectedPosition);
        }

        // we need to know if the Internet connection is active for On-Demand edition activation
        ConnectivityManager cm = (ConnectivityManager) getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = cm.getActiveNetworkInfo();
    }

    public void selectItem(int position) {

        // If navigation is blocked just return before changing current position
        if (blockNavigation && position != 1 && getEditionOffset() + position < 7) {
            if (drawerListView != null) {
                drawerListView.setItemChecked(selectedPosition, true);
            }
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(drawerContainer);
            }
            return;
        }

        selectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (callbacks != null) {
            // Callbacks receive the visible position, not the offset-adjusted index, so the host
            // must apply the same offset to know which item was picked.
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks, or attaching fails with
            // this message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. selectItem tests for null before calling back.
        callbacks = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int itemIndex = position + getEditionOffset();

                // check network and if needed warn the user about this status
                boolean isNetworkActive = activeNetworkInfo != null && activeNetworkInfo
                        .isConnectedOrConnecting();
                // Full index 1 is the activate/upgrade entry. When no edition is activated and
                // there is no connection, a toast replaces the selection. The network state was
                // captured once, earlier, and is not refreshed here.
                if (itemIndex == 1 && (SOLNORIXApplication.edition != EditionStatus.ActivatedLastEdition && SOLNORIXApplication.edition != EditionStatus.ActivatedPastEdition) && !isNetworkActive) {
                    Toast.makeText(getActivity().getBaseContext(), "L’activation du contenu requiert une connexion à nos serveurs de validation. Merci de vérifier votre accès à Internet ou de réessayer plus tard.", Toast.LENGTH_LONG).show();
                    // Clears the check first, then restores the previous one. A previous position
                    // of 0 is left unchecked.
                    drawerListView.setItemChecked(ListView.INVALID_POSITION, true);
                    if (selectedPosition > 0)
                        drawerListView.setItemChecked(selectedPosition, true);
                } else
                    selectItem(position);
            }
        });

        /*
            Titles and Icons data
         */
        getAllTitles();
        // Built once here. Its size sets getCount, while row text comes from getVisibleTitles.
        titles = new ArrayList<>(Arrays.asList(getVisibleTitles()));

        icons = new int[]{
                0,
                R.drawable.side_menu_lock,
                R.drawable.side_menu_my_toc,
                R.drawable.side_menu_toc,
                R.drawable.side_menu_index,
                R.drawable.side_menu_history,
                R.drawable.side_menu_news,
                R.drawable.side_menu_help,
                R.drawable.side_menu_about
        };

        drawerListView.setAdapter(new ArrayAdapter(getActionBarCompat().getThemedContext(),
                R.layout.navigation_drawer_row, android.R.id.text1, titles) {

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // The first row is a non-selectable header in the trial, expired-trial and
                // Covid-19 states.
                if ((SOLNORIXApplication.edition == EditionStatus.TrialPeriod
                        || SOLNORIXApplication.edition == EditionStatus.TrialPeriodExpired
                        || SOLNORIXApplication.edition == EditionStatus.Covid19FreePeriod)
                        && position == 0)
                    return false;
                return true;
            }

            @Override
            public Object getItem(int position) {
                // Reads from the titles list, not from getVisibleTitles, so the two must stay in
                // step.
                return getTitles(NavigationDrawerFragment.this).get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // The tag of each row view holds the layout id it was inflated from. It decides
                // whether a recycled view can be reused.
                Integer layout = R.layout.navigation_drawer_row;

                /* Choose row layout depending of cases and leave
                    the old inflate if the similar layout is required
                 */
                if ((SOLNORIXApplication.edition == EditionStatus.TrialPeriod
                        || SOLNORIXApplication.edition == EditionStatus.TrialPeriodExpired
                        || SOLNORIXApplication.edition == EditionStatus.Covid19FreePeriod)
                        && (position == 0)) {
                    /* Title header requiring download of edition */
                    layout = R.layout.navigation_drawer_row_header;
                    view = inflater.inflate(layout, parent, false);
                    view.setTag(layout);
                    view.setClickable(false);
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                } else if ((SOLNORIXApplication.edition == EditionStatus.ActivatedPastEdition && position == 0)
                        || ((SOLNORIXApplication.edition == EditionStatus.TrialPeriod
                        || SOLNORIXApplication.edition == EditionStatus.TrialPeriodExpired
                        || SOLNORIXApplication.edition == EditionStatus.Covid19FreePeriod)
                        && position == 1)) {
                    layout = R.layout.navigation_drawer_row_activ;
                    /* Title header requiring to download last edition */
                    view = inflater.inflate(layout, parent, false);
                    view.setTag(layout);
                } else if (view == null
                        || ((Integer) view.getTag()).intValue() == R.layout.navigation_drawer_row_header ||
                        ((Integer) view.getTag()).intValue() == R.layout.navigation_drawer_row_activ) {
                    view = inflater.inflate(layout, parent, false);
                    view.setTag(layout);
                }

                // Header rows have no picture view, so only standard and activation rows get an
                // icon. An icon id of 0 clears the picture.
                if (((Integer) view.getTag()).intValue() == R.layout.navigation_drawer_row ||
                        ((Integer) view.getTag()).intValue() == R.layout.navigation_drawer_row_activ) {
                    /* normal row */
                    ImageView pictoView = (ImageView) view.findViewById(R.id.pli_pictoview);

                    pictoView.setImageDrawable(getIcon(position) > 0 ?
                            getResources().getDrawable(getIcon(position)) :
                            null);
                }
                /* Writes the title of the current item */
                TextView titleView = (TextView) view.findViewById(R.id.pli_titleview);
                titleView.setText(getTitle(position));

                return view;
            }

        });

        return drawerListView;
    }

    public static ArrayList getTitles(NavigationDrawerFragment nav) {
        return nav.titles;
    }

    public int getIcon(int pos) {
        return getIcons()[pos];
    }

    public int[] getIcons() {
        // Hack to adapt range (pad too)
        return Arrays.copyOfRange(icons, getEditionOffset(), icons.length);
    }

    // Use this to set the index of the icons to reflect/match the title items
    // when there is a "header"
    public int getEditionOffset() {
        if (SOLNORIXApplication.edition == EditionStatus.ActivatedPastEdition) {
            return 1;
        } else if (SOLNORIXApplication.edition == EditionStatus.ActivatedLastEdition) {
            return 2;
        }
        return 0;
    }

    public String getTitle(int pos) {
        return getVisibleTitles()[pos];
    }

    public String[] getVisibleTitles() {
        // Hack to adapt range
        String[] elements = getAllTitles();
        return Arrays.copyOfRange(elements, getEditionOffset(), elements.length);
    }

    public String[] getAllTitles() {
        String[] elements = new String[]{
                SOLNORIXApplication.edition == EditionStatus.Covid19FreePeriod ?
                        "Accès gratuit période Covid-19" :
                        getString(R.string.navigation_drawer_title_trialmode),
                SOLNORIXApplication.edition == EditionStatus.ActivatedPastEdition ?
                        String.format(getString(R.string.navigation_drawer_title_upgrade), SOLNORIXApplication.getCurrentEdition()) :
                        getString(R.string.navigation_drawer_title_activate),
                getString(R.string.navigation_drawer_title_mytoc),
                getString(R.string.navigation_drawer_title_toc),
                getString(R.string.navigation_drawer_title_index),
                getString(R.string.navigation_drawer_title_history),
                getString(R.string.navigation_drawer_title_news),
                getString(R.string.navigation_drawer_title_help),
                getString(R.string.navigation_drawer_title_about)
        };
        return elements;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        /* set a custom shadow that overlays the main content when the drawer
            opens
        */
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // enable ActionBar app icon to behave as action to toggle nav drawer
        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The drawer toggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                  /* host Activity */
                this.drawerLayout,         /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Persisted only the first time the drawer is opened, so the automatic opening
                // does not repeat on later launches.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!drawerLearned && !restored) {
            // Opened automatically only for users who have never opened the drawer, and not after
            // a state restore.
            this.drawerLayout.openDrawer(drawerContainer);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public final ActionBar getActionBarCompat() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);

            ActionBar actionBar = getActionBarCompat();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            // if possible we show the edition in ActionBar
            MainActivity ma = (MainActivity) getActivity();
            // A positive year is formatted into the title. Otherwise the fixed title is shown.
            if (ma.editionYear > 0)
                actionBar.setTitle(String.format(ma.getString(R.string.navdrawer_actionbar_title_edition), ma.editionYear));
            else
                actionBar.setTitle(R.string.navdrawer_actionbar_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the toggle consumed the item.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedPosition is a visible position. If the edition status changes before it is
        // restored, the same number selects a different item.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    /**
     * Call after the edition status changes. The list is only ever shortened, by dropping trailing
     * entries until its size matches the visible title count. When the size changed, positions now
     * point at different items, so the check is cleared.
     */
    public void updateTitles() {

        boolean gotNewSet = false;
        int needSize = getVisibleTitles().length;

        if (titles.size() != needSize)
            gotNewSet = true;

        while (titles.size() > needSize) {
            titles.remove(titles.size() - 1);
        }

        if (gotNewSet) {
            drawerListView.setItemChecked(ListView.INVALID_POSITION, true);
        }

        ArrayAdapter aa = (ArrayAdapter) drawerListView.getAdapter();
        aa.notifyDataSetChanged();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
