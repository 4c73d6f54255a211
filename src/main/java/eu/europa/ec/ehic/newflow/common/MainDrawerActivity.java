/*
 * Drives the app's main screen: drawer rows, content links and toolbar navigation all come through
 * pushFragmentForNode, which either opens an image viewer activity, runs a special action (rate
 * dialog, reminders, language, reset) or shows a content fragment in the single content container.
 * Whether a push is put on the back stack decides the toolbar button, because every back-stack
 * change calls updateBackArrow to switch between the drawer icon and an up arrow. At the root of
 * the stack, Back may show the rate dialog first, and the dialog's dismiss callback finishes the
 * Back action.
 */
package eu.europa.ec.ehic.newflow.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spanned;
import android.text.SpannedString;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.activity.CardViewerActivity;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.factory.AlertDialogFactory;
import eu.europa.ec.ehic.newflow.about.ContentFragment;
import eu.europa.ec.ehic.newflow.cardreminder.CalendarSynchroFragment;
import eu.europa.ec.ehic.newflow.cardreminder.CardExpirationReminderFragment;
import eu.europa.ec.ehic.newflow.cardreminder.FindExpirationDateFragment;
import eu.europa.ec.ehic.newflow.country.CountryListFragment;
import eu.europa.ec.ehic.newflow.languageselection.LanguageListFragment;
import eu.europa.ec.ehic.newflow.rateapp.RateAppDialog;
import eu.europa.ec.ehic.newflow.rateapp.RateAppHelper;
import eu.europa.ec.ehic.provider.DataHelper;

