/*
 * Invites the user to download content. It picks the first-usage or the update layout and texts
 * from the hosting DownloadActivity's mode, and puts the download size into both the description
 * and the download button. Download asks the activity for the download screen. Remind-me-later,
 * when the layout has that button, goes to the content screen.
 */
package eu.europa.ec.ehic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.activity.DownloadActivity;
import eu.europa.ec.ehic.view.TextView;

import java.text.DecimalFormat;

/**
 * Implements the {@link EHICFragment} to host the invitation to download content.
 * 
 */
public class DownloadInvitationFragment extends EHICFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Install mode selects the first-usage layout and texts; any other mode the update layout.
        int mode = ((DownloadActivity) getActivity()).getMode();

        // Install mode selects the first-usage layout. Every other mode gets the update layout.
        View rootView;
        if (mode == DownloadActivity.MODE_INSTALL) {
            rootView = inflater.inflate(R.layout.fragment_first_usage, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_update_available, container, false);
        }
        Button downloadButton = (Button) rootView.findViewById(R.id.buttonDownload);
        Button remindMeLaterButton = (Button) rootView.findViewById(R.id.buttonRemindMeLater);

        TextView menuText = (TextView) rootView.findViewById(R.id.textViewDownloadInvitationDescription);

        // The size is divided by 1024 and shown with two decimals. For example, 15360 becomes
        // "15.00", which fills both format strings below.
        String valueFormatted = new DecimalFormat("0.00").format(
                ((DownloadActivity) getActivity()).getDownloadSize() / 1024.0F);
        String updateText = String.format(getActivity().getString(
                                (mode == DownloadActivity.MODE_INSTALL) ? R.string.label_first_usage
                                : R.string.label_update_line1), valueFormatted);
        menuText.setText(updateText);

        String buttonString = String.format(getString(
                (mode == DownloadActivity.MODE_INSTALL) ? R.string.action_download_first_usage
                        : R.string.action_download_update), valueFormatted);
        downloadButton.setText(buttonString);
        downloadButton.setOnClickListener(this);

        // findViewById returns null when the inflated layout has no view with this id, so the
        // listener is set only when the button exists.
        if (remindMeLaterButton != null) {
            remindMeLaterButton.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_allow_download);
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids act. Any other view is ignored.
        switch (view.getId()) {
            case R.id.buttonRemindMeLater:
                getEHICActivity().moveToContentScreen(null);
                break;

            case R.id.buttonDownload:
                // The download screen is requested with four zeros, the same call the error
                // screen's retry makes.
                getEHICActivity().moveToDownloadScreen(0, 0, 0, 0);
                break;

            default:
                break;
        }
    }
}
