package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** A document is stored under its dc and id with its extension, loaded from its local path, and a file nobody has fails. */
@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static TLRPC.Document document(long id, String name, String localPath) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = id;
        document.dc_id = 2;
        document.mime_type = "application/pdf";
        document.file_name = name;
        document.localPath = localPath;
        return document;
    }

    @Test
    public void localFileIsCopiedAndMissingOneFails() throws Exception {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        File source = File.createTempFile("report", ".pdf");
        Files.write(source.toPath(), "pdf bytes".getBytes(StandardCharsets.UTF_8));
        TLRPC.Document local = document(77, "Report.PDF", source.getPath());
        assertEquals("2_77.pdf", FileLoader.getAttachFileName(local));

        ArrayList<Object[]> loaded = new ArrayList<>();
        ArrayList<Object[]> failed = new ArrayList<>();
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded.add(args), NotificationCenter.fileLoaded);
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> failed.add(args), NotificationCenter.fileLoadFailed);
        FileLoader loader = FileLoader.getInstance(0);
        loader.loadFile(local, null, 1, 0);
        await(() -> loaded.size() == 1);
        File file = (File) loaded.get(0)[1];
        assertEquals("2_77.pdf", loaded.get(0)[0]);
        assertEquals(loader.getPathToAttach(local), file);
        assertEquals("pdf bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Neither a local copy nor a server that has it: the load ends as failed, not loading any more.
        TLRPC.Document missing = document(78, "gone.pdf", null);
        loader.loadFile(missing, null, 1, 0);
        await(() -> failed.size() == 1);
        assertEquals("2_78.pdf", failed.get(0)[0]);
        assertTrue(!loader.isLoadingFile("2_78.pdf"));
    }
}
