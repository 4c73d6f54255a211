/*
 * Declares the content provider behind the app's data: one database with tables for localized
 * countries, sections and images. Each table is reached at the provider's base URI plus the
 * entity's name.
 */
package eu.europa.ec.ehic.provider;

import android.net.Uri;

import com.pelsavia.commons.contentprovider.PelsaviaContentProvider;

import eu.europa.ec.ehic.parser.Image;
import eu.europa.ec.ehic.parser.LocalizedCountry;
import eu.europa.ec.ehic.parser.Section;

public class EHICProvider extends PelsaviaContentProvider {

    public static final String AUTHORITY = "eu.europa.ec.ehic.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + EHICProvider.AUTHORITY);

    /**
     * DataHelper uses these three URIs for all its reads and writes. Each path segment is an
     * entity name, such as section or image.
     */
    public static final Uri URI_CONTENT = Uri.withAppendedPath(CONTENT_URI, Section.ENTITY_NAME);
    public static final Uri URI_COUNTRIES = Uri.withAppendedPath(CONTENT_URI, LocalizedCountry.ENTITY_NAME);
    public static final Uri URI_IMAGES = Uri.withAppendedPath(CONTENT_URI, Image.ENTITY_NAME);

    @Override
    public Class[] getEntities() {
        return new Class[]{LocalizedCountry.class, Section.class, Image.class};
    }

    @Override
    public String getBasePackage() {
        return "eu.europa.ec.ehic";
    }

    @Override
    public String getDatabaseName() {
        return "ehic.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 23;
    }
}
