package com.dx.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers items appended from any thread and hands them on in batches to its listeners, on a
 * thread of its own: items that come in quick succession (a scanner burst) arrive as one batch.
 */
public class Pump<T> implements Runnable {

	private static final long GATHER_MILLIS = 300;

	private final List<T> queue = new ArrayList<T>();
	private final List<PumpListener<T>> listeners = new ArrayList<PumpListener<T>>();

	public void addListener(PumpListener<T> listener) {
		listeners.add(listener);
	}

	public void removeListener(PumpListener<T> listener) {
		listeners.remove(listener);
	}

	public synchronized void append(T item) {
		queue.add(item);
		notifyAll();
	}

	public void startRunning() {
		Thread thread = new Thread(this, "Pump");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		while (true) {
			List<T> batch;
			try {
				synchronized (this) {
					while (queue.isEmpty()) {
						wait();
					}
				}
				// The sleep is outside the lock, so items appended in the next 300 ms join this
				// batch.
				Thread.sleep(GATHER_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt ends the pump; items still queued are not delivered.
				return;
			}
			synchronized (this) {
				batch = new ArrayList<T>(queue);
				queue.clear();
			}
			// Listeners run outside the lock, so append never waits on them; a failing listener is
			// logged and the others still get the batch.
			for (int i = 0; i < listeners.size(); i++) {
				try {
					listeners.get(i).handle(batch);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}
}
