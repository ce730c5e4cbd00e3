/*
 * Static helpers over Android SharedPreferences and two file areas, with no state kept between
 * calls. The typed setters and getters first reject a null context or a null or blank preference
 * name or key: the setters then only log, and the getters return null, false or 0. Otherwise they
 * open the named private preferences file, and writes go through apply. Java-serialized objects
 * live in the app-private "data" directory, while plain text files live in the cache directory. A
 * value is found again only when the set and the get use the same preference name and key.
 */
package com.ixvevel.colombia.android.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public final class PreferenceStorage {
    /**
     * Name passed to getDir, which creates the app-private directory if needed and returns it;
     * readObjectFromFile, writeObjectToFile and fileExists all resolve file names inside it.
     */
    private static final String DATA_DIR_NAME = "data";

    /**
     * Preference file names and a key offered to callers; no method in this class refers to them
     * itself.
     */
    public static final String EXTRA_PREF_NAME = "ColombiaExtraPref";
    public static final String ADS_PREF_NAME = "ColombiaAdsPref";
    public static final String FIRST_INSTALL_KEY = "firstInstall";

    /**
     * Returns true only when the value was handed to apply, which queues the disk write in the
     * background, so true does not mean the value is on disk yet; false means the guard rejected
     * the arguments. A null value is passed on, and putString treats it as removing the key.
     */
    public static boolean setString(Context context, String prefName,
            String key, String value) {
        boolean status = false;

        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.verbose("[Colombia]-aos:3.1.1e",
                    "Failed to set preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.apply();
            status = true;
        }
        return status;
    }

    /**
     * Same guard and apply-based write as setString, but the outcome is not reported, so a
     * rejected call is visible only in the log; setInt, setLong and setFloat follow the same
     * pattern.
     */
    public static void setBoolean(Context context, String prefName,
            String key, boolean value) {
        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to set preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.apply();

        }
    }

    public static void setInt(Context context, String prefName, String key,
            int value) {
        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to set preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, value);
            edit.apply();

        }
    }

    public static void setLong(Context context, String prefName, String key,
            long value) {
        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to set preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.apply();

        }
    }

    private static void setFloat(Context context, String prefName, String key,
            float value) {
        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to set preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(key, value);
            edit.apply();

        }
    }

    /**
     * Returns null both when the guard rejects the arguments and when the key is absent, so
     * callers cannot tell the two apart.
     */
    public static String getString(Context context, String prefName,
            String key) {
        String value = null;

        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to get preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);

            value = prefs.getString(key, null);
        }
        return value;
    }

    /**
     * A stored false, an absent key and a rejected call all yield false.
     */
    public static boolean getBoolean(Context context, String prefName,
            String key) {
        boolean value = false;

        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to get preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);

            value = prefs.getBoolean(key, false);
        }
        return value;
    }

    /**
     * A stored 0, an absent key and a rejected call all yield 0; a key written with another type,
     * for example through setLong, makes getInt throw ClassCastException.
     */
    public static int getInt(Context context, String prefName, String key) {
        int value = 0;

        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to get preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);

            value = prefs.getInt(key, 0);
        }
        return value;
    }

    public static long getLong(Context context, String prefName, String key) {
        long value = 0L;

        if (context == null || (prefName == null || "".equals(prefName.trim()))
                || (key == null || "".equals(key.trim())))
            Log.debug("[Colombia]-aos:3.1.1e",
                    "Failed to get preferences..App context NULL");
        else {
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            value = prefs.getLong(key, 0L);
        }
        return value;
    }

    /**
     * Has no guard, so it needs a non-null context. clear removes every key in that preference
     * file, and apply writes the result in the background.
     */
    public static void clearPreferences(Context context, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear().apply();

    }

    /**
     * Returns the deserialized object, or null when the arguments are rejected or the file is
     * missing, empty, corrupt or holds an unknown class; each of these cases is logged. An empty
     * file fails while ObjectInputStream reads its header, and that lands in the EOFException
     * branch.
     */
    private static Object readObjectFromFile(Context context, String filename) {
        Object object = null;

        if (context != null && filename != null && !"".equals(filename.trim())) {
            File f = new File(context.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE), filename);
            ObjectInputStream ins = null;
            FileInputStream fis = null;
            try {

                // The stream is closed below through ins, or through fis if ObjectInputStream
                // fails on the header and ins stays null.
                fis = new FileInputStream(f);
                ins = new ObjectInputStream(fis);
                object = ins.readObject();

            } catch (EOFException e) {
                Log.verbose("[Colombia]-aos:3.1.1e", "End of File reached");
            } catch (FileNotFoundException e) {
                Log.error("[Colombia]-aos:3.1.1e",
                        "Event log File doesnot exist", e);
            } catch (StreamCorruptedException e) {
                Log.error("[Colombia]-aos:3.1.1e", "Event log File corrupted", e);
            } catch (IOException e) {
                Log.error("[Colombia]-aos:3.1.1e",
                        "Event log File IO Exception", e);
            } catch (ClassNotFoundException e) {
                Log.error("[Colombia]-aos:3.1.1e", "Error: class not found", e);
            }
            // Runs after the catch blocks, so the stream is closed on success and on failure
            // alike.
            try {
                if (ins != null)
                    ins.close();
                else if (fis != null)
                    fis.close();
            } catch (IOException e) {
                Log.verbose("[Colombia]-aos:3.1.1e", "Log File Close Exception");
                object = false;
            }

        } else
            Log.verbose("[Colombia]-aos:3.1.1e",
                    "Cannot read map application context or Filename NULL");
        return object;
    }

    /**
     * Replaces the file's contents (append is false) with the serialized object and returns true
     * only once the stream has closed without error; a null object is rejected up front. An object
     * that is not Serializable makes writeObject throw NotSerializableException, which is an
     * IOException and so takes the second catch.
     */
    private static boolean writeObjectToFile(Context context, String filename,
            Object object) {
        boolean status = false;
        if (context != null && filename != null && !"".equals(filename.trim())
                && object != null) {

            File dataDir = context.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;
            File f = new File(dataDir, filename);
            try {

                fos = new FileOutputStream(
                        f, false);
                oos = new ObjectOutputStream(fos);

                oos.writeObject(object);
                oos.flush();
            } catch (FileNotFoundException e) {
                Log.error("[Colombia]-aos:3.1.1e", "Log File Not found",
                        e);
                // Opening the file failed here, so no stream exists and nothing needs closing.
                return status;
            } catch (IOException e) {
                Log.error("[Colombia]-aos:3.1.1e", "Log File IO Exception",
                        e);
                try {
                    fos.close();
                } catch (IOException closeError) {
                    // The write has failed already; false is returned either way.
                }
                return status;
            }
            try {
                // Closing the ObjectOutputStream also closes the FileOutputStream beneath it, and
                // status becomes true only after that succeeds.
                oos.close();
                status = true;
            } catch (IOException e) {
                Log.verbose("[Colombia]-aos:3.1.1e", "Log File Close Exception");
            }

        } else
            Log.verbose("[Colombia]-aos:3.1.1e",
                    "Cannot read map application context of Filename NULL");
        return status;
    }

    /**
     * Has no guard: a null context throws when getDir is called, and a null filename makes the
     * File constructor throw NullPointerException.
     */
    private static boolean fileExists(Context context, String filename) {
        File file = new File(context.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE),
                filename);
        return file.exists();
    }

    /**
     * read a file from the cache directory
     * 
     * @return the file content, or an empty string if the file is empty
     * @throws IOException
     */
    public static String readCacheFile(Context context, String filename)
            throws IOException {
        File file = new File(context.getCacheDir().getAbsolutePath()
                + File.separator + filename);
        file.createNewFile(); // make sure the file exists before reading
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        StringBuffer buffer = new StringBuffer();
        // Each line is appended after a newline and the first character is dropped below, so lines
        // come back joined by single newlines with no trailing one; for example, a file holding
        // "a\nb\n" gives "\na\nb", which becomes "a\nb". readLine also splits on \r\n, so those
        // endings come back as \n.
        while ((line = reader.readLine()) != null) {
            buffer.append("\n").append(line);
        }
        reader.close();
        if (buffer.length() > 0) {
            return buffer.substring(1);
        } else {
            return "";
        }
    }

    /**
     * write content to a file in cache directory
     * 
     * @param append
     *            : not used, the file is always overwritten
     * @throws IOException
     */
    public static void writeCacheFile(Context context, String filename,
            String content, boolean append) throws IOException {
        File file = new File(context.getCacheDir().getAbsolutePath()
                + File.separator + filename);
        file.createNewFile(); // make sure the file exists before writing
        // FileWriter uses the platform default charset, and its false argument truncates any
        // existing contents before the write.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
        // The finally block closes the writer even when write throws, and close flushes the
        // buffered text to the file.
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }

}
