package com.ixvevel.colombia.android.commons.cache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads lines from a byte stream in CacheUtils.CHARSET. Every method synchronizes on the stream.
 */
final class LineReader implements Closeable {
    private static final byte CR = '\r';
    private static final byte LF = '\n';

    /** Bytes read from source stream. */
    private byte[] buffer;

    /** Buffered data is stored in {buffer[pos], buffer[pos+1], ... buffer[end-1]} */
    private int pos;
    private int end;

    final Charset charset;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * The buffer is always 8192 bytes, whatever capacity is passed.
     */
    private LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        } else if (!charset.equals(CacheUtils.CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = in;
        this.charset = charset;
        this.buffer = new byte[8192];
    }

    @Override
    public final void close() throws IOException {
        synchronized (stream) {
            // A null buffer marks the reader closed, so a second close does nothing.
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    private final InputStream stream;

    /** Reads the next line. A line ends with {@code "\n"} or {@code "\r\n"},
     * this end of line marker is not included in the result. */
    public final String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data.
            // Though it's an optimization, it's (surprisingly) also
            // important since we use end == -1 in the logic below.
            if (pos >= end) {
                // fillBuffer throws EOFException at end of stream, so readLine never returns null.
                // Callers must catch it.
                fillBuffer();
            }

            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buffer[i] == LF) {
                    // Only a CR inside the current fill is stripped here; "ab\r\n" yields "ab". A
                    // CR that ended the previous fill is removed by LineBuffer.toString.
                    int lineEnd = (i != pos && buffer[i - 1] == CR) ? i - 1 : i;
                    String res = new String(buffer, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new LineBuffer(this, (end - pos) + 80);

            while (true) {
                out.write(buffer, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException.
                end = -1;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == LF) {
                        // An empty segment is skipped, for example when LF is the first byte of a
                        // fill.
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    private void fillBuffer() throws IOException {
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }
}
