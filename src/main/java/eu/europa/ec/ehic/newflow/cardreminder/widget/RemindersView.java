/*
 * A vertical LinearLayout that fills its parent and inflates view_reminders into itself; it can be
 * built from code or from XML.
 */
package eu.europa.ec.ehic.newflow.cardreminder.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.europa.ec.ehic.R;

public class RemindersView extends LinearLayout {
    
    public RemindersView( Context context ) {
        // Delegates to the two-argument constructor, so init runs only once.
        this( context, null );
    }
    
    public RemindersView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init( context );
    }
    
    @SuppressLint( "NewApi" )
    public RemindersView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        init( context );
    }
    
    private void init( Context context ) {
        LayoutInflater li = LayoutInflater.from( context );
        setOrientation( VERTICAL );
        // When the view is built from XML, the layout params supplied by the parent replace these
        // full-size ones.
        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        // With attachToRoot set to true, the views of the layout become children of this view.
        li.inflate( R.layout.view_reminders, this, true );
    }
}