public class MainDrawerActivity extends DrawerActivity implements NavigationController,
        FragmentManager.OnBackStackChangedListener,
        DrawerActivity.OnArrowClickListener,
        RateAppDialog.OnRateWillDismissListener {

    private final static String TOOLBAR_TITLE = "title";

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The title is saved as a plain string, so any styling in the Spanned title is lost and
        // onCreate rebuilds it as an unstyled SpannedString.
        savedInstanceState.putString(TOOLBAR_TITLE, String.valueOf(getTitle()));
    }

    /**
     * check launching count
     */
    private void checkApplicationLaunchCount() {
        // Runs on every onCreate, including recreation after a configuration change.
        RateAppHelper.setAppLaunchCount(this);
    }

    /**
     * Method called when the activity is starting
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Check application launching count
         */
        checkApplicationLaunchCount();

        /**
         * Add back stack listener
         */
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        /**
         * Show home
         */
        if (savedInstanceState == null) {
            // On a fresh start the About node is shown; its id "0," does not reach the back stack
            // (see isAddToBackStack), so the drawer icon stays visible.
            showAboutScreen();
        }
        /**
         * Recover title
         */
        else {
            // Falls back to the app name when no title was saved.
            String s = savedInstanceState.getString(TOOLBAR_TITLE);
            if (s == null) {
                s = getString(R.string.app_name);
            }
            Spanned title = new SpannedString(s);
            updateToolbarTitle(title);

            /**
             * Update back arrow
             */
            updateBackArrow();
        }
    }

    /**
     * Select item
     * @param position
     */
    @Override
    protected void selectItem(int position) {
        ButtonTag tag = getButtonTag(position);
        if (tag != null) {
            pushFragmentForNode(tag);
        }
    }

    /**
     * Create buttonTag depends on the position of the list
     * @param position
     * @return
     */
    private ButtonTag getButtonTag(int position) {
        // Each row opens its own node. Unknown positions open the About node.
        ButtonTag tag;
        switch (position) {
            case LANGUAGE:
            // Both language rows lead to the same language node.
            case LANGUAGE_NAME:
                tag = new ButtonTag(NodeIds.NODE_LANGUAGE_SECTION);
                break;

            case HOW_TO:
                tag = new ButtonTag(NodeIds.NODE_HOW_TO_SECTION);
                break;

            case LOST:
                tag = new ButtonTag(NodeIds.NODE_CARD_LOST);
                break;

            case REMINDER:
                tag = new ButtonTag(NodeIds.NODE_REMINDERS_SECTION);
                break;

            case LEGAL:
                tag = new ButtonTag(NodeIds.NODE_LEGAL_SECTION);
                break;

            case ABOUT:
            // RESET_COUNT (7) has no case of its own, so that row also reaches this branch and
            // opens About.
            default:
                tag = new ButtonTag(NodeIds.NODE_ABOUT_SECTION);
                break;
        }

        return tag;
    }

    @Override
    public void pushFragmentForNode(ButtonTag tag) {
        /**
         * If it's image, then push it on another activity
         */
        if (tag.getIsImage()) {
            showImageGallery(tag);
        } else {

            // A switch on a String throws NullPointerException if the node id is null.
            String nodeId = tag.getNodeId();

            /**
             * special cases
             */
            switch (nodeId) {
                case NodeIds.NODE_RATE_APP_SECTION:
                    showRateAppDialog();
                    break;
                case NodeIds.NODE_REMINDERS_SECTION:
                    showRemindersScreen();
                    break;
                case NodeIds.NODE_LANGUAGE_SECTION:
                    showLanguageSelectionScreen();
                    break;
                case NodeIds.NODE_RESET_RATE_APP_SECTION:
                    resetRateAppCount();
                    break;
                default:
                    // Any other id, including drawer ids like "1," or nested ids like "1,2,",
                    // becomes a ContentFragment.
                    showNodeSectionFragment(nodeId);
                    break;
            }
        }
    }

    /**
     * Update toolbar title
     * @param title
     */
    @Override
    public void updateToolbarTitle(Spanned title) {
        setTitle(title);
    }

    /**
     * Country list
     * @param nodeId
     */
    @Override
    public void pushCountrySelection(String nodeId) {
        showCountrySelection(nodeId);
    }

    private void showAboutScreen() {
        showNodeSectionFragment(NodeIds.NODE_ABOUT_SECTION);
    }

    /**
     * Opens detail fragment with given node id
     */
    private void showNodeSectionFragment(String nodeId) {
        // For example, "2," is pushed without a back-stack entry, while "2,0," is added to the
        // back stack.
        pushFragment(ContentFragment.newInstance(nodeId), isAddToBackStack(nodeId));
    }

    private boolean isAddToBackStack(String nodeId) {
        // String.split drops trailing empty strings, so "0," gives one part (top level, replaced
        // in place) and "0,1," gives two (nested, stacked). The legal id is excluded because it
        // can be "0,1,", which would otherwise count as nested.
        return !nodeId.equals(NodeIds.NODE_LEGAL_SECTION) && nodeId.split(",").length > 1;
    }

    @Override
    public void showExpirationCardZoomView() {
        pushFragment(FindExpirationDateFragment.newInstance(), true);
    }

    @Override
    public void showCalendarSync(Bundle bundle) {
        pushFragment(CalendarSynchroFragment.newInstance(bundle), true);
    }

    private void showImageGallery(ButtonTag tag) {
        Intent intent = new Intent(this, CardViewerActivity.class);
        intent.putExtra(CardViewerActivity.EXTRA_HARDCODED_IMG, tag.isHardcodedImage());
        intent.putExtra(CardViewerActivity.EXTRA_ITEM, tag.getItem());
        intent.putExtra(CardViewerActivity.EXTRA_NODE_ID, tag.getNodeId());
        startActivity(intent);
    }

    private void showCountrySelection(final String nodeId) {
        CountryListFragment fragment = CountryListFragment.newInstance(nodeId);
        fragment.setOnCountrySelectedListener(new CountryListFragment.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(String value) {
                // The country list is popped first, so the update runs once the previous screen is
                // back on top.
                getSupportFragmentManager().popBackStack();
                updateSelectedCountry(value, nodeId);
            }
        });
        pushFragment(fragment, true);
    }

    public void showLanguageSelectionScreen() {
        LanguageListFragment fragment = LanguageListFragment.newInstance();
        fragment.setOnLanguageSelectedListener(this);
        pushFragment(fragment, true);
    }

    /**
     * Store the selected country if content exists for it, otherwise show an error dialog
     */
    private void updateSelectedCountry(String country, String baseNodeId) {
        if (DataHelper.isContentAvailableForCountry(this, baseNodeId, EHICApplication.getInstance().getLanguage(), country)) {
            EHICApplication.getInstance().setCountry(country, baseNodeId);
        } else {
            showDialog(AlertDialogFactory.DIALOG_ERROR_CONTENT_UNAVAILABLE_FOR_COUNTRY);
        }
    }

    private void showRemindersScreen() {
        // Pushed without a back-stack entry, so it replaces the current content like a top-level
        // drawer section.
        pushFragment(CardExpirationReminderFragment.newInstance());
    }

    private void showRateAppDialog() {
        RateAppDialog.newInstance(this).show(getSupportFragmentManager(), NodeIds.NODE_RATE_APP_SECTION);
    }

    private void pushFragment(Fragment fragment) {
        pushFragment(fragment, false);
    }

    private void pushFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {
            transaction.addToBackStack(null);
            // Only stacked pushes are animated: fade in on enter, and slide down when popped.
            // Non-stacked replacements switch instantly.
            transaction.setCustomAnimations(android.R.anim.fade_in, 0, 0, R.anim.slide_out_down);
        }

        // Every screen uses the same container and tag, so each push replaces whatever was shown
        // before.
        transaction.replace(R.id.vgContent, fragment, "ContentFragment");
        transaction.commit();
    }

    @Override
    public void onBackStackChanged() {
        updateBackArrow();
    }

    private void updateBackArrow() {
        /**
         * toolbar navigation button (up arrow or drawer toggle, based on back stack)
         */
        final FragmentManager fragmentManager = getSupportFragmentManager();
        int stackHeight = fragmentManager.getBackStackEntryCount();
        boolean enable = stackHeight > 0;
        // With any entry on the stack the drawer indicator is turned off, so the toggle shows the
        // up arrow and its click goes to onArrowClick instead of opening the drawer.
        getDrawerToggle().setDrawerIndicatorEnabled(!enable);
    }

    @Override
    public void onArrowClick() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping changes the back stack, which calls updateBackArrow again and brings the drawer
        // icon back once the stack is empty.
        fragmentManager.popBackStack();
    }

    @Override
    public void onBackPressed() {
        // At the root screen, Back may show the rate dialog instead of leaving.
        if (shouldPopRateApp()) {
            showRateAppDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void popWillDismiss() {
        // Calls the superclass directly, skipping this class's onBackPressed, so the rate check is
        // not repeated and the dialog cannot reopen itself.
        super.onBackPressed();
    }

    private boolean shouldPopRateApp() {
        // Only checked with an empty back stack; with screens stacked, Back just pops them.
        return getSupportFragmentManager().getBackStackEntryCount() == 0 && (RateAppHelper.shouldPopRateApp(this));
    }

    private void resetRateAppCount() {
        RateAppHelper.resetAppLaunchCount(this);
    }

    @Override
    protected OnArrowClickListener getArrowClickListener() {
        // The activity itself handles the toolbar arrow, so clicks reach onArrowClick.
        return this;
    }
}
