package com.ixvevel.colombia.android.commons.cache;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Accumulates one line that spans several buffer fills and decodes it with the reader's charset.
 */
final class LineBuffer extends ByteArrayOutputStream {

    final LineReader reader;

    LineBuffer(LineReader reader, int capacity) {
        super(capacity);
        this.reader = reader;
    }

    /**
     * Returns the string content of this output stream decoded in the reader's charset.
     * A trailing CR ('\r') is not included in the returned string.
     */
    @Override
    public String toString() {
        // The trailing CR is dropped here because CR and LF can land in different fills: "ab\r"
        // then "\n" yields "ab".
        int length = (this.count > 0 && this.buf[this.count - 1] == '\r')
                ? this.count - 1
                : this.count;
        try {
            return new String(this.buf, 0, length, this.reader.charset.name());
        } catch (UnsupportedEncodingException e) {
            // The name comes from an existing Charset, so this lookup is not expected to fail.
            throw new AssertionError(e);
        }
    }
}
