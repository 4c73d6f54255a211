/*
 * Parses a country element: its code is read as a plain string field, and each nested
 * localizedCountry element becomes a LocalizedCountry seeded with that code. getAllContentValues
 * then gathers one row per localized name, ready for a bulk insert.
 */
package eu.europa.ec.ehic.parser;

import android.content.ContentValues;

import com.pelsavia.commons.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Country extends EHICParser {

    public static final String ENTITY_NAME = "document";
    public static final String COUNTRY_CODE = "code";

    public static final String LOCALIZED_COUNTRY = "localizedCountry";

    public List<LocalizedCountry> localizedCountries = new ArrayList<LocalizedCountry>();

    public Country() {
        super(ENTITY_NAME);
        Log.v(getClass().getName(), "Country initialization");
    }

    @Override
    public String[] getStringFields() {
        return new String[]{COUNTRY_CODE};
    }

    @Override
    public String[] getFieldsWithCustomParser() {
        return new String[]{LOCALIZED_COUNTRY};
    }

    @Override
    public void customParse(String fieldName, XmlPullParser parser) throws XmlPullParserException, IOException {
        if (fieldName.equals(LOCALIZED_COUNTRY)) {
            // The code must come before the localizedCountry elements in the XML. Otherwise it is
            // still unset here and the localized rows carry no code.
            String code = contentValues.getAsString(COUNTRY_CODE);
            LocalizedCountry localizedCountry = new LocalizedCountry(code);
            localizedCountry.parseXML(parser);
            localizedCountries.add(localizedCountry);
        }
    }

    public List<ContentValues> getAllContentValues() {
        List<ContentValues> list = new ArrayList<ContentValues>();
        for (LocalizedCountry c : localizedCountries) {
            list.add(c.contentValues);
        }
        return list;
    }

}
