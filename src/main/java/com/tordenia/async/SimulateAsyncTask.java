/*
 * Runs a subclass's doInBackground on a single-thread executor shared by every instance, then
 * hands progress values and the outcome to a Handler thread as messages. execute calls
 * onPreExecute on the caller's thread, stores the params on the BackgroundCallable and submits the
 * FutureTask that wraps it. call() runs the work and posts the result, and InternalHandler passes
 * it to finish, which picks onPostExecute or onCancelled. mCancelled is shared by cancel, the
 * worker's failure path, publishProgress and finish. mTaskInvoked lets FutureTask.done post a null
 * result only when the future was cancelled before call() began.
 */
package com.tordenia.async;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Params flow from execute to doInBackground, Progress from publishProgress to onProgressUpdate,
 * and Result from doInBackground to onPostExecute.
 */
public abstract class SimulateAsyncTask<Params, Progress, Result>
{
    /**
     * Runs on the executor thread with the params given to execute; if it throws, the task is
     * marked cancelled and onCancelled runs instead of onPostExecute.
     */
    protected abstract Result doInBackground(Params... params2);
    
    public abstract String getTaskName();
    
    protected static void logInfo(String tag, String text) {
    }
    
    protected void logDebug(String tag, String text) {
    }
    
    private static final String TAG = "SimulateAsyncTask";
    /**
     * Created lazily on the main looper and kept per instance; used when the constructor gets no
     * looper or the main looper.
     */
    private Handler sHandler = null;
    /**
     * The looper of this handler decides which thread runs finish and onProgressUpdate.
     */
    private Handler mHandler = null;
    /**
     * Set on cancel, and also when doInBackground throws, so finish then calls onCancelled
     * instead of onPostExecute.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set as the first step of call(), so done() does not post a second result once the callable
     * has started.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private BackgroundCallable mBackgroundCallable;
    private FutureTask<Result> mFuture;
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    /**
     * Static, so every task submitted through getExecutor runs one after another, in submission
     * order, on the same thread.
     */
    private static ExecutorService singleThreadPool = null;
    
    protected void onCancelled() {
    }
    
    /**
     * Runs on the thread that calls execute, before the params are stored and the task is
     * submitted.
     */
    protected void onPreExecute() {
    }
    
    protected void onPostExecute(Result result) {
    }
    
    protected void onProgressUpdate(Progress ... values) {
    }
    
