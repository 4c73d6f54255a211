/*
 * Shows a pager of card images for one node, with an indicator view that follows the current page.
 * onCreate reads the intent extras, builds the pager and its indicator, then installs the toolbar,
 * whose up button finishes the activity. When bundled images are requested, no cursor is queried
 * and the adapter holds a single page with an empty path. Otherwise the node's image paths are
 * read from the database into an array owned by the adapter. The page-change listener keeps the
 * indicator's selected item in step with the pager after each swipe.
 */
package eu.europa.ec.ehic.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.fragment.CardViewerFragment;
import eu.europa.ec.ehic.provider.DataHelper;
import eu.europa.ec.ehic.view.PagerControlView;

public class CardViewerActivity extends EHICActivity implements ViewPager.OnPageChangeListener {
    public static final String EXTRA_HARDCODED_IMG = "eu.europa.eh.ehic.hardcodedImg";
    public static final String EXTRA_ITEM = "eu.europa.eh.ehic.item";
    public static final String EXTRA_NODE_ID = "eu.europa.eh.ehic.node.id";

    private PagerControlView pagerControlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent extras mean database images and the first page.
        boolean hardcodedImages = getIntent().getBooleanExtra(EXTRA_HARDCODED_IMG, false);
        int defaultImage = getIntent().getIntExtra(EXTRA_ITEM, 0);

        setContentView(R.layout.activity_cardviewer);
        setImagesPager(hardcodedImages, defaultImage);
        this.setTitle(R.string.empty_string);

        // Runs after setContentView because it looks the toolbar up in the inflated layout; its
        // return value is not used here.
        createToolbar();
    }

    /**
     * setting images viewpager according to content
     *
     * @param hardcodedImages
     *            set true if we have images which came with app, or false if we
     *            should fetch them from database
     * @param position
     *            index of the image you want to be display
     */
    private void setImagesPager(boolean hardcodedImages, int position) {
        Cursor imagesCursor;

        String nodeId = getIntent().getStringExtra(EXTRA_NODE_ID);
        // The result of getCountry for this node is passed to the query as the language.
        String language = EHICApplication.getInstance().getCountry(nodeId);
        if (hardcodedImages) {
            // A null cursor signals a single bundled image to both the indicator count and the
            // adapter.
            imagesCursor = null;
        } else {
            imagesCursor = DataHelper.getImagesForNode(this, nodeId, language);
        }

        pagerControlView = (PagerControlView) findViewById(R.id.pagerControlView);
        // This count must match the adapter's count: both use 1 for a null cursor and the row
        // count otherwise, so a query with 3 rows gives 3 items. It is read here because the
        // adapter constructor closes the cursor.
        pagerControlView.setItemCount((imagesCursor == null) ? 1 : imagesCursor.getCount());
        pagerControlView.setSelectedItem(position);

        // The adapter consumes and closes the cursor, so the cursor must not be used after this
        // line.
        final CardViewerAdapter adapter = new CardViewerAdapter(getSupportFragmentManager(), imagesCursor);
        final eu.europa.ec.ehic.view.ViewPager pager = (eu.europa.ec.ehic.view.ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        // The indicator was set explicitly above, so the initial page does not depend on
        // onPageSelected firing.
        pager.setCurrentItem(position);
    }
    /**
     * Installs the layout's toolbar as the support action bar with the up button enabled;
     * onOptionsItemSelected turns a press on it into finish.
     */
    private Toolbar createToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle your other action bar items...

        switch (menuItem.getItemId()) {
            case (android.R.id.home): // R.id.home in some other packages
                // Up closes the viewer and returns to whatever is below it in the back stack.
                this.finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        pagerControlView.setSelectedItem(position);
    }

    /**
     * Pager adapter to instantiate Card Viewer fragments for img files path given
     */
    public static class CardViewerAdapter extends FragmentPagerAdapter {

        /**
         * One path per page, where the index equals both the pager position and the cursor row.
         */
        private String[] imagePaths;
        /**
         * The fragment last reported by setPrimaryItem; it is null until the pager sets a primary
         * item.
         */
        private Fragment activeFragment;

        public CardViewerAdapter(FragmentManager fm, Cursor imagesCursor) {
            super(fm);
            // The array holds one slot for a null cursor, otherwise one slot per row; a cursor
            // with zero rows gives an empty array, and the pager then has no pages.
            imagePaths = new String[(imagesCursor == null) ? 1 : imagesCursor.getCount()];
            if (imagesCursor != null)
                readImagesPath(imagesCursor);
            else {
                imagePaths[0] = "";
            }
        }

        private void readImagesPath(Cursor imagesCursor) {
            // Slots are filled by cursor position, so page order follows the query order. A query
            // without rows leaves no slots.
            while (imagesCursor.moveToNext()) {
                // After moveToNext the position starts at 0 and stays below getCount, so every
                // index fits the array.
                final int pos = imagesCursor.getPosition();
                imagePaths[pos] = imagesCursor.getString(imagesCursor.getColumnIndex("imageFilePath"));
            }
            // The cursor is closed here, so callers must read getCount before constructing the
            // adapter.
            imagesCursor.close();
        }

        @Override
        public int getCount() {
            return (imagePaths == null) ? 0 : imagePaths.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps fragments it has created in the manager and calls this
            // only for positions without one.
            return CardViewerFragment.newInstance(imagePaths[position]);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof Fragment) {
                // Objects that are not fragments are ignored, leaving the previous value in place.
                activeFragment = (Fragment) object;
            }
        }

        public Fragment getActiveFragment() {
            return activeFragment;
        }
    }
}
