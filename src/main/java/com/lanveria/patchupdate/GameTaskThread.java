package com.lanveria.patchupdate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread running the queued tasks in order. stopThread ends it; the next getInstance
 * starts a new one.
 */
public class GameTaskThread {
	private static GameTaskThread mInstance = null;
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

	public static synchronized GameTaskThread getInstance() {
		if (mInstance == null) {
			mInstance = new GameTaskThread();
		}
		return mInstance;
	}

	public void queueEvent(Runnable runnable) {
		mWorker.execute(runnable);
	}

	public void stopThread() {
		mWorker.shutdownNow();
		synchronized (GameTaskThread.class) {
			if (mInstance == this) {
				mInstance = null;
			}
		}
	}
}
