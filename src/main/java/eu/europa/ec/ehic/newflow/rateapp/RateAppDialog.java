/*
 * Shows a three-button prompt asking the user to rate the app and logs each showing and each tap
 * through the application's analytics methods. Rating opens the store page and, like declining,
 * persists the never-again flag through RateAppHelper. Remind later only notifies the listener, so
 * nothing is stored. The listener given to newInstance is told in every branch that the dialog is
 * going away. Buttons are restyled in onShow, since getButton returns them only once the dialog is
 * shown.
 */
package eu.europa.ec.ehic.newflow.rateapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.AnalyticsApplication;

public class RateAppDialog extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {

	public static final String HTTPS_PLAY_GOOGLE_COM = "https://play.google.com/store/apps/details?id=";
	public static final String MARKET_DETAILS_ID = "market://details?id=";
	/**
	 * Logical buttons map to AlertDialog slots: cancel uses the positive slot, ok the neutral slot
	 * and later the negative slot. onClick and onShow rely on these constants rather than on the
	 * slot names.
	 */
	private static final int BUTTON_CANCEL = AlertDialog.BUTTON_POSITIVE;
	private static final int BUTTON_OK = AlertDialog.BUTTON_NEUTRAL;
	private static final int BUTTON_LATER = AlertDialog.BUTTON_NEGATIVE;

	/**
	 * Codes passed to the analytics tap tracker to tell the three choices apart.
	 */
	public static final int GA_BUTTON_OK = 1;
	public static final int GA_BUTTON_NO = 2;
	public static final int GA_BUTTON_LATER = 3;

	private AlertDialog mAlertDialog;
	private OnRateWillDismissListener mPopListener;

	public static DialogFragment newInstance(final OnRateWillDismissListener listener) {
		RateAppDialog rateAppDialog = new RateAppDialog();
		rateAppDialog.mPopListener = listener;
		return rateAppDialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		mAlertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.dialog_rate_app_title)
						.setMessage(R.string.dialog_rate_app_message)
						.setPositiveButton(R.string.dialog_rate_button_cancel, this)
						.setNeutralButton(R.string.dialog_rate_button_ok, this)
						.setNegativeButton(R.string.dialog_rate_app_button_remind_me, this)
						.create();
		// Needed so that onShow runs to lay out the buttons and log the showing.
		mAlertDialog.setOnShowListener(this);
		return mAlertDialog;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int buttonPressed) {
		// Each branch logs its code first, then acts; for example, a tap on the neutral slot logs
		// 1 and opens the store.
		switch (buttonPressed) {
			case BUTTON_OK:
				trackPopUpIsTapped(GA_BUTTON_OK);
				showRateAppInStore();
				break;
			case BUTTON_LATER:
				trackPopUpIsTapped(GA_BUTTON_LATER);
				setRemindLater();
				break;
			case BUTTON_CANCEL:
				trackPopUpIsTapped(GA_BUTTON_NO);
				setNeverPopAgain();
				break;
		}
	}

	@Override
	public void onShow(final DialogInterface dialogInterface) {
		Button okBtn = mAlertDialog.getButton(BUTTON_CANCEL);
		Button laterBtn = mAlertDialog.getButton(BUTTON_LATER);
		Button privacyBtn = mAlertDialog.getButton(BUTTON_OK);
		LinearLayout.LayoutParams params;

		// Overwrite buttons orientation to vertical look and display it in one full row
		((LinearLayout) okBtn.getParent()).setOrientation(LinearLayout.VERTICAL);

		params = (LinearLayout.LayoutParams) okBtn.getLayoutParams();
		// Weight 1 with full width makes each button take a whole row once the parent is vertical.
		params.weight = 1;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;

		params = (LinearLayout.LayoutParams) privacyBtn.getLayoutParams();
		params.weight = 1;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;

		params = (LinearLayout.LayoutParams) laterBtn.getLayoutParams();
		params.weight = 1;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;

		okBtn.setLayoutParams(okBtn.getLayoutParams());
		privacyBtn.setLayoutParams(params);
		laterBtn.setLayoutParams(params);

		// Tracking shown pop up
		trackPopUpIsShown();
	}

	/**
	 * The opt-out is written before launching, so the prompt stays off even if neither store
	 * intent can be started.
	 */
	private void showRateAppInStore() {
		// Disable the question
		setNeverPopAgain();

		// Prepare intent
		Uri uri = Uri.parse(MARKET_DETAILS_ID + getActivity().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		// Fall back to the web store page if no market app can handle the intent
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(HTTPS_PLAY_GOOGLE_COM + getActivity().getPackageName())));
		}
	}

	/**
	 * Only notifies the listener; no preference is written, so shouldPopRateApp keeps returning
	 * what it did before.
	 */
	private void setRemindLater() {
		if (mPopListener != null) {
			mPopListener.popWillDismiss();
		}
	}

	private void setNeverPopAgain() {
		RateAppHelper.setNeverPopAgain(getActivity());
		if (mPopListener != null) {
			mPopListener.popWillDismiss();
		}
	}

	private void trackPopUpIsShown() {
		// Requires the application object to be an AnalyticsApplication; any other type makes this
		// cast throw ClassCastException.
		AnalyticsApplication app = (AnalyticsApplication) getActivity()
						.getApplication();
		app.trackRateAppPopUpShown();
	}

	private void trackPopUpIsTapped(final int userSelection) {
		AnalyticsApplication app = (AnalyticsApplication) getActivity()
						.getApplication();
		app.trackRateAppPopUpTapped(userSelection);
	}


	/**
	 * Called in all three onClick branches, just before the dialog closes.
	 */
	public interface OnRateWillDismissListener {
		void popWillDismiss();
	}
}
