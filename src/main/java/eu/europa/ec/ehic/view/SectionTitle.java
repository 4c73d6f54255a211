/*
 * Inflates a section-title layout and shows its text in the app's own TextView, so titles get that
 * class's fonts and HTML handling. The text comes from a "text" resource attribute in XML or from
 * the setters.
 */
package eu.europa.ec.ehic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import eu.europa.ec.ehic.R;

public class SectionTitle extends LinearLayout {

	private TextView textViewTitle;

    @SuppressLint("NewApi")
    public SectionTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initialize(attrs);
    }	

    public SectionTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
		initialize(attrs);
		
    }	
    
    public SectionTitle(Context context) {
        super(context);
		initialize(null);
		
    }
    
    private void initialize (AttributeSet attrs) {
    	
		LayoutInflater inflater = LayoutInflater.from(getContext());    	
		setOrientation(LinearLayout.VERTICAL);		
		
		/*Inflate the view*/
		View view = inflater.inflate( R.layout.view_sectiontitle, this, true);
		// The cast requires the layout's title view to be this package's TextView; any other type
		// throws ClassCastException.
		textViewTitle = (TextView) view.findViewById (R.id.textViewTitleSection);	
		
		if (attrs!=null) {
			/* Get the attribute out of the attrs.xml*/
			int stringId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "text", R.string.app_name);
			textViewTitle.setText(getContext().getString(stringId));
		}    	    	    	
    }
    
    public void setText(String text) {
    	textViewTitle.setText(text);
    }
    
	/**
	 * resId must name a string resource.
	 */
	public void setText(int resId) {
    	textViewTitle.setText(getContext().getResources().getString(resId));
    }

    /**
     * Null clears the title; any other value is parsed as HTML, with list items turned into bullet
     * lines.
     */
    public void setHtmlText (String value) {
    	if (value!=null)
        	textViewTitle.setHtmlText(value);
    	else
    		textViewTitle.setText("");
    }
}
