/*
 * Shows a horizontal row of page bullets, one child view per item, and draws the selected index
 * with a different drawable. The item count and the selected index can come from XML attributes.
 * Changing the count rebuilds every bullet, while changing the selection only swaps backgrounds.
 */
package eu.europa.ec.ehic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import eu.europa.ec.ehic.R;

public class PagerControlView extends LinearLayout {

	/**
	 * After each rebuild this array holds exactly itemcount bullets.
	 */
	private View[] views;
	private int itemcount;
	private int selectedItem;
	private Drawable imgPageSelected;
	private Drawable imgPageUnselected;
	
	public PagerControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public PagerControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	public PagerControlView(Context context) {
		super(context);
		initialize(null);
	}
	
	private void initialize (AttributeSet attrs) {
		if (attrs!=null) {
			// When an attribute is missing, its value defaults to 0, so the view starts with no
			// bullets.
			itemcount = attrs.getAttributeIntValue ("http://schemas.android.com/apk/res-auto", "itemcount", 0);
			selectedItem = attrs.getAttributeIntValue ("http://schemas.android.com/apk/res-auto", "selecteditem", 0);			
		}
		
		setOrientation(LinearLayout.HORIZONTAL);				
		setupViews();
	}
	
	private void setupViews () {
		
		// Clearing the children first stops repeated rebuilds from piling up bullets.
		removeAllViews();	
		
		views = new View [itemcount];
		
		int pagebulletsize = (int) getResources().getDimension(R.dimen.pagebulletsize);
		int pagebulletmargin = (int) getResources().getDimension(R.dimen.pagebulletmargin);
		
		imgPageSelected = getResources().getDrawable(R.drawable.img_page_selected);
		imgPageUnselected = getResources().getDrawable(R.drawable.img_page_unselected);
		
		for(int i=0; i<itemcount; i++) {
			views[i] = new View (getContext());						
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pagebulletsize, pagebulletsize);
			// Each bullet gets only a left and a bottom margin, so the row starts with a margin.
			params.setMargins(pagebulletmargin, 0, 0, pagebulletmargin);
			views[i].setLayoutParams(params);			
			// A selected index outside 0 to itemcount-1 leaves every bullet unselected.
			views[i].setBackgroundDrawable(i==selectedItem?imgPageSelected:imgPageUnselected);
			
			addView (views[i]);
		}		
	}

	/**
	 * This relies on setupViews having already built the bullets for the current count. It also
	 * stores an out-of-range index, and in that case no bullet is highlighted.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		for (int i = 0; i<itemcount; i++) {			
            views[i].setBackgroundDrawable(i==selectedItem?imgPageSelected:imgPageUnselected);
		}
	}

	/**
	 * The rebuild keeps the current selected index.
	 */
	public void setItemCount(int itemcount) {
		this.itemcount = itemcount;
		setupViews();
	}
	
	public int getItemCount() {
		return itemcount;		
	}
	
	public int getSelectedItem () {
		return selectedItem;
	}
}
