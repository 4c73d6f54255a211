/*
 * Extends the platform text view. On Android versions before Ice Cream Sandwich it applies Roboto
 * fonts loaded from assets, and on every version it makes links white. The typefaces are cached in
 * static weak references shared by all instances and are reloaded only after they are collected.
 * HTML is rendered through the app's Html helper, with this view as its own tag handler.
 */
package eu.europa.ec.ehic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.util.Html;

import java.lang.ref.WeakReference;

import org.xml.sax.XMLReader;

public class TextView extends android.widget.TextView implements Html.TagHandler {
	
	/**
	 * Weak references let a font be freed once no view holds it, and being static, every instance
	 * shares them.
	 */
	public static WeakReference<Typeface> robotoBoldItalicReference;
	public static WeakReference<Typeface> robotoBoldReference;
	public static WeakReference<Typeface> robotoItalicReference;
	public static WeakReference<Typeface> robotoRegularReference;
	
	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();		
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();		
	}

	public TextView(Context context) {
		super(context);
		initialize();		
	}
	
	private void initialize () {
		setFont();		
	}
	
	private void setFont() {
		// The fonts are set only on versions before Ice Cream Sandwich; newer versions keep the
		// theme's typeface.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			// Each font is reloaded when it was never created or when its weak reference has been
			// cleared.
			if (robotoBoldItalicReference == null || robotoBoldItalicReference.get() == null) {
				robotoBoldItalicReference = new WeakReference<Typeface>(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-BoldItalic.ttf"));
			}
			
			if (robotoBoldReference == null || robotoBoldReference.get() == null) {
				robotoBoldReference = new WeakReference<Typeface>(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
			}
			
			if (robotoItalicReference == null || robotoItalicReference.get() == null) {
				robotoItalicReference = new WeakReference<Typeface>(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Italic.ttf"));
			}
			
			if (robotoRegularReference == null || robotoRegularReference.get() == null) {
				robotoRegularReference = new WeakReference<Typeface>(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));				
			}
			
			setTypeface(robotoBoldItalicReference.get(), Typeface.BOLD_ITALIC);			
	        setTypeface(robotoBoldReference.get(), Typeface.BOLD);	        
	        setTypeface(robotoItalicReference.get(), Typeface.ITALIC);
	        setTypeface(robotoRegularReference.get(), Typeface.NORMAL);
		}    	
        
        setLinkTextColor(Color.WHITE);
	}
	
    /**
     * A null value sets empty text; any other value is logged at verbose level before it is
     * parsed.
     */
    public void setHtmlText (String value) {
    	if (value!=null) {
            Log.v(getClass().getName(), value);
        	setText(Html.fromHtml(value, null, this));
    	}
    	else
    		setText("");
    }

	/**
	 * Called for tags the Html parser does not handle itself. An opening li adds a bullet and two
	 * spaces, and a closing li adds a newline, so "<li>a</li><li>b</li>" becomes "•  a\n•  b\n".
	 * Other unknown tags are ignored.
	 */
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
					  
		if(opening && tag.equals("li"))
        {
            output.append("\u2022  ");
        }
		else if (!opening && tag.equals("li")) {
            output.append("\n");
		}
	}

}
