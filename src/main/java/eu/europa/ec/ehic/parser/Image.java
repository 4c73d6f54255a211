/*
 * Describes an image row with integer and string columns, where the XML index field is stored
 * under the imageindex column and is not persisted itself. The country constructor lets a Section
 * stamp its own country on each image, and parent is filled in later by Section.rebuildId. Rows
 * are identified by image index, parent and country together.
 */
package eu.europa.ec.ehic.parser;

public class Image extends EHICParser {

    public static final String ENTITY_NAME = "image";

    public static final String INDEX = "index";
    public static final String IMAGEINDEX = "imageindex";
    public static final String NAME = "name";
    public static final String IMAGE_FILE_PATH = "imageFilePath";
    public static final String PARENT = "parent";
    public static final String COUNTRY = "country";

    public Image() {
        super(ENTITY_NAME);

        mapNonPersistableFieldToColumn(INDEX, IMAGEINDEX);
    }

    public Image(String country) {
        super(ENTITY_NAME);

        contentValues.put(COUNTRY, country);
        mapNonPersistableFieldToColumn(INDEX, IMAGEINDEX);
    }

    @Override
    public String[] getIntFields() {
        return new String[]{IMAGEINDEX, INDEX};
    }

    @Override
    public String[] getStringFields() {
        return new String[]{PARENT, NAME, IMAGE_FILE_PATH, COUNTRY};
    }

    @Override
    public String[] getNonPersistableFields() {
        return new String[]{INDEX};
    }

    @Override
    public String[] getIdFields() {
        return new String[]{IMAGEINDEX, PARENT, COUNTRY};
    }

}
