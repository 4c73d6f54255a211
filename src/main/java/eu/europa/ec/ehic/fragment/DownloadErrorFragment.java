/*
 * Shows why a content download failed and offers to retry or postpone. The error code comes in
 * through newInstance as a plain field, is written to the saved state and is read back in
 * onCreateView. That method also chooses the title and message for the code and wires the buttons.
 * A click then sends the hosting DownloadActivity to either the download screen or the content
 * screen. The host must be a DownloadActivity, because the cast in onCreateView throws for any
 * other activity.
 */
package eu.europa.ec.ehic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.activity.DownloadActivity;
import eu.europa.ec.ehic.view.SectionTitle;
import eu.europa.ec.ehic.view.TextView;

public class DownloadErrorFragment extends EHICFragment implements View.OnClickListener {
    private static final String EXTRA_ERROR_TYPE = "eu.europa.eh.ehic.error.type";

    // Parameters
    private int errorType;

    // Views
    private DownloadActivity activity;


    /**
     * The code is set directly on the field, not in the arguments bundle, so onSaveInstanceState
     * is the only thing that carries it across a recreation.
     */
    public static DownloadErrorFragment newInstance(int errortype) {
        DownloadErrorFragment fragment = new DownloadErrorFragment();
        fragment.errorType = errortype;

        return fragment;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The code is restored before the views are filled in, so a recreated fragment shows the
        // same message as before.
        if (savedInstanceState != null) {
            errorType = savedInstanceState.getInt(EXTRA_ERROR_TYPE);
        }

        View rootView = inflater.inflate(R.layout.fragment_download_error, container, false);

        SectionTitle title = (SectionTitle) rootView.findViewById(R.id.sectionTitle);
        TextView content = (TextView) rootView.findViewById(R.id.textViewContent);
        Button downloadButton = (Button) rootView.findViewById(R.id.buttonDownload);
        Button remindMeLaterButton = (Button) rootView.findViewById(R.id.buttonRemindMeLater);

        // The activity is kept in a field so that onClick can reach it later.
        activity = ((DownloadActivity) getActivity());
        // In install mode the remind-me-later button is hidden, so retrying is the only choice.
        if (activity.getMode() == DownloadActivity.MODE_INSTALL) {
            remindMeLaterButton.setVisibility(View.GONE);
        } else {
            remindMeLaterButton.setOnClickListener(this);
        }
        downloadButton.setOnClickListener(this);

        //Populates the view content
        if (errorType == DownloadActivity.ERROR_NETWORK) {
            // Any other value leaves the layout's own texts.
            title.setText(R.string.title_generic_error);
            content.setText(R.string.label_error_connection);
        } else if (errorType == DownloadActivity.ERROR_INVALID_DATA) {
            title.setText(R.string.title_generic_error);
            content.setText(R.string.label_error_data);
        } else if (errorType == DownloadActivity.ERROR_NO_SPACE_LEFT) {
            title.setText(R.string.title_generic_error);
            content.setText(R.string.label_error_insufficient_space);
        } else if (errorType == DownloadActivity.ERROR_NO_SD_MOUNTED) {
            title.setText(R.string.title_generic_error);
            content.setText(R.string.label_error_external_storage_not_mounted);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onClick(View view) {
        // Retry calls moveToDownloadScreen with four zeros. Any other view that reaches this
        // listener goes to the content screen with null. In this file, the only other such view is
        // the remind-me-later button, which gets the listener only outside install mode.
        if (view.getId() == R.id.buttonDownload) {
            activity.moveToDownloadScreen(0, 0, 0, 0);
        } else if (view.getId() != R.id.buttonDownload) {
            activity.moveToContentScreen(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key is the one onCreateView reads back, so the two must stay the same.
        outState.putInt(EXTRA_ERROR_TYPE, errorType);
    }
}
