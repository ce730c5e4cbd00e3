/*
 * Routes ad clicks through an executor and a Handler to a new ClickRequestTask per click.
 * handleClick submits a runnable only for items not yet clicked and returns the item URL at once.
 * The runnable posts the item as a Message, and the handler builds and starts the task, on the
 * thread pool executor from Honeycomb on and with execute() before. The notifier is the task's
 * listener, so completed clicks come back to onClickRegistered.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ixvevel.colombia.android.internal.Log;

import java.util.concurrent.ExecutorService;

final class ItemClickNotifier implements ClickResultListener {
    private static final String TAG = "[Colombia]-aos:3.1.1eItemClickNotifier";
    /**
     * Replaced by each handled message, so it refers only to the most recent click task.
     */
    ClickRequestTask clickTask;
    private ExecutorService executor;
    final ClickHandler handler;

    protected static final class ClickHandler extends Handler {
        private final ItemClickNotifier owner;

        ClickHandler(ItemClickNotifier clickNotifier) {
            this.owner = clickNotifier;
        }

        @Override
        @SuppressLint({"NewApi"})
        public final synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each click gets a fresh task because an AsyncTask instance can run only once.
            this.owner.clickTask = new ClickRequestTask(this.owner);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Log.debug(ItemClickNotifier.TAG, "Running clickNotifier on Thread pool Executor.");
                this.owner.clickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Item[]{(NativeItem) msg.obj});
                return;
            }
            Log.debug(ItemClickNotifier.TAG, "Running clickNotifier on execute()");
            this.owner.clickTask.execute(new Item[]{(NativeItem) msg.obj});
        }
    }

    protected final class ClickRunnable implements Runnable {
        private Item item;

        protected ClickRunnable(Item item) {
            this.item = item;
        }

        @Override
        public final void run() {
            Message m = new Message();
            m.obj = this.item;
            ItemClickNotifier.this.handler.sendMessage(m);
        }
    }

    public ItemClickNotifier(ExecutorService executor) {
        this.executor = executor;
        // The Handler is built in the constructor, so it binds to the looper of the thread that
        // creates the notifier.
        this.handler = new ClickHandler(this);
    }

    @Override
    public final void onClickStarted() {
    }

    @Override
    public final void onClickRegistered(boolean isClicked) {
        if (isClicked) {
            Log.verbose(TAG, "click registration successful.");
        }
    }

    public final String handleClick(Item item) {
        if (!((NativeItem) item).isClicked()) {
            this.executor.submit(new ClickRunnable(item));
        }
        return ((NativeItem) item).getItemUrl();
    }
}
