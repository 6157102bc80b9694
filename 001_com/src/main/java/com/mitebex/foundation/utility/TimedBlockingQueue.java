package com.mitebex.foundation.utility;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An extension of LinkedBlockingQueue that takes in account the age of an element to determine
 * when the queue is full.
 */
public class TimedBlockingQueue<E extends TimedBlockingQueue.TimedElement> extends LinkedBlockingQueue<E> {
	private static final long serialVersionUID = 1504688252345890758L;


	/**
	 * An object in a TimedBlockingQueue needs to know the age.
	 */
	public interface TimedElement {

		/**
		 * @return The age of this object in TimedElementBlockingQueue, in milliseconds.
		 */
		public long getAgeMillis();


		/**
		 * TimedBlockingQueue uses this method to update the internal creation timestamp
		 * when the element is added to the queue.
		 *
		 * @param timestamp
		 *            The creation timestamp, in milliseconds since epoch.
		 */
		public void updateTimestamp(long timestamp);

	}

	/**
	 * Allow you to hook into the fill state of the queue.
	 */
	public interface Listener {
		/**
		 * The queue has veen emptied of the oldest elements and is now available to accept new
		 * elements
		 *
		 * @param queue
		 *            The queue that now has space available.
		 */
		public void onSpaceAvailable(TimedBlockingQueue<? extends TimedElement> queue);

		/**
		 * The queue is now full due to the aging of it's oldest element until it expired.
		 *
		 * @param queue
		 *            The queue that has now gone full.
		 */
		public void onFull(TimedBlockingQueue<? extends TimedElement> queue);
	}

	/**
	 * The maximum time an object can wait in the queue. The queue is considered full when the
	 * oldest element has an age greater than this value.
	 */
	private long maxAgeMillis;

	/**
	 * Lock used to provide a "lock and wait" behavior.
	 */
	private ReentrantLock spaceLock = new ReentrantLock(true);

	/**
	 * A value indicating that there is free space in the queue, once the oldest element has been
	 * removed.
	 */
	private final AtomicBoolean spaceAvailable = new AtomicBoolean(true);

	/**
	 * Interested parties gathered here.
	 */
	private Set<Listener> listeners = new HashSet<Listener>();

	private static final long MAX_WAIT_INTERVAL_MILLIS = 1000;

	/**
	 * Constructor.
	 *
	 * @param maxAge
	 *            The maximum age an object can sit in the queue.
	 * @param maxAgeUnit
	 *            The unit measure of maxAge.
	 */
	public TimedBlockingQueue(long maxAge, TimeUnit maxAgeUnit) {
		super();

		this.maxAgeMillis = maxAgeUnit.toMillis(maxAge);
	}

	/**
	 * Add a Listener interested in the fill state of the queue.
	 *
	 * @param listener
	 *            A Listener.
	 */
	public void addListener(Listener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener null");
		}

