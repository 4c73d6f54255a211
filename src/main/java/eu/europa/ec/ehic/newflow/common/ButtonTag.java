/*
 * A value stored as a view's tag, so that one click handler can tell which node to open and, for
 * images, which image it is.
 */
package eu.europa.ec.ehic.newflow.common;

public class ButtonTag {

    private String mNodeId;
    private boolean mIsImage;
    private int mItem;
    private boolean mIsHardcodedImage;

    public ButtonTag( String nodeId ) {
        // A plain section button: not an image, with item set to -1.
        this( nodeId, false, -1 );
    }

    /**
     * For thumbnails, item is the image's row position within the node's image cursor.
     */
    public ButtonTag( String nodeId, boolean isImage, int item ) {
        this( nodeId, isImage, item, false );
    }

    public ButtonTag( String nodeId, boolean isImage, int item, boolean isHardcodedImage ) {
        mNodeId = nodeId;
        mIsImage = isImage;
        mItem = item;
        mIsHardcodedImage = isHardcodedImage;
    }

    public String getNodeId() {
        return mNodeId;
    }

    public boolean getIsImage() {
        return mIsImage;
    }

    public boolean isHardcodedImage() {
        return mIsHardcodedImage;
    }

    public int getItem() {
        return mItem;
    }
}
