package eu.europa.ec.ehic.util;

/**
 * Holds the extra keys and action names used on intents, all namespaced under PACKAGE.
 */
public class IntentUtil {

    /**
     * Every key below is built from this prefix. Changing it renames all extras and actions at
     * once, so senders and receivers must share it.
     */
    public static final String PACKAGE = "eu.europa.eh.ehic.";

    //The extra field for when the intent was sent
    public static final String EXTRA_TIMESTAMP = PACKAGE + "timestamp";

    // The extra field for the pre-downloaded country
    public static final String EXTRA_COUNTRY = PACKAGE + "country";

    // The extra field for the country size
    public static final String EXTRA_SIZE = PACKAGE + "size";
    // The extra field for knowing whether or not it was successful
    public static final String EXTRA_SUCCESSFUL = PACKAGE + "predownload";
    // The extra field for the item to download
    public static final String EXTRA_ITEM = PACKAGE + "item";
    // The extra field for the content size
    public static final String EXTRA_CONTENT_SIZE = PACKAGE + "content.size";
    // The extra field for the countries size
    public static final String EXTRA_COUNTRIES_SIZE = PACKAGE + "countries.size";
    // The extra field for the content last update timestamp (similar to TIMESTAMP above)
    public static final String EXTRA_CONTENT_LAST_UPDATE = PACKAGE + "content.last.update";
    // The extra field for the countries last update timestamp (similar to TIMESTAMP above)
    public static final String EXTRA_COUNTRIES_LAST_UPDATE = PACKAGE + "countries.last.update";
    // The extra field for type of download (SINGLE or ALL)
    public static final String EXTRA_TYPE = PACKAGE + "type";

    // The extra field for the title
    public static final String EXTRA_TITLE = PACKAGE + "title";
    // The extra field for the node id
    public static final String EXTRA_NODE_ID = PACKAGE + "node.id";
    // The extra field for the image path
    public static final String EXTRA_IMAGEPATH = PACKAGE + "image.path";
    // The extra field for the hardcoded image
    public static final String EXTRA_HARDCODED_IMG = PACKAGE + "hardcodedImg";

    // The extra field for connection issues
    public static final String EXTRA_ERROR_CONNECTING = PACKAGE + "error.connecting";

    /**
     * The extra field for network failures, separate from EXTRA_ERROR_CONNECTING.
     */
    public static final String EXTRA_NETWORK_ERROR = PACKAGE + "network.error";

    /** The extra field for inner store error types */
    public static final String EXTRA_ERROR_TYPE = PACKAGE + "error.type";

    // The action sent to be pre-downloaded
    public static final String ACTION_PREDOWNLOAD = PACKAGE + "predownload";

    /**
     * Resolves to the same string as ACTION_PREDOWNLOAD and EXTRA_SUCCESSFUL, so an intent filter
     * for either action matches both.
     */
    public static final String ACTION_DOWNLOAD = PACKAGE + "predownload";

}
