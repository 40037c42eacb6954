/*
 * Stand-in for com.ralrivel.drmapi.android.WVChunkedRandomAccessFile (the DRM engine API), which
 * no registry serves.
 */
package com.ralrivel.drmapi.android;

import java.io.IOException;

/**
 * Media the engine reads in chunks instead of from a plain file.
 */
public interface WVChunkedRandomAccessFile {

    int read(byte[] buffer) throws IOException;

    void seek(long position) throws IOException;

    long length() throws IOException;
}
