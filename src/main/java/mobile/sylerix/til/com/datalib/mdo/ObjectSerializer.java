/*
 * Keeps two in-memory lists of clips, favorites and watch history, each ordered newest first and
 * capped at 50 when a new clip is inserted, and mirrors each list to its own private app file
 * through Java serialization. One shared instance loads both lists from disk in
 * initObjectSerializer on a background thread. The update and clear paths then edit a list while
 * holding the instance lock and rewrite that list's whole file. Results come back through
 * ResultListener as 1 for success and 0 otherwise, often on a worker thread, and a stored
 * preference decides whether history entries may be added.
 */
package mobile.sylerix.til.com.datalib.mdo;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import mobile.sylerix.til.com.core.SecurePreferences;

import vplayer.sylerix.com.vp.playermdo.VPlayerStatus;

public class ObjectSerializer {
    private final String TAG = getClass().getSimpleName();

    /**
     * Favorites are saved with type 0 and history with type 1, and saveToFile relies on each name
     * being paired with its matching type.
     */
    public static final String FAVLIST_NAME = "favlist.ser";
    public static final String HISTORY_NAME = "historylist.ser";

    /**
     * Index 0 holds the most recently added or touched clip, because inserts and moves always go
     * to the front.
     */
    private ArrayList<ListingClip> arrFavorates = new ArrayList<>();
    private ArrayList<ListingClip> arrHistory = new ArrayList<>();

    private boolean bRecordHistory = true;
    /**
     * Set only by the loader thread once both files are read, so callers can check it before
     * relying on the lists.
     */
    private boolean isInitialized = false;

    /**
     * Receives 1 when the operation succeeded or had nothing to do, and 0 when it was refused,
     * found nothing, or failed to save; it may run on a background thread.
     */
    public interface ResultListener {
        void onSuccess(int nStatus);
    }

    private static ObjectSerializer mInstance = null;

