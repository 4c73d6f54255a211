/*
 * Base for the app's activities. It applies the stored language to resources before creation and
 * restarts when that language changed while the activity was away. It also warns when external
 * storage is not mounted and provides navigation to the download and content screens. A language
 * picked in LanguageListFragment is saved, and the activity relaunched, only when content exists
 * for the current node in that language. The restartForRelaunch flag is shared by
 * onLanguageSelected, relaunchActivity, onResume and onPause.
 */
package eu.europa.ec.ehic.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.AnalyticsApplication;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.factory.AlertDialogFactory;
import eu.europa.ec.ehic.newflow.common.MainDrawerActivity;
import eu.europa.ec.ehic.newflow.common.NodeIds;
import eu.europa.ec.ehic.newflow.common.PermissionsActivity;
import eu.europa.ec.ehic.newflow.languageselection.LanguageListFragment;
import eu.europa.ec.ehic.provider.DataHelper;

import java.util.Locale;

public abstract class EHICActivity extends PermissionsActivity implements LanguageListFragment.OnLanguageSelectedListener {

    public static final String EXTRA_NODE_ID = "eu.europa.eh.ehic.node.id";

    // === Attributes ==============================================================================

    private String mInitialLanguage;
    /**
     * Set once a relaunch is under way; it stops onResume from relaunching again and makes onPause
     * suppress the transition animation.
     */
    private boolean restartForRelaunch = false;
    private DialogInterface.OnClickListener onDialogClickListener = null;

    // === Life Cycle ==============================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Snapshot compared against in onResume and onLanguageSelected.
        mInitialLanguage = EHICApplication.getInstance().getLanguage();

        // update language resources according to the user language preferences
        final Locale locale = new Locale(mInitialLanguage);
        final Configuration config = new Configuration();
        config.locale = locale;
        // This runs before super.onCreate, and therefore before subclasses inflate their layouts
        // after calling super.
        getBaseContext().getResources().updateConfiguration(config, null);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If another screen changed the language, this one restarts on return so its texts are
        // reloaded in the new language.
        if (!EHICApplication.getInstance().getLanguage().equals(mInitialLanguage) && !restartForRelaunch)
            relaunchActivity();

        // warn when external storage is required but not mounted
        if (checkSD()
                && (Environment.getExternalStorageState() == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            // showDialog(id) goes through onCreateDialog(id), which calls the factory with null
            // args.
            showDialog(AlertDialogFactory.DIALOG_SD_NOT_MOUNTED);
        }
    }

    // === Methods =================================================================================

    public void moveToDownloadScreen(long countriesLastUpdate, long countriesSize, long contentLastUpdate, long contentSize) {
        // DownloadActivity.loadExtras reads these extras back.
        Intent downloadIntent = new Intent(this, DownloadActivity.class);
        downloadIntent.putExtra(DownloadActivity.EXTRA_CONTENT_LAST_UPDATE, contentLastUpdate);
        downloadIntent.putExtra(DownloadActivity.EXTRA_COUNTRIES_LAST_UPDATE, countriesLastUpdate);
        downloadIntent.putExtra(DownloadActivity.EXTRA_CONTENT_SIZE, contentSize);
        downloadIntent.putExtra(DownloadActivity.EXTRA_COUNTRIES_SIZE, countriesSize);

        Log.v(getClass().getName(), "Total size country: " + countriesSize + " / Total size content: " +
                contentSize);

        startActivity(downloadIntent);
        // Finishes the caller; DownloadActivity overrides this to only push its fragment.
        finish();
    }

    /**
     * Does not finish the caller; SplashActivity and DownloadActivity override this to finish.
     */
    public void moveToContentScreen(String selectedNode) {
        Intent contentIntent = new Intent(this, MainDrawerActivity.class);

        if (selectedNode != null)
            contentIntent.putExtra(EXTRA_NODE_ID, selectedNode);

        startActivity(contentIntent);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return AlertDialogFactory.showDialog(this, id, onDialogClickListener, args);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Subclasses may override to skip the external storage check.
     *
     * @return true if onResume should check that external storage is mounted
     */
    protected boolean checkSD() {
        // SplashActivity returns false.
        return true;
    }

    public void relaunchActivity() {
        restartForRelaunch = true;
        Intent intent = getRelaunchIntent();
        startActivity(intent);
        finish();
    }

    public Intent getRelaunchIntent() {
        // By default the relaunch reuses the original intent, so extras such as the node id
        // survive it.
        return getIntent();
    }

    @Override
    public void onLanguageSelected(String languageCode) {
        String nodeId = getIntent().getStringExtra(EXTRA_NODE_ID);

        // Fallback node for the availability check when the activity was launched without one.
        if (nodeId == null)
            nodeId = NodeIds.NODE_ABOUT_SECTION;

        if (!languageCode.equals(mInitialLanguage)) {
            // The language changes only when content exists for it; otherwise it stays and a
            // dialog is shown. The change is tracked in both branches.
            if (DataHelper.isContentAvailableForCountry(this, nodeId, languageCode, null)) {
                restartForRelaunch = true;
                EHICApplication.getInstance().setLanguage(languageCode);
                this.relaunchActivity();
            } else {
                Log.v(getClass().getName(), "Showing dialog !");
                showDialog(AlertDialogFactory.DIALOG_ERROR_CONTENT_UNAVAILABLE_FOR_LANGUAGE);
            }

            trackLanguageChange();
        }
    }

    private void trackLanguageChange() {
        ((AnalyticsApplication) getApplication()).trackLanguageHasChanged();
    }

    @Override
    protected void onPause() {
        if (restartForRelaunch) {
            // Zero animations give the relaunch no visible transition.
            overridePendingTransition(0, 0);
        }

        super.onPause();
    }

    public void moveToErrorConnectingScreen() {
        Intent downloadIntent = new Intent(this, DownloadActivity.class);
        // DownloadActivity checks only that this extra is present and opens its network error
        // screen.
        downloadIntent.putExtra(DownloadActivity.EXTRA_ERROR_CONNECTING, true);
        startActivity(downloadIntent);
        finish();
    }
}
