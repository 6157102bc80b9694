package com.mitebex.foundation.utility;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class encapsulates a LinkedList and makes it easy to
 * add objects to the front or end while notifying observers
 * of changes. Access to the backing list is guarded by a lock.
 * All access to the backing list should be done via the provided methods.
 *
 * @param <E> datatype of objects to be stored in the deque.
 *
 */
public class ObservableDeque<E> extends Observable {
    /**
     * Every access goes through lock. Observers are notified after the lock is released, so their
     * callbacks run without it.
     */
    private LinkedList<E> list = new LinkedList<E>();
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Adds an item to the end of the list and notifies observers that a change has taken place.
     *
     * @param object the E version of the object to be added
     */
    public void addLast(E object) {
        addLast(object, null);
    }

    /**
     * Adds an item to the end of the list and notifies observers that a change has taken place.
     *
     * @param object an E object of type E to be added to the queue
     * @param arg  Arguments to be passed to the notifyObservers method.
     */
    public void addLast(E object, Object arg) {
        // A null element is rejected before locking, so the deque is left unchanged.
        checkNullElement(object);
        getLock().lock();
        try {
            getList().addLast(object);
        }
        finally {
            getLock().unlock();
        }
        // Notification happens outside the lock, so another thread may already have removed the
        // element when observers see it.
        notify(arg);
    }

    /**
     * Adds an item to the front of the list and notifies observers that a change has taken place.
     *
     * @param object an E object of type E to be added to the queue
     * @throws java.lang.Exception When the object to be added cannot be added to the deque
     */
    public void addFirst(E object) throws Exception {
        // Declares Exception, but the shown path throws only NullPointerException.
        addFirst(object, null);
    }

    /**
     * Adds an item to the front of the list and notifies observers that a change has taken place.
     *
     * @param object an E object of type E to be added to the deque
     * @param arg  Arguments to be passed to the notifyObservers method.
     * @throws java.lang.Exception When the object to be added cannot be added to the deque
     */
    public void addFirst(E object, Object arg) throws Exception {
        checkNullElement(object);
        getLock().lock();
        try {
            getList().addFirst(object);
        }
        finally {
            getLock().unlock();
        }
        notify(arg);
    }


    /**
     * Gets the first object in the queue and removes it.
     *
     * @return the first object in the queue or null, if there are no items in the list.
     */
    public E poll() {
        E obj = null;
        getLock().lock();
        try {
            // An empty deque gives null instead of the exception that removeFirst would throw; the
            // null check on add keeps null meaning "empty".
            if(getList().size() > 0) {
                obj = getList().removeFirst();
            }
        }
        finally {
            getLock().unlock();
        }
        return obj;
    }

    /**
     * Gets the first object in the queue but does not remove it from the queue.
     *
     * @return the first object in the queue or null,
     *  if there are no items in the deque.
     */
    public E peek() {
        E obj = null;
        getLock().lock();
        try {
            if(getList().size() > 0) {
                obj = getList().getFirst();
            }
        }
        finally {
            getLock().unlock();
        }
        return obj;
    }

    /**
     * Gets the first object in the queue but does not remove it from the queue.
     *
     * @return the first object in the queue or null,
     *  if there are no items in the deque.
     */
    public E element() {
        return peek();
    }

    /**
     * The null check covers both a null collection and null elements. Observers are notified even
     * when c was empty.
     */
    public boolean addAll(Collection<? extends E> c) {
        checkNullElement(c);
        boolean result = false;
        getLock().lock();
        try {
            result = getList().addAll(c);
        }
        finally {
            getLock().unlock();
        }
        notify(null);
        return result;
    }

    public boolean contains(Object o) {
        getLock().lock();
        try {
            return getList().contains(o);
        }
        finally {
            getLock().unlock();
        }
    }

    public boolean containsAll(Collection<?> c) {
        getLock().lock();
        try {
            return getList().containsAll(c);
        }
        finally {
            getLock().unlock();
        }
    }

    /**
     * Compares the backing list with o. Another ObservableDeque is never equal, because o is not a
     * List.
     */
    public boolean equals(Object o) {
        getLock().lock();
        try {
            return getList().equals(o);
        }
        finally {
            getLock().unlock();
        }
    }

    public int hashCode() {
        getLock().lock();
        try {
            return getList().hashCode();
        }
        finally {
            getLock().unlock();
        }
    }

    public boolean isEmpty() {
        getLock().lock();
        try {
            return getList().isEmpty();
        }
        finally {
            getLock().unlock();
        }
    }

    /**
     * The lock covers only the creation of the iterator. Iterating while another thread changes
     * the deque can throw ConcurrentModificationException.
     */
    public Iterator<E> iterator() {
        getLock().lock();
        try {
            return getList().iterator();
        }
        finally {
            getLock().unlock();
        }
    }

    /**
     * Returns the size of the internal backing LinkedList.
     *
     * @return the size of the list.
     *
     */
    public int size() {
        getLock().lock();
        try {
            return getList().size();
        }
        finally {
            getLock().unlock();
        }
    }

    public Object[] toArray() {
        getLock().lock();
        try {
            return getList().toArray();
        }
        finally {
            getLock().unlock();
        }
    }

    public <T> T[] toArray(T[] a) {
        getLock().lock();
        try {
            return getList().toArray(a);
        }
        finally {
            getLock().unlock();
        }
    }

    /**
     * Clearing does not notify observers.
     */
    public void clear() {
        getLock().lock();
        try {
            getList().clear();
        }
        finally {
            getLock().unlock();
        }
    }

    private LinkedList<E> getList() {
        return list;
    }

    private ReentrantLock getLock() {
        return lock;
    }

    /**
     * setChanged is required, or notifyObservers does nothing.
     */
    private void notify(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    /**
     * Checks if Collection is null or contains null element. Throws Exception if it does.
     *
     * @param c Collection in which we check for nulls.
     */
    private void checkNullElement(Collection<? extends E> c) {
        if (c == null || c.contains(null)) {
            throw new NullPointerException();
        }
    }

    /**
     * Checks if argument is null. Throws exception if it is.
     *
     * @param o Object in which we check for nulls.
     */
    private void checkNullElement(E o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }
}
