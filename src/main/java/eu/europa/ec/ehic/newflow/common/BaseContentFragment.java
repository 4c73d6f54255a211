/*
 * Builds a content screen from the node database each time the fragment resumes, for the node that
 * a subclass names, in a layout the subclass supplies. The screen is filled in order: a country
 * picker when the node's content depends on a country, the toolbar title, an analytics event using
 * the English title, the HTML body split by H2Handler into titles, paragraphs and list items, card
 * images two to a row, and a button for each plain subnode. Section buttons and image thumbnails
 * carry a ButtonTag that onClick hands to the navigator, while the picker opens country selection
 * for this node.
 */
package eu.europa.ec.ehic.newflow.common;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.application.AnalyticsApplication;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.fragment.EHICFragment;
import eu.europa.ec.ehic.newflow.about.widget.DynamicContentView;
import eu.europa.ec.ehic.provider.DataHelper;
import eu.europa.ec.ehic.util.BitmapUtil;
import eu.europa.ec.ehic.util.H2Handler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Base class for all fragments that display some kind of static html content
 */
public abstract class BaseContentFragment extends EHICFragment implements View.OnClickListener,
        DynamicContentView.OnCountryPickerListener {

    protected static final String NODE_ID_BUNDLE = "NODE_ID_BUNDLE";

    private DynamicContentView mContentView;

    protected abstract String getNodeId();

    @LayoutRes
    protected abstract int getLayoutResource();

    @Override
    @Nullable
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( getLayoutResource(), container, false );
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // The subclass layout must hold a DynamicContentView with id vgContentView, which
        // loadScreen fills.
        mContentView = ( DynamicContentView ) view.findViewById( R.id.vgContentView );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is rebuilt on every resume, so returning from country selection shows the
        // content for the newly chosen country.
        loadScreen();
    }

    private void loadScreen() {
        // Clears the previous build so that repeated resumes do not stack sections.
        mContentView.removeAllViews();

        // Null when no country has been chosen for this node.
        String countryCode = EHICApplication.getInstance().getCountry( getNodeId() );

        Cursor contentCursor = getContentCursorForCountry( countryCode );
        contentCursor.moveToFirst();

        // The English row only feeds analytics, so tracked titles match across languages.
        Cursor englishCursor = getEnglishContentCursorForCountry( countryCode );
        englishCursor.moveToFirst();

        // The node needs a country when its first row has a non-blank country column.
        boolean hasCountrySelection = contentCursor.getCount() > 0 && contentCursor
                .getString( contentCursor.getColumnIndex( "country" ) ) != null && contentCursor
                .getString( contentCursor.getColumnIndex( "country" ) )
                .trim().length() > 0;

        if ( hasCountrySelection ) {
            String countrySelectionString = contentCursor
                    .getString( contentCursor.getColumnIndex( "countrySelectionString" ) );

            // Stays null when no country has been chosen, so the picker shows no selection.
            String selectedCountry = null;
            if ( countryCode != null ) {
                selectedCountry = contentCursor
                        .getString( contentCursor.getColumnIndex( "country" ) );
            }

            mContentView.addSectionTitle( countrySelectionString );
            mContentView.addCountryPickerButton( selectedCountry );

            mContentView.setOnCountryPickerListener( this );
        }

        // A node without a row for this language or country has no title to show or track.
        String contentTitle = contentCursor.getCount() > 0 ? contentCursor.getString( contentCursor.getColumnIndex( "title" ) ) : "";
        getNavigator().updateToolbarTitle( Html.fromHtml( contentTitle ) );
        if ( englishCursor.getCount() > 0 )
            trackCurrentSection( englishCursor
                    .getString( englishCursor.getColumnIndex( "title" ) ) );
        englishCursor.close();

        boolean hasImages = false;

        // A country-dependent node with no chosen country shows only the picker and the toolbar
        // title, with no body, images or subnodes.
        if ( contentCursor.getCount() > 0 && ( !hasCountrySelection || countryCode != null ) ) {
            contentTitle = contentCursor.getString( contentCursor.getColumnIndex( "title" ) );
            String bodyString = contentCursor.getString( contentCursor.getColumnIndex( "text" ) );
            hasImages = contentCursor.getInt( contentCursor.getColumnIndex( "has_images" ) ) == 1;

            if ( bodyString != null ) {
                List<H2Handler.ContentItem> items = parseH2Content( bodyString );
                // When the body does not open with an H2 heading, the node title is added as the
                // first section title. A failed parse returns null and adds nothing.
                if ( items != null && items.size() > 0 && items.get( 0 ).type == H2Handler.ContentItem.ITEM_CONTENT )
                    mContentView.addSectionTitle( contentTitle );

                if ( items != null ) {
                    for ( H2Handler.ContentItem item : items ) {
                        if ( item.type == H2Handler.ContentItem.ITEM_TITLE ) {
                            mContentView.addSectionTitle( item.content );
                        } else if ( item.type == H2Handler.ContentItem.ITEM_CONTENT ) {
                            mContentView.addSectionContent( item.content );
                        } else if ( item.type == H2Handler.ContentItem.ITEM_LIST ) {
                            mContentView.addSectionListItem( item.content, item.indent,
                                    item.addBottomSpacing );
                        }
                    }
                }
            } else {
                // With no body text, only the node title is shown.
                mContentView.addSectionTitle( contentTitle );
            }
        }

        contentCursor.close();

        if ( hasImages ) {
            // The country is looked up again here and matches countryCode.
            Cursor imageCursor = DataHelper.getImagesForNode( EHICApplication.getInstance(), getNodeId(),
                    EHICApplication.getInstance().getCountry( getNodeId() ) );
            imageCursor.moveToFirst();
            if ( imageCursor.getCount() > 0 ) addImages( imageCursor );
            imageCursor.close();
        }

        if ( !hasCountrySelection || countryCode != null ) {
            Cursor subnodesCursor = DataHelper
                    .getSubNodesForNode( getActivity(), getNodeId(), EHICApplication.getInstance().getLanguage(),
                            EHICApplication.getInstance().getCountry( getNodeId() ) );
            subnodesCursor.moveToFirst();
            if ( subnodesCursor.getCount() > 0 ) {
                // Subnode rows arrive grouped by sectionindex, and only the first row of each run
                // of equal ids decides the button. For example, rows A, A, B check A once and B
                // once.
                String lastNodeId = null;
                do {
                    String nodeId = subnodesCursor.getString( subnodesCursor
                            .getColumnIndex( "sectionindex" ) );
                    if ( !nodeId.equals( lastNodeId ) ) {
                        boolean plain = subnodesCursor.getInt( subnodesCursor
                                .getColumnIndex( "plain" ) ) == 1;
                        String title = subnodesCursor
                                .getString( subnodesCursor.getColumnIndex( "title" ) );
                        // Rows whose plain column is not 1 get no button.
                        if ( plain ) addSectionButton( title, nodeId );
                    }
                    lastNodeId = nodeId;
                } while ( subnodesCursor.moveToNext() );
            }

            subnodesCursor.close();
        }
    }

    private void trackCurrentSection( String sectionTitle ) {
        AnalyticsApplication app = ( AnalyticsApplication ) getActivity().getApplication();
        app.trackSelectedSection( sectionTitle );
    }

    private Cursor getContentCursorForCountry( String countryCode ) {
        return DataHelper.getContentForNode( getActivity(), getNodeId(),
                EHICApplication.getInstance().getLanguage(), countryCode );
    }

    private Cursor getEnglishContentCursorForCountry( String countryCode ) {
        return DataHelper.getContentForNode( getActivity(), getNodeId(),
                EHICApplication.getInstance().getEnglishLanguage(), countryCode );
    }

    private void addImages( Cursor c ) {
        Log.v( this.getClass().getName(), "Adding images..." );
        c.moveToFirst();

        LinearLayout layout = null;
        do {
            // A new row starts at each even position. The previous row is added to the screen only
            // when the next one starts, and the last row is added after the loop.
            if ( c.getPosition() % 2 == 0 ) {
                if ( layout != null ) {
                    mContentView.addView( layout );
                }
                layout = new LinearLayout( getActivity() );
                layout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT ) );
            }
            View imageView = LayoutInflater.from( getActivity() ).inflate( R.layout.component_cardthumb, layout, false );
            ( ( ( ImageView ) imageView.findViewById( R.id.imageViewCard ) ) )
                    .setImageBitmap( BitmapUtil.getCard( getActivity(),
                            c.getString( c.getColumnIndex( "imageFilePath" ) ) ) );
            // Marks the tag as an image and stores its row position, so the click handler knows
            // which card was tapped.
            imageView.setTag( new ButtonTag( getNodeId(), true, c.getPosition() ) );
            imageView.setOnClickListener( this );
            layout.addView( imageView );
        } while ( c.moveToNext() );
        mContentView.addView( layout );

        // After the loop the position is one past the last row, so it is odd when the count is
        // odd. With 3 images, the last row holds one card and gets an invisible placeholder in its
        // second slot.
        if ( c.getPosition() % 2 == 1 ) {
            View dummy = LayoutInflater.from( getActivity() ).inflate( R.layout.component_cardthumb, layout, false );
            dummy.setVisibility( View.INVISIBLE );
            layout.addView( dummy );
        }

        c.close();
    }

    private void addSectionButton( String title, String nodeId ) {
        // Inflated against mContentView to get its layout params, then attached explicitly on the
        // next line.
        View button = LayoutInflater.from( getActivity() )
                                    .inflate( R.layout.component_button, mContentView, false );
        mContentView.addView( button );
        ( ( Button ) button.findViewById( R.id.sectionButton ) ).setText( Html.fromHtml( title ) );
        ( ( Button ) button.findViewById( R.id.sectionButton ) ).setTag( new ButtonTag( nodeId ) );
        ( ( Button ) button.findViewById( R.id.sectionButton ) ).setOnClickListener( this );
    }

    private List<H2Handler.ContentItem> parseH2Content( String content ) {
        Parser parser = new Parser();

        try {
            H2Handler handler = new H2Handler();

            // TagSoup parses the body as lenient HTML, using one HTMLSchema that the holder class
            // shares across calls.
            parser.setProperty( "http://www.ccil.org/~cowan/tagsoup/properties/schema", HtmlParser.schema );
            parser.setContentHandler( handler );

            parser.parse( new InputSource( new StringReader( content ) ) );

            return handler.getItems();
        } catch ( SAXNotRecognizedException e ) {
            e.printStackTrace();
        } catch ( SAXNotSupportedException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        } catch ( SAXException e ) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onCountryPickerClick() {
        // When this fragment resumes, loadScreen reads the chosen country afresh.
        getNavigator().pushCountrySelection( getNodeId() );
    }

    @Override
    public void onClick( View v ) {
        // Every view given this listener here carries a ButtonTag: section buttons hold a node id,
        // and thumbnails also hold an image position.
        ButtonTag buttonTag = ( ButtonTag ) v.getTag();
        getNavigator().pushFragmentForNode( buttonTag );
    }

    private static class HtmlParser {
        /**
         * Built once, when the holder class is first used, rather than when this fragment class
         * loads.
         */
        private static final HTMLSchema schema = new HTMLSchema();
    }
}
