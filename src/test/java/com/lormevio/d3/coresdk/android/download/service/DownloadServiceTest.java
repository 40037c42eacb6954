/*
 * Runs the download service under Robolectric on a host made by prepareHost: mounted external
 * storage with room, a Wi-Fi connection, and one DownloadService instance whose binder answers the
 * manager's bindService. Robolectric only queues startService intents, so deliverStartedIntents
 * hands them to onStartCommand. The main looper is idled wherever the bind callback or a broadcast
 * has to arrive. A Recorder turns listener callbacks into strings, and each test polls that list
 * until it holds "finished" before checking the result on storage.
 */
package com.lormevio.d3.coresdk.android.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.coresdk.android.download.DownloadManager;
import com.lormevio.d3.coresdk.android.download.DownloadManagerFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Built by prepareHost; it stays null in a test that never calls it, which is why stopService
     * checks for null.
     */
    private ServiceController<DownloadService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        // The request list is static, so without clearing it a download from one test would still
        // be listed in the next.
        DownloadService.mArrDownloadRequests.clear();
    }

    @Test
    public void stoppedDownloadResumesFromItsFileAndReportsTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepareHost(app);
        // an earlier download stopped after its first 100000 bytes
        File folder = new File(Environment.getExternalStorageDirectory(), "downloads");
        folder.mkdirs();
        File file = new File(folder, "sample.bin");
        FileOutputStream out = new FileOutputStream(file);
        // These are the leading 100000 bytes of the server's content; the whole-file check below
        // needs the rest written after them.
        out.write(expected(), 0, 100000);
        out.close();

        // A folder relative to external storage, where the partial file above sits as sample.bin.
        List<String> events = downloadToTheEnd(app, "downloads/");

        assertEquals("started", events.get(0));
        assertTrue(Arrays.equals(expected(), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void downloadWaitsForWifiAndLandsInTheDefaultFolderWhenItConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepareHost(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi starts disconnected, so the download has to wait.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DownloadManager manager = DownloadManagerFactory.getHttpDownloadManager(app);
        manager.setListener(new Recorder(events));
        manager.bindService();
        // Idling the main looper delivers the bind, so the manager has its service before
        // startDownload.
        shadowOf(Looper.getMainLooper()).idle();
        manager.startDownload(new URL(StandInServer.DOWNLOAD_URL));
        deliverStartedIntents(app);
        // The service shows that it is waiting by registering a NetworkBroadcastReceiver; until
        // then nothing may reach the listener.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
                    if (receiver.getBroadcastReceiver() instanceof NetworkBroadcastReceiver) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(events.toString(), events.isEmpty());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Idling runs the registered receivers; any start intent they queue then goes to the
        // service through deliverStartedIntents.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedIntents(app);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("finished");
            }
        });
        // With no destination set, the file lands in videos/ under external storage, at its full
        // size.
        assertEquals(StandInServer.DOWNLOAD_SIZE, new File(Environment.getExternalStorageDirectory(), "videos/sample.bin").length());
    }

    @Test
    public void aDownloadStoredByAnEarlierRunIsLoadedWithoutAnErrorAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepareHost(app);
        // a download that an earlier run of the service stored when it stopped
        app.getSharedPreferences("d3serviceprefs", Context.MODE_PRIVATE).edit().putString(StandInServer.DOWNLOAD_URL,
                "{\"url\":\"" + StandInServer.DOWNLOAD_URL + "\",\"folder\":\"videos/\",\"size\":" + StandInServer.DOWNLOAD_SIZE
                        + ",\"downloadstatus\":" + DownloadRequest.DOWNLOAD_STOPPED + "}").commit();

        // Null leaves the destination folder unset.
        List<String> events = downloadToTheEnd(app, null);
        // The test passes when loading the stored entry gives no error event while the download
        // still runs to "finished".
        assertFalse(events.toString(), events.toString().contains("error"));
    }

    @Test
    public void stopAndCancelBeforeTheServiceConnectsDoNotThrow() throws Exception {
        // no listener set and the service not bound yet
        DownloadManager manager = DownloadManagerFactory.getHttpDownloadManager(app());
        manager.stopDownload(new URL(StandInServer.DOWNLOAD_URL));
        manager.cancelDownload(new URL(StandInServer.DOWNLOAD_URL));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The system's part: mounted storage with room, a Wi-Fi connection, and the one service
     * instance that takes the app's bind and start requests.
     */
    private void prepareHost(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Equal total, free and available block counts: the whole volume is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service = Robolectric.buildService(DownloadService.class).create();
        // Binding to DownloadService then yields this instance's binder, so the manager and the
        // test drive the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(new Intent(app, DownloadService.class)));
    }

    /**
     * Downloads the server's file into the folder (the default one for null) as the app asks for
     * it, and returns the listener's events once the download has finished.
     */
    private List<String> downloadToTheEnd(Application app, String folder) throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        DownloadManager manager = DownloadManagerFactory.getHttpDownloadManager(app);
        manager.setListener(new Recorder(events));
        // Only a non-null folder is set, so null keeps the manager's default.
        if (folder != null) {
            manager.setDestinationFolder(folder);
        }
        manager.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        manager.startDownload(new URL(StandInServer.DOWNLOAD_URL));
        deliverStartedIntents(app);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("finished");
            }
        });
        return events;
    }

    private void deliverStartedIntents(Application app) {
        // startId counts from 1 within each call, as onStartCommand receives it.
        int startId = 0;
        // Drains the queue of started-service intents; an intent that the service starts while it
        // handles another is also delivered before the loop ends.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** The content of the server's download file. */
    private static byte[] expected() {
        byte[] file = new byte[StandInServer.DOWNLOAD_SIZE];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) ((i * 31 + 7) & 0xff);
        }
        return file;
    }

    /**
     * Keeps each callback as a string in the given list; an update carries its byte count and an
     * error its message.
     */
    private static final class Recorder implements DownloadManager.DownloadManagerListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onDownloadStarted(String aUrl) {
            events.add("started");
        }

        @Override
        public void onDownloadUpdate(String aUrl, int aBytesSoFar, int aFileSize) {
            events.add("update " + aBytesSoFar);
        }

        @Override
        public void onDownloadFinished(String aUrl) {
            events.add("finished");
        }

        @Override
        public void onDownloadStopped(String aUrl) {
            events.add("stopped");
        }

        @Override
        public void onDownloadDeleted(String aUrl) {
            events.add("deleted");
        }

        @Override
        public void onDownloadError(String aUrl, String aErrorMessage) {
            events.add("error " + aErrorMessage);
        }
    }
}
