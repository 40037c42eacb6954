package com.lormevio.d3.coresdk.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lormevio.d3.android.common.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileManagerImplTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void fileIsDownloadedOnceAndThenServedFromTheCache() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote");
        // the host: the cache volume has room
        ShadowStatFs.registerStats(cache.getAbsolutePath(), 100000, 100000, 100000);
        RemoteFileManager manager = RemoteFileManagerFactory.getRemoteFileManager(cache.getAbsolutePath());
        final String[] retrieved = new String[1];
        // Every outcome writes retrieved[0], so the wait also ends on failure or cancellation, and
        // the length check then fails on that text.
        RemoteFileManagerListener listener = new RemoteFileManagerListener() {
            @Override
            public void remoteFileRetrievalSucceeded(String remoteFilePath, String localFilePath) {
                retrieved[0] = localFilePath;
            }

            @Override
            public boolean remoteFileRetrievalSuccessMayBeInline() {
                return false;
            }

            @Override
            public void remoteFileRetrievalFailed(String remoteFilePath, String localFilePath, Exception error) {
                retrieved[0] = "failed " + error;
            }

            @Override
            public void remoteFileRetrievalCancelled(String remoteFilePath, String localFilePath) {
                retrieved[0] = "cancelled";
            }

            @Override
            public boolean remoteFileRetrievalFailureMayBeInline() {
                return false;
            }

            @Override
            public void remoteFileRetrievalInProgress(String remoteFilePath, float percentageComplete) {
            }
        };
        try {
            // Null here means the file is not local yet and the answer will come through the
            // listener.
            assertNull(manager.requestFile(StandInServer.DOWNLOAD_URL, listener));
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return retrieved[0] != null;
                }
            });

            assertEquals(StandInServer.DOWNLOAD_SIZE, new File(retrieved[0]).length());
            // The same listener is passed again, but a cached file comes back directly as the
            // return value.
            assertEquals(retrieved[0], manager.requestFile(StandInServer.DOWNLOAD_URL, listener));
        } finally {
            // Placed in finally so the manager is stopped even when an assertion or the wait
            // throws.
            manager.stopManager();
        }
    }
}
