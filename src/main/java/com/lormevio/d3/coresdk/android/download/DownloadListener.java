package com.lormevio.d3.coresdk.android.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is a callback listener which will be provided by a client when in needs to monitor the progress of a download
 * The interface, its binder stub and its proxy are defined all in one file
 */
public interface DownloadListener extends
    android.os.IInterface {
    /**
     * Binder stub for the listener used to monitor download progress
     */
    static abstract class Stub extends
        android.os.Binder implements
        com.lormevio.d3.coresdk.android.download.DownloadListener {

        /**
         * Both sides must use this exact descriptor. The proxy writes it as the interface token,
         * enforceInterface checks it, and queryLocalInterface looks the stub up by it. Changing it
         * on one side only makes every call fail.
         */
        private static final java.lang.String DESCRIPTOR = "com.lormevio.d3.coresdk.android.download.DownloadListener";

        /**
         * The codes are positional, FIRST_CALL_TRANSACTION plus 0 to 5, and both processes must
         * agree on them. If you insert or reorder a code, calls land in the wrong method.
         */
        static final int TRANSACTION_downloadStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_downloadUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_downloadFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_downloadStopped = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_downloadDeleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_downloadError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // This registers the stub under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast the passed in binder to the correct interface.
         */
        public static com.lormevio.d3.coresdk.android.download.DownloadListener asInterface(
            final android.os.IBinder binder) {
            // A null binder yields a null listener.
            com.lormevio.d3.coresdk.android.download.DownloadListener rv = null;

            if (binder != null) {
                final android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

                // In the same process the stub itself is returned and called directly, with no
                // parceling. Otherwise a Proxy wraps the remote binder.
                rv = (iin != null && iin instanceof com.lormevio.d3.coresdk.android.download.DownloadListener) ?
                    (com.lormevio.d3.coresdk.android.download.DownloadListener) iin :
                    new com.lormevio.d3.coresdk.android.download.DownloadListener.Stub.Proxy(binder);
            }
            return (rv);
        }

        @Override
        public android.os.IBinder asBinder() {
            return (this);
        }

        @Override
        public boolean onTransact(final int code,
                                  final android.os.Parcel data,
                                  final android.os.Parcel reply,
                                  final int flags) throws
            android.os.RemoteException {

            switch (code) {
            // This answers a query for the descriptor. It is the only case that writes a reply.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_downloadStarted:
                // enforceInterface must come first because the proxy writes the token before any
                // field. The fields must then be read in the same order the proxy wrote them.
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url = data.readString();
                this.downloadStarted(url);
                return true;

            case TRANSACTION_downloadUpdate:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url2 = data.readString();
                // The reads follow the proxy's order: url, bytesSoFar, fileSize. Both counts are
                // int, so they cannot exceed 2,147,483,647 bytes.
                final int bytesSoFar = data.readInt();
                final int fileSize = data.readInt();
                this.downloadUpdate(url2, bytesSoFar, fileSize);
                return true;

            case TRANSACTION_downloadFinished:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url3 = data.readString();
                this.downloadFinished(url3);
                return true;

            case TRANSACTION_downloadStopped:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url4 = data.readString();
                this.downloadStopped(url4);
                return true;

            case TRANSACTION_downloadDeleted:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url5 = data.readString();
                this.downloadDeleted(url5);
                return true;

            case TRANSACTION_downloadError:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url6 = data.readString();
                // The error message comes after the url, as written in downloadError of the proxy.
                final java.lang.String errorMessage = data.readString();
                this.downloadError(url6, errorMessage);
                return true;
            }
            // Codes not listed here fall back to Binder's default handling.
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * The Proxy runs in the process that sends events. Each method writes the token and then
         * its arguments, in the order that onTransact reads them.
         */
        private static class Proxy implements
            com.lormevio.d3.coresdk.android.download.DownloadListener {

            private android.os.IBinder mRemote;

            Proxy(final android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return (this.mRemote);
            }

            public java.lang.String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            @Override
            public void downloadStarted(final java.lang.String aUrl) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    // With FLAG_ONEWAY, transact returns without waiting for the listener, and
                    // there is no reply parcel. The caller gets no result and never sees
                    // exceptions thrown by the listener. One-way calls to one binder are delivered
                    // in the order they were sent.
                    this.mRemote.transact(Stub.TRANSACTION_downloadStarted, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException, for example when the listener's process has died.
                    data.recycle();
                }
            }

            @Override
            public void downloadUpdate(final java.lang.String aUrl,
                                       final int aBytesSoFar,
                                       final int aFileSize) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    data.writeInt(aBytesSoFar);
                    data.writeInt(aFileSize);
                    this.mRemote.transact(Stub.TRANSACTION_downloadUpdate, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void downloadFinished(final java.lang.String aUrl) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    this.mRemote.transact(Stub.TRANSACTION_downloadFinished, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void downloadStopped(final java.lang.String aUrl) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    this.mRemote.transact(Stub.TRANSACTION_downloadStopped, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void downloadDeleted(final java.lang.String aUrl) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    this.mRemote.transact(Stub.TRANSACTION_downloadDeleted, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void downloadError(final java.lang.String aUrl,
                                      final java.lang.String aErrorMessage) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    data.writeString(aErrorMessage);
                    this.mRemote.transact(Stub.TRANSACTION_downloadError, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * This is called whenever a download is started which will be on a background service
     * @param aUrl - this is the download url
     * @throws RemoteException
     */
    public void downloadStarted(String aUrl) throws RemoteException;

    /**
     * This is called periodically while a download is in progress
     * @param aUrl - the client specified url to be downloaded
     * @param aBytesSoFar - number of bytes downloaded, this is a cumulative value
     * @param aFileSize - the expected total size of the file
     * @throws RemoteException
     */
    public void downloadUpdate(String aUrl, int aBytesSoFar, int aFileSize) throws RemoteException;

    /**
     * this is called when the download is finished and successful
     * @param aUrl - url that was downloaded
     * @throws RemoteException
     */
    public void downloadFinished(String aUrl) throws RemoteException;

    /**
     * this is called when the download was stopped
     * @param aUrl - url that was stopped
     * @throws RemoteException
     */
    public void downloadStopped(String aUrl) throws RemoteException;

    /**
     * this is called when the url is deleted
     * @param aUrl - url to be deleted
     * @throws RemoteException
     */
    public void downloadDeleted(String aUrl) throws RemoteException;

    /**
     * this is called when there is an error downloading the file
     * @param aUrl - url
     * @param aErrorMessage - a client meaningful error. If there are more errors associated then they may be appended to it
     * @throws RemoteException
     */
    public void downloadError(String aUrl, String aErrorMessage) throws RemoteException;
}
