/*
 * Checks the material download that runs after initSdk: StandInServer serves four image files
 * copied from test resources into a temporary folder, and a listener registered before init counts
 * starts and progress and records the outcome. One test checks the cached files against the served
 * ones by SHA-256 and that a later start reuses them; the other removes a file from the server and
 * expects DOWNLOAD_FAIL.
 */
package com.ralrilor.app.paylibrary.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.SDKError;
import com.ralrilor.app.paylibrary.SdkTestSupport;
import com.ralrilor.app.paylibrary.listener.OnMaterialDownloadListener;
import com.ralrilor.app.paylibrary.network.response.entity.MaterialBean;
import com.ralrilor.app.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {
    /**
     * The p1 files belong to pl_gems_big and the p2 files to pl_gems_small, as the assertions
     * below show.
     */
    private static final String[] FILES = {"icon_p1.png", "load_p1.png", "icon_p2.png", "load_p2.png"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private final Listener listener = new Listener();

    private static class Listener implements OnMaterialDownloadListener {
        int starts;
        int progressCalls;
        boolean succeeded;
        SDKError error;

        @Override
        public void onDownloadStart(int totalFileCount, int currentFileCount) {
            starts++;
        }

        @Override
        public void onProgress(int totalFileCount, int currentFileCount, int progress) {
            progressCalls++;
        }

        @Override
        public void onDownloadSuccess() {
            succeeded = true;
        }

        @Override
        public void onDownloadFailed(SDKError error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        for (String name : FILES) {
            // A file missing from the resources gives a null stream and fails setUp.
            try (InputStream in = getClass().getResourceAsStream("/standin/materials/" + name)) {
                Files.write(new File(folder.getRoot(), name).toPath(), in.readAllBytes());
            }
        }
        // The server serves this folder, so a file deleted from it can no longer be fetched.
        server = StandInServer.start(0, folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initAndWait() {
        // Added before initSdk so the listener is in place when the downloads start.
        PaySdk.addMaterialDownloadListener(listener);
        SdkTestSupport.initSdk(server, SdkTestSupport.APP_ID);
        SdkTestSupport.await(() -> listener.succeeded || listener.error != null);
    }

    private static String sha256(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        // BigInteger(1, ...) reads the digest as positive and %064x pads with zeros to 64 hex
        // digits, so a digest starting with a zero byte still gives the full string.
        return String.format("%064x", new BigInteger(1, digest));
    }

    @Test
    public void materialsAreDownloadedAndThenReusedFromTheCache() throws Exception {
        initAndWait();

        assertTrue(listener.succeeded);
        // One start for each of the four files, and at least one progress call each.
        assertEquals(4, listener.starts);
        assertTrue(listener.progressCalls >= 4);
        MaterialBean icon = PaySdk.getCachedMaterial("pl_gems_big", MaterialType.ICON);
        // The hash matches both the cached file's digest and the served file's, so it is the
        // lowercase hex SHA-256 of the content.
        assertEquals(icon.getHash(), sha256(new File(icon.getCachedPath())));
        assertEquals(sha256(new File(folder.getRoot(), "icon_p1.png")), icon.getHash());
        MaterialBean load = PaySdk.getCachedMaterial("pl_gems_small", MaterialType.LOAD);
        assertEquals(sha256(new File(folder.getRoot(), "load_p2.png")), sha256(new File(load.getCachedPath())));
        // No material is served for pl_vip_month.
        assertNull(PaySdk.getCachedMaterial("pl_vip_month", MaterialType.ICON));

        // a new start of the app finds the files valid in its cache
        SdkTestSupport.resetSdk();
        Listener again = new Listener();
        PaySdk.addMaterialDownloadListener(again);
        SdkTestSupport.initSdk(server, SdkTestSupport.APP_ID);
        SdkTestSupport.await(() -> again.succeeded);
        // After the reset nothing is downloaded again, and the same cached path is handed back.
        assertEquals(0, again.starts);
        assertEquals(icon.getCachedPath(), PaySdk.getCachedMaterial("pl_gems_big", MaterialType.ICON).getCachedPath());
    }

    @Test
    public void aFileTheServerNoLongerServesFails() throws Exception {
        // Removed before init, so pl_gems_big's load image cannot be fetched.
        Files.delete(new File(folder.getRoot(), "load_p1.png").toPath());

        initAndWait();

        assertEquals(SDKError.DOWNLOAD_FAIL, listener.error);
        // The failed file leaves no cached entry for that placement and type.
        assertNull(PaySdk.getCachedMaterial("pl_gems_big", MaterialType.LOAD));
    }
}
