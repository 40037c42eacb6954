package com.lormevio.d3.coresdk.android.download;

import android.os.RemoteException;

/**
 * The interface a client uses to talk to the download service once it is bound: it registers the
 * progress listener and stops or cancels downloads.
 * The interface, its binder stub and its proxy are defined all in one file
 */
public interface DownloadCallback extends
    android.os.IInterface {
    /**
     * Binder stub implemented by the download service
     */
    static abstract class Stub extends
        android.os.Binder implements
        com.lormevio.d3.coresdk.android.download.DownloadCallback {

        /**
         * Both sides must use this exact descriptor: the proxy writes it as the interface token and
         * the stub checks it.
         */
        private static final java.lang.String DESCRIPTOR = "com.lormevio.d3.coresdk.android.download.DownloadCallback";

        static final int TRANSACTION_setListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast the passed in binder to the correct interface. In the same process this is the stub
         * itself; otherwise a Proxy wraps the remote binder. A null binder yields null.
         */
        public static com.lormevio.d3.coresdk.android.download.DownloadCallback asInterface(
            final android.os.IBinder binder) {
            com.lormevio.d3.coresdk.android.download.DownloadCallback rv = null;

            if (binder != null) {
                final android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

                rv = (iin != null && iin instanceof com.lormevio.d3.coresdk.android.download.DownloadCallback) ?
                    (com.lormevio.d3.coresdk.android.download.DownloadCallback) iin :
                    new com.lormevio.d3.coresdk.android.download.DownloadCallback.Stub.Proxy(binder);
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
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_setListener:
                data.enforceInterface(DESCRIPTOR);
                final com.lormevio.d3.coresdk.android.download.DownloadListener listener =
                    com.lormevio.d3.coresdk.android.download.DownloadListener.Stub.asInterface(data.readStrongBinder());
                this.setListener(listener);
                reply.writeNoException();
                return true;

            case TRANSACTION_stopDownload:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url = data.readString();
                this.stopDownload(url);
                reply.writeNoException();
                return true;

            case TRANSACTION_cancelDownload:
                data.enforceInterface(DESCRIPTOR);
                final java.lang.String url2 = data.readString();
                this.cancelDownload(url2);
                reply.writeNoException();
                return true;
            }
            return (super.onTransact(code, data, reply, flags));
        }

        /**
         * The Proxy runs in the client's process. Each call waits for the service's reply and
         * rethrows an exception the service reported.
         */
        private static class Proxy implements
            com.lormevio.d3.coresdk.android.download.DownloadCallback {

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
            public void setListener(final com.lormevio.d3.coresdk.android.download.DownloadListener aListener) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                final android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((aListener != null) ? aListener.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_setListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopDownload(final java.lang.String aUrl) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                final android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    this.mRemote.transact(Stub.TRANSACTION_stopDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelDownload(final java.lang.String aUrl) throws
                android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                final android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(aUrl);
                    this.mRemote.transact(Stub.TRANSACTION_cancelDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Registers the listener that receives the progress of every download
     * @param aListener - the client's listener
     * @throws RemoteException
     */
    public void setListener(DownloadListener aListener) throws RemoteException;

    /**
     * Stops a download that is known to the service; it can be resumed later
     * @param aUrl - the url being downloaded
     * @throws RemoteException
     */
    public void stopDownload(String aUrl) throws RemoteException;

    /**
     * Cancels a download and deletes what was downloaded of it
     * @param aUrl - the url being downloaded
     * @throws RemoteException
     */
    public void cancelDownload(String aUrl) throws RemoteException;
}
