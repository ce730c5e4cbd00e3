package com.ixvevel.colombia.android.commons.cache;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A size-bounded cache of byte arrays in one directory, one file per key, least recently used
 * first out. A journal of "CLEAN key size", "READ key" and "REMOVE key" lines restores the entries
 * and their order at the next open; CacheFlusher trims the cache and compacts the journal in the
 * background.
 */
final class DiskCache {
    private static final String JOURNAL = "journal";

    private final File directory;
    private final long maxSize;
    private long size;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    Writer journal;
    /** Journal lines that a rebuilt journal would not need. */
    int redundantOpCount;

    DiskCache(File directory, long maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;
        directory.mkdirs();
        readJournal();
        journal = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(directory, JOURNAL), true), CacheUtils.CHARSET));
    }

    private void readJournal() throws IOException {
        File file = new File(directory, JOURNAL);
        if (!file.exists()) {
            return;
        }
        LineReader reader = new LineReader(new FileInputStream(file), CacheUtils.CHARSET);
        try {
            while (true) {
                String[] parts = reader.readLine().split(" ");
                if (parts[0].equals("CLEAN") && parts.length == 3) {
                    Long old = entries.put(parts[1], Long.valueOf(parts[2]));
                    size += Long.parseLong(parts[2]) - (old == null ? 0 : old);
                } else if (parts[0].equals("REMOVE") && parts.length == 2) {
                    Long old = entries.remove(parts[1]);
                    size -= old == null ? 0 : old;
                } else if (parts[0].equals("READ") && parts.length == 2) {
                    entries.get(parts[1]);
                }
                redundantOpCount++;
            }
        } catch (EOFException end) {
            redundantOpCount -= entries.size();
        } finally {
            reader.close();
        }
    }

    /** The bytes stored under key, or null. */
    synchronized byte[] get(String key) throws IOException {
        if (entries.get(key) == null) {
            return null;
        }
        File file = new File(directory, key);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new EOFException();
                }
                read += n;
            }
        } finally {
            in.close();
        }
        writeJournal("READ " + key);
        return data;
    }

    /** Stores data under key; keys are file names, such as hex digests. */
    synchronized void put(String key, byte[] data) throws IOException {
        File temp = new File(directory, key + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        File file = new File(directory, key);
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot store " + key);
        }
        Long old = entries.put(key, (long) data.length);
        size += data.length - (old == null ? 0 : old);
        writeJournal("CLEAN " + key + " " + data.length);
    }

    private void writeJournal(String line) throws IOException {
        journal.write(line + "\n");
        journal.flush();
        redundantOpCount++;
        if (size > maxSize || isRebuildRequired()) {
            executor.submit(new CacheFlusher(this));
        }
    }

    /** Drops least recently used entries until the cache fits its maximum size. */
    void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            new File(directory, eldest.getKey()).delete();
            size -= eldest.getValue();
            it.remove();
            journal.write("REMOVE " + eldest.getKey() + "\n");
            redundantOpCount++;
        }
        journal.flush();
    }

    /** True when at least half of the journal's lines, and 2000 or more, are redundant. */
    boolean isRebuildRequired() {
        return redundantOpCount >= 2000 && redundantOpCount >= entries.size();
    }

    /** Replaces the journal with one CLEAN line per entry, in their current order. */
    void rebuildJournal() throws IOException {
        journal.close();
        File temp = new File(directory, JOURNAL + ".tmp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(temp), CacheUtils.CHARSET);
        try {
            for (Map.Entry<String, Long> entry : entries.entrySet()) {
                writer.write("CLEAN " + entry.getKey() + " " + entry.getValue() + "\n");
            }
        } finally {
            writer.close();
        }
        File file = new File(directory, JOURNAL);
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot rebuild the journal");
        }
        journal = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), CacheUtils.CHARSET));
    }
}
