/*
 * Runs a whole content update in a retained fragment. After checking storage, it asks the service
 * for the newest countries and content timestamps and downloads each part that is newer than the
 * one stored. It then unzips, parses, persists the countries, records the new timestamps and sends
 * the user to the content screen. Each stage is an asynchronous task that reports back through the
 * listener methods this class implements. The flags downloadCountries and downloadContent, set
 * from the predownload answers, steer every later branch. Failures lead to DownloadActivity's
 * error screen with a matching code. The cancel button stops both downloads and returns to the
 * invitation screen.
 */
package eu.europa.ec.ehic.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavia.commons.log.Log;
import com.pelsavia.commons.util.FileUtil;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.activity.DownloadActivity;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.parser.LocalizedCountry;
import eu.europa.ec.ehic.provider.DataHelper;
import eu.europa.ec.ehic.request.PredownloadRequest;
import eu.europa.ec.ehic.service.EHICService;
import eu.europa.ec.ehic.service.ServiceHelper;
import eu.europa.ec.ehic.tasks.DownloadTask;
import eu.europa.ec.ehic.tasks.ParseContentTask;
import eu.europa.ec.ehic.tasks.ParseCountriesTask;
import eu.europa.ec.ehic.tasks.ParseTask;
import eu.europa.ec.ehic.tasks.UnzipTask;

import java.text.DecimalFormat;

/**
 * Implementation of the {@link EHICFragment} that contains a download process.
 * 
 */
