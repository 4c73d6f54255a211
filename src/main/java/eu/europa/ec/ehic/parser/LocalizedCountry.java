/*
 * Holds one country name in one language, keyed by country code and language code.
 */
package eu.europa.ec.ehic.parser;

import com.pelsavia.commons.log.Log;

import java.text.Normalizer;

public class LocalizedCountry extends EHICParser {

    public static final String ENTITY_NAME = "localizedCountry";

    public static final String COUNTRY_CODE = "code";
    public static final String LANGUAGE_CODE = "languageCode";
    public static final String NAME = "name";
    public static final String NORMALIZED_NAME = "normalizedname";

    public LocalizedCountry() {
        super(ENTITY_NAME);
    }

    public LocalizedCountry(String code) {
        super(ENTITY_NAME);
        contentValues.put(COUNTRY_CODE, code);
    }

    @Override
    public String[] getStringFields() {
        return new String[]{COUNTRY_CODE, LANGUAGE_CODE, NAME, NORMALIZED_NAME};
    }

    @Override
    public void prepare() {

        // NFD splits accented letters into a base letter plus combining marks, for example "É"
        // becomes "E" followed by an acute mark. DataHelper.getCountries sorts by this column.
        // NAME must already be set here, since Normalizer rejects null.
        String normalizedName = Normalizer.normalize(contentValues.getAsString(NAME), Normalizer.Form.NFD);
        Log.v(getClass().getName(), normalizedName);
        contentValues.put(NORMALIZED_NAME, normalizedName);

        super.prepare();
    }

}