    private ObjectSerializer() {
        if (SecurePreferences.getSharedPreference().containsKey("RecordHistory")) {
            String strVal = SecurePreferences.getSharedPreference().getString("RecordHistory");

            // recording stays enabled unless it was explicitly switched off
            bRecordHistory = !"0".equals(strVal);
        }
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one object and read the preference only once.
     */
    public static synchronized ObjectSerializer getInstance() {
        if(mInstance == null){
            mInstance = new ObjectSerializer();
        }
        return mInstance;
    }

    public boolean getRecordHistoryStatus() {
        return bRecordHistory;
    }

    /**
     * Stores the flag as "1" or "0" under the same key the constructor reads, so the setting
     * survives a restart.
     */
    public void updateRecordHistoryStatus(boolean bValue) {
        bRecordHistory = bValue;

        SecurePreferences.getSharedPreference().put("RecordHistory", (bRecordHistory) ? "1" : "0");
    }

    /**
     * Returns the live list itself, which worker threads modify and initObjectSerializer replaces,
     * so a caller holding it may see later changes or a stale list.
     */
    public ArrayList<ListingClip> getHistory() {
        return arrHistory;
    }

    public ArrayList<ListingClip> getFavorates() {
        return arrFavorates;
    }

    /**
     * An empty history reports 1 right away on the caller's thread; otherwise the clear and save
     * run on a new thread under the instance lock, which orders them with updateListing.
     */
    public void clearHistory(final Context context, final ResultListener resultListener) {
        if (!arrHistory.isEmpty()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ObjectSerializer.this) {
                    arrHistory.clear();

                    if (saveToFile(context, HISTORY_NAME, 1)) {
                        if (resultListener != null) {
                            resultListener.onSuccess(1);
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onSuccess(0);
                        }
                    }
                    }
                }
            });
            thread.start();
        } else {
            if (resultListener != null) {
                resultListener.onSuccess(1);
            }
        }
    }

    /**
     * Matches with ListingClip's equals through contains, whereas findInList matches by strUID_K
     * ignoring case.
     */
    public boolean isFavorated(ListingClip clipTV) {
        if (arrFavorates.isEmpty()) {
            return false;
        }

        if (arrFavorates.contains(clipTV)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 0 searches favorites and type 1 searches history; any other type, or no match, returns
     * null, and only the first match is returned.
     */
    public ListingClip findInList(int nType, String strUID) {
        if (nType == 0) {
            for (ListingClip listingClip : arrFavorates) {
                if (listingClip.strUID_K.equalsIgnoreCase(strUID)) {
                    return listingClip;
                }
            }
        } else if (nType == 1) {
            for (ListingClip listingClip : arrHistory) {
                if (listingClip.strUID_K.equalsIgnoreCase(strUID)) {
                    return listingClip;
                }
            }
        }

        return null;
    }

    /**
     * Syncs a clip with the stored entries that share its UID: the favorite flag comes from the
     * favorites entry, position and percentage come from the history entry, and then each stored
     * entry gets the other's value back.
     */
    public void updateClip(ListingClip clip) {
        ListingClip clipFoundFav = findInList(0, clip.strUID_K);

        if(clipFoundFav !=null) {
            clip.isFavorated = clipFoundFav.isFavorated;
        }

        ListingClip clipFoundHist = findInList(1, clip.strUID_K);

        if (clipFoundHist != null) {
            // Percentage comes from position divided by ten times duration, for example a position
            // of 30000 with a duration of 600 gives 30000 / 6000 = 5.
            clipFoundHist.nPositionPercent = (int) (clipFoundHist.nPosition / (clipFoundHist.nDuration * 10));

            clip.nPositionPercent = clipFoundHist.nPositionPercent;
            clip.nPosition = clipFoundHist.nPosition;
        }

        if(clipFoundFav != null) {
            clipFoundFav.nPositionPercent = clip.nPositionPercent;
        }

        if (clipFoundHist != null) {
            clipFoundHist.isFavorated = clip.isFavorated;
        }
    }

    /**
     * Both lists are replaced by new objects rather than filled in, and this thread takes no lock,
     * so edits should wait until the listener fires or isInitialized turns true. The listener
     * always receives 1, because a file that cannot be read yields an empty list.
     */
    public void initObjectSerializer(final Context context, final ResultListener resultListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                arrFavorates = readFromFile(context, FAVLIST_NAME);
                arrHistory = readFromFile(context, HISTORY_NAME);
                isInitialized = true;

                if (resultListener != null) {
                    resultListener.onSuccess(1);
                }
            }
        });
        thread.start();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Only type 1 (history) is handled here; any other type reports 0 without starting a thread.
     */
    public void updateListing(final Context context, final int nType, final ListingClip listingClip,
                              final VPlayerStatus vPlayerStatus, final ResultListener resultListener) {
        switch (nType) {
            case 1:
                if (!bRecordHistory) {
                    if (resultListener != null) {
                        resultListener.onSuccess(0);
                    }
                } else {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Ten percent of the video length, which both window checks below use
                            // as an alternative to their fixed minute limits.
                            double nPos = vPlayerStatus.nVideoDuration * 0.1;

                            // the position is kept only when playback is past the start and not yet near the end
                            boolean bBeforeEnd = (vPlayerStatus.nPlayDuration < (vPlayerStatus.nVideoDuration - 20 * DateUtils.MINUTE_IN_MILLIS)
                                    || (vPlayerStatus.nPlayDuration < (vPlayerStatus.nVideoDuration - nPos)));
                            // Worked example for a 60-minute video, where nPos is 6 minutes:
                            // playback at 30 minutes passes both checks and is kept; at 56 minutes
                            // it is neither under 40 nor under 54 minutes, so the position resets
                            // to 0; at 30 seconds it is neither over 1 nor over 6 minutes, so it
                            // also resets.
                            boolean bPastStart = (vPlayerStatus.nPlayDuration > DateUtils.MINUTE_IN_MILLIS
                                    || (vPlayerStatus.nPlayDuration > nPos));

                            if (bPastStart && bBeforeEnd) {
                                listingClip.nPosition = vPlayerStatus.nPlayDuration;
                            } else {
                                listingClip.nPosition = 0;
                            }

                            // Delegates to the insert overload, which starts another thread and
                            // performs the locked list update and save.
                            updateListing(context, 1, listingClip, true, resultListener);
                        }
                    });
                    thread.start();
                }
                break;

            default:
                if (resultListener != null) {
                    resultListener.onSuccess(0);
                }
        }
    }

    /**
     * Inserts or moves a clip to the front of the chosen list when bInsert is true, or removes it
     * when false, then rewrites that list's file. The whole body runs under the instance lock that
     * clearHistory also takes.
     */
    public void updateListing(final Context context, final int nType, final ListingClip listingClip,
                              final boolean bInsert, final ResultListener resultListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ObjectSerializer.this) {

                // Passes when recording is on, when the list is not history, or when the call is a
                // removal, so turning recording off blocks only history inserts.
                if ((bRecordHistory) || (!bRecordHistory && nType != 1) || !bInsert) {
                    int nSize =0;
                    boolean bFound = false;

                    if(nType==0) {
                        // The passed clip's flag is set before the lookup, so it changes even when
                        // the removal later finds nothing.
                        listingClip.isFavorated = bInsert;

                        nSize = arrFavorates.size();

                        // Removing from an empty list reports 0 at once; the early return still
                        // releases the lock.
                        if (nSize==0 && !bInsert) {
                            if (resultListener != null) {
                                resultListener.onSuccess(0);
                            }

                            return;
                        }

                        // Caps the list at 50 by dropping the last entry before a clip that is not
                        // yet present is added.
                        if (nSize>=50 && bInsert && findInList(0, listingClip.strUID_K) == null) {
                            // The last entry is the oldest, so the oldest favorite is dropped; a
                            // clip already present is only moved and never triggers the drop.
                            arrFavorates.remove(arrFavorates.size()-1);

                            nSize = arrFavorates.size();
                        }

                        int nIndex=-1;

                        for (int i=0; i<nSize; i++) {
                            ListingClip clipTV = arrFavorates.get(i);

                            if (clipTV.strUID_K.equalsIgnoreCase(listingClip.strUID_K)) {
                                nIndex = i;
                                break;
                            }
                        }

                        /*
                        show on top of the list
                         */
                        if (nIndex==-1 && bInsert) {
                            arrFavorates.add(0, listingClip);
                            bFound=true;
                        } else if (nIndex!=-1 && bInsert) {
                            arrFavorates.remove(nIndex);
                            arrFavorates.add(0, listingClip);
                            bFound=true;
                        } else if (nIndex!=-1 && !bInsert) {
                            arrFavorates.remove(nIndex);
                            bFound=true;
                        }

                        if(bFound) {
                            if (saveToFile(context, FAVLIST_NAME, nType)) {
                                if (resultListener != null) {
                                    resultListener.onSuccess(1);
                                }

                                Log.d(TAG, "Favorate list is saved..."+arrFavorates.size());
                            } else {
                                if (resultListener != null) {
                                    resultListener.onSuccess(0);
                                }
                            }
                        } else {
                            if (resultListener != null) {
                                resultListener.onSuccess(0);
                            }
                        }

                    } else if(nType==1) {
                        nSize = arrHistory.size();

                        if (nSize == 0 && !bInsert) {
                            if (resultListener != null) {
                                resultListener.onSuccess(0);
                            }

                            return;
                        }

                        // Same cap as favorites: the oldest history entry goes only when a clip
                        // that is not yet listed is added.
                        if (nSize >= 50 && bInsert && findInList(1, listingClip.strUID_K) == null) {
                            arrHistory.remove(arrHistory.size()-1);

                            nSize = arrHistory.size();
                        }

                        int nIndex = -1;

                        for (int i = 0; i < nSize; i++) {
                            ListingClip clipTV = arrHistory.get(i);

                            if (clipTV.strUID_K.equalsIgnoreCase(listingClip.strUID_K)) {
                                nIndex = i;
                                break;
                            }
                        }

                        /*
                        show on top of the list
                         */
                        if (nIndex == -1 && bInsert) {
                            arrHistory.add(0, listingClip);
                            bFound = true;
                        } else if (nIndex != -1 && bInsert) {
                            arrHistory.remove(nIndex);
                            arrHistory.add(0, listingClip);
                            bFound = true;
                        } else if (nIndex != -1 && !bInsert) {
                            arrHistory.remove(nIndex);
                            bFound = true;
                        }

                        if (bFound) {
                            // After an insert, the history entry that updateClip finds is
                            // listingClip itself at index 0, so its percentage is computed from
                            // its own position and duration and its favorite flag is taken from
                            // the favorites list.
                            updateClip(listingClip);

                            if (saveToFile(context, HISTORY_NAME, nType)) {
                                if (resultListener != null) {
                                    resultListener.onSuccess(1);
                                }

                                Log.d(TAG, "History list is saved..." + arrHistory.size());
                            } else {
                                if (resultListener != null) {
                                    resultListener.onSuccess(0);
                                }
                            }
                        } else {
                            if (resultListener != null) {
                                resultListener.onSuccess(0);
                            }
                        }
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.onSuccess(0);
                    }
                }
                }
            }
        });
        thread.start();
    }

    /**
     * Replaces the named file with a serialized copy of the list chosen by nType; only an
     * IOException makes it return false.
     */
    private boolean saveToFile(Context context, String strFileName, int nType) {
        boolean bStatus = true;

        try {
            FileOutputStream fos = context.openFileOutput(strFileName, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            if (nType==0) {
                os.writeObject(arrFavorates);
            } else if(nType==1) {
                os.writeObject(arrHistory);
            }

            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();

            bStatus = false;
        }

        return bStatus;
    }

    /**
     * Any IOException, including a file that does not exist yet on first launch, or an unknown
     * class, produces an empty list, so neither catch ever returns null.
     */
    private ArrayList<ListingClip> readFromFile(Context context, String strFileName) {
        ArrayList<ListingClip> arrClipTV = null;

        try {
            FileInputStream fis = context.openFileInput(strFileName);
            ObjectInputStream is = new ObjectInputStream(fis);
            arrClipTV = (ArrayList<ListingClip>) is.readObject();
            is.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();

            arrClipTV = new ArrayList<>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            arrClipTV = new ArrayList<>();
        }

        return arrClipTV;
    }
}
