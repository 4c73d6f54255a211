package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.parser.ContentDocument;
import eu.europa.ec.ehic.parser.Country;
import eu.europa.ec.ehic.provider.DataHelper;
import eu.europa.ec.ehic.provider.EHICProvider;
import eu.europa.ec.ehic.tasks.ParseContentTask;
import eu.europa.ec.ehic.tasks.UnzipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing, storing and unzipping rules that the download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    private EHICApplication app;
    private File root;

    @Before
    public void setUp() {
        app = EHICApplication.getInstance();
        root = app.getRootDirectory();
    }

    private void parseSampleContent() throws Exception {
        new File(root, "content").mkdirs();
        Files.copy(new File("stubs/samples/content/EHIC-Content.xml").toPath(), new File(root, "content/EHIC-Content.xml").toPath());
        new ContentDocument().parseXML(new File(root, "content/EHIC-Content.xml"));
    }

    private static String value(Cursor cursor, String column) {
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void countriesAreReadFromNestedElementsAndSortedByNormalizedName() throws Exception {
        Country country = new Country();
        country.parse("<countries><country><code>BE</code><localizedCountry><languageCode>en</languageCode>"
                + "<name>Belgium</name></localizedCountry></country><country><code>AX</code><localizedCountry>"
                + "<languageCode>en</languageCode><name>Åland</name></localizedCountry><localizedCountry>"
                + "<languageCode>fr</languageCode><name>Åland</name></localizedCountry></country><country>"
                + "<code>AT</code><localizedCountry><languageCode>en</languageCode><name>Austria</name>"
                + "</localizedCountry></country></countries>");

        assertEquals(4, DataHelper.persistCountries(app, country.getAllContentValues()));
        List<String> codes = new ArrayList<>();
        Cursor cursor = DataHelper.getCountries(app);
        while (cursor.moveToNext()) {
            codes.add(cursor.getString(cursor.getColumnIndex("code")));
        }
        cursor.close();
        assertEquals(List.of("AT", "AX", "BE"), codes);
        assertEquals("Åland", DataHelper.getLocalizedCountryName(app, "AX", "fr"));
        assertNull(DataHelper.getLocalizedCountryName(app, "BE", "fr"));
    }

    @Test
    public void sectionsGetFullIdsAndParentsAndImagesKeepTheirCountry() throws Exception {
        parseSampleContent();

        assertNull(value(DataHelper.getContentForNode(app, "0,", "en", null), "parent"));
        Cursor subSection = DataHelper.getContentForNode(app, "0,2,", "en", null);
        assertEquals("What the card does not cover", value(subSection, "title"));
        assertEquals("0,", value(DataHelper.getContentForNode(app, "0,2,", "en", null), "parent"));
        assertTrue(DataHelper.isContentAvailableForDifferentCountries(app, "1,0,", "en"));
        assertFalse(DataHelper.isContentAvailableForCountry(app, "1,0,", "en", "EE"));
        assertTrue(DataHelper.isContentAvailableForCountry(app, "1,0,", "en", "BE"));
        assertTrue(DataHelper.isContentAvailableForCountry(app, "0,", "fr", null));
        assertFalse(DataHelper.isContentAvailableForCountry(app, "0,", "de", null));

        Cursor images = DataHelper.getImagesForNode(app, "1,0,", "AT");
        assertEquals(2, images.getCount());
        assertEquals("images/AT_back.png", images.moveToLast() ? images.getString(images.getColumnIndex("imageFilePath")) : null);
        images.close();
        images = DataHelper.getImagesForNode(app, "1,0,", "BE");
        assertEquals(1, images.getCount());
        images.close();
        assertEquals("1", value(DataHelper.getContentForNode(app, "1,0,", "en", "AT"), "has_images"));
        assertEquals("0", value(DataHelper.getContentForNode(app, "0,", "en", null), "has_images"));
    }

    @Test
    public void aFailedContentParseKeepsThePreviousSections() throws Exception {
        parseSampleContent();
        Files.write(new File(root, "content/EHIC-Content.xml").toPath(), "<document><section></document>".getBytes());

        AtomicReference<Boolean> result = new AtomicReference<>();
        new ParseContentTask(app, (task, success) -> result.set(success)).execute();

        assertFalse(await(result));
        Cursor cursor = app.getContentResolver().query(EHICProvider.URI_CONTENT, null, "flag_delete=0", null, null);
        assertEquals(13, cursor.getCount());
        cursor.close();
    }

    private Boolean unzipContent(String entry) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "content.zip")))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("text".getBytes());
            zip.closeEntry();
        }

        AtomicReference<Boolean> result = new AtomicReference<>();
        new UnzipTask(UnzipTask.DOWNLOAD_CONTENT, (type, success) -> result.set(success)).execute();
        return await(result);
    }

    @Test
    public void unzipMakesAnEntrysFoldersAndRefusesAnEntryOutsideItsFolder() throws Exception {
        assertTrue(unzipContent("images/deep/card.png"));
        assertTrue(new File(root, "content/images/deep/card.png").exists());

        assertFalse(unzipContent("../evil.txt"));
        assertFalse(new File(root, "evil.txt").exists());
    }
}
