/*
 * Runs the library's jobs end to end under Robolectric: JSON parsing into a provider table, HTTP
 * requests, downloads with an MD5 check, loading and parsing, unzipping and object persistence.
 * setUp starts a local HttpServer on a free loopback port. It records each request's method,
 * content type and body, answers /file with the 5000 test bytes and /missing with 404, and answers
 * any other path with two lines of text. The async jobs report through listeners, and await idles
 * the main looper until a listener has answered, so callbacks posted to the main thread get to
 * run.
 */
package com.pelsavia.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelsavia.commons.async.DownloadFileAsync;
import com.pelsavia.commons.async.DownloadFileTarget;
import com.pelsavia.commons.async.LoadAndParseFileAsyncTask;
import com.pelsavia.commons.async.UnzipAsyncTask;
import com.pelsavia.commons.collection.SoftHashMap;
import com.pelsavia.commons.contentprovider.PelsaviaContentProvider;
import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.exception.PelsaviaJSONException;
import com.pelsavia.commons.parser.JSONParser;
import com.pelsavia.commons.persistence.LocalPersistence;
import com.pelsavia.commons.request.JSONRequest;
import com.pelsavia.commons.response.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the helper library offers its callers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * The table name person follows from the last path segment, as PelsaviaContentProvider uses
     * it.
     */
    public static final Uri PEOPLE = Uri.parse("content://com.pelsavia.test/person");

    /**
     * Maps the JSON keys to typed columns. Tags is both a string column and custom-parsed, and
     * Address is recursive, so the City inside it ends up in the City column, as the test expects.
     */
    public static class Person extends JSONParser {
        public Person() {
            super(PEOPLE, "person");
        }

        @Override
        public String[] getStringFields() {
            return new String[] { "Name", "City", "Tags" };
        }

        @Override
        public String[] getIntFields() {
            return new String[] { "Age" };
        }

        @Override
        public String[] getDoubleFields() {
            return new String[] { "Height" };
        }

        @Override
        public String[] getBoolFields() {
            return new String[] { "Insured" };
        }

        @Override
        public String[] getDateTimeFields() {
            return new String[] { "Born" };
        }

        @Override
        public String[] getFieldsWithCustomParser() {
            return new String[] { "Tags" };
        }

        @Override
        public String[] getRecursiveFields() {
            return new String[] { "Address" };
        }

        /**
         * Joins the first two array items, so ["a", "b"] is stored as a,b.
         */
        @Override
        public void customParse(String field, JSONObject json) {
            JSONArray tags = json.optJSONArray(field);
            contentValues.put(field, tags.optString(0) + "," + tags.optString(1));
        }
    }

    /**
     * Hands Person to the helper as its only entity, in database people.db at version 1; the first
     * test's insert and query show that this gives a person table.
     */
    public static class PeopleProvider extends PelsaviaContentProvider {
        @Override
        public Class[] getEntities() {
            return new Class[] { Person.class };
        }

        @Override
        public String getDatabaseName() {
            return "people.db";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }

        @Override
        public String getBasePackage() {
            return "com.pelsavia.test";
        }
    }

    /**
     * Keeps the raw body for assertions and returns a plain Response that carries only the status
     * code.
     */
    private static class TextRequest extends JSONRequest {
        String body;

        TextRequest(String baseUrl) {
            super(baseUrl);
        }

        @Override
        public Response handleResponse(int statusCode, String content, Header[] headers) throws PelsaviaException {
            body = content;
            return new Response().handleResponse(statusCode, content, headers);
        }
    }

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();
    /**
     * Filled with 0, 1, ... wrapping at 256, and used both as the download body and as the content
     * of every zip entry.
     */
    private final byte[] file = new byte[5000];
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which base then records.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A GET has no Content-Type header, so its entry reads GET null followed by a space
            // and no body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] answer = exchange.getRequestURI().getPath().equals("/file") ? file : "hello\nworld".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds, before the assertion fails.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void jsonParserReadsTypedNestedAndCustomFieldsIntoAProviderTable() throws Exception {
        // The provider must be set up before the resolver can route PEOPLE to it.
        Robolectric.setupContentProvider(PeopleProvider.class, "com.pelsavia.test");
        Person person = new Person();
        // ResultCode and Message fill the result code and error message. Unknown is in no field
        // list, and the row the query later finds shows the insert still succeeded.
        person.parse("{\"ResultCode\": 3, \"Message\": \"partial\", \"Name\": \"Ana\", \"Age\": 41, \"Height\": 1.68,"
                + " \"Insured\": true, \"Born\": \"/Date(1444229970000+0200)/\", \"Tags\": [\"a\", \"b\"],"
                + " \"Address\": {\"City\": \"Gent\"}, \"Unknown\": 1}");
        assertEquals(3, person.getResultCode());
        assertEquals("partial", person.getErrorMessage());

        context.getContentResolver().insert(PEOPLE, person.contentValues);
        Cursor cursor = context.getContentResolver().query(PEOPLE, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Ana", cursor.getString(cursor.getColumnIndex("Name")));
        assertEquals(41, cursor.getInt(cursor.getColumnIndex("Age")));
        assertEquals(1.68, cursor.getDouble(cursor.getColumnIndex("Height")), 0.001);
        // A boolean true is stored as the integer 1.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("Insured")));
        // Born keeps the milliseconds inside /Date(...)/, and the +0200 offset does not change
        // them.
        assertEquals(1444229970000L, cursor.getLong(cursor.getColumnIndex("Born")));
        assertEquals("a,b", cursor.getString(cursor.getColumnIndex("Tags")));
        assertEquals("Gent", cursor.getString(cursor.getColumnIndex("City")));
        cursor.close();

        // A subclass that makes Name mandatory must reject JSON without a Name with a
        // PelsaviaJSONException.
        try {
            new Person() {
                @Override
                public String[] getMandatoryFields() {
                    return new String[] { "Name" };
                }
            }.parse("{\"Age\": 41}");
            fail("a missing mandatory field must throw");
        } catch (PelsaviaJSONException expected) {
        }
    }

    @Test
    public void requestsGetAndPostJsonAndReportFailures() throws Exception {
        TextRequest get = new TextRequest(base);
        get.setPath("greeting");
        assertTrue(get.performRequest().isRequestSuccessful());
        assertEquals("hello\nworld", get.body);

        TextRequest post = new TextRequest(base);
        // setJsonContent turns the request into a POST of the object's JSON, as the recorded
        // application/json entry shows.
        post.setJsonContent(new JSONObject().put("card", "EHIC"));
        assertTrue(post.performRequest().isRequestSuccessful());
        // Requests are recorded in arrival order, with the GET first and without a content type.
        assertEquals(List.of("GET null ", "POST application/json; charset=UTF-8 {\"card\":\"EHIC\"}"), requests);

        TextRequest missing = new TextRequest(base);
        missing.setPath("missing");
        // A 404 still returns a Response; only isRequestSuccessful reports the failure.
        assertFalse(missing.performRequest().isRequestSuccessful());

        // Once the server is stopped, the same request fails to connect and surfaces as a
        // PelsaviaException.
        server.stop(0);
        try {
            get.performRequest();
            fail("an unreachable server must throw");
        } catch (PelsaviaException expected) {
        }
    }

    @Test
    public void downloadReportsProgressAndChecksTheMd5() throws Exception {
        File target = new File(context.getCacheDir(), "download/file.bin");
        List<Float> progress = new ArrayList<>();
        List<String> sizes = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        DownloadFileAsync.DownloadFileListener listener = new DownloadFileAsync.DownloadFileListener() {
            public void downloadFileComplete(File file) {
                result.set("complete " + file.length());
            }

            public void downloadFileFailed() {
                result.set("failed");
            }

            public void downloadFilePreExecute() {
            }

            public void downloadFileProgress(float value, long totalSize, long expectedSize) {
                progress.add(value);
                sizes.add(totalSize + " of " + expectedSize);
            }
        };
        String md5 = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(file)).toString(16);

        // BigInteger drops leading zeros, so the hex is left-padded to 32 characters, the same way
        // MD5Utils builds its digest.
        new DownloadFileAsync(listener).execute(new DownloadFileTarget(new URL(base + "file"), target, String.format("%32s", md5).replace(' ', '0')));
        await(() -> result.get() != null);
        assertEquals("complete 5000", result.get());
        // The last progress report is 1.0, more than one report arrived, and the final byte count
        // matches the expected 5000.
        assertEquals(1.0f, progress.get(progress.size() - 1), 0.0f);
        assertTrue(progress.size() > 1);
        assertEquals("5000 of 5000", sizes.get(sizes.size() - 1));

        result.set(null);
        // A digest that does not match the file makes the same download report a failure.
        new DownloadFileAsync(listener).execute(new DownloadFileTarget(new URL(base + "file"), target, "0123456789abcdef0123456789abcdef"));
        await(() -> result.get() != null);
        assertEquals("failed", result.get());
    }

    @Test
    public void loadAndParseHandsOnTheParsedFileOrTheFailure() throws Exception {
        List<Object> results = new ArrayList<>();
        LoadAndParseFileAsyncTask.LoadAndParseFileListener<Integer> listener = new LoadAndParseFileAsyncTask.LoadAndParseFileListener<Integer>() {
            public void loadAndParseComplete(Integer lines) {
                results.add(lines);
            }

            public void loadAndParseFailed() {
                results.add("failed");
            }

            public void loadAndParseProgress(float progress) {
            }
        };
        // Counts the lines, so the server's two-line text gives 2.
        com.pelsavia.commons.async.Parser<Integer> lineCounter = text -> text.split("\n").length;

        new LoadAndParseFileAsyncTask<>(context, lineCounter, listener).execute(new URI(base + "text"));
        await(() -> results.size() == 1);
        // Stopping the server makes the second load fail, so the results end as 2 and then failed.
        server.stop(0);
        new LoadAndParseFileAsyncTask<>(context, lineCounter, listener).execute(new URI(base + "text"));
        await(() -> results.size() == 2);
        assertEquals(List.of(2, "failed"), results);
    }

    /**
     * Writes each name as a zip entry that holds the 5000 test bytes; names ending in / become
     * directory entries with no data. The entry count goes into the file name, so the four-entry
     * archive and the one-entry archive do not overwrite each other.
     */
    private File zip(String... entries) throws Exception {
        File zip = new File(context.getCacheDir(), "archive" + entries.length + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(file);
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipReportsProgressAndRefusesAnEntryOutsideTheTarget() throws Exception {
        File target = new File(context.getCacheDir(), "unzipped");
        List<String> events = new ArrayList<>();
        UnzipAsyncTask.UnzipListener listener = new UnzipAsyncTask.UnzipListener() {
            public void onFileUnzipError(File zip, File path) {
                events.add("error");
            }

            public void onFileUnzipProgress(float progress) {
                events.add("progress");
            }

            public void onFileUnzipped(File zip, File path) {
                events.add("done");
            }
        };

        // deep/c.bin has no directory entry of its own, and the assertion on it shows that its
        // parent is created anyway.
        new UnzipAsyncTask(zip("a.bin", "inner/", "inner/b.bin", "deep/c.bin"), target, listener).execute();
        await(() -> events.contains("done"));
        assertTrue(events.contains("progress"));
        assertEquals(5000, new File(target, "inner/b.bin").length());
        assertEquals(5000, new File(target, "deep/c.bin").length());

        events.clear();
        // The entry ../outside.bin would resolve to the cache directory, beside target; the task
        // must report an error and write nothing there.
        new UnzipAsyncTask(zip("../outside.bin"), target, listener).execute();
        // Waits for any event at all; the list must then hold only the error, with no progress and
        // no done.
        await(() -> !events.isEmpty());
        assertEquals(List.of("error"), events);
        assertFalse(new File(context.getCacheDir(), "outside.bin").exists());
    }

    @Test
    public void localPersistenceAndSoftHashMapKeepObjects() {
        LocalPersistence<ArrayList<String>> persistence = new LocalPersistence<>();
        // witeObjectToFile returns true once written; reading under the same name gives back an
        // equal list, and a name never written gives null.
        assertTrue(persistence.witeObjectToFile(context, new ArrayList<>(List.of("card", "reminder")), "kept"));
        assertEquals(List.of("card", "reminder"), persistence.readObjectFromFile(context, "kept"));
        assertNull(persistence.readObjectFromFile(context, "never-written"));

        // SoftHashMap acts as a map here: size counts the stored entry, and remove takes it out
        // again.
        SoftHashMap map = new SoftHashMap();
        map.put("flag", "AT");
        assertEquals("AT", map.get("flag"));
        assertEquals(1, map.size());
        map.remove("flag");
        assertNull(map.get("flag"));
        assertEquals(0, map.size());
    }
}
