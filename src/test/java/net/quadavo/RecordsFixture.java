/*
 * Serves the app's HTTP reads and takes its POSTs inside the test JVM. The constructor loads the
 * data and binds a loopback socket on a free port. It then starts a daemon thread that serves the
 * socket and points the JVM's http proxy at it, so the app's plain http requests arrive here with
 * their full URI. Each connection carries one request; answer() stores POSTs and builds reads from
 * data at request time, so a test may change data or statusCodes before the app syncs. after()
 * closes the socket, which ends the serving loop.
 */
package net.quadavo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The records server's side in the tests: a small HTTP server on this machine that the app reaches
 * through the JVM's proxy settings. It answers the reads from records.json ("@today-40d" and
 * "@today-30m" are dates relative to today) and keeps each POST that it is sent. A test holds it as a
 * @Rule: it starts with the test and stops after it.
 */
public class RecordsFixture extends ExternalResource implements AutoCloseable {

    /**
     * Read anew for every request by the server thread, so edits made before the sync reach the
     * app.
     */
    public final JSONObject data;
    /**
     * Each entry is {path, body}; the list is synchronized because the server thread adds to it
     * while a test reads it.
     */
    public final List<String[]> posts = Collections.synchronizedList(new ArrayList<>());
    /** Reads answered with another statusCode than "200", by path: "anemia/read.php" -> "404". */
    public final Map<String, String> statusCodes = new ConcurrentHashMap<>();
    private final ServerSocket server;

    public RecordsFixture() {
        try {
            data = new JSONObject(expandDates(read(getClass().getResourceAsStream("records.json"))));
            // Port 0 lets the system choose a free port; the socket listens only on the loopback
            // address, with a backlog of 50.
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread thread = new Thread(this::serve, "records-fixture");
        // A daemon thread does not keep the JVM alive if close is never reached.
        thread.setDaemon(true);
        thread.start();
        // These properties are global to the JVM, so the fixture made last takes every later plain
        // http request; https requests do not use them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** The posts sent to the given path, e.g. "anemia/create.php", as JSON. */
    public List<JSONObject> postsTo(String path) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock, else a post added meanwhile could break
        // the loop.
        synchronized (posts) {
            for (String[] post : posts) {
                if (post[0].equals(path)) {
                    // A body that is not JSON throws here.
                    found.add(new JSONObject(post[1]));
                }
            }
        }
        return found;
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes the blocked accept throw; serve's loop then sees it closed and
        // ends.
        server.close();
    }

    @Override
    protected void after() {
        try {
            close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // The request line is method, target and version; through a proxy the target is
                // the full URI.
                String[] request = in.readLine().split(" ");
                int length = 0;
                // Headers run to the first empty line; without a Content-Length header the body
                // stays empty.
                for (String header; !(header = in.readLine()).isEmpty(); ) {
                    if (header.toLowerCase(Locale.US).startsWith("content-length:")) {
                        // 15 is the length of "content-length:"; the value after it is trimmed.
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                // read may return fewer chars than asked, so the loop goes on until the body is
                // filled.
                for (int n = 0; n < length; ) {
                    n += in.read(body, n, length - n);
                }
                byte[] answer = answer(request[0], URI.create(request[1]), new String(body)).getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                // The HTTP status is always 200; the app's outcome is the statusCode inside the
                // JSON, and each reply closes the connection.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(answer);
                out.flush();
            } catch (Exception e) {
                // the server was closed, or a client went away
            }
        }
    }

    private String answer(String method, URI uri, String body) throws Exception {
        // A target path "/app/user/read.php" with query "id=hw07" gives path "user/read.php" and
        // id "hw07".
        String path = uri.getPath().replaceFirst("^/app/", "");
        String id = uri.getQuery() == null ? null : uri.getQuery().replaceFirst("^id=", "");
        JSONObject answer = new JSONObject();
        // Every POST is stored and answered 200, whatever its path.
        if (method.equals("POST")) {
            posts.add(new String[]{path, body});
            answer.put("statusCode", "200");
        } else if (path.equals("user/read.php")) {
            JSONObject user = data.getJSONObject("user");
            // The user is found only when the id equals its userid; the user JSON goes back as a
            // string in statusMessage.
            boolean known = user.getString("userid").equals(id);
            answer.put("statusCode", known ? "200" : "404");
            answer.put("statusMessage", known ? user.toString() : "no such user");
        } else {
            // Other reads answer with the data list named by the first path segment, renamed where
            // the data key differs: "product_sale/read.php" reads "productsale"; a path without a
            // slash throws here and the reply is dropped.
            String key = path.substring(0, path.indexOf('/'));
            key = key.equals("product_catalog") ? "catalog" : key.equals("maya_services") ? "servicecatalog"
                    : key.equals("zscore") ? "z_score" : key.equals("product_sale") ? "productsale" : key;
            // statusCodes can set another code for this exact path; the list is sent anyway.
            answer.put("statusCode", statusCodes.getOrDefault(path, "200"));
            answer.put("statusMessage", new JSONObject().put(key, data.optJSONArray(key)).toString());
        }
        return answer.toString();
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Replaces "@today", "@today-40d" and "@today-30m" by yyyy-MM-dd dates. */
    static String expandDates(String text) {
        // The optional group is a signed count and a unit, d for days and m for months, so
        // "@today-30m" is thirty months back.
        Matcher m = Pattern.compile("@today(?:([+-]\\d+)([dm]))?").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // Each match starts from the current day in the default time zone.
            Calendar day = Calendar.getInstance();
            if (m.group(1) != null) {
                day.add(m.group(2).equals("d") ? Calendar.DAY_OF_MONTH : Calendar.MONTH, Integer.parseInt(m.group(1)));
            }
            // The yyyy-MM-dd text holds no $ or backslash, so appendReplacement takes it as it is.
            m.appendReplacement(out, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** An empty list under the given key, e.g. "catalog". */
    public void clear(String key) throws Exception {
        // The key's read then answers with an empty list in place of the records.json data.
        data.put(key, new JSONArray());
    }
}
