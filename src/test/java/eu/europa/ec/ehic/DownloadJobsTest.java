package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import eu.europa.ec.ehic.activity.DownloadActivity;
import eu.europa.ec.ehic.activity.SplashActivity;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.newflow.common.MainDrawerActivity;
import eu.europa.ec.ehic.provider.EHICProvider;
import eu.europa.ec.ehic.request.PredownloadRequest;
import eu.europa.ec.ehic.response.PredownloadResponse;
import eu.europa.ec.ehic.stubs.Device;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update check, the first install, the update offer and the download errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Device device;
    private EHICApplication app;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        app = EHICApplication.getInstance();
    }

    private MainDrawerActivity install() {
        device.start(SplashActivity.class);
        return device.waitFor(MainDrawerActivity.class);
    }

    private DownloadActivity downloadScreenWith(String fragmentTag) {
        device.start(SplashActivity.class);
        DownloadActivity activity = device.waitFor(DownloadActivity.class);
        device.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null);
        return activity;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private int count(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void updateCheckOpensContentWhenUpToDateAndDownloadWhenServerIsNewer() {
        MainDrawerActivity first = install();
        device.start(SplashActivity.class);
        device.waitUntil(() -> device.current() != first && !(device.current() instanceof SplashActivity));
        assertTrue(device.current() instanceof MainDrawerActivity);

        device.server.setTimestamp(device.server.getTimestamp() + 60);
        DownloadActivity offer = downloadScreenWith("downloadinvitation");

        // The update is withdrawn before the user takes it: the installed data stays in use.
        device.server.setTimestamp(device.server.getTimestamp() - 60);
        offer.getSupportFragmentManager().findFragmentByTag("downloadinvitation").getView()
                .findViewById(R.id.buttonDownload).performClick();
        device.waitFor(MainDrawerActivity.class);
        assertEquals(device.server.getTimestamp(), app.getLastUpdateContent());
    }

    @Test
    public void updateCheckWithoutServerOpensContentOnlyAfterADownload() {
        device.server.setOnline(false);
        Fragment error = downloadScreenWith("error").getSupportFragmentManager().findFragmentByTag("error");
        assertEquals(app.getString(R.string.label_error_connection), text(error, R.id.textViewContent));

        device.server.setOnline(true);
        install();
        device.server.setOnline(false);
        MainDrawerActivity first = (MainDrawerActivity) device.current();
        device.start(SplashActivity.class);
        device.waitUntil(() -> device.current() != first && !(device.current() instanceof SplashActivity));
        assertTrue(device.current() instanceof MainDrawerActivity);
    }

    @Test
    public void firstInstallFillsTheTablesAndStoresTheTimestamps() {
        MainDrawerActivity main = install();

        assertEquals(10, count(EHICProvider.URI_COUNTRIES));
        assertEquals(13, count(EHICProvider.URI_CONTENT));
        assertEquals(3, count(EHICProvider.URI_IMAGES));
        assertEquals(device.server.getTimestamp(), app.getLastUpdateContent());
        assertEquals(device.server.getTimestamp(), app.getLastUpdateCountries());
        assertEquals("About the card", main.getTitle().toString());
    }

    @Test
    public void updateOfferShowsTheSizeAndRemindsLater() throws Exception {
        install();
        device.server.setTimestamp(device.server.getTimestamp() + 60);
        DownloadActivity activity = downloadScreenWith("downloadinvitation");

        long size = ((PredownloadResponse) new PredownloadRequest(0).performRequest()).size
                + ((PredownloadResponse) new PredownloadRequest(1).performRequest()).size;
        Fragment invitation = activity.getSupportFragmentManager().findFragmentByTag("downloadinvitation");
        assertEquals(app.getString(R.string.label_update_line1, new DecimalFormat("0.00").format(size / 1024.0F)),
                text(invitation, R.id.textViewDownloadInvitationDescription));

        invitation.getView().findViewById(R.id.buttonRemindMeLater).performClick();
        device.waitFor(MainDrawerActivity.class);
    }

    @Test
    public void cancelDuringTheUpdateReturnsToTheInvitation() {
        install();
        device.server.setTimestamp(device.server.getTimestamp() + 60);
        DownloadActivity activity = downloadScreenWith("downloadinvitation");
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);

        activity.getSupportFragmentManager().findFragmentByTag("downloadinvitation").getView()
                .findViewById(R.id.buttonDownload).performClick();
        device.waitUntil(() -> !downloads.isEmpty());
        activity.findViewById(R.id.buttonCancel).performClick();
        device.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("invitation") != null);
        assertEquals(device.server.getTimestamp() - 60, app.getLastUpdateContent());
    }

    @Test
    public void tooLittleSpaceAndUnmountedStorageShowTheirErrors() {
        device.setStorage(Environment.MEDIA_MOUNTED, 20L << 20);
        Fragment error = downloadScreenWith("error").getSupportFragmentManager().findFragmentByTag("error");
        assertEquals(app.getString(R.string.label_error_insufficient_space), text(error, R.id.textViewContent));

        device.setStorage(Environment.MEDIA_UNMOUNTED, 400L << 20);
        error = downloadScreenWith("error").getSupportFragmentManager().findFragmentByTag("error");
        assertEquals(app.getString(R.string.label_error_external_storage_not_mounted), text(error, R.id.textViewContent));
        assertEquals(app.getString(R.string.label_error_external_storage_not_mounted),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void badDataShowsItsErrorAndRetryInstalls() throws Exception {
        File samples = folder.newFolder("samples");
        File countries = new File(samples, "countries");
        countries.mkdirs();
        Files.copy(new File("stubs/samples/countries/EHIC-Countries.xml").toPath(), new File(countries, "EHIC-Countries.xml").toPath());
        new File(samples, "content").mkdirs();
        Files.write(new File(samples, "content/EHIC-Content.xml").toPath(), "<document><section></document>".getBytes());
        device.server.setSamples(samples);

        DownloadActivity activity = downloadScreenWith("error");
        Fragment error = activity.getSupportFragmentManager().findFragmentByTag("error");
        assertEquals(app.getString(R.string.label_error_data), text(error, R.id.textViewContent));
        assertEquals(-1, app.getLastUpdateContent());

        device.server.reset();
        error.getView().findViewById(R.id.buttonDownload).performClick();
        device.waitFor(MainDrawerActivity.class);
        assertEquals(13, count(EHICProvider.URI_CONTENT));
    }
}
