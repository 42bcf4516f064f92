package AldaNo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Used to queue up the results from an operation call.  The call is executed
 * by a worker thread that is started on demand by {@linkplain #hasMore} and
 * {@linkplain #getResultSet}.
 */
public class QueuedResultIterator implements RequestHandler {
    /**
     * Holds DataItem rows and ConnectorException markers in arrival order; lock guards it for both
     * the worker and the consumer.
     */
    private LinkedList queue;
    private Thread worker;
    private final Object lock;
    /**
     * State codes: 0 is not started, 1 is running, 2 is stopping after an abort, and 3 is
     * finished.
     */
    private int state;
    private ConnectorException failure;
    /**
     * 0 means the timeout clock has not started or timeouts are off.
     */
    private long lastActivity;
    private RequestContext call;
    private String operationName;
    private Task operationDef;
    private RequestCallable callable;
    private VaultObjectRecord metadata;
    private DataItem currentRow;
    private CancellationToken cancelToken;

    private int callType;
    /*
     * call type is used to determine what the iterator is executing.
     * a straight script, task flow, or callable.
     *
     * 0 = operation script
     * 1 = task
     * 2 = callable
     */

    private int queueSize;
    private int overflowPolicy;
    private int timeoutMillis;
    private RequestHandler delegate;
    private StateListener stateListener;
    private CursorOwner cursorOwner;

    /**
     * Constructor
     *
     * @param context
     * @param name
     * @throws ConnectorException
     */
    private QueuedResultIterator(HttpContext context, String name,
                                 VaultObjectRecord metadata)
            throws ConnectorException {
        this.queue = new LinkedList();
        this.worker = null;
        this.lock = new Object();
        this.state = 0;
        this.failure = null;
        this.lastActivity = 0L;
        this.call = null;
        this.operationName = null;
        this.operationDef = null;
        this.callable = null;
        this.metadata = null;
        this.currentRow = null;
        this.callType = 0;
        // Defaults are 5000 queued items, policy 1 (block while full) and a 120 second timeout.
        this.queueSize = 5000;
        this.overflowPolicy = 1;
        this.timeoutMillis = 120000;
        this.delegate = null;
        this.stateListener = null;
        this.cursorOwner = null;

        this.cancelToken = new CancellationToken();
        // The worker runs on a copy of the request context, with this object as its row handler
        // and its own cancellation token.
        this.call = copyCall(context.getRequestContext(), this,
                this.cancelToken);
        this.callType = 0;
        this.operationName = name;
        this.metadata = metadata;
    }

    /**
     * Constructor
     *
     * @param context
     * @param task
     * @throws ConnectorException
     */
    private QueuedResultIterator(HttpContext context, Task task,
                                 VaultObjectRecord metadata)
            throws ConnectorException {
        this.queue = new LinkedList();
        this.worker = null;
        this.lock = new Object();
        this.state = 0;
        this.failure = null;
        this.lastActivity = 0L;
        this.call = null;
        this.operationName = null;
        this.operationDef = null;
        this.callable = null;
        this.metadata = null;
        this.currentRow = null;
        this.callType = 0;
        this.queueSize = 5000;
        this.overflowPolicy = 1;
        this.timeoutMillis = 120000;
        this.delegate = null;
        this.stateListener = null;
        this.cursorOwner = null;

        this.cancelToken = new CancellationToken();
        this.call = copyCall(context.getRequestContext(), this,
                this.cancelToken);
        this.callType = 1;
        this.operationDef = task;
        this.metadata = metadata;
    }

    /**
     * Constructor
     *
     * @param context
     * @param call
     * @throws ConnectorException
     */
    private QueuedResultIterator(HttpContext context, RequestCallable call,
                                 VaultObjectRecord metadata)
            throws ConnectorException {
        this.queue = new LinkedList();
        this.worker = null;
        this.lock = new Object();
        this.state = 0;
        this.failure = null;
        this.lastActivity = 0L;
        this.call = null;
        this.operationName = null;
        this.operationDef = null;
        this.callable = null;
        this.metadata = null;
        this.currentRow = null;
        this.callType = 0;
        this.queueSize = 5000;
        this.overflowPolicy = 1;
        this.timeoutMillis = 120000;
        this.delegate = null;
        this.stateListener = null;
        this.cursorOwner = null;

        this.cancelToken = new CancellationToken();
        this.call = copyCall(context.getRequestContext(), this,
                this.cancelToken);
        this.callType = 2;
        this.callable = call;
        this.metadata = metadata;
    }

    /**
     * Set the Runtime properties in the inner call context.
     *
     * @param options
     * @throws ConnectorException
     */
    private void applyProperties(Hashtable options)
            throws ConnectorException {
        if (options != null)
            PropertyUtil.apply(this.call, options);
    }

    private void setDelegate(RequestHandler delegate) {
        this.delegate = delegate;
    }

    /**
     * Set the maximum number of items to hold in the queue.  With the
     * waiting overflow policy, enqueuing blocks until there is room.
     *
     * @param size
     */
    public void setQueueSize(int size)
            throws ConnectorException {
        if (size <= 0)
            throw new ConnectorException("rsb:iterator",
                    "Invalid queue size.");
        // Waiters wake up so a larger limit takes effect at once.
        if (this.queueSize != size) {
            synchronized (this.lock) {
                this.queueSize = size;
                /*
                 * notify any waiting main thread(s) in case the new queue
                 * size needs to be reflected.
                 */
                ThreadUtil.signalAll(this.lock);
            }
        }
    }

    /**
     * Set the action to take if the queue is full.
     *
     * @param policy
     * @throws ConnectorException
     */
    public void setOverflowPolicy(int policy)
            throws ConnectorException {
        // Only 0 (drop rows while full) and 1 (block until there is room) are accepted.
        if (policy == 0 || policy == 1) {
            if (this.overflowPolicy != policy) {
                synchronized (this.lock) {
                    this.overflowPolicy = policy;
                    /*
                     * notify any waiting main thread(s) in case the new
                     * policy needs to be reflected.
                     */
                    ThreadUtil.signalAll(this.lock);
                }
            }
        } else
            throw new ConnectorException("rsb:iterator",
                    "Unknown overflow policy.");
    }

    /**
     * Set the interval to time out.
     *
     * @param seconds
     */
    public void setTimeoutSeconds(int seconds) {
        // The value is stored in milliseconds, so 30 becomes 30000. A value of 0 or less turns the
        // timeout check off.
        if (this.timeoutMillis != seconds) {
            synchronized (this.lock) {
                this.timeoutMillis = seconds * 1000;
            }
        }
    }

    /**
     * Returns true if the call is done and all results have
     * been consumed.
     *
     * @return
     */
    public boolean isDone() {
        // True only once the worker has finished and every queued item, including any error, has
        // been taken.
        return this.state == 3 && this.queue.size() <= 0;
    }

    /**
     * Register a state listener.  The listener is called after each
     * state change.
     *
     * @param listener
     */
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Returns true if there are items to fetch, waiting up to the given
     * time for the first ones to arrive.
     *
     * @return
     */
    public boolean hasMore(int waitMillis)
            throws ConnectorException {
        // Starts the worker on the first call. With waitMillis 0 it returns at once, reporting
        // only what is already queued.
        checkTimeout(false);
        awaitItems(waitMillis);
        return this.queue.size() > 0;
    }

    /**
     * Returns a pseudo-result set.  This is one record long and contains
     * all the results of the call.
     *
     * @return
     * @throws ConnectorException
     */
    public VaultObjectRecord getResultSet()
            throws ConnectorException {
        DataItem[] outData = new DataItem[1];
        // Takes only one item, so the single record returned is the first queued row. A queued
        // error is thrown instead.
        fillItems(outData, 0, 1);

        RowResultSet rs = new RowResultSet(outData[0]);
        rs.setResultSetMode(true);
        return rs;
    }

    /**
     * Abort any ongoing operations.
     * @param error
     */
    public void abort(ConnectorException error) {
        // Only a running call can be aborted; any other state makes this a no-op.
        if (this.state != 1)
            return;

        this.cancelToken.cancel();
        setFailure(error);
        setState(2);

        // On the worker itself, handle throws the failure once this returns.
        if (Thread.currentThread() == this.worker)
            return;

        // wait for inner thread to stop itself.
        synchronized (this.lock) {
            long start = System.currentTimeMillis();
            // The worker sets state 3 itself when it ends. After 2 seconds it is interrupted, so
            // abort cannot hang; it stays stopping, and is not started again, until it ends.
            while (this.state != 3) {
                ThreadUtil.waitOn(this.lock, 20);
                if (System.currentTimeMillis() - start > 2000) {
                    // stop thread by hand if necessary.
                    this.worker.interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Handle a single data record from the call.
     *
     * @param ctx
     * @param row
     * @throws ConnectorException
     */
    @Override
    public void handle(RequestContext ctx, DataItem row)
            throws ConnectorException {
        // The delegate sees each row before it is queued. An exception from the delegate stops the
        // row from being queued.
        if (this.delegate != null)
            this.delegate.handle(ctx, row);

        final DataItem dupRow;
        // In async mode with flag 40, the row object is copied and its columns are cleared, so the
        // next row cannot overwrite a cached one. In async mode without that flag, the same object
        // is queued as it is.
        if (ctx.options != null && ctx.options.async) {
            /*
             * since the row data is going to be cached, we need to duplicate
             * the row so that each row in the cache is unique (otherwise the
             * same row will be returned for all the rows in the cache.)
             *
             * only do this if we are using the asynch attribute.
             */
            if (CallOptions.hasFlag(40)) {
                dupRow = DataItem.duplicate(row, false);
                /*
                 * remove all columns requests since the duplication above will
                 * copy them to the new record.
                 */
                row.remove("*");
            } else
                dupRow = row;
        } else
            dupRow = DataItem.snapshot(row, false);
        // May block while the queue is full. Under policy 0 a full queue drops the row.
        enqueue(dupRow);
        // Should the call be terminated?
        if (this.state == 2) {
            if (this.failure == null)
                this.failure = new CancelledException(null);
            throw this.failure;
        }
    }

    /**
     * Set the timer; effectively reset it.
     */
    private void resetTimer() {
        synchronized (this.lock) {
            /*
             * use 0 to signify that we really don't care about timeouts.
             */
            this.lastActivity = (this.timeoutMillis > 0 ? System.currentTimeMillis() : 0L);
        }
    }

    /**
     * Check the timeout value.
     *
     * @param throwTimeout if false, an error already in the queue is thrown
     *                     in place of the timeout error.
     * @throws ConnectorException
     */
    private void checkTimeout(boolean throwTimeout)
            throws ConnectorException {
        /*
         * don't do this check if lastActivity hasn't been set yet.
         */
        if (this.lastActivity > 0L
                && this.timeoutMillis > 0
                && System.currentTimeMillis() - this.lastActivity > this.timeoutMillis) {
            // On the consumer side, an error the worker already queued is reported before a plain
            // timeout.
            if (throwTimeout == false) {
                /*
                 * check if an error is in the queue.  in that case, we
                 * don't really need to worry about a timeout if we
                 * already have an error to blow out.
                 */
                synchronized (this.lock) {
                    Iterator iter = this.queue.iterator();
                    while (iter.hasNext()) {
                        Object next = iter.next();
                        if (next instanceof ConnectorException)
                            throw (ConnectorException) next;
                    }
                }
            }
            throw new ConnectorException("rsb:iterator",
                    "Timeout.");
        }
    }

    /**
     * Get a chunk of items in the queue.
     *
     * @param outItems
     * @param offset
     * @param size
     * @return
     * @throws ConnectorException
     */
    private int fillItems(DataItem[] outItems, int offset, int size)
            throws ConnectorException {
        int fetched = 0;
        ConnectorException error = null;

        // Returns 0 for a null or empty array, or a size of 0 or less, without starting the
        // worker.
        if (outItems == null || outItems.length <= 0 || size <= 0)
            return fetched;

        // make sure there are enough items and data room for the request.
        if (offset + size > outItems.length)
            size = outItems.length - offset;
        if (size <= 0)
            return fetched;

        // fetch the next item in the list and prepare the next fetch call
        checkTimeout(false);
        // Blocks with no deadline until an item arrives or the call ends. Only the timeout check
        // can break the wait.
        awaitItems(-1);

        synchronized (this.lock) {
            // The call ended with nothing left to read.
            if (this.queue.size() <= 0)
                throw new ConnectorException("rsb:iterator",
                        "No available item.");

            Object next = null;
            while (this.queue.size() > 0
                    && size > fetched
                    && error == null) {
                next = this.queue.peek();
                // An error is taken only when no row has been read yet. Otherwise reading stops
                // before it, so the rows come back first and the error is thrown on the next call.
                if (next instanceof DataItem
                        || fetched <= 0) {
                    if (next instanceof DataItem) {
                        outItems[offset + fetched++] = (DataItem) next;
                    } else if (next instanceof ConnectorException) {
                        error = (ConnectorException) next;
                    } else {
                        error = new ConnectorException("rsb:iterator",
                                "Unknown object.  Should not happen. " + next);
                    }
                    this.queue.poll();
                } else {
                    break;
                }
            }
            // A read by the consumer counts as activity, so a slow consumer resets the worker's
            // timeout.
            resetTimer();

            /*
             * the queue might be full and the worker thread may be waiting
             * for room.  so let's wake it up.
             */
            ThreadUtil.signalAll(this.lock);
        }

        // error has precedence over everything
        if (error != null)
            throw error;

        // return the number of actual items fetched from the queue
        return fetched;
    }

    /**
     * Insert the given object into the queue.  Unlike fill, do not allow interruption.
     *
     * @param item
     */
    private void enqueue(Object item) {
        try {
            checkTimeout(true);

            synchronized (this.lock) {
                // Error markers skip the size limit so a failure always reaches the consumer.
                if (this.queue.size() >= this.queueSize
                        && (item instanceof ConnectorException) == false) {
                    switch (this.overflowPolicy) {
                        case 1:
                            /* wait for size. */
                            while (this.queue.size() >= this.queueSize
                                    && this.state != 2) {
                                ThreadUtil.waitOn(this.lock, 20);
                                checkTimeout(true);
                            }
                            this.queue.add(item);
                            ThreadUtil.signalAll(this.lock);
                            break;
                        // Policy 0 drops the row without notice.
                        case 0:
                            /* ignore */
                            break;
                        default:
                            throw new ConnectorException("rsb:iterator",
                                    "Unknown overflow policy.");
                    }
                } else {
                    this.queue.add(item);
                    ThreadUtil.signalAll(this.lock);
                }
            }
        } catch (ConnectorException ex) {
            /*
             * an error item is still queued so that the consumer sees it.
             */
            if (item instanceof ConnectorException) {
                // Errors are queued here too, because the timeout check may have thrown before
                // they were added.
                try {
                    synchronized (this.lock) {
                        this.queue.add(item);
                        ThreadUtil.signalAll(this.lock);
                    }
                } catch (Exception ex2) {
                    // ignore
                }
            }
            // Any failure while queuing aborts the call, which cancels the worker's request.
            abort(ex);
        }
    }

    /**
     * Start the worker thread if needed and, if the queue is empty, wait
     * for items or for the call to finish.
     *
     * @param timeout 0 to only start the worker, a positive value to wait
     *                at most that many milliseconds, a negative value to
     *                wait without a deadline
     */
    private void awaitItems(int timeout)
            throws ConnectorException {
		/*
         * if records exist in the queue, then don't wait.
		 */
        if (this.queue.size() > 0)
            return;

		/*
         * start the worker thread if not already started.  we might
		 * have just run out of records, in which case we need to get
		 * any new records.  in this case, we're going to wait till we
		 * get more records.
		 */
        synchronized (this.lock) {
            if (this.worker == null) {
                // The metadata row's columns are copied as the input row for the worker's call.
                if (this.metadata != null)
                    this.currentRow = ((RowResultSet) this.metadata).getRow().select("*", true);
                this.worker = new CallWorker();
                // A daemon worker cannot keep the JVM alive if the iterator is dropped.
                this.worker.setDaemon(true);
                setState(1);
                resetTimer();
                this.worker.start();
            }

            if (timeout == 0)
                return;

            // 0 means no deadline here, which a negative timeout produces.
            long timeoutTime = (timeout > 0 ? System.currentTimeMillis() + timeout : 0L);

			/*
             * make sure there are elements and not done.  wait till we have
			 * some elements or we're done.
			 */
            while (this.queue.size() <= 0
                    && (this.state != 3)
                    && (timeoutTime == 0 || timeoutTime > System.currentTimeMillis())) {
                // Waits in 20 ms steps, checking the timeout on each pass, so a stalled worker
                // surfaces as an error.
                checkTimeout(false);
                ThreadUtil.waitOn(this.lock, 20);
            }
        }
    }

    /**
     * Propagate an error to the main thread.
     *
     * @param error
     */
    private void setFailure(ConnectorException error) {
        synchronized (this.lock) {
            this.failure = error;
        }
    }

    /**
     * Set the state and notify any change listeners of this change.
     *
     * @param state
     */
    private void setState(int state) {
        synchronized (this.lock) {
            this.state = state;
            ThreadUtil.signalAll(this.lock);
            // The listener is called while the lock is held, so it must not block on this
            // iterator.
            if (this.stateListener != null)
                this.stateListener.onStateChanged(this.state);
        }
    }

    /**
     * Makes a copy of the call with the given handler as the handler for
     * the new call, for use by asynchronous fetches.
     *
     * @param ctx
     * @param handler
     * @return
     * @throws ConnectorException
     */
    private static RequestContext copyCall(RequestContext ctx,
                                           RequestHandler handler,
                                           CancellationToken cancelToken)
            throws ConnectorException {
        RequestContext newCall;
        DataItem currentMeta;

        if (ctx == null)
            return null;

		/*
         * prepare the current metadata for the new call context.
		 */
        currentMeta = null;
        // Flag 8 makes the new context start without the current metadata.
        if (ctx.hasFlag(8) == false)
            currentMeta = ctx.currentMeta();

		/*
         * create the call.
		 */
        newCall = ctx.newContext(handler, ctx.stdOut, ctx.outputStream,
                currentMeta);
        newCall.options = CallOptions.copy(ctx.options);
        newCall.inFlag = ctx.inFlag;

		/*
         * make sure relevant items are available in the new call.
		 */
        String item;
        // Copies the named items present in the source context into the new context. The loop
        // bound comes from the copied options, while the names are read from the original options.
        for (int i = 0; i < newCall.options.itemNames.size(); i++) {
            item = (String) ctx.options.itemNames.get(i);
            if (ctx.items.get(item) != null)
                newCall.items.put(item, ctx.items.get(item));
        }
        // The worker's call can read the token under "cancellation" to notice an abort.
        newCall.setObject("cancellation", cancelToken);

		/* all done. */
        return newCall;
    }

    /**
     * @return
     */
    public static QueuedResultIterator create(HttpContext context,
                                              Object call,
                                              VaultObjectRecord metadata,
                                              Hashtable options,
                                              RequestHandler delegate,
                                              boolean wait)
            throws ConnectorException {
        QueuedResultIterator iter = null;

		/*
         * parameter check.
		 */
        if (context == null)
            throw new ConnectorException("rsb:iterator",
                    "The context must be set.  Shouldn't happen!");

		/*
         * create the object.
		 */
        if (call == null || (call instanceof String)) {
            // A null call is treated as an operation name.
            iter = new QueuedResultIterator(context, (String) call, metadata);
        } else if (call instanceof Task) {
            iter = new QueuedResultIterator(context, (Task) call, metadata);
        } else if (call instanceof RequestCallable) {
            iter = new QueuedResultIterator(context, (RequestCallable) call, metadata);
        } else {
            throw new ConnectorException("rsb:iterator",
                    "Unknown call type.  Shouldn't happen!");
        }

        if (options != null)
            iter.applyProperties(options);
        if (delegate != null)
            iter.setDelegate(delegate);
        if (wait) {
            // With wait set, the worker is started at once instead of on the first read.
            iter.awaitItems(0);
        }

        // all done
        return iter;
    }

    /**
     * Inner thread that runs the call and fills the queue.
     */
    class CallWorker extends Thread {
        @Override
        public void run() {
            try {
                ThreadUtil.currentThread().setName("Acme op iterator caller");

                // The call may have been aborted before the thread got to run.
                if (QueuedResultIterator.this.state == 2)
                    return;

                if (QueuedResultIterator.this.callType == 0) {
                    QueuedResultIterator.this.call.runScript(
                            QueuedResultIterator.this.operationName,
                            QueuedResultIterator.this.currentRow, null, null, null
                    );
                } else if (QueuedResultIterator.this.callType == 1) {
                    QueuedResultIterator.this.call.runTask(
                            QueuedResultIterator.this.operationDef,
                            QueuedResultIterator.this.currentRow, null, null, null
                    );
                } else if (QueuedResultIterator.this.callType == 2) {
                    try {
                        // The input row is pushed only for the duration of the callable and is
                        // always popped, even on failure.
                        if (QueuedResultIterator.this.currentRow != null)
                            QueuedResultIterator.this.call.pushInput(
                                    QueuedResultIterator.this.currentRow);
                        QueuedResultIterator.this.callable.invoke(
                                QueuedResultIterator.this.call);
                    } finally {
                        if (QueuedResultIterator.this.currentRow != null)
                            QueuedResultIterator.this.call.popInput();
                    }
                } else {
                    throw new ConnectorException("rsb:iterator",
                            "Unknown call type: " + QueuedResultIterator.this.callType + ".");
                }
            } catch (ConnectorException ex) {
                // The failure this iterator raised itself to stop the call is not queued again.
                if (ex.equals(QueuedResultIterator.this.failure) == false) {
                    enqueue(ex);
                }
                return;
            } finally {
                // Always marks the call finished so consumers and abort() stop waiting.
                setState(3);
            }
        }
    }
}
