/*
 * Shows one card image in a zoomable view. newInstance stores the image path in the arguments, and
 * onSaveInstanceState copies the current path into the saved state. onViewCreated reads the path
 * back from the saved state when there is one, otherwise from the arguments. An empty path shows a
 * bundled generic card drawable instead of loading a card through BitmapUtil.
 */
package eu.europa.ec.ehic.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.util.BitmapUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CardViewerFragment extends EHICFragment {
    private static final String EXTRA_IMAGEPATH = "eu.europa.eh.ehic.image.path";
    
    // Parameters
    private String imagePath;
    

    @Override
    protected String getTitle() {
        return null;
    }
    
    public static CardViewerFragment newInstance(String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IMAGEPATH, imagePath);

        CardViewerFragment fragment = new CardViewerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_IMAGEPATH, imagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cardviewer, container, false); 

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes precedence over the arguments, so a path kept across a recreation wins
        // over the one given at creation.
        Bundle savedState = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (savedState != null) {
            imagePath = savedState.getString(EXTRA_IMAGEPATH);
        }

        ImageViewTouch img = (ImageViewTouch) view.findViewById(R.id.imageViewCard);
        // An empty string selects the generic drawable. Any other path is passed with the activity
        // to BitmapUtil.getCard.
        if (!imagePath.isEmpty()) {
            img.setImageBitmap(BitmapUtil.getCard(getActivity(), imagePath));
        } else {
            img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.generic_card));
        }
        
    }
    
    /**
     * Holds the path last read in onViewCreated, and is null before that method first runs.
     */
    public String getImagePath() {
        return imagePath;
    }
}
