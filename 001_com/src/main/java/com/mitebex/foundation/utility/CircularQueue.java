package com.mitebex.foundation.utility;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 *
 * A queue that has a fixed storage space.  If the queue is full, the first
 * inserted object will be overwritten and will not be able to be retrieved.
 *
 * @see Queue
 *
 * @param <E>
 */
public class CircularQueue<E> extends AbstractQueue<E> implements Queue<E>
{

	private int tailIndex = 0;
	private int headIndex = 0;
	private E[] queue;
	private int length;
	private boolean empty;


    /**
     * Create a CircularQueue with an initial size of 20
     */
    public CircularQueue()
	{
		this(20);
    }

	
	
    /**
	 * Constructs a new CircularQueue with the size of the {@link Collection}
	 * being used as the length for the buffer.
	 *
     * @param c
     */
    public CircularQueue(
		Collection<E> c)
	{
		this(c, c.size());
    }


    
    /**
     * Constructs a new CircularQueue with a buffer of length
     * <code>bufferSize</code>, filled with the entries of the {@link Collection}.
     *
     * @param c
     * @param bufferSize
     */
    public CircularQueue(
		Collection<E> c,
		int bufferSize)
	{
		this(bufferSize);
		for (E entry : c) {
			add(entry);
		}
    }


	
    /**
     * Supply the length for the buffer.
     *
     * @param bufferSize
     */
    public CircularQueue(
		int bufferSize)
   	{
		//noinspection unchecked
		length = bufferSize;
        queue = (E[])new Object[bufferSize];
		empty = true;
    }



    @Override
    public Iterator<E> iterator()
	{
		return new ArrayIterator<>(queue, headIndex, tailIndex, empty);
    }
	


    @Override
    public int size()
    {
		return
			empty ?	0 : 
			(headIndex < tailIndex) ?
			length - (headIndex + (length - tailIndex)) :
			(tailIndex < headIndex) ? 
			tailIndex + (length - headIndex) :
			length;
    }



    @Override
    public boolean contains(
		Object element)
	{
		if (empty || element == null) {
			return false;
		}
		
		if (headIndex < tailIndex) {
			for (int x = headIndex; x < tailIndex; x++) {
				if (element.equals(queue[x])) {
					return true;
				}				
			}
		}
		else {
			for (int x = headIndex; x < length; x++) {
				if (element.equals(queue[x])) {
					return true;
				}
			}

			for (int x = 0; x < tailIndex; x++) {
				if (element.equals(queue[x])) {
					return true;
				}
			}
		}

		return false;
    }

    
    
    /**
	 * Insert an object onto the queue.  If the queue has reached it's
	 * maximum capacity, it will begin to overwrite prior entries,
	 * starting with the first entry.
	 * 
     * @param object The object to add.
     * 
     * @return If the object was added to the queue successfully.
     */
	@Override
    public boolean offer(
		E object)
	{
		queue[tailIndex] = object;
		if (!empty && headIndex == tailIndex && ++headIndex >= length) {
			headIndex = 0;
		}

		if (++tailIndex >= length) {
			tailIndex = 0;
		}
		empty = false;
		
		return true;
    }
    

    /**
     * Remove and return an element from the head of the queue
	 * 
     * @return the head of the queue, or null if the queue is empty
     */
	@Override
    public E poll()
	{
		if (empty) {
			return null;
		}

		E object = queue[headIndex];
		queue[headIndex] = null;
		if (++headIndex >= length)
		{
			headIndex = 0;
		}
		empty = (tailIndex == headIndex);

		return object;
    }

	
    /**
     * Retrieves, but does not remove, the head of this queue,
     * or returns null if this queue is empty.
     *
     * @return the head of the queue, or null if the queue is empty
     */
    @Override
    public E peek()
	{
		return empty ? null : queue[headIndex];		
    }

	
    public List<E> getQueue()
	{
		List<E> result = new ArrayList<>(size());
		Iterator<E> queueIter = iterator();
		
		while (queueIter.hasNext()) {
			E elem = queueIter.next();
			result.add(elem);
		}
		
		return result;
    }
	
	
	
    public void setQueue(
		List<E> queue)
	{
		empty = true;
		headIndex = 0;
        tailIndex = 0;
		for (E elem : queue) 
        {
			offer(elem);
		}
    }

	
	
    private static class ArrayIterator<E>
		implements Iterator<E>
	{
	
		E[] arr;
		private int curr;
		private int start;
		private int end;
		private boolean empty;
		private boolean started = false;


		
		public ArrayIterator(E[] arr, int headIndex, int tailIndex, boolean empty)
		{
			this.arr = arr;

			// the start and end indexes being the same has a dual meaning (empty, or
			// when full).  We can determine which case by checking if the queue has been advanced.
			// do that by simply setting a flag to true when the iterator hits next() for the first
			// time.  That way we know whether or not to expect an iterator over nothing.

			this.curr = headIndex;
			this.start = headIndex;
			this.end = tailIndex;
			this.empty = empty;
		}

	
		
		@Override
		public boolean hasNext()
		{
			if (empty) {
				return false;
			}

			if (start == end && curr == end && started)	{
				return false;
			}

			if (start >= end && curr >= start)
			{
				return true;
			}

			if (curr < end)
			{
				return true;
			}

			return false;
		}

		
		
		@Override
		public E next()
		{
			if (!hasNext())
			{
				return null;
			}

			started = true;

			E result = arr[curr++];

			if (curr == arr.length)
			{
				curr = 0;
			}

			return result;
		}

		

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();	
		}
	}
}
