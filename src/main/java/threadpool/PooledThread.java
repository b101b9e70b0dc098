package threadpool;

/**
 * A ThreadPool worker. It runs its target, hands itself back to the pool with repool, then waits
 * for the next target from setTarget. shutDown ends it once the current target has finished.
 */
public class PooledThread extends Thread {

	private final ThreadPool pool;
	private Runnable target;
	private boolean shutDown = false;

	public PooledThread(Runnable target, String name, ThreadPool pool) {
		super(name);
		this.target = target;
		this.pool = pool;
	}

	/**
	 * Gives the waiting thread its next target.
	 */
	public synchronized void setTarget(Runnable target) {
		this.target = target;
		notifyAll();
	}

	public synchronized void shutDown() {
		shutDown = true;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			Runnable task;
			synchronized (this) {
				while (target == null && !shutDown) {
					try {
						wait();
					} catch (InterruptedException e) {
						// keep waiting; only shutDown ends the thread
					}
				}
				if (shutDown) {
					return;
				}
				task = target;
				target = null;
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Called without holding this thread's lock: the pool calls setTarget and shutDown
			// while holding its own lock.
			pool.repool(this);
		}
	}
}
