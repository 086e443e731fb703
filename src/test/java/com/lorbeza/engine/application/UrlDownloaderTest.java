/*
 * Runs MemoryUrlDownloader against a small HTTP server on a loopback socket and checks the state
 * each download ends in. 200 and 404 responses end done, with body, code and cookie; a server that
 * stalls after four bytes ends timed out or cancelled; a refused connection or a malformed URL
 * ends in a socket error. Each connection is answered on its own thread, which records the method,
 * one request header and the body in seen for the test thread.
 */
package com.lorbeza.engine.application;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;

import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class UrlDownloaderTest {
    private ServerSocket server;
    /**
     * Holds the /slow answer open until tearDown counts down or five seconds pass.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written by an answering thread and read by the test thread after the download ends.
     */
    private volatile String seen;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    // One thread per connection, so a stalled /slow answer does not block the next
                    // request.
                    new Thread(() -> answer(s)).start();
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    @After
    public void tearDown() throws Exception {
        // The latch is released first so a stalled /slow handler can finish; then the server stops
        // accepting.
        release.countDown();
        server.close();
    }

    /** A web server that writes header names as servers do ("Set-Cookie"). */
    private void answer(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
            // The request line is the method, path and version, separated by spaces.
            String[] request = in.readLine().split(" ");
            String header = null;
            char[] body = {};
            // Headers run until the blank line; a closed stream gives null here, which throws and
            // ends the handler through the catch.
            for (String line; !(line = in.readLine()).isEmpty(); ) {
                if (line.startsWith("X-Game: ")) header = line.substring(8);
                // Content-Length counts bytes; ISO-8859-1 maps each byte to one char, so it is
                // also the number of chars to read.
                if (line.startsWith("Content-Length: ")) body = new char[Integer.parseInt(line.substring(16))];
            }
            // read may return fewer chars than asked, so it loops until the body is full.
            for (int n = 0; n < body.length; ) n += in.read(body, n, body.length - n);
            // A GET with no body leaves a trailing space, as in "GET lorbeza ".
            seen = request[0] + " " + header + " " + new String(body);
            byte[] content = ("body of " + request[1]).getBytes(ISO_8859_1);
            OutputStream out = socket.getOutputStream();
            // Connection: close and the length together tell the client where the body ends.
            out.write(("HTTP/1.1 " + (request[1].equals("/missing") ? "404 Not Found" : "200 OK")
                    + "\r\nSet-Cookie: session=1\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            if (request[1].equals("/slow")) {
                // The first four bytes of "body of /slow" go out and are flushed, then the answer
                // stalls, so the client holds a partial body.
                out.write(content, 0, 4);
                out.flush();
                release.await(5, TimeUnit.SECONDS);
            }
            out.write(content);
        } catch (Exception e) {
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    private static UrlDownloader finish(UrlDownloader d) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms until the state leaves RUNNING or 5 s pass; the downloader comes back
        // either way, so the caller's assertion reports a stuck download.
        while (d.getState() == UrlDownloader.STATE_RUNNING && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return d;
    }

    @Test
    public void getAndPostDownloadTheBody() throws Exception {
        // Request headers come as a flat array of a name followed by its value.
        UrlDownloader get = finish(new MemoryUrlDownloader(url("/file"), 3000, "GET", new String[] { "X-Game", "lorbeza" }, null));
        assertEquals(UrlDownloader.STATE_DONE, get.getState());
        assertEquals("GET lorbeza ", seen);
        assertEquals("body of /file", new String(get.getData(), ISO_8859_1));
        // 13 is the length of "body of /file".
        assertEquals(13, get.getDataSize());
        assertEquals(200, get.getResponseCode());
        // The cookie comes from the Set-Cookie header, spelled as the server writes it.
        assertEquals("session=1", get.getResponseCookie());

        UrlDownloader post = finish(new MemoryUrlDownloader(url("/score"), 3000, "POST", new String[] { "X-Game", "posted" }, "score=42".getBytes(ISO_8859_1)));
        assertEquals(UrlDownloader.STATE_DONE, post.getState());
        assertEquals("POST posted score=42", seen);
        assertEquals("body of /score", new String(post.getData(), ISO_8859_1));
    }

    @Test
    public void notFoundStillDeliversItsBody() throws Exception {
        // A 404 is still a completed transfer: the state is done, the code is 404, and the error
        // page is the data.
        UrlDownloader d = finish(new MemoryUrlDownloader(url("/missing"), 3000, "GET", null, null));
        assertEquals(UrlDownloader.STATE_DONE, d.getState());
        assertEquals(404, d.getResponseCode());
        assertEquals("body of /missing", new String(d.getData(), ISO_8859_1));
    }

    @Test
    public void slowServerTimesOutAndCancelEndsTheDownload() throws Exception {
        UrlDownloader slow = finish(new MemoryUrlDownloader(url("/slow"), 300, "GET", null, null));
        // With a 300 ms timeout the stall ends the download, and the 4 bytes already received stay
        // readable.
        assertEquals(UrlDownloader.STATE_TIMEDOUT, slow.getState());
        assertEquals(4, slow.getDataSize());

        UrlDownloader cancelled = new MemoryUrlDownloader(url("/slow"), 4000, "GET", null, null);
        // Waits up to 3 s for the partial bytes, so the cancel lands mid-download, well inside the
        // 4000 ms timeout.
        for (long end = System.currentTimeMillis() + 3000; cancelled.getDataSize() < 4 && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        cancelled.cancel(2000);
        assertEquals(UrlDownloader.STATE_CANCELLED, finish(cancelled).getState());
    }

    @Test
    public void unreachableOrMalformedUrlIsASocketError() throws Exception {
        String refused = url("/file");
        // The URL is built first, so it keeps a port that nothing listens on once the server
        // closes, and the connection is refused.
        server.close();
        assertEquals(UrlDownloader.STATE_SOCKETERROR, finish(new MemoryUrlDownloader(refused, 2000, "GET", null, null)).getState());
        // A string that is not a URL ends in the same state.
        assertEquals(UrlDownloader.STATE_SOCKETERROR, finish(new MemoryUrlDownloader("no url at all", 2000, "GET", null, null)).getState());
    }
}
