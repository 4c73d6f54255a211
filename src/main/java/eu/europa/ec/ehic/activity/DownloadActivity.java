/*
 * Hosts the download flow's fragments in one container and chooses which one to show first.
 * onCreate sets the mode first: it is install when both of the application's last-update stamps
 * are -1, otherwise update. It then copies the size and timestamp extras and, on a fresh launch
 * only, shows the error, download or invitation fragment. Fragments call the public move methods
 * to swap screens, and they read the mode, the sizes and getDownloadSize. Moving to content
 * finishes this activity.
 */
package eu.europa.ec.ehic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.fragment.DownloadErrorFragment;
import eu.europa.ec.ehic.fragment.DownloadFragment;
import eu.europa.ec.ehic.fragment.DownloadInvitationFragment;
import eu.europa.ec.ehic.util.LanguageUtil;

public class DownloadActivity extends EHICActivity {
    /**
     * Error codes passed to DownloadErrorFragment.newInstance; a connection error signalled by the
     * intent maps to ERROR_NETWORK.
     */
    public static final int ERROR_NETWORK = 0;
    public static final int ERROR_INVALID_DATA = 1;
    public static final int ERROR_NO_SPACE_LEFT = 2;
    public static final int ERROR_NO_SD_MOUNTED = 3;

    public static final String EXTRA_CONTENT_SIZE = "eu.europa.eh.ehic.content.size";
    public static final String EXTRA_COUNTRIES_SIZE = "eu.europa.eh.ehic.countries.size";
    public static final String EXTRA_CONTENT_LAST_UPDATE = "eu.europa.eh.ehic.content.last.update";
    public static final String EXTRA_COUNTRIES_LAST_UPDATE = "eu.europa.eh.ehic.countries.last.update";

    /**
     * Only the presence of this extra is checked, not its boolean value.
     */
    public static final String EXTRA_ERROR_CONNECTING = "eu.europa.eh.ehic.error.connecting";

    public static final int MODE_UPDATE = 0;
    public static final int MODE_INSTALL = 1;

    /**
     * These mirror the intent extras and stay 0 when an extra is absent; getDownloadSize may reset
     * the sizes to 0.
     */
    private long lastContentSize = 0;
    private long lastCountriesSize = 0;
    private long lastContentUpdate = 0;
    private long lastCountriesUpdate = 0;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);

        // Must run before loadScreen, which branches on the mode.
        loadMode();

        loadExtras(getIntent());

        loadScreen(savedInstanceState);
    }

    /**
     * determines if the content is being updated or installed
     */
    private void loadMode() {
        EHICApplication application = EHICApplication.getInstance();

        // Both stamps at -1 means nothing has been downloaded yet; if only one is -1 the mode is
        // update. On install, the English display name is tracked as the app language.
        if (application.getLastUpdateContent() == -1 && application.getLastUpdateCountries() == -1) {
            application.trackCurrentAppLanguage(LanguageUtil.getEnglishDisplayName());
            mode = MODE_INSTALL;
        } else
            mode = MODE_UPDATE;
    }

    /**
     * loads the extras of the intent
     *
     * @param intent
     */
    private void loadExtras(@NonNull Intent intent) {
        lastContentSize = intent
                .getLongExtra(DownloadActivity.EXTRA_CONTENT_SIZE, 0);
        lastCountriesSize = intent.getLongExtra(DownloadActivity.EXTRA_COUNTRIES_SIZE,
                0);
        lastContentUpdate = intent.getLongExtra(DownloadActivity.EXTRA_CONTENT_LAST_UPDATE, 0);
        lastCountriesUpdate = intent.getLongExtra(DownloadActivity.EXTRA_COUNTRIES_LAST_UPDATE, 0);
    }

    private void loadScreen(Bundle savedInstanceState) {
        /**
         * this check is done to know if fragment is being push for the first
         * time or it has been killed and restored by system if
         * savedInstanceState returns different than null, then the screen has
         * been killed and restored by system if savedInstanceState returns
         * null, then i's the first time an instance of this activity is launch
         */
        if (savedInstanceState == null) {
            // Launch First Fragment
            if (getIntent().hasExtra(EXTRA_ERROR_CONNECTING)) {
                // A connection error takes precedence over the mode.
                moveToErrorScreen(ERROR_NETWORK);
            } else if (mode == MODE_INSTALL) {
                pushDownloadFragment();
            } else {
                pushInstallUpdatesFragment();
            }
        }
    }

    @Override
    public void moveToDownloadScreen(long countriesLastUpdate, long countriesSize,
            long contentLastUpdate, long contentSize) {
        // The arguments are ignored; sizes and timestamps still come from the extras read in
        // onCreate.
        pushDownloadFragment();
    }

    /**
     * Shows the {@link DownloadFragment} unless one is already present.
     */
    private void pushDownloadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Looking up the "download" tag stops repeated calls from stacking a second download
        // fragment; replace removes whatever else is in the container.
        Fragment fragment = fm.findFragmentByTag("download");
        if (fragment == null) {
            Fragment newFragment = new DownloadFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.topLayout, newFragment, "download");
            ft.commit();
        }
    }

    private void pushInstallUpdatesFragment() {
        //Create new fragment and add..
        Fragment newFragment = new DownloadInvitationFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace because this only runs on a fresh launch, when the
        // container is still empty.
        ft.add(R.id.topLayout, newFragment, "downloadinvitation");
        ft.commit();
    }

    public void moveToInvitationScreen() {
        Log.v(getClass().getName(), "moveToInvitationScreen");
        //Create new fragment and replace..
        Fragment newFragment = new DownloadInvitationFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.topLayout, newFragment, "invitation");
        ft.commit();
    }

    /**
     * Returns MODE_INSTALL or MODE_UPDATE, decided once in onCreate.
     */
    public int getMode() {
        return mode;
    }

    public void moveToErrorScreen(int error) {
        Log.v(getClass().getName(), "moveToDownloadScreen");

        //Create new fragment and replace..
        Fragment newFragment = DownloadErrorFragment.newInstance(error);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.topLayout, newFragment, "error");
        ft.commit();
    }

    public long getLastContentSize() {
        return lastContentSize;
    }

    public long getLastCountriesSize() {
        return lastCountriesSize;
    }

    public long getLastContentUpdate() {
        return lastContentUpdate;
    }

    public long getLastCountriesUpdate() {
        return lastCountriesUpdate;
    }

    public long getDownloadSize() {
        EHICApplication application = EHICApplication.getInstance();

        // A remote stamp that is not newer than the installed one means that part is current, so
        // its size is dropped. Example: content stamps 200 vs 200 and countries stamps 300 vs 250,
        // with sizes 5 and 7, return 7. The fields are overwritten, so the size getters return 0
        // afterwards.
        if (lastContentUpdate <= application.getLastUpdateContent())
            lastContentSize = 0;

        if (lastCountriesUpdate <= application.getLastUpdateCountries())
            lastCountriesSize = 0;

        return lastCountriesSize + lastContentSize;
    }

    @Override
    public void moveToContentScreen(String selectedNode) {
        super.moveToContentScreen(selectedNode);
        // Finishing removes the download screen, so going back from content does not return here.
        finish();
    }
}
