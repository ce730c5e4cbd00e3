/*
 * getInstance creates one manager, whose constructor starts a daemon worker thread. The worker
 * blocks on a priority queue and passes each entry it takes to execute. enqueue stamps entries
 * with a rising sequence number. execute treats a thrown exception like a bad status and calls the
 * entry's callback on the worker thread.
 */
package com.ixvevel.colombia.android.network;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.SdkConstants;
import com.ixvevel.colombia.android.network.abstraction.RequestCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Sends queued requests one at a time on its own thread, highest priority first and in queue
 * order within a priority. A status below 400 ends a request through onSuccess, anything else
 * goes to retry.
 */
public final class RequestManager {

    private static final String TAG = "[Colombia]-aos:3.1.1e";

    private static RequestManager instance;

    private final PriorityBlockingQueue<Entry> queue = new PriorityBlockingQueue<Entry>();

    /**
     * Read and incremented only inside synchronized enqueue, so each entry gets a distinct,
     * increasing order.
     */
    private long sequence;

    private static final class Entry implements Comparable<Entry> {
        final NetworkRequest request;
        final RequestCallback callback;
        final long order;

        Entry(NetworkRequest request, RequestCallback callback, long order) {
            this.request = request;
            this.callback = callback;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            if (request.priority != other.request.priority) {
                // The queue hands out the smallest entry first, so the reversed comparison puts
                // higher priority ahead: for priorities 5 and 2 this gives 2 - 5 = -3, so 5 goes
                // first.
                return other.request.priority - request.priority;
            }
            // Compared without subtraction, so the long difference is never narrowed to int.
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }

    private RequestManager() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        execute(queue.take());
                    } catch (InterruptedException e) {
                        // An interrupt while waiting ends the worker; only the constructor starts
                        // one.
                        return;
                    }
                }
            }
        }, "ColombiaRequests");
        // Daemon, so a waiting worker does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized void enqueue(NetworkRequest request, RequestCallback callback) {
        queue.add(new Entry(request, callback, sequence++));
    }

    /**
     * Queues a GET of url; callback, which may be null, hears how it went.
     */
    public static void fetchUrl(String url, int priority, RequestCallback callback) {
        getInstance().enqueue(new NetworkRequest(url, priority, 10), callback);
    }

    public int getQueueSize() {
        return queue.size();
    }

    private void execute(Entry entry) {
        boolean done = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entry.request.url).openConnection();
            // timeout is in seconds: fetchUrl's 10 becomes 10000 ms for connecting and again for
            // reading.
            connection.setConnectTimeout(entry.request.timeout * 1000);
            connection.setReadTimeout(entry.request.timeout * 1000);
            connection.setRequestProperty("User-Agent", SdkConstants.getUserAgent());
            // getResponseCode sends the request; 2xx and 3xx both count as done, and an exception
            // leaves done false.
            done = connection.getResponseCode() < 400;
            connection.disconnect();
        } catch (Exception e) {
            Log.error(TAG, "Request failed: " + entry.request.url, e);
        }
        if (entry.callback == null) {
            // Without a callback the request is attempted once and dropped, whatever the outcome.
            return;
        }
        if (done) {
            entry.callback.onSuccess();
        } else {
            entry.callback.retry(entry.request);
        }
    }
}
