/*
 * Serves one media source to a local player over HTTP. The source is either a RandomAccessFile
 * opened from a path or a WVChunkedRandomAccessFile. Each constructor opens or stores its source
 * and then starts a ServerThread, which accepts connections and calls back here. buildResponse
 * turns a request into status and header text and positions the source at the requested start.
 * ServerThread then pulls body bytes through readBytes. seek, length and readBytes each use
 * whichever of the two sources is set, so exactly one of them should be non-null.
 */
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVChunkedRandomAccessFile;
import com.ralrivel.drmapi.android.WVEvent;
import com.ralrivel.drmapi.android.WVStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class LocalMediaServer extends l {

    RandomAccessFile file;
    WVChunkedRandomAccessFile chunkedFile;
    long knownLength;

    public LocalMediaServer(u output, String path, long l2) throws aa {
        super(output, path);
        try {
            String path2 = path;
            if (path.startsWith("file://")) {
                path2 = path.substring("file://".length());
            }
            this.file = new RandomAccessFile(path2, "r");
            this.knownLength = l2;
            this.serverThread = new ServerThread(this, this);
            this.serverThread.start();
        } catch (FileNotFoundException e) {
            throw new aa(WVStatus.FileNotPresent, e.getMessage());
        }
    }

    /**
     * knownLength is 0 here, so buildResponse falls through to length() when b() also returns 0.
     */
    public LocalMediaServer(u caller, WVChunkedRandomAccessFile file) throws aa {
        super(caller, "ChunkedRandomAccessFile");
        this.chunkedFile = file;
        this.knownLength = 0;
        this.serverThread = new ServerThread(this, this);
        this.serverThread.start();
    }

    /**
     * Returns the count read, -1 at end of data, or 0 when no source is set; ServerThread acts on
     * the -1 case.
     */
    int readBytes(byte[] bb) throws IOException {
        int len = 0;
        if (this.file != null) {
            len = this.file.read(bb);
        } else if (this.chunkedFile != null) {
            len = this.chunkedFile.read(bb);
        }
        return len;
    }

    String buildResponse(byte[] buf, int len) throws IOException {
        String response = new String(buf, 0, len);
        String tosend = null;

        // Any other text, such as a partial request line, yields null; ServerThread then writes
        // nothing.
        if ((response.startsWith("GET") || response.startsWith("HEAD")) && response.contains("/" + this.b) && response.contains("127.0.0.1")) {
            boolean closing = response.contains("Close");
            long[] range = new long[2];
            range[0] = 0;

            // The total is the first non-zero of b(), knownLength and length(). For example, b()
            // 0, knownLength 0 and a 1000-byte file give totalLength 1000 and a default range of 0
            // to 999.
            long totalLength = b();
            if (totalLength == 0) totalLength = this.knownLength;
            if (totalLength == 0) totalLength = length();
            range[1] = totalLength - 1;

            boolean partial = a(response, range);
            // A start past the end raises an OutOfRange event instead of seeking, but the headers
            // are still built and returned.
            if (range[0] > length()) {
                HashMap<String,Object> userInfo = new HashMap<String,Object>();
                userInfo.put("WVAssetPathKey", this.h_2);
                userInfo.put("WVIsEncryptedKey", this.i);
                a(WVEvent.Playing, WVStatus.OutOfRange, null, userInfo);
            } else {
                // The end is made exclusive before a(...) is called. A request for bytes 100-199
                // passes {100, 200}, then the source is positioned at 100.
                long[] adjRange = { range[0], range[1] + 1};
                a(adjRange);
                seek(adjRange[0]);
            }

            String status = "HTTP/1.1 200 OK\r\n";
            if (partial) {
                status = "HTTP/1.1 206 Partial Content\r\n";
            }

            Date now = new Date();
            String lang = Locale.getDefault().getLanguage();
            // The Date header is added only when the default locale's language is English.
            if (lang.equals("en"))
                status += "Date: " + now.toString() + "\r\n";
            status += "Server: Localhost/1.0 (Android)\r\n";
            status += "Accept-Ranges: bytes\r\n";
            // Both ends are inclusive, so 100-199 gives Content-Length 100.
            status += "Content-Length: " + Long.toString(range[1] - range[0] + 1) + "\r\n";
            if (partial) {
                status += "Content-Range: bytes " + Long.toString(range[0]) + "-" +
                        Long.toString(range[1]) + "/" + Long.toString(totalLength) + "\r\n";
            }
            if (closing) {
                status += "Connection: close\r\n";
            }
            // The blank line ends the headers; ServerThread sends the body separately.
            status += "Content-Type: video/mp4\r\n\r\n";

            tosend = status;
        }

        return tosend;
    }

    void seek(long pos) throws IOException {
        if (this.file != null) {
            this.file.seek(pos);
        } else if (this.chunkedFile != null) {
            this.chunkedFile.seek(pos);
        }
    }

    final long length() throws IOException {
        long len = 0;
        if (this.file != null) {
            len = this.file.length();
        } else if (this.chunkedFile != null) {
            len = this.chunkedFile.length();
        }
        return len;
    }

    /**
     * Runs the inherited handling first, then closes the RandomAccessFile source if one was
     * opened. A close failure is only printed.
     */
    @Override
    public final void a(WVStatus status, String error) {
        super.a(status, error);
        try {
            if (file != null)
                this.file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Thread serverThread;


}
