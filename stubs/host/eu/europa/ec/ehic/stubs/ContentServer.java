/*
 * Stand-in for the content server, which can't be had here: a small HTTP server on 127.0.0.1.
 * It builds the countries and content zips from the sample folders in stubs/samples and answers
 * each content-info XML with its zip's size in kilobytes and a timestamp in seconds.
 */
package eu.europa.ec.ehic.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static final String COUNTRIES = "Countries/android/";
    public static final String CONTENT = "Content/android-iphone/";
    private static final long TIME_STAMP_V4 = 1444229970L;

    private static ContentServer shared;

    private final HttpServer server;
    private volatile File samples = new File("stubs/samples");
    private volatile long timestamp;
    private volatile boolean online = true;

    /**
     * The one server of this JVM. The app reads its address once, so the first call points the
     * app's base-URL setting (the ehic.basepath property) at it.
     */
    public static synchronized ContentServer shared() throws IOException {
        if (shared == null) {
            shared = new ContentServer();
            System.setProperty("ehic.basepath", shared.getBaseUrl());
        }
        return shared;
    }

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Back to the sample folders, online, with a timestamp from their newest file. */
    public void reset() {
        samples = new File("stubs/samples");
        online = true;
        timestamp = Math.max(TIME_STAMP_V4, newest(samples) / 1000);
    }

    public void setTimestamp(long seconds) {
        timestamp = seconds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Offline, the server drops every connection without an answer. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** A folder holding "countries" and "content" sample folders. */
    public void setSamples(File samples) {
        this.samples = samples;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!online) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (path.equals(COUNTRIES + "EHIC-Content-Info.xml")) {
            body = info(zip("countries"));
        } else if (path.equals(CONTENT + "EHIC-Content-Info.xml")) {
            body = info(zip("content"));
        } else if (path.equals(COUNTRIES + "countries_android.zip")) {
            body = zip("countries");
        } else if (path.equals(CONTENT + "content_android-iphone.zip")) {
            body = zip("content");
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] info(byte[] zip) {
        long kilobytes = (zip.length + 1023) / 1024;
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document>\n    <timestamp>" + timestamp
                + "</timestamp>\n    <size>" + kilobytes + "</size>\n</document>\n").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] zip(String folder) throws IOException {
        File root = new File(samples, folder);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, root, "");
        }
        return bytes.toByteArray();
    }

    private void add(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            if (!name.isEmpty()) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                add(zip, child, name + child.getName() + (child.isDirectory() ? "/" : ""));
            }
        } else {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }

    private static long newest(File file) {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, newest(child));
            }
        }
        return newest;
    }
}
