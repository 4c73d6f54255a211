/*
 * Binds every parser to the EHICProvider content URI, with the subclass naming its table.
 */
package eu.europa.ec.ehic.parser;

import com.pelsavia.commons.parser.XMLParser;

import eu.europa.ec.ehic.provider.EHICProvider;

public class EHICParser extends XMLParser {

    public EHICParser(String tableName) {
        super(EHICProvider.CONTENT_URI, tableName);
    }

}
