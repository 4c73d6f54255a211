/*
 * Supplies the rows of a language picker list. It builds one entry per code in the languageCode
 * string array, sorted by display name. Each row shows the language's own name, a checkmark when
 * it is the selected language, and its name in the device language. Selection state is read from
 * LanguageUtil on every bind, so rows show the current selection whenever the list redraws.
 */
package eu.europa.ec.ehic.newflow.languageselection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.util.LanguageUtil;
import eu.europa.ec.ehic.view.TextView;

import java.util.Locale;
import java.util.TreeSet;

public class LanguageAdapter extends ArrayAdapter<String> {

	private LayoutInflater mInflater;
	/**
	 * Sorted and fixed after construction; the positions used by getView and getItem index
	 * straight into this array.
	 */
	private EHICLanguage[] mItems;

	public LanguageAdapter(Context context) {
		super(context, R.layout.item_language);
		mInflater = LayoutInflater.from(context);
		mItems = loadLanguages(context.getResources()
				.getStringArray(R.array.languageCode));
	}

	/**
	 * The TreeSet orders entries by display name, ignoring case, and drops any code whose display
	 * name compares equal to one already added, so the result can be shorter than the input array.
	 */
	private EHICLanguage[] loadLanguages(final String[] languageCodes) {
		TreeSet<EHICLanguage> list = new TreeSet<>();
		for (String languageCode : languageCodes) {
			list.add(new EHICLanguage(languageCode));
		}
		return list.toArray(new EHICLanguage[list.size()]);
	}

	@Override
	public View getView(final int position, View convertView,
					final ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_language, parent, false);
			// Child views are cached as tags keyed by their own ids, so recycled rows skip the
			// findViewById lookups below.
			convertView.setTag(R.id.textViewLanguage,
					convertView.findViewById(R.id.textViewLanguage));
			convertView.setTag(R.id.tvLanguageDevice,
					convertView.findViewById(R.id.tvLanguageDevice));
			convertView.setTag(R.id.imageViewCheckmark,
					convertView.findViewById(R.id.imageViewCheckmark));
		}

		TextView textViewLanguage =
				(TextView) convertView.getTag(R.id.textViewLanguage);
		TextView tvLanguageDevice =
				(TextView) convertView.getTag(R.id.tvLanguageDevice);
		ImageView checkImage =
				(ImageView) convertView.getTag(R.id.imageViewCheckmark);

		EHICLanguage item = mItems[position];
		String languageCode = item.getCode();
		String languageName = item.getDisplayName();
		String deviceLanguageName = item.getDisplayNameDev();


		// 1. Bind the Language Code
		boolean isSelectedLanguage = isSelectedLanguage(languageCode);
		checkImage.setVisibility(isSelectedLanguage ? View.VISIBLE : View.GONE);
		textViewLanguage.setText(languageName);

		// 2. Check if the device language is the selected one
		//    If not, show the name in the device language as well
		isSelectedLanguage = isSelectedLanguage(Locale.getDefault().getLanguage());
		tvLanguageDevice.setText(deviceLanguageName);
		// The check uses the device locale's language code, not this row's code, so the
		// device-name line is hidden or shown the same way on every row.
		tvLanguageDevice.setVisibility(isSelectedLanguage ? View.GONE : View.VISIBLE);

		return convertView;
	}

	private boolean isSelectedLanguage(final String languageCode) {
		return LanguageUtil.isSelectedLanguage(languageCode);
	}

	@Override
	public String getItem(int position) {
		// Returns the language code rather than a display name; the list fragment passes this
		// value to its selection listener.
		return mItems == null ? "" : mItems[position].getCode();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length;
	}

	/**
	 * Inner class to play with Locales when creating the Item List
	 */
	private class EHICLanguage implements Comparable<EHICLanguage> {
		private String mCode;
		private String mDisplayName;
		private String mDevDisplayName;

		/**
		 * Both names are computed once here and cached, not recomputed on each bind.
		 */
		public EHICLanguage(String code) {
			mCode = code;
			mDisplayName = LanguageUtil.getDisplayName(mCode);
			mDevDisplayName = LanguageUtil.getDeviceDisplayName(mCode);
		}

		@Override
		public int compareTo(@NonNull EHICLanguage another) {
			// Only display names are compared, which gives the alphabetical order and the
			// duplicate-dropping rule in loadLanguages.
			return mDisplayName.compareToIgnoreCase(another.mDisplayName);
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public String getCode() {
			return mCode;
		}

		public String getDisplayNameDev() {
			return mDevDisplayName;
		}
	}
}
