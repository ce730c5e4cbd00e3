/*
 * Runs as a Callable that trims a DiskCache to its size limit while holding the cache's lock, and
 * rewrites the journal, resetting the redundant operation count, when the cache asks for a
 * rebuild. A null journal makes it do nothing.
 */
package com.ixvevel.colombia.android.commons.cache;

import java.util.concurrent.Callable;

final class CacheFlusher implements Callable {
    final DiskCache cache;

    CacheFlusher(DiskCache cache) {
        this.cache = cache;
    }

    @Override
    public Object call() throws Exception {
        return trimCache();
    }

    private Void trimCache() throws Exception {
        synchronized (this.cache) {
            if (this.cache.journal != null) {
                this.cache.trimToSize();
                if (this.cache.isRebuildRequired()) {
                    this.cache.rebuildJournal();
                    this.cache.redundantOpCount = 0;
                }
            }
            return null;
        }
    }
}