    /**
     * Only done() calls this; it covers a future cancelled before its callable ran, so finish
     * still runs once, with null.
     */
    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }
    
    /**
     * The raw varargs constructor wraps the single result in a one-element array, which
     * handleMessage reads back as mData[0].
     */
    private Result postResult(Result result) {
        getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new SATMessageObj(this, result))
                .sendToTarget();
        return result;
    }
    
    /**
     * Runs on the handler thread and reads the flag at delivery time, so a cancel that lands after
     * doInBackground returned but before the message is handled still leads to onCancelled and the
     * result is dropped.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }
    
    public final boolean isCancelled() {
        return mCancelled.get();
    }
    
    /**
     * The flag is set first so the worker's isCancelled check and finish see it. FutureTask.cancel
     * returns false once the future has completed, but the flag stays set, so an undelivered
     * result still ends in onCancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }
    
    /**
     * Pairs the task with its data so the static handler can call back into the right instance.
     */
    private static class SATMessageObj<Data> {
        final SimulateAsyncTask mTask;
        final Data[] mData;
        
        SATMessageObj(SimulateAsyncTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
    
    public SimulateAsyncTask() {
        this((Looper) null);
    }
    
    public SimulateAsyncTask(@Nullable Looper looper) {
        // Only the InternalHandler dispatches messages to finish and onProgressUpdate. With any
        // other looper, messages go to an InternalHandler on that looper.
        mHandler = looper == null || looper == Looper.getMainLooper() ? getInternalHandler()
                : new InternalHandler(looper);
        // The callable gets this same task, so the outer-instance flags it reads and the mSAT
        // calls it makes refer to one object.
        mBackgroundCallable = new BackgroundCallable<Params, Result>(this);
        mFuture = new FutureTask<Result>(mBackgroundCallable) {
            @Override
            protected void done() {
                logDebug(TAG, "FutureTask done");
                // On normal completion call() has already posted from its finally block and set
                // mTaskInvoked, so the post here is skipped and the result is delivered once.
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    logDebug(TAG, e.toString());
                } catch (ExecutionException e) {
                    logDebug(TAG, e.toString());
                } catch (CancellationException e) {
                    // get() throws this after cancel. The null result is posted only if call()
                    // never ran.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }
    
    private Handler getHandler() {
        return mHandler;
    }
    
    /**
     * Tasks already submitted still run after shutdown; the next getExecutor call builds a new
     * executor.
     */
    public static void shutdownExecutor() {
        if (singleThreadPool != null && !singleThreadPool.isShutdown()
                && !singleThreadPool.isTerminated()) {
            logInfo(TAG, "shutdown 1.isShutdown/isTerminated: "
                    + singleThreadPool.isShutdown() + "/"
                    + singleThreadPool.isTerminated());
            singleThreadPool.shutdown();
            logInfo(TAG, "shutdown 2.isShutdown/isTerminated: "
                    + singleThreadPool.isShutdown() + "/"
                    + SimulateAsyncTask.singleThreadPool.isTerminated());
        }
    }
    
    /**
     * Replaces an executor that has been shut down, so tasks can be submitted after
     * shutdownExecutor.
     */
    public static ExecutorService getExecutor() {
        if (singleThreadPool == null || singleThreadPool.isShutdown()
                || singleThreadPool.isTerminated()) {
            singleThreadPool = Executors.newSingleThreadExecutor();
        }
        return singleThreadPool;
    }
    
    /**
     * Static, so it holds no task; each message carries its task in the SATMessageObj.
     */
    private static class InternalHandler extends Handler {
        
        public void handleMessage(Message msg) {
            if(msg == null) {
                logInfo(TAG, "handleMessage: null");
                return;
            }
            SATMessageObj result = (SATMessageObj) msg.obj;
            // Message codes other than the two known ones are ignored.
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
                    break;
            }
        }
        
        public InternalHandler(Looper looper) {
            super(looper);
        }
    }
    
    private Handler getInternalHandler() {
        synchronized (this) {
            if (sHandler == null) {
                sHandler = new InternalHandler(Looper.getMainLooper());
            }
            return sHandler;
        }
    }
    
    /**
     * Call from doInBackground. A Progress array matches the raw Object[] parameter, so
     * onProgressUpdate receives this same array. Messages already queued before a cancel are still
     * delivered.
     */
    protected final void publishProgress(Progress ... values) {
        if (isCancelled()) {
            return;
        }
        getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
                new SATMessageObj(this, values)).sendToTarget();
    }
    
    /**
     * Inner class: it uses the enclosing task's mTaskInvoked and mCancelled, and its own Params
     * and Result type parameters shadow the outer ones.
     */
    public class BackgroundCallable<Params, Result> implements Callable {
        private Params[] mParams = null;
        private SimulateAsyncTask mSAT;
        
        public BackgroundCallable(SimulateAsyncTask sat) {
            mSAT = sat;
        }
        
        // The result is always posted back, even when cancelled or on failure.
        @Override
        public Object call() {
            Result result = null;
            
            // Set before the early returns below, so done() never posts once the callable has been
            // entered.
            mTaskInvoked.set(true);
            
            if (mSAT == null) {
                return null;
            }
            
            try {
                // Cancelled before the work began: the finally block still posts null, and finish
                // calls onCancelled.
                if (isCancelled()) {
                    return null;
                }
                // Lowers the priority of the executor thread; that thread is reused, so later
                // tasks run at this priority too.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                logDebug(TAG, "Start");
                result = (Result) mSAT.doInBackground(getParams());
                
                logDebug(TAG, "End");
                // Sends binder commands still pending on this thread to the kernel driver before
                // the result is posted.
                Binder.flushPendingCommands();
                
            } catch (Exception tr) {
                tr.printStackTrace();
                // Marks the task cancelled, so finish calls onCancelled for the posted value.
                mCancelled.set(true);
                return null;
            } finally {
                // Runs on every path through the try, posting null for the early return and the
                // exception paths.
                mSAT.postResult(result);
            }
            return result;
        }
        
        public Params[] getParams() {
            return mParams;
        }

        public void setParams(Params ... params) {
            mParams = params;
        }
    }
    
    /**
     * Submitting the same FutureTask again does not rerun its callable, so a second execute on one
     * instance calls onPreExecute again but not doInBackground.
     */
    public void execute(Params ... params) {
        try {
            onPreExecute();
            logDebug(TAG, "e start");
            // Stored before submit, and the executor makes writes made before submit visible to
            // the task when it runs.
            mBackgroundCallable.setParams(params);
            getExecutor().submit(mFuture);
            logDebug(TAG, "e end");
        } catch (Exception e) {
            // If onPreExecute or submit throws, the exception is printed, the task is never
            // queued and it is reported as a cancellation with a null result.
            e.printStackTrace();
            mCancelled.set(true);
            postResult(null);
        }
    }
}
