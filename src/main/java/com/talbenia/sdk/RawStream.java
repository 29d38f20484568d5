/*
 * Wraps a raw resource stream and counts the bytes read, so available() can report the remaining
 * length. The total size is measured once, by reading a separate copy of the resource to its end,
 * and then cached. initialize() reopens the stream and resets the count, and must precede any
 * read.
 */
package com.talbenia.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over a raw resource. initialize() opens it; available() gives the bytes not read
 * yet, so before initialize() it is the resource's whole size.
 */
public class RawStream extends InputStream {

    private final Context context;
    private final int rawId;
    private InputStream stream;
    private int size = -1;
    private int position;

    public RawStream(Context context, int rawId) {
        this.context = context;
        this.rawId = rawId;
    }

    public void initialize() throws IOException {
        close();
        stream = context.getResources().openRawResource(rawId);
        position = 0;
    }

    @Override
    public int available() throws IOException {
        // size starts at -1 as the not-yet-measured marker; a zero-length resource caches 0 and is
        // not measured again.
        if (size < 0) {
            try (InputStream counter = context.getResources().openRawResource(rawId)) {
                byte[] buffer = new byte[8192];
                int count = 0;
                for (int read; (read = counter.read(buffer)) > 0; ) {
                    count += read;
                }
                size = count;
            }
        }
        return size - position;
    }

    @Override
    public int read() throws IOException {
        int value = stream.read();
        // End of stream (-1) must not advance position, or available() would go negative.
        if (value >= 0) {
            position++;
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = stream.read(buffer, offset, length);
        if (read > 0) {
            position += read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
