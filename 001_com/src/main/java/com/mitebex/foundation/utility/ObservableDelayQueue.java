/*
 * Wraps a DelayQueue so that adding an element notifies observers, with or without an argument.
 * Polling, taking, removing and clearing go straight to the queue and notify no one.
 */
package com.mitebex.foundation.utility;

import java.util.Observable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class ObservableDelayQueue extends Observable {
    DelayQueue<Delayed> queue = new DelayQueue<Delayed>();

    public void add(Delayed object) {
        queue.add(object);
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        notifyObservers();
    }

    public void add(Delayed object, Object arg) {
        queue.add(object);
        setChanged();
        notifyObservers(arg);
    }

    public Delayed poll() {
        return queue.poll();
    }

    public Delayed poll(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    /**
     * Blocks until an element's delay has expired.
     */
    public Delayed take() throws InterruptedException {
        return queue.take();
    }

    public boolean remove(Delayed o) {
        return queue.remove(o);
    }

    public int size() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void clear() {
        queue.clear();
    }
}
