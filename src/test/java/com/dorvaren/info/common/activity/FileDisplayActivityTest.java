/*
 * Tests the document viewer screen against a local HTTP server on a free loopback port. The server
 * answers two paths with different bytes under the same file name and counts every request in
 * hits. With that count the tests check that a remote file is downloaded once into a cache folder
 * per address and then reused. A local path is shown by name with no request. A path the server
 * does not know ends in a failure toast naming the cache folder.
 */
package com.dorvaren.info.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.SuperFileView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FileDisplayActivityTest extends AppTest {

    private static final byte[] DOC = "%PDF-1.4 report".getBytes();
    private static final byte[] OLD_DOC = "%PDF-1.4 last year's report".getBytes();
    private HttpServer server;
    /**
     * Incremented by the server's handler for each request, so it counts downloads rather than
     * screen openings.
     */
    private int hits;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; tests read it back through getAddress() when
        // building addresses.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[]{"/files/report.pdf", "/archive/report.pdf"}) {
            // Each path gets its own byte array so the two downloads named report.pdf can be told
            // apart in the cache.
            byte[] doc = path.startsWith("/files") ? DOC : OLD_DOC;
            server.createContext(path, exchange -> {
                hits++;
                // The response length must be sent before the body is written; close ends the
                // exchange so the client sees a complete file.
                exchange.sendResponseHeaders(200, doc.length);
                exchange.getResponseBody().write(doc);
                exchange.close();
            });
        }
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so the next test can bind a new one.
        server.stop(0);
    }

    @Test
    public void showsLocalFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.docx");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(DOC);
        }
        // A plain file path is shown directly by its file name, without touching the server.
        assertEquals("notice.docx", shown(start(file.getPath())));
    }

    @Test
    public void fetchesHttpFileToCacheOnceThenShowsIt() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
        assertArrayEquals(DOC, fetched(url));
        // The address was already fetched once, so opening it again must reuse the cached copy,
        // and hits stays at 1 after two openings.
        assertEquals("report.pdf", shown(start(url)));
        assertEquals(1, hits);

        // another document of the same name is fetched and kept apart
        String old = "http://127.0.0.1:" + server.getAddress().getPort() + "/archive/report.pdf";
        // The cache folder is keyed by the MD5 of the whole address, so the second report.pdf
        // lands in its own folder: hits rises to 2 and the first copy still holds DOC.
        assertArrayEquals(OLD_DOC, fetched(old));
        assertEquals(2, hits);
        assertArrayEquals(DOC, fetched(url));
    }

    /** Opens the address, waits for the file to show and returns what the cache holds for it. */
    private static byte[] fetched(String url) throws Exception {
        FileDisplayActivity activity = start(url);
        // The name appears only after the download finishes, so the test waits for it before
        // reading the cache.
        waitFor(() -> !shown(activity).isEmpty());
        assertEquals("report.pdf", shown(activity));
        // Rebuilds the location the screen writes to: the file name inside cache/<MD5 of the
        // address> under the app's file folder.
        File cached = new File(DorvarenContext.getInstance().getFileSysDir("cache/" + MD5.hexMD5(url)), "report.pdf");
        return Files.readAllBytes(cached.toPath());
    }

    @Test
    public void failedFetchToasts() throws Exception {
        start("http://127.0.0.1:" + server.getAddress().getPort() + "/files/missing.pdf");
        waitFor(() -> !toast().isEmpty());
        // The expected toast is the fixed failure text followed by the path of the cache folder.
        assertEquals("加载失败," + DorvarenContext.getInstance().getFileSysDir("cache"), toast());
    }

    private static FileDisplayActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDisplayActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
    }

    /**
     * The viewer's first child is a TextView holding the file name; its text stays empty until the
     * file is ready.
     */
    private static String shown(FileDisplayActivity activity) {
        SuperFileView view = activity.findViewById(R.id.mSuperFileView);
        return ((TextView) view.getChildAt(0)).getText().toString();
    }
}