public class DownloadFragment extends EHICFragment implements DownloadTask.OnDownloadProgressListener,
        View.OnClickListener, UnzipTask.OnUnzipListener, ParseTask.OnParseListener {

    // Sizes
    private long downloadSizeCountries = 0;
    /**
     * These are the expected sizes from the predownload answers. Their sum is the denominator of
     * the progress display.
     */
    private long downloadSizeContent = 0;
    /**
     * These hold the downloaded amount as last reported by each DownloadTask.
     */
    private long downloadedSizeCountries = 0;
    private long downloadedSizeContent = 0;

    // Timestamps
    private long lastUpdateContent = 0,
            lastUpdateCountries = 0;

    /**
     * A download flag becomes true only when the server timestamp is newer than the stored one.
     * isRetained records that onActivityCreated has already run for this instance.
     */
    private boolean downloadCountries = false,
            downloadContent = false,
            isRetained = false;

    // Views
    private View progressView;
    private TextView textViewProgress;
    private Button buttonCancel;

    // Task
    private DownloadTask downloadTaskCountries;
    private DownloadTask downloadTaskContent;
    private ParseCountriesTask parseCountriesTask;
    private ParseContentTask parseContentTask;
    /**
     * Only the countries unzip task is kept in a field. The content unzip task is started without
     * keeping a reference.
     */
    private UnzipTask unzipTaskCountries;

    /**
     * Formats with two decimals, so 1.5 prints as "1.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps its fields and running tasks across activity recreation.
        // For such a recreation, onCreate and onDestroy are not called again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloading, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean installMode = isInstallMode();

        progressView = view.findViewById(R.id.viewProgress);
        // Level 0 starts the progress background empty. onDownloadProgress later raises the level
        // toward the Drawable maximum of 10000.
        progressView.getBackground().setLevel(0);
        textViewProgress = (TextView) view.findViewById(R.id.textViewDownloadProgress);

        buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space, unlike GONE.
        buttonCancel.setVisibility(installMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * True when the activity runs in install mode, which hides the cancel button.
     */
    private boolean isInstallMode() {
        return ((DownloadActivity) getActivity()).getMode() == DownloadActivity.MODE_INSTALL;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receiver is registered here, before onActivityCreated sends the first predownload
        // request. registerForAction listens for only one action per attachment.
        registerForAction(EHICService.ACTION_PREDOWNLOAD);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Sizes are in bytes, and 1.048576E06 is 1024 * 1024. External needs 35 MB (36,700,160
        // bytes) and internal 25 MB.
        double spaceExternal = FileUtil.getAvailableSpaceOnExternalStorage();
        double spaceInternal = FileUtil.getAvailableSpaceOnInternalStorage();
        Log.v(getClass().getName(), "Size: " + spaceExternal);

        Log.v(getClass().getName(), "Mounted? " + Environment.getExternalStorageState());
        // An unmounted external storage gives ERROR_NO_SD_MOUNTED. Mounted storage that is short
        // on space gives ERROR_NO_SPACE_LEFT. For example, 31,457,280 free external bytes is 30
        // MB, which is under 35. Only a first run with enough space starts the predownload.
        if (Environment.getExternalStorageState() != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Check on available space (in MB)
            if (spaceExternal / 1.048576E06 < 35.0
                    || spaceInternal / 1.048576E06 < 25.0) {
                ((DownloadActivity) getEHICActivity()).moveToErrorScreen(DownloadActivity.ERROR_NO_SPACE_LEFT);
            } else if (savedInstanceState == null && !isRetained) {
                // Check on possible countries download
                ServiceHelper.predownload(getActivity(), PredownloadRequest.TYPE_COUNTRIES);
            }
        } else {
            ((DownloadActivity) getEHICActivity()).moveToErrorScreen(DownloadActivity.ERROR_NO_SD_MOUNTED);
        }
        // This is set on every path, including the error paths, so a later onActivityCreated on
        // this retained instance never sends the predownload again.
        isRetained = true;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // These calls stop any download still running when the fragment is really destroyed,
        // rather than just retained.
        if (downloadTaskContent != null) {
            downloadTaskContent.cancelDownload();
        }
        if (downloadTaskCountries != null) {
            downloadTaskCountries.cancelDownload();
        }
    }

    @Override
    public void onSuccessfulIntent(String action, Intent intent) {
        if (intent.getAction().equals(EHICService.ACTION_PREDOWNLOAD)) {
            // The countries answer requests the content one, and only the content answer starts
            // the downloads, so both flags are known first.
            if (intent.getIntExtra(EHICService.EXTRA_TYPE, -1) == PredownloadRequest.TYPE_COUNTRIES) { // Countries
                // A missing timestamp reads as 0, which counts as newer only against a negative
                // stored value.
                lastUpdateCountries = intent.getLongExtra(EHICService.EXTRA_TIMESTAMP, 0);
                if (lastUpdateCountries > EHICApplication.getInstance().getLastUpdateCountries()) {
                    downloadSizeCountries = intent.getLongExtra(EHICService.EXTRA_SIZE, 0);
                    Log.v(getClass().getName(), "Download size countries: " + downloadSizeCountries);
                    downloadCountries = true;
                }
                // The content predownload is requested whether or not the countries are newer.
                ServiceHelper.predownload(getActivity(), PredownloadRequest.TYPE_CONTENT);
            } else { // Content
                lastUpdateContent = intent.getLongExtra(EHICService.EXTRA_TIMESTAMP, 0);
                if (lastUpdateContent > EHICApplication.getInstance().getLastUpdateContent()) {
                    downloadSizeContent = intent.getLongExtra(EHICService.EXTRA_SIZE, 0);
                    Log.v(getClass().getName(), "Download size content: " + downloadSizeContent);
                    downloadContent = true;
                }

                // The flow starts here only after both answers have set their flags.
                startDownload();
            }
        }
    }

    /**
     * When both parts are newer, countries download first, and onDownloadDone then starts the
     * content download. When neither is newer, the user goes straight to the content screen.
     */
    private void startDownload() {
        Log.v(getClass().getName(), "startDownload " + downloadCountries + "," + downloadContent);
        if (downloadCountries) {
            // Download countries
            downloadCountries();
        } else if (downloadContent) {
            // Download content
            downloadContent();
        } else {
            // Nothing newer is offered, so the installed data stays
            getEHICActivity().moveToContentScreen(null);
        }
    }

    // Start downloading content
    private void downloadContent() {
        // A new task is made only if none exists or the last was cancelled, so at most one content
        // download runs.
        if (downloadTaskContent == null || downloadTaskContent.isDownloadCancelled()) {
            downloadTaskContent = new DownloadTask(DownloadTask.DOWNLOAD_CONTENT, this);
            downloadTaskContent.execute();
        }
    }

    // Start downloading the countries
    private void downloadCountries() {
        // This follows the same single-task rule as downloadContent, so a repeated call while a
        // download runs does nothing.
        if (downloadTaskCountries == null || downloadTaskCountries.isDownloadCancelled()) {
            downloadTaskCountries = new DownloadTask(DownloadTask.DOWNLOAD_COUNTRIES, this);
            downloadTaskCountries.execute();
        }
    }

    @Override
    public void onDownloadProgress(DownloadTask task, int type, long downloaded) {
        // Once the view is gone, progress reports are dropped rather than written to stale views.
        if (!isVisible()) {
            // The fragment is not visible; avoids touching views of a destroyed activity
            return;
        }

        // Both sums are taken before this callback's value is stored, so the display uses the
        // amounts from the previous reports.
        long totalSize = downloadSizeContent + downloadSizeCountries;
        long totalDownloaded = downloadedSizeContent + downloadedSizeCountries;
        if (type == DownloadTask.DOWNLOAD_COUNTRIES) {
            downloadedSizeCountries = downloaded;
        } else {
            downloadedSizeContent = downloaded;
        }
        float downloadedMegaBytes = totalDownloaded / 1.048576E06F;
        float totalSizeMB = totalSize;
        // For example, with sizes summing to 2048 and 1,048,576 downloaded, downloadedMegaBytes is
        // 1.0. That gives a level of ceil(1 / 2048 × 1024 × 10000) = 5000 and the text "1.00" of
        // "2.00".
        int level = (int) Math.ceil(((downloadedMegaBytes / totalSizeMB) * 1024.0F * 10000.0F));
        progressView.getBackground().setLevel(level);

        String format = getActivity().getString(R.string.label_download_progress);
        textViewProgress.setText(String.format(format, df.format(downloadedMegaBytes), df.format(totalSizeMB
                / 1024.0F)));
    }

    @Override
    public void onDownloadDone(DownloadTask task, int downloadType, boolean succeed) {
        if (!isVisible()) {
            // The fragment is not visible; avoids touching views of a destroyed activity
            return;
        }

        if (!succeed) {
            // Download failed
            ((DownloadActivity) getActivity()).moveToErrorScreen(DownloadActivity.ERROR_NETWORK);
        } else {

            // Countries done with content pending starts the content download. Content done, or
            // countries done with no content wanted, moves on to unzipping.
            if (downloadType != DownloadTask.DOWNLOAD_COUNTRIES || !downloadContent) {

                if (downloadType == DownloadTask.DOWNLOAD_CONTENT || !downloadContent) {
                    // Download succeeded
                    buttonCancel.setEnabled(false);
                    startUnzipping();
                }
            } else {
                // Only after countries, but content should follow
                downloadContent();
            }
        }
    }

    private void startUnzipping() {
        Log.v(getClass().getName(), "Start unzipping...");
        textViewProgress.setText(R.string.label_installing);
        // Content is unzipped first; onFileUnzipped then unzips countries if they were
        // downloaded.
        if (downloadContent) {
            new UnzipTask(UnzipTask.DOWNLOAD_CONTENT, this).execute();
        } else {
            unzipTaskCountries = new UnzipTask(UnzipTask.DOWNLOAD_COUNTRIES, this);
            unzipTaskCountries.execute();
        }
    }

    @Override
    public void onClick(View view) {
        // Both downloads are cancelled before leaving, and null tasks are skipped.
        if (view.getId() == R.id.buttonCancel) {
            if (downloadTaskContent != null) {
                downloadTaskContent.cancelDownload();
            }

            if (downloadTaskCountries != null) {
                downloadTaskCountries.cancelDownload();
            }

            ((DownloadActivity) getActivity()).moveToInvitationScreen();
        }
    }

    @Override
    public void onFileUnzipped(int downloadType, boolean succeed) {
        if (!isVisible()) {
            // The fragment is not visible; avoids touching views of a destroyed activity
            return;
        }

        if (!succeed) {
            // Unzipping failed
            Log.v(getClass().getName(), "Unzipping failed for type " + downloadType);
            ((DownloadActivity) getActivity()).moveToErrorScreen(DownloadActivity.ERROR_INVALID_DATA);
        } else {
            // Content unzipped while countries are also downloaded leads to unzipping the
            // countries. Countries unzipped, or content alone, leads to parsing.
            if (downloadType != UnzipTask.DOWNLOAD_CONTENT // if countries were unzipped, go to parsing
                    || !downloadCountries) { // if no countries, go directly to parsing
                startParsing();
            } else { // content is done, now unzip the countries
                unzipTaskCountries = new UnzipTask(UnzipTask.DOWNLOAD_COUNTRIES, this);
                unzipTaskCountries.execute();
            }
        }
    }

    private void startParsing() {
        Log.v(getClass().getName(), "Start parsing...");
        // Countries are parsed first when downloaded, and onParseDone then starts the content
        // parse if content was downloaded too.
        if (downloadCountries) {
            parseCountriesTask = new ParseCountriesTask(getActivity(), this);
            parseCountriesTask.execute();
        } else {
            parseContentTask = new ParseContentTask(getActivity(), this);
            parseContentTask.execute();
        }
    }

    @Override
    public void onParseDone(ParseTask task, boolean succeed) {
        if (!isVisible()) {
            // The fragment is not visible; avoids touching views of a destroyed activity
            return;
        }

        if (!succeed) {
            // Parsing failed
            ((DownloadActivity) getActivity()).moveToErrorScreen(DownloadActivity.ERROR_INVALID_DATA);
        } else {
            // Comparing by reference against the field tells which parse finished.
            if (task == parseCountriesTask) {
                Log.v(getClass().getName(), "Parsing countries done TRUE");
                // This loop only logs each parsed country's values.
                for (LocalizedCountry lc : parseCountriesTask.getCountry().localizedCountries) {
                    Log.v(getClass().getName(), "CV: " + lc.contentValues);
                }
                if (downloadContent) {
                    parseContentTask = new ParseContentTask(getActivity(), this);
                    parseContentTask.execute();
                } else {
                    persistContent();
                }
            } else { // Content parsing done
                persistContent();
            }
        }
    }

    /**
     * Only the countries are written to storage by this method, and the existing ones are deleted
     * first, so the stored set is replaced rather than merged.
     */
    private void persistContent() {
        if (downloadCountries) {
            // delete current data
            DataHelper.cleanCountries(getActivity());
            int insert = DataHelper.persistCountries(getActivity(), parseCountriesTask.getCountry()
                    .getAllContentValues());
            Log.v(getClass().getName(), "Total persisted: " + insert);
            for (ContentValues cv : parseCountriesTask.getCountry().getAllContentValues()) {
                Log.v(getClass().getName(), "Value: " + cv);
            }
        }

        EHICApplication app = EHICApplication.getInstance();
        // Timestamps are stored only on this success path. After any failure, the next predownload
        // still finds the server's data newer and offers it again.
        if (downloadContent) {
            app.setLastUpdateContent(lastUpdateContent);
        }
        if (downloadCountries) {
            app.setLastUpdateCountries(lastUpdateCountries);
        }

        // Done, just redirect to the content screen
        getEHICActivity().moveToContentScreen(null);
    }

    /**
     * Any failed predownload goes to the connection error screen instead of the base
     * class dialog.
     */
    @Override
    public void onFailedIntent(String action, Intent intent) {
        // Move to error
        ((DownloadActivity) getActivity()).moveToErrorScreen(DownloadActivity.ERROR_NETWORK);
    }
}
