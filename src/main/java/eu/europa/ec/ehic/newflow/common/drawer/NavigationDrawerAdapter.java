/*
 * Supplies the rows of a navigation drawer list from parallel static arrays in
 * NavigationDrawerItems, all indexed by row position. getView recycles row views and keeps their
 * child views in a ViewHolder, which picks the title, the text colour and the left and right icons
 * for each position and selection state. The language-name row shows the current language's
 * display name in its own colour instead of a string resource. setSelectedPosition moves the
 * highlight and refreshes the list, but it ignores the language, language-name and reset-count
 * positions. Colours are read once, in the constructor.
 */
package eu.europa.ec.ehic.newflow.common.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.util.LanguageUtil;
import eu.europa.ec.ehic.view.TextView;

public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Row count comes from this array's length, so the icon arrays below must have at least as
     * many entries, because every row indexes into all four.
     */
    @StringRes
    private static final int[] mDrawerTitles = NavigationDrawerItems.DRAWER_TITLES;

    @DrawableRes
    private static final int[] mDrawerIconsLeft = NavigationDrawerItems.DRAWER_ICONS_LEFT;

    @DrawableRes
    private static final int[] mDrawerSelectedIconsLeft = NavigationDrawerItems.DRAWER_ICONS_LEFT_SELECTED;

    @DrawableRes
    private static final int[] mDrawerIconsRight = NavigationDrawerItems.DRAWER_ICONS_RIGHT;

    /**
     * This row shows the current language's display name instead of a string resource.
     */
    private final int CURRENT_LANGUAGE_POSITION = NavigationDrawerItems.LANGUAGE_NAME;

    private final LayoutInflater mInflater;

    /**
     * Starts at 0, so the ABOUT row is highlighted until setSelectedPosition is called.
     */
    private int mSelectedPosition;

    private int mTextColor;
    private int mTextColorSelected;

    private int mLanguageTextColor;

    public NavigationDrawerAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources resources = context.getResources();
        mTextColor = resources.getColor(R.color.textColor);
        // Highlight colour for the selected row's title, taken from the date picker placeholder
        // colour resource.
        mTextColorSelected = resources.getColor(R.color.datePickerPlaceholderColor);

        // Used only for the language-name row, whatever the selection.
        mLanguageTextColor = resources.getColor(R.color.divider);

    }

    @Override
    public int getCount() {
        return mDrawerTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed string resource id, not the text; for the language-name row this is 0.
        return mDrawerTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // attached as the tag; recycled rows reuse the holder and skip the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.updateForPosition(position);

        return convertView;
    }

    public void setSelectedPosition(int position) {
        // Non-selectable taps leave the old highlight and trigger no refresh; for example,
        // position 5 (LANGUAGE) keeps whatever row was highlighted before.
        if (isSelectablePosition(position)) {
            mSelectedPosition = position;
            // Rebinds the visible rows, so the old row loses its selected colour and icon and the
            // new row gains them.
            notifyDataSetChanged();
        }
    }

    private static String getCurrentLanguage() {
        // Read on every bind, so after the language changes the row shows the new name on the next
        // refresh.
        return LanguageUtil.getDisplayName();
    }

    private boolean isSelectablePosition(int position) {
        return position != NavigationDrawerItems.LANGUAGE
                && position != NavigationDrawerItems.LANGUAGE_NAME
                && position != NavigationDrawerItems.RESET_COUNT;
    }

    /**
     * Inner, not static, so it can read the adapter's colours and mSelectedPosition.
     */
    private class ViewHolder {
        private final TextView mTextView;
        private final ImageView mImageViewLeft;
        private final ImageView mImageViewRight;

        public ViewHolder(View view) {
            mTextView = (TextView) view.findViewById(R.id.tvTitle);
            mImageViewLeft = (ImageView) view.findViewById(R.id.ivIconLeft);
            mImageViewRight = (ImageView) view.findViewById(R.id.ivIconRight);

            // The tint is set once per inflated row, not per bind; every row that shows a right
            // icon gets the normal text colour.
            mImageViewRight.setColorFilter(mTextColor);
        }

        public void updateForPosition(int position) {
            boolean isSelected = position == mSelectedPosition;

            setText(position, isSelected);
            setLeftImage(position, isSelected);
            setRightImage(position);
        }

        private void setLeftImage(int position, boolean isSelected) {

            // For example, selected position 2 uses ic_drawer_lost_card_selected; positions 5 and
            // 6 hold 0 in both arrays, so they get no icon.
            int res = isSelected
                    ? mDrawerSelectedIconsLeft[position] : mDrawerIconsLeft[position];

            boolean hasIcon = res != 0;
            if (hasIcon) {
                mImageViewLeft.setImageResource(res);
            }

            // GONE rather than INVISIBLE, so rows without an icon reserve no space for it.
            mImageViewLeft.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        }

        private void setText(int position, boolean isSelected) {
            int res = mDrawerTitles[position];
            boolean hasText = res != 0;

            // Compared through the outer instance because the constant is an instance field of the
            // adapter.
            boolean isLanguage = position == NavigationDrawerAdapter.this.CURRENT_LANGUAGE_POSITION;

            if (isLanguage) {
                String text = getCurrentLanguage();
                mTextView.setText(text);
                // Beyond its own colour, this row gives the text's parent full-width, wrap-content
                // list item layout params.
                mTextView.setTextColor(mLanguageTextColor);
                ((ViewGroup) mTextView.getParent()).setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT));

            } else {
                // A title id of 0 is never passed to setText; the empty string resource is shown
                // instead.
                mTextView.setText(hasText ? res : R.string.empty_string);
                // Set on every bind because recycled rows keep the colour of their previous
                // position.
                mTextView.setTextColor(isSelected ? mTextColorSelected : mTextColor);
            }
        }

        private void setRightImage(int position) {
            int res = mDrawerIconsRight[position];
            boolean hasIcon = res != 0;

            // Only position 6 has a right icon, so in every other row the arrow is hidden.
            mImageViewRight.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                mImageViewRight.setImageResource(res);
            }
        }
    }
}
