package com.mitebex.foundation.thread;

import java.util.concurrent.Semaphore;

/**
 * A simple locking mechanism backed by a fair Semaphore.
 * <br>
 * The thread that owns the lock can call acquire again without blocking.
 * <br>
 * This lock is pretty much what you would use if you just wanted to add namespace protection
 * so that only a single thread could concurrently execute a method at at time.
 *
 */
public class Lock {

	/**
	 * Plain field read by other threads without synchronization; acquire depends on it matching
	 * the calling thread only after that thread's own write.
	 */
	private Thread _owner = null;
	private Semaphore _semaphore;
	/**
	 * One permit makes the lock exclusive; a larger count would let several threads hold it at
	 * once.
	 */
	private int _lockCount = 1;


	/**
	 * Default constructor.
	 */
	public Lock() {
		// Creates the semaphore eagerly, so the lazy path in getSemaphore does not run
		// concurrently later.
		getSemaphore();
	}



	/**
	 * Attempts to acquire the lock.
	 * <br>
	 * This method will return immediately if the current thread already has control of the lock.
	 * <br>
	 *   <p>
	 * WARNING: Any code that uses this lock MUST ALWAYS CALL release ()
	 *          from a finally block.
	 *
	 *   <p>
	 * If the current thread is not the owner then this method will wait for the lock to become available.
	 *
	 * @throws InterruptedException If interrupted while waiting for the lock.
	 */
	public void acquire() throws InterruptedException {
		// Re-entry takes no permit, so one release gives up the lock no matter how many times the
		// owner acquired it.
		if (Thread.currentThread() != _owner) {
			getSemaphore ().acquire();
			_owner = Thread.currentThread ();
		}
	}



	/**
	 *
	 * Attempts to acquire the lock without waiting.
	 * <br>
	 * true will be returned if the lock was acquired, false if it is not available.
	 * <br>
	 *   <p>
	 * WARNING: Any code that uses this lock MUST ALWAYS CALL release ()
	 *          from a finally block.
	 */
	public boolean tryAcquire() {
		boolean acquired = false;
		// Unlike acquire, this does not check the owner, so it returns false when the calling
		// thread already holds the lock.
		if (getSemaphore().tryAcquire()) {
			_owner = Thread.currentThread ();
			acquired = true;
		}

		return acquired;
	}


	/**
	 * Releases the lock and clears its owner.
	 */
	public void release() {
		// Clears the owner before the permit is returned, so the next thread cannot record itself
		// and then have that record wiped.
		_owner = null;
		getSemaphore ().release();
	}



	/**
	 * Lazy loads a new Semaphore object used to protect this lock.
	 * <br>
	 * For now we will use a lock count of just 1, but if the need arises this could be changed
	 * to allow for more than one thread to concurrently execute a method.
	 *
	 * @return A valid Semaphore.
	 */
	private Semaphore getSemaphore() {

		if (_semaphore == null) {
			_semaphore = new Semaphore(_lockCount, true);			
		}

		return _semaphore;
	}


}
