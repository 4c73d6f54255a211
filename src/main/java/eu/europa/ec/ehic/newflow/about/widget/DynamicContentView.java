/*
 * Builds a vertical page by appending child views in the order its add methods are called, so call
 * order is the on-screen order. Titles and paragraphs go through the project's setHtmlText views,
 * and list items get a bullet and an indent that grows with nesting level. All spacing comes from
 * the padding_default dimension, rounded down to whole pixels. A card thumbnail and a country
 * picker button can also be appended; the view keeps a reference to each and forwards picker
 * clicks to the last listener set.
 */
package eu.europa.ec.ehic.newflow.about.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.provider.DataHelper;
import eu.europa.ec.ehic.util.BitmapUtil;
import eu.europa.ec.ehic.util.EHICMovementMethod;
import eu.europa.ec.ehic.view.SectionTitle;
import eu.europa.ec.ehic.view.TextView;

public class DynamicContentView extends LinearLayout implements View.OnClickListener {

	/**
	 * Null until addCardImageView runs; getCardView hands it out so callers can reach the
	 * thumbnail.
	 */
	private View mCardView;
	private Button mCountryPickerView;
	/**
	 * Optional; while it is null, picker clicks do nothing.
	 */
	private OnCountryPickerListener mCountryPickerListener;

	public DynamicContentView(Context context) {
		super(context);
	}

	public DynamicContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public DynamicContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addSectionTitle(String title) {
		int padding = (int) Math.floor(getContext().getResources()
				.getDimension(R.dimen.padding_default));

		LinearLayout.LayoutParams llpLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llpLayoutParams.setMargins(0, 0, 0, padding);

		// Inflated without attaching so the bottom margin of one padding step can be set before it
		// is added as the last child.
		View sectionTitle = getLayoutInflater().inflate(
				R.layout.component_sectiontitle, this, false);
		sectionTitle.setLayoutParams(llpLayoutParams);
		addView(sectionTitle);

		SectionTitle sectionTitleField = (SectionTitle) sectionTitle
				.findViewById(R.id.sectionTitle);
		sectionTitleField.setHtmlText(title);
	}

	public void addSectionContent(String content) {
		final int padding = (int) Math.floor(getContext().getResources()
				.getDimension(R.dimen.padding_default));

		LinearLayout.LayoutParams llpLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One padding step on the left and right and no vertical margin, so consecutive paragraphs
		// sit directly under each other.
		llpLayoutParams.setMargins(padding, 0, padding, 0);

		TextView textView = new TextView(getContext());
		textView.setLayoutParams(llpLayoutParams);
		textView.setHtmlText(content);
		textView.setTextColor(getContext().getResources().getColor(
				R.color.textColor));
		textView.setMovementMethod(new EHICMovementMethod());
		addView(textView);
	}

	public void addSectionListItem(String text, int nestingLevel,
			boolean forceBottomSpacing) {
		final int padding = (int) Math.floor(getContext().getResources()
				.getDimension(R.dimen.padding_default));

		LinearLayout.LayoutParams llpLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The left margin works out to nestingLevel × padding: with padding 16px, level 1 gives 16
		// and level 2 gives 32, while the top margin is 16 / 3 = 5 by integer division. Level 0
		// gives no indent.
		llpLayoutParams.setMargins(((nestingLevel - 1) * padding) + padding,
				padding / 3, padding, 0);

		LinearLayout mainContainer = new LinearLayout(getContext());
		mainContainer.setLayoutParams(llpLayoutParams);
		mainContainer.setOrientation(HORIZONTAL);

		TextView bulletTextView = new TextView(getContext());
		bulletTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bulletTextView.setHtmlText("&#8226");
		bulletTextView.setTextColor(getContext().getResources().getColor(
				R.color.textColor));
		mainContainer.addView(bulletTextView);

		llpLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The text starts one padding step right of the bullet; forceBottomSpacing adds one
		// padding step below the row.
		llpLayoutParams.setMargins(padding, 0, padding, forceBottomSpacing ? padding
				: 0);
		generateTextView(text, mainContainer, llpLayoutParams);

		addView(mainContainer);
	}

	/**
	 * Builds one text view with the given margins and appends it to the row container rather than
	 * to this view.
	 */
	private void generateTextView(String text, LinearLayout mainContainer,
			LinearLayout.LayoutParams llpLayoutParams) {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(llpLayoutParams);
		textView.setHtmlText(text);
		textView.setTextColor(getContext().getResources().getColor(
				R.color.textColor));
		textView.setMovementMethod(new EHICMovementMethod());
		mainContainer.addView(textView);
	}

	public void addCardImageView() {
		mCardView = getLayoutInflater().inflate(R.layout.component_cardthumb,
				this, false);
		addView(mCardView);
	}

	public View getCardView() {
		return mCardView;
	}

	public void addCountryPickerButton(String countryCode) {
		// Inflating with attachToRoot true returns this view itself, so the button is looked up
		// among this view's children.
		mCountryPickerView = (Button) LayoutInflater.from(getContext())
				.inflate(R.layout.country_picker, this, true)
				.findViewById(R.id.countryPicker);
		mCountryPickerView.setOnClickListener(this);
		setCountryCode(countryCode);
	}

	/**
	 * A null code means nothing has been picked: no flag and the default pick-a-country title.
	 * Otherwise the flag bitmap and the country name in the app language are shown, with the flag
	 * on the left edge.
	 */
	private void setCountryCode(String countryCode) {
		boolean didUserPickCountry = countryCode != null;
		Context context = getContext();
		Resources resources = getResources();

		BitmapDrawable flag = didUserPickCountry ? new BitmapDrawable(resources,
				BitmapUtil.getCountryFlag(context, countryCode)) : null;

		CharSequence countryName = didUserPickCountry ? DataHelper
				.getLocalizedCountryName(context, countryCode, EHICApplication
						.getInstance().getLanguage()) : resources
				.getString(R.string.title_pick_country);

		mCountryPickerView.setText(countryName);
		mCountryPickerView.setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
	}

	@Override
	public void onClick(View v) {
		if (mCountryPickerListener != null) {
			mCountryPickerListener.onCountryPickerClick();
		}
	}

	public void setOnCountryPickerListener(OnCountryPickerListener listener) {
		mCountryPickerListener = listener;
	}

	public static interface OnCountryPickerListener {
		public void onCountryPickerClick();
	}
}
