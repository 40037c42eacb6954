/*
 * Runs the accept loop behind LocalMediaServer for as long as the server's flag e stays true. Each
 * accepted connection gets an inner polling loop. It answers request text through buildResponse,
 * then streams body bytes from readBytes through server.b, which returns how many buffer bytes to
 * write. Passes are paced by sleeps. After the loops end, the thread makes its closing calls and
 * removes the callback it registered at start.
 */
package com.ralrivel.drm.internal;

import com.ralrivel.drmapi.android.WVStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

final class ServerThread extends Thread {

    ServerThread(LocalMediaServer s, x c) {
        super();
        this.server = s;
        this.callback = c;
    }

    @Override
    public final void run() {

        this.server.e = true;
        int idleCount = 0;
        boolean opened = false;
        this.server.d = false;

        // Registers the callback here, and removes it with a matching call at the end of run.
        a.a().a(this.callback);

        WVStatus status = this.server.a(this.server.h_2, t.Play);
        if (status != WVStatus.OK) {
            this.server.a(status, this.server.a());
        }

        while (this.server.e) {
            Socket conn = null;
            try {
                conn = this.server.a.accept();
                InputStream inStream = conn.getInputStream();
                OutputStream outStream = conn.getOutputStream();

                // The timeout is set on the listening socket after the first accept. Later accept
                // calls then throw SocketTimeoutException after 5000 ms, which the catch below
                // counts.
                this.server.a.setSoTimeout(5000);
                byte[] buffer = new byte[65536];

                this.server.j = false;
                opened = true;
                this.server.k = 0;
                boolean haveValidToken = true;
                int tokenChecks = 0;
                long timeoutCount = 0;

                haveValidToken = this.server.a_();
                if (!haveValidToken) {
                    tokenChecks += 1;
                }

                // Rewinds the source and hands the first block to server.b before any request is
                // read.
                this.server.seek(0);
                int len = this.server.readBytes(buffer);
                if (len > 0)
                    this.server.b(buffer, len);

                boolean hasResponse = false;
                while (this.server.e) {
                    if (!haveValidToken) {
                        haveValidToken = this.server.a_();
                        if (!haveValidToken) {
                            // Post-increment compares the old count. One failure before the loop
                            // leaves it at 1, so the sixth failed recheck in the loop (old value
                            // 6) reports TamperDetected. Every failure after that reports again.
                            if (tokenChecks++ > 5) {
                                this.server.a(WVStatus.TamperDetected, "serror (42)");
                            }
                        }
                    }

                    // Reads only when bytes are waiting, so the loop never blocks; a read of -1
                    // ends this connection.
                    int available = inStream.available();
                    if (available > 0) {
                        int r = inStream.read(buffer);
                        if (r == -1) {
                            break;
                        }
                        if (r > 0) {
                            String resp = this.server.buildResponse(buffer, r);
                            if (resp != null) {
                                hasResponse = true;
                                outStream.write(resp.getBytes(), 0, resp.length());
                            }
                        }
                    }

                    if (hasResponse) {
                        int sent = 0;
                        // When server.c is false, bytes come from the source. A -1 from the source
                        // either closes the stream or leaves it for a retry, as the comment below
                        // describes. When server.c is true, server.b(buffer, 0) is called only
                        // while d is set.
                        if (!this.server.c) {
                            len = this.server.readBytes(buffer);
                            // At end of data the stream closes only once the length reaches b(), or
                            // reaches knownLength when b() is 0; otherwise the next pass reads
                            // again.
                            if (len < 0) {
                                long maxLength = this.server.b();
                                if (maxLength > 0) {
                                    if (this.server.length() >= maxLength) {
                                        hasResponse = false;
                                        this.server.j = true;
                                        outStream.close();
                                    }
                                } else if (this.server.length() >= this.server.knownLength) {
                                    hasResponse = false;
                                    this.server.j = true;
                                    outStream.close();
                                }
                            } else {
                                sent = this.server.b(buffer, len);
                            }
                        } else {
                            if (this.server.d) {
                                sent = this.server.b(buffer, 0);
                            }
                        }
                        if (sent > 0) {
                            outStream.write(buffer, 0, sent);
                        }
                    } else if (++timeoutCount > 50) {
                        throw new IOException("mediaserver HTTP request timeout");
                    }
                    try {
                        // idleCount is never reset, across passes or connections. So the first 199
                        // passes sleep 200 ms unless d is set, and every later pass sleeps 10 ms.
                        if (this.server.d || ++idleCount >= 200) {
                            sleep(10);
                        } else {
                            sleep(200);
                        }
                    } catch (InterruptedException e) {
                        // ignored; the loop goes on
                    }
                }

                inStream.close();
                outStream.close();
            } catch (SocketTimeoutException e) {
                // Adds the timed-out 5000 ms to k. If no connection has ever been accepted, the
                // timeout is reported as LostConnection.
                this.server.k += 5000;
                if (!opened) {
                    this.server.a(WVStatus.LostConnection, "Mediaplayer initial connection timeout");
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    m.a(this.getClass().getName() + ": " + e.getMessage());
                }
            }
        }

        // Runs after the outer loop ends, making the conditional calls on g and f before the
        // callback is removed.
        if (this.server.g) {
            this.server.b(this.server.h_2, t.Play);
        }
        if (this.server.f) {
            this.server.f = false;
            this.server.b(this.server.l, this.server.m_2);
        }

        a.a().b(this.callback);

    }

    private LocalMediaServer server;
    private x callback;

}
