package eu.europa.ec.ehic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.request.PredownloadRequest;
import eu.europa.ec.ehic.service.EHICService;
import eu.europa.ec.ehic.service.ServiceHelper;

/**
 * Runs two predownload checks in sequence, countries then content, and then
 * picks the download screen or the content screen.
 */
public class SplashFragment extends EHICFragment {

	/**
	 * Size of the countries data.
	 */
	private long countriesSize = -1;

	/**
	 * Last update available for countries.
	 */
	private long countriesLastUpdate = -1;

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerForAction(EHICService.ACTION_PREDOWNLOAD);
		// Only a fresh creation starts the chain; a recreated fragment does not request the
		// countries again, but takes back the countries values for the content reply.
		if (savedInstanceState == null) {
			ServiceHelper.predownload(getActivity(), PredownloadRequest.TYPE_COUNTRIES);
		} else {
			countriesLastUpdate = savedInstanceState.getLong("countriesLastUpdate", -1);
			countriesSize = savedInstanceState.getLong("countriesSize", -1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("countriesLastUpdate", countriesLastUpdate);
		outState.putLong("countriesSize", countriesSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_splash, container, false);
		return view;
	}

	@Override
	public void onSuccessfulIntent(String action, Intent intent) {
		if (intent.getAction().equals(EHICService.ACTION_PREDOWNLOAD)) {
			// A countries reply stores the countries values before it requests the content, so
			// those fields are set before any content reply reaches the else branch. Any other
			// type, including a missing extra (-1), is treated as content.
			if (intent.getIntExtra(EHICService.EXTRA_TYPE, -1) == PredownloadRequest.TYPE_COUNTRIES) {
				countriesLastUpdate = intent.getLongExtra(
						EHICService.EXTRA_TIMESTAMP, -1);
				countriesSize = intent.getLongExtra(
						EHICService.EXTRA_SIZE, -1);
				Log.v(getClass().getName(), "Last update: "
						+ countriesLastUpdate);
				Log.v(
						getClass().getName(),
						"Last update available for countries: "
								+ EHICApplication.getInstance()
										.getLastUpdateCountries());

				ServiceHelper.predownload(getActivity(), PredownloadRequest.TYPE_CONTENT);
			} else {
				long contentLastUpdate = intent.getLongExtra(
						EHICService.EXTRA_TIMESTAMP, -1);
				long contentSize = intent.getLongExtra(
						EHICService.EXTRA_SIZE, -1);

				Log.v(getClass().getName(), "Last update: "
						+ contentLastUpdate);
				Log.v(getClass().getName(), "Last update available for content: "
						+ EHICApplication.getInstance().getLastUpdateContent());

				// The download screen opens when either server timestamp is newer than the stored
				// one.
				if (contentLastUpdate > EHICApplication.getInstance()
						.getLastUpdateContent()
						|| countriesLastUpdate > EHICApplication.getInstance()
								.getLastUpdateCountries()) {
					getEHICActivity().moveToDownloadScreen(countriesLastUpdate,
							countriesSize, contentLastUpdate, contentSize);
				} else {
					getEHICActivity().moveToContentScreen(null);
				}
			}
		}
	}

	@Override
	public void onFailedIntent(String action, Intent intent) {
		// Both stored timestamps must be positive. A failure at either step with no complete
		// earlier download leads to the error screen.
		boolean userDidOneDownloadAtLeast = EHICApplication.getInstance()
				.getLastUpdateContent() > 0
				&& EHICApplication.getInstance().getLastUpdateCountries() > 0;

		if (userDidOneDownloadAtLeast) {
			// No connection, but previous download
			getEHICActivity().moveToContentScreen(null);
		} else {
			// No connection and no previous download
			getEHICActivity().moveToErrorConnectingScreen();
		}
	}

}
