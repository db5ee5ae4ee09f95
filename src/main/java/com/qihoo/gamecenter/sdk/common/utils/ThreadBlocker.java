/*
 * A monitor-based gate: threads in await or awaitTimeout wait while the blocked flag is set, and
 * release or block clears it and wakes all waiters. isBlocked sets the flag, so it must be called
 * before the waiters arrive, or they return at once. release also records finished, which finish
 * reports.
 */
package com.qihoo.gamecenter.sdk.common.utils;

public class ThreadBlocker {

	private static final String TAG = "ThreadSync";
	
	private boolean blocked = false;
	
	private boolean finished;

	/**
	 * Returns early on interrupt, even if still blocked, after logging and restoring the thread's
	 * interrupt status.
	 */
	public synchronized void await() {
		while(blocked) {
			try {
				wait();
			} catch (InterruptedException e) {
				SdkLogger.logError(TAG, "", e);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	public synchronized void release() {
		blocked = false;
		finished = true;
		notifyAll();
	}
	
	public synchronized boolean finish() {
		return finished;
	}
	
	public synchronized boolean isFinished() {
		return blocked;
	}
	
	public synchronized void isBlocked() {
		blocked = true;
	}
	
	public synchronized void block() {
		blocked = false;
		notifyAll();
	}
	
	/**
	 * 打印当前(即将等待的)线程的调用栈
	 */
	public synchronized void printWaitingStack() {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			sb.append("\n\tat ").append(element);
		}
		SdkLogger.logDebug(TAG, "waiting in ", Thread.currentThread().getName(), sb);
	}

	// waits at most once, then clears the block
	public synchronized void awaitTimeout(long timeout) {
		try {
			while (blocked) {
				try {
					wait(timeout);
				} catch (InterruptedException e) {
					// The interrupt is logged but not restored, and the loop then clears blocked.
					SdkLogger.logError(TAG, "", e);
				}
				blocked = false;
			}
		} finally {
			blocked = false;
		}
	}
	
}