		this.listeners.add(listener);
	}

	/**
	 * Remove the specifed Listener from being notified on the fill state of the queue.
	 *
	 * @param listener
	 *            A Listener.
	 */
	public void removeListener(Listener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener null");
		}

		this.listeners.remove(listener);
	}

	/*
	 * ----- LinkedBlockingQueue-------- Throws exception when attempting to add to a full queue ->
	 * before calling the superclass method
	 */

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#add(java.lang.Object)
	 */
	@Override
	public boolean add(E e) {
		if (!isFull()) {
			return super.add(e);
		} else {
			throw new IllegalStateException("full");
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(Object o) {
		return super.contains(o);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#drainTo(java.util.Collection)
	 */
	@Override
	public int drainTo(Collection<? super E> c) {
		try {
			return super.drainTo(c);
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#drainTo(java.util.Collection, int)
	 */
	@Override
	public int drainTo(Collection<? super E> c, int maxElements) {
		try {
			return super.drainTo(c, maxElements);
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#offer(java.lang.Object)
	 */
	@Override
	public boolean offer(E e) {
		if (!isFull()) {
			return super.offer(e);
		} else {
			return false;
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#offer(java.lang.Object, long,
	 * java.util.concurrent.TimeUnit)
	 */
	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		if (waitForSpace(unit.toMillis(timeout))) {
			e.updateTimestamp(System.currentTimeMillis());
			return super.offer(e);
		}

		return false;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#poll(long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		try {
			return super.poll(timeout, unit);
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#put(java.lang.Object)
	 */
	@Override
	public void put(E e) throws InterruptedException {
		waitForSpace();
		e.updateTimestamp(System.currentTimeMillis());
		super.put(e);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#remainingCapacity()
	 */
	@Override
	public int remainingCapacity() {
		return super.remainingCapacity();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object o) {
		try {
			return super.remove(o);
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#take()
	 */
	@Override
	public E take() throws InterruptedException {
		try {
			return super.take();
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractQueue#element()
	 */
	@Override
	public E element() {
		return super.element();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#peek()
	 */
	@Override
	public E peek() {
		return super.peek();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.concurrent.LinkedBlockingQueue#poll()
	 */
	@Override
	public E poll() {
		try {
			return super.poll();
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractQueue#remove()
	 */
	@Override
	public E remove() {
		try {
			return super.remove();
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends E> c) {
		if (!isFull()) {
			return super.addAll(c);
		} else {
			throw new IllegalStateException("full");
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#clear()
	 */
	@Override
	public void clear() {
		try {
			super.clear();
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(Collection<?> c) {
		return super.containsAll(c);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#iterator()
	 */
	@Override
	public Iterator<E> iterator() {
		return super.iterator();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		try {
			return super.removeAll(c);
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		try {
			return super.retainAll(c);
		} finally {
			onRemove();
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#size()
	 */
	@Override
	public int size() {
		return super.size();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#toArray()
	 */
	@Override
	public Object[] toArray() {
		return super.toArray();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see java.util.AbstractCollection#toArray(T[])
	 */
	@Override
	public <T> T[] toArray(T[] a) {
		return super.toArray(a);
	}

	/**
	 * Called when an object is removed from the queue to test if the queue has empty space.
	 */
	private void onRemove() {
		updateSpaceAvailable();
	}

	/**
	 * Wait for to be space in the queue indefinitely.
	 */
	private void waitForSpace() throws InterruptedException {
		while (!waitForSpace(Long.MAX_VALUE))
			;
	}

	/**
	 * Wait for available space in the queue for the specified amount of time.
	 *
	 * @param timeoutMillis
	 *            The time to wait for space to become available.
	 * @return Whether space became available within the specified timeout. Will return true if
	 *         space already exists.
	 */
	private boolean waitForSpace(long timeoutMillis) throws InterruptedException {
		updateSpaceAvailable();

		if (spaceAvailable.get()) {
			return true;
		}

		long startTimeMillis = System.currentTimeMillis();
		// Clamp to avoid overflow for very long timeouts
		long endTimeMillis = timeoutMillis > Long.MAX_VALUE - startTimeMillis ? Long.MAX_VALUE : startTimeMillis + timeoutMillis;
		long remainingTimeMillis;

		spaceLock.lock();

		try {
			synchronized (spaceAvailable) {
				remainingTimeMillis = endTimeMillis - System.currentTimeMillis();

				while (!spaceAvailable.get() && remainingTimeMillis > 0) {
					spaceAvailable.wait(Math.min(remainingTimeMillis, MAX_WAIT_INTERVAL_MILLIS));
					remainingTimeMillis = endTimeMillis - System.currentTimeMillis();
				}
			}

		} finally {
			spaceLock.unlock();
		}

		return spaceAvailable.get();
	}

	/**
	 * Update this class's variable surrounding the queue's full state.
	 */
	private void updateSpaceAvailable() {
		if (spaceAvailable.get() == isFull()) {
			boolean newSpaceAvailable = !isFull();

			synchronized (spaceAvailable) {
				if (spaceAvailable.getAndSet(newSpaceAvailable) != newSpaceAvailable) {
					spaceAvailable.notifyAll();
					notifyListeners();
				}
			}
		}
	}

	/**
	 * Notifies all listeners as to any state change that may have occurred to the queue.
	 */
	private void notifyListeners() {
		if (spaceAvailable.get()) {
			for (Listener listener : this.listeners) {
				listener.onSpaceAvailable(this);
			}
		} else {
			for (Listener listener : this.listeners) {
				listener.onFull(this);
			}
		}
	}

	/**
	 * Tests if the queue is full due to the current oldest entered object having existed for longer
	 * than the max age.
	 *
	 * @return Whether the queue is full.
	 */
	public boolean isFull() {
		TimedElement head = super.peek();

		return head != null && head.getAgeMillis() > getMaxAgeMillis();
	}

	/**
	 * How many threads are currently blocking, waiting for an object to be added to the queue due
	 * to it being full.
	 *
	 * @return The number of producer threads currently blocking.
	 */
	public int getBlockingCount() {
		/*
		 * While the queue is full, the thread holding the lock is itself waiting for space, so it
		 * is counted on top of the threads queued for the lock. The reads are not atomic, so the
		 * result is an approximation.
		 */

		if (this.spaceLock.isLocked() && !this.spaceAvailable.get()) {
			return this.spaceLock.getQueueLength() + 1;
		}
		return this.spaceLock.getQueueLength();
	}

	/**
	 * Accessor for the max element age.
	 *
	 * @return The max age of an element before it is considered expired.
	 */
	public long getMaxAgeMillis() {
		return this.maxAgeMillis;
	}

}
