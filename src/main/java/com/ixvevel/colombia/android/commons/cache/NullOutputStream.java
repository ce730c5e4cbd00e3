/*
 * An OutputStream that discards every byte written to it.
 */
package com.ixvevel.colombia.android.commons.cache;

import java.io.IOException;
import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int oneByte) throws IOException {
    }
}
