/*
 * Runs QueueTasks one at a time on a worker thread that enqueue starts when none exists. execute
 * runs on the worker, while onStart and onFinish are posted to a main-looper handler and run on
 * the main thread. With a positive idleTimeout, the worker ends after one empty poll of that many
 * seconds, and the next enqueue starts a new one.
 */
package com.xiaomi.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.channel.commonutils.logger.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskQueue {
	private WorkerThread workerThread;
	private Handler handler = null;
	private volatile boolean stopped = false;
	private int idleTimeout = 0;
	/**
	 * Set on every poll, so it is null while the worker waits or after a timeout.
	 */
	private volatile QueueTask currentTask;
	private final boolean daemon;

	public static abstract class QueueTask {
		public void onStart() {
		}

		public abstract void execute();

		public void onFinish() {
		}
	}

	private class WorkerThread extends Thread {
		private final LinkedBlockingQueue<QueueTask> queue;

		public WorkerThread() {
			super("PackageProcessor");

			this.queue = new LinkedBlockingQueue<QueueTask>();
		}

		private void dispatchMessage(int action, QueueTask task) {
			Message msg = TaskQueue.this.handler.obtainMessage(action, task);
			TaskQueue.this.handler.sendMessage(msg);
		}

		public void add(QueueTask task) {
			try {
				queue.add(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// With no idle timeout, the poll waits for so long that it never expires in practice.
			long timeout = Long.MAX_VALUE;
			if (TaskQueue.this.idleTimeout > 0) {
				timeout = TaskQueue.this.idleTimeout;
			}
			while (!(TaskQueue.this.stopped)) {
				try {
					QueueTask task = queue.poll(timeout, TimeUnit.SECONDS);
					TaskQueue.this.currentTask = task;
					if (task != null) {
						// onStart is posted, not called, so it may run after execute has already
						// begun. onStart and onFinish keep their order because they go through the
						// same handler.
						dispatchMessage(0, task);

						task.execute();

						// If execute throws, the catch below skips this, so onFinish is never
						// posted for that task.
						dispatchMessage(1, task);
					} else if (TaskQueue.this.idleTimeout > 0) {
						// idle for too long: let the worker end
						onWorkerExit();
					}
				} catch (Exception e) { // a failing task must not end the worker that later tasks go to
					Logger.log(e);
				}
			}
		}
	}

	private synchronized void onWorkerExit() {
		// A task enqueued after the poll timed out keeps the worker running.
		if (this.workerThread.queue.isEmpty()) {
			this.workerThread = null;
			this.stopped = true;
		}
	}

	public TaskQueue() {
		this(false);
	}

	public TaskQueue(boolean daemon) {
		this(daemon, 0);
	}

	public TaskQueue(boolean daemon, int idleTimeout) {
		// The handler is bound to the main looper, so a TaskQueue can be built on any thread.
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				QueueTask task = (QueueTask) msg.obj;
				switch (msg.what) {
				case 0:
					task.onStart();
					break;
				case 1:
					task.onFinish();
				}
			}
		};
		this.daemon = daemon;
		this.idleTimeout = idleTimeout;
	}

	/**
	 * synchronized with onWorkerExit, so clearing the worker and creating a replacement cannot
	 * interleave.
	 */
	public synchronized void enqueue(QueueTask task) {
		if (this.workerThread == null) {
			this.workerThread = new WorkerThread();
			this.workerThread.setDaemon(this.daemon);
			this.stopped = false;
			this.workerThread.start();
		}
		this.workerThread.add(task);
	}

	/**
	 * The delay is timed on the main looper, and the task enters the queue only after delayMs.
	 */
	public void enqueueDelayed(final QueueTask task, long delayMs) {
		this.handler.postDelayed(new Runnable() {
			public void run() {
				TaskQueue.this.enqueue(task);
			}
		}, delayMs);
	}
}
