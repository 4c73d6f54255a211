package eu.europa.ec.ehic.newflow.common;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.activity.EHICActivity;
import eu.europa.ec.ehic.newflow.common.drawer.NavigationDrawerAdapter;

/**
 * @class DrawerActivity
 * @brief this class represents a drawer activity.
 */
public abstract class DrawerActivity extends EHICActivity implements AdapterView.OnItemClickListener {

    /**
     * Bundle key under which the highlighted drawer row survives recreation; onCreate reads it
     * back with the same key.
     */
    private static final String DRAWER_LIST_POSITION = "position";

    /**
     * Drawer row positions. Subclasses compare raw click positions against these values, so they
     * hold only while the drawer rows keep this order.
     */
    protected static final int ABOUT = 0;
    protected static final int HOW_TO = 1;
    protected static final int LOST = 2;
    protected static final int REMINDER = 3;
    protected static final int LEGAL = 4;
    protected static final int LANGUAGE = 5;
    protected static final int LANGUAGE_NAME = 6;
    protected static final int RESET_COUNT = 7;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    /**
     * Index of the highlighted drawer row; ABOUT on a fresh start.
     */
    private int mDrawerPosition;

    /**
     * @param savedInstanceState
     * @see AppCompatActivity
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the highlight is restored from this value; the matching screen is not selected
        // again on recreation.
        savedInstanceState.putInt(DRAWER_LIST_POSITION, mDrawerPosition);
    }

    /**
     * @param savedInstanceState
     * @see AppCompatActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * set activity content
         */
        setContentView(R.layout.activity_drawer);
        // Must be set before MyDrawerToggle is built, because its constructor hands mDrawerLayout
        // to ActionBarDrawerToggle.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        /**
         * recover position form saved instance (if possible)
         */
        mDrawerPosition = (savedInstanceState == null) ? ABOUT : savedInstanceState.getInt(DRAWER_LIST_POSITION);

        /**
         * create menu drawer menu
         */
        createDrawerList(mDrawerPosition);

        /**
         * Create toolbar
         */
        Toolbar toolbar = createToolbar();

        /**
         * create drawer toggle
         */
        mDrawerToggle = new MyDrawerToggle(this, toolbar);

        /**
         * Add default listener. this will be called when the toolbar navigation button is clicked.
         */
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only while the drawer indicator is disabled and the toolbar shows the
                // arrow; the subclass decides what the arrow does.
                getArrowClickListener().onArrowClick();
            }
        });

        // Matches the icon to the drawer's current state, for example when the activity is
        // recreated with the drawer open.
        mDrawerToggle.syncState();
        // Without this the toggle gets no drawer events, so the icon would not animate and
        // MyDrawerToggle's callbacks would not run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Create and populate drawer list
     *
     * @param position the id number of the selected item
     */
    private void createDrawerList(int position) {

        /**
         * get list view
         */
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);

        /**
         * create list adapter
         */
        NavigationDrawerAdapter drawerAdapter = new NavigationDrawerAdapter(this);

        /**
         * set adapter
         */
        drawerList.setAdapter(drawerAdapter);

        /**
         * set list listener and selected position
         */
        drawerList.setOnItemClickListener(this);
        // This only highlights the row. selectItem is not called, so no screen is shown for the
        // restored position.
        drawerAdapter.setSelectedPosition(position);
    }

    /**
     * Start specific fragment when menu item is clicked.
     *
     * @param parent   the adapter view reference
     * @param view     the view reference
     * @param position the selected item position
     * @param id       the selected item id number
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        /**
         * close drawer
         */
        mDrawerLayout.closeDrawer(Gravity.START);

        /**
         * update selected item
         */
        ((NavigationDrawerAdapter)parent.getAdapter()).setSelectedPosition(position);

        /**
         * save position
         */
        mDrawerPosition = position;

        /**
         * select item
         */
        selectItem(position);
    }

    /**
     * Called after the drawer closes and the highlight and saved position are updated. The
     * position is the raw list index, to be compared with the constants above.
     */
    protected abstract void selectItem(int position);

    /**
     * The toolbar becomes the support action bar with the home button enabled, so the drawer
     * toggle has a navigation icon to drive.
     */
    private Toolbar createToolbar() {

        /**
         * get toolbar view
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        /**
         * set toolbar to support action bar
         */
        setSupportActionBar(toolbar);

        /**
         * get supported action bar
         */
        ActionBar actionBar = getSupportActionBar();

        /**
         * add listeners
         */
        if (actionBar != null) {

            /**
             * add button show
             */
            actionBar.setDisplayHomeAsUpEnabled(true);

            /**
             * toolbar listeners
             */
            actionBar.setHomeButtonEnabled(true);

        }

        return toolbar;
    }

    /**
     * @param menu This is the menu into which the items will be placed
     * @return
     * @see AppCompatActivity
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @param menu The options menu as needed by the Activity
     * @return
     * @see AppCompatActivity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         * inflate menu
         */
        getMenuInflater().inflate(R.menu.menu_drawer, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * @param item The menu item that was selected.
     * @return
     * @see AppCompatActivity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /**
         * Pass the event to ActionBarDrawerToggle. if it returns true then it will take care of the open and close drawer
         */
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumed a home click by opening or closing the drawer.
            return true;
        }

        /**
         * Handle your other action bar items
         */

        // noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_settings) {
            // action_settings is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every title change also goes to the action bar, which would otherwise keep the old title.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setActionBarTitle();
    }

    /**
     * Change action bar title
     */
    private void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
        }
        // Rebuilds the options menu so it reflects the new title and drawer state.
        invalidateOptionsMenu();
    }

    /**
     * Subclasses use it to switch between the drawer icon and the back arrow.
     */
    protected ActionBarDrawerToggle getDrawerToggle(){
        return mDrawerToggle;
    }

    /**
     * Must not return null; the toolbar arrow click calls onArrowClick on the result directly.
     */
    protected abstract OnArrowClickListener getArrowClickListener();

    /**
     * Handles the toolbar navigation button while it shows the back arrow instead of the drawer
     * icon.
     */
    public interface OnArrowClickListener {
        void onArrowClick();
    }

    /**
     * @class MyDrawerToggle
     * @brief this class represents a custom ActionBarDrawerToggle
     */
    private class MyDrawerToggle extends ActionBarDrawerToggle {

        /**
         * @param activity
         * @param toolbar
         */
        public MyDrawerToggle(AppCompatActivity activity, Toolbar toolbar) {
            // Uses the outer mDrawerLayout, which must already be set. The two strings are the
            // accessibility descriptions for the open and close actions.
            super(activity, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        }

        /**
         * Called when a drawer has settled in a completely closed state.
         */
        public void onDrawerClosed(View view) {
            // The title is refreshed once the drawer settles, whether closed or open.
            super.onDrawerClosed(view);
            setActionBarTitle();
        }

        /**
         * Called when a drawer has settled in a completely open state.
         */
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            setActionBarTitle();
        }
    }
}
