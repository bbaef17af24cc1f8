/*
 * Process-wide scheduler that runs every job on one scheduled thread. Repeating and one-shot jobs
 * are keyed by JobTask.getId in futures, which is guarded by lock. While an id has an entry,
 * further scheduling calls with that id return false; cancel is what removes it in this code.
 * Repeating jobs read a "last_job_time" preference per id to choose their first delay.
 */
package com.xiaomi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobManager {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile JobManager instance;
	SharedPreferences prefs;
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
			1);
	SparseArray<ScheduledFuture> futures = new SparseArray<ScheduledFuture>();
	Object lock = new Object();

	private JobManager(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = context.getSharedPreferences("mipush_extra", 0);
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static JobManager getInstance(Context context) {
		if (instance == null) {
			synchronized (JobManager.class) {
				if (instance == null) {
					instance = new JobManager(context);
				}
			}
		}
		return instance;
	}

	private static String getLastJobTimeKey(int id) {
		return "last_job_time" + id;
	}

	private ScheduledFuture getFuture(JobTask task) {
		synchronized (lock) {
			return futures.get(task.getId());
		}
	}

	public void schedule(Runnable runnable) {
		scheduleDelayed(runnable, 0);
	}

	public void scheduleDelayed(Runnable runnable, int seconds) {
		// With one executor thread, jobs run one after another, and a long job delays every later
		// one.
		executor.schedule(runnable, seconds, TimeUnit.SECONDS);
	}

	public boolean cancel(int jobId) {
		ScheduledFuture future;
		synchronized (lock) {
			future = futures.get(jobId);
			if (future == null) {
				return false;
			}

			futures.remove(jobId);
		}
		// false lets a run already in progress finish; only later runs are stopped.
		return future.cancel(false);
	}

	public boolean scheduleRepeating(JobTask task, int seconds) {
		return scheduleRepeatingWithDelay(task, seconds, 0);
	}

	public boolean scheduleRepeatingWithDelay(JobTask task, int seconds,
			int delaySeconds) {
		if (task == null) {
			return false;
		}
		if (getFuture(task) != null) {
			return false;
		} else {
			String timeKey = getLastJobTimeKey(task.getId());
			JobRunner runner = new JobRunner(this, task, timeKey);
			// A missing key reads as 0, so the gap is huge and the job starts after delaySeconds.
			long lastJobTime = prefs.getLong(timeKey, 0);
			long diffSeconds = Math
					.abs(System.currentTimeMillis() - lastJobTime) / 1000;

			// if the job ran recently, wait out the rest of its period
			int delay = delaySeconds;
			// Example: with seconds=3600, delaySeconds=0 and a last run 600 s ago, 600 < 3600, so
			// the delay becomes 3000. A chosen delay is always above delaySeconds.
			if (diffSeconds < seconds - delaySeconds) {
				delay = (int) (seconds - diffSeconds);
			}

			// A period of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
			ScheduledFuture future = executor.scheduleAtFixedRate(runner, delay,
					seconds, TimeUnit.SECONDS);

			synchronized (lock) {
				futures.put(task.getId(), future);
			}
			return true;
		}
	}

	public boolean scheduleOnce(JobTask task, int seconds) {
		if (task == null) {
			return false;
		}
		if (getFuture(task) != null) {
			return false;
		} else {
			OneShotRunner runner = new OneShotRunner(this, task);
			ScheduledFuture future = executor.schedule(runner, seconds,
					TimeUnit.SECONDS);
			synchronized (lock) {
				futures.put(task.getId(), future);
			}
			return true;
		}

	}

	/**
	 * Runs the task between the beforeRun and afterRun hooks, which are empty here.
	 */
	static class JobWrapper implements Runnable {
		JobTask task;

		public JobWrapper(JobTask task) {
			this.task = task;
		}

		void beforeRun() {

		}

		void afterRun() {
		}

		@Override
		public void run() {
			beforeRun();
			task.run();
			afterRun();
		}
	};

	/**
	 * The id keys both the futures entry and the last-run preference, so it must be unique per
	 * job.
	 */
	public abstract static class JobTask implements Runnable {
		public abstract int getId();
	}
}
