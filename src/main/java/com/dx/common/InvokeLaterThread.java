package com.dx.common;

/**
 * Runs the last task given to it once no new task has come for the delay (in ms); a null task
 * cancels the waiting one. Tasks run on this thread, off the event thread.
 */
public class InvokeLaterThread extends Thread {

	private final long delay;
	private Runnable task;
	private long due;

	public InvokeLaterThread(long delay) {
		super("InvokeLaterThread");
		this.delay = delay;
		setDaemon(true);
		start();
	}

	public synchronized void addTask(Runnable task) {
		this.task = task;
		// Each call restarts the delay: with delay 500, tasks at 0 and 300 ms leave only the
		// second, run at 800.
		due = System.currentTimeMillis() + delay;
		notifyAll();
	}

	public void run() {
		while (true) {
			Runnable next;
			synchronized (this) {
				try {
					if (task == null) {
						wait();
						continue;
					}
					// Checked again after every wake, since addTask may have replaced the task or
					// moved the due time.
					long left = due - System.currentTimeMillis();
					if (left > 0) {
						wait(left);
						continue;
					}
				} catch (InterruptedException e) {
					return;
				}
				// Taken under the lock but run outside it, so addTask never waits for a running
				// task.
				next = task;
				task = null;
			}
			try {
				next.run();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
