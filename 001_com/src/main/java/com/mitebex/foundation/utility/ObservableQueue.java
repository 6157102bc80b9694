package com.mitebex.foundation.utility;

import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Observable queue.  Enqueuing an item into the queue will notify all observers and 
 * optionally supply a subject object.
 * 
 *
 * @param <E>
 */
public class ObservableQueue<E> extends Observable implements Queue<E>  {

	/**
	 * The backing queue is thread-safe on its own, and no method here is synchronized. Observers
	 * run on the thread that added the item, after the add has completed.
	 */
	ConcurrentLinkedQueue<E> queue = new ConcurrentLinkedQueue<E>() ;
	
	/**
	 * Enqueue an item and notify all observers.  The observers are notified
	 * without an argument.
	 */
	public boolean add(E object) {
		boolean result =  false ;
		
		result = queue.add(object) ;

		setChanged() ;
		notifyObservers() ;		
		
		return result ;
	}	
	
	/**
	 * Enqueue an item and notify all observers.  The observers will be passed
	 * the object in 'subject'.
	 */
	public void add(E object, Object subject) {
		queue.add(object) ;

		setChanged() ;
		notifyObservers(subject) ;		
	}

	/**
	 * Dequeue an item and don't notify the observers.
	 */
	public E poll() {
		return queue.poll() ;
	}
	
	/**
	 * Dequeue an item and don't notify the observers.
	 */
	public E remove() {
		return queue.remove() ;
	}

	/**
	 * Return an objects in the queue.  Won't dequeue and doesn't notify the observers.
	 */
	public E peek() {
		return queue.peek() ;
	}
	
	/**
	 * Return the head of the queue without dequeuing it.  Doesn't notify the observers.
	 */
	public E element() {
		return queue.element() ;
	}

	/**
	 * Add every item in the collection to the queue.  When complete the observers
	 * will be notified.
	 */
	public boolean addAll(Collection<? extends E> c) {
		boolean result = queue.addAll(c) ;

		setChanged() ;
		// This notifies once for the whole batch, not once per element, and passes a null
		// argument.
		notifyObservers(null) ;		
		
		return result ;
	}

	/**
	 * Search the queue.  Observers won't be notified.
	 */
	public boolean contains(Object o) {
		return getQueue().contains(o);
	}

	/**
	 * Search the queue.  Observers won't be notified.
	 */
	public boolean containsAll(Collection<?> c) {
		return getQueue().containsAll(c);
	}

	/**
	 * Compare.
	 */
	@Override
	public boolean equals(Object o) {
		return getQueue().equals(o);
	}

	@Override
	public int hashCode() {
		return getQueue().hashCode();
	}

	/**
	 * Is queue empty?  Returns true or false.
	 */
	public boolean isEmpty() {
		return getQueue().isEmpty();
	}

	/**
	 * Return an iterator over the queue.  Won't update the observers.
	 */
	public Iterator<E> iterator() {
		return getQueue().iterator();
	}

	/**
	 * Search the queue.  If it exists, remove it.  Do not update the observers.
	 */
	public boolean remove(Object o) {
		return getQueue().remove(o);
	}

	/**
	 * Remove every element in the collection from the queue.  Do not update the observers.
	 */
	public boolean removeAll(Collection<?> c) {
		return getQueue().removeAll(c);
	}

	/**
	 * Keep only the elements in the collection.  Do not update the observers.
	 */
	public boolean retainAll(Collection<?> c) {
		return getQueue().retainAll(c);
	}

	/**
	 * Return the queue size.  Do not notify the observers.
	 */
	public int size() {
		return getQueue().size();
	}

	/**
	 * Report the object array.  Do not notify the observers.
	 */
	public Object[] toArray() {
		return getQueue().toArray();
	}

	/**
	 * Report the object array.  Do not notify the observers.
	 */
	public <T> T[] toArray(T[] a) {
		return getQueue().toArray(a);
	}

	/**
	 * Enqueue the item and notify all observers with a null subject.
	 */
	public boolean offer(E o) {
		boolean result = getQueue().offer(o);
		
		setChanged() ;
		notifyObservers() ;
		
		return result ;
	}

	/**
	 * Clear the queue.  Do not update obververs.
	 */
	public void clear() {
		getQueue().clear();
	}
	
	private ConcurrentLinkedQueue<E> getQueue() {
		return queue ;
	}
}
