/*
 * Runs each job in three steps: preTask on the caller's thread, processTask on a background
 * thread, then postTask with that result posted through Main.app.postRunnable.
 */
package com.zentelio.net;

import com.brirenix.pool.Main;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask {
	/**
	 * Static and single-threaded, so processTask calls from every AsyncTask instance run one at a
	 * time, in the order they were submitted.
	 */
	private static ExecutorService executorService = Executors
			.newSingleThreadExecutor();
    private Runnable task = new Runnable() {

        public void run() {
            final Object result = processTask(pending_input);
            pending_input  = null;
            pending_output = result;
            Main.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					postTask(result); // this run's own result, not a later run's
				}
			});
        }
    };
    private Object pending_input;
    private Object pending_output;



    public void execute(Object param) {
        pending_input = preTask(param);
        executorService.submit(task);
    }
    public void execute() {
        execute(null);
    }

    protected abstract Object preTask(Object param);

    protected abstract Object processTask(Object param);

    protected abstract void postTask(Object obj);

}
