package eu.europa.ec.ehic.configuration;

/**
 * These are compile-time switches. Being static final, they fix the branches that test them when
 * the code is compiled.
 */
public class Configuration {

	/**
	 * Whether the application is in DEV or PRODUCTION mode.
	 */
	public static final boolean IS_DEV_MODE = false;

	/**
	 * Whether the shared prefs should be cleaned at the start. Set to true for
	 * clean installation of the application.
	 */
	public static final boolean CLEAN_PREFS_ON_STARTUP = false;

	/**
	 * Whether to skip downloading the zip files. Only in DEV.
	 */
	public static final boolean SKIP_DOWNLOAD = false;

	/**
	 * Whether to clear the country prefs on startup. Only in DEV.
	 */
	public static final boolean CLEAR_COUNTRY_ON_STARTUP = true;

	/**
	 * Whether to skip unzipping the zip files. Only in DEV.
	 */
	public static final boolean SKIP_UNZIP = false;

	public static final boolean SIMULATE_NETWORK_ERROR = false;
	public static final boolean SIMULATE_INVALID_DATA_ERROR = false;

	/**
	 * The base URL ends with a slash so that relative file paths can be appended directly. The
	 * system property ehic.basepath points it at another server.
	 */
	public static final String BASEPATH = System.getProperty("ehic.basepath",
			"https://ec.europa.eu/employment_social/empl_portal/EHIC/mobile_app/v4/");

	/**
	 * The socket timeout. Milliseconds.
	 */
	public static final int TIMEOUT_SOCKET = 20000;

	/**
	 * The connection timeout. Milliseconds.
	 */
	public static final int TIMEOUT_CONNECT = 20000;

}
