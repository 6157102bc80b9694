/*
 * Wraps a List so that calls go to a backing list, and java.util.Observable observers hear about
 * most of them. Each notifying method runs the list operation first, then calls setChanged and
 * notifyObservers with one of the ACTION_ strings, so observers see the list as it is after the
 * operation. Every public method is synchronized on this object, and notifyObservers runs on the
 * calling thread, so observers are invoked while that lock is held. A call whose list operation
 * throws never notifies.
 */
package com.mitebex.foundation.utility;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

public class ObservableList extends Observable implements List
{
  private List list;

  /**
   * Each observer's update receives one of these as its argument. The single and bulk forms of add
   * share ACTION_ADD, and those of remove share ACTION_REMOVE. contains, get and the index lookups
   * also notify, though they change nothing.
   */
  public final static String ACTION_ADD = "add";
  public final static String ACTION_REMOVE = "remove";
  public final static String ACTION_CONTAINS = "contains";
  public final static String ACTION_CLEAR = "clear";
  public final static String ACTION_GET = "get";
  public final static String ACTION_INDEXOF = "indexof";
  public final static String ACTION_LASTINDEXOF = "lastindexof";
  public final static String ACTION_SET = "set";
  public final static String ACTION_RETAIN = "retain";


  public ObservableList()
  {
    // With the default LinkedList, get, set and indexed add or remove walk the nodes, so they take
    // time linear in the index.
    this(new LinkedList());
  }


  /**
   * The given list is kept, not copied, so changes made to it directly bypass notification.
   */
  public ObservableList(List list)
  {
    setList(list);
  }

  public synchronized boolean add(Object o)
  {
    // Observers are notified whatever the result, so an add the backing list refuses still sends
    // ACTION_ADD. The same holds for addAll with an empty collection.
    boolean result = getList().add(o);
    // notifyObservers does nothing unless the changed flag is set, and it clears the flag again,
    // so every notification needs its own setChanged first.
    setChanged();
    notifyObservers(ACTION_ADD);

    return result;

  }

  public synchronized void add(int index, Object element)
  {
    getList().add(index, element);
    setChanged();
    notifyObservers(ACTION_ADD);
  }

  public synchronized boolean addAll(Collection c)
  {
    boolean result = getList().addAll(c);
    setChanged();
    notifyObservers(ACTION_ADD);

    return result;

  }

  public synchronized boolean addAll(int index, Collection c)
  {
    boolean result = getList().addAll(index, c);
    setChanged();
    notifyObservers(ACTION_ADD);

    return result;

  }

  public synchronized void clear()
  {
    getList().clear();
    setChanged();
    notifyObservers(ACTION_CLEAR);
  }

  public synchronized boolean contains(Object o)
  {
    boolean result = getList().contains(o);
    setChanged();
    notifyObservers(ACTION_CONTAINS);

    return result;
  }

  public synchronized boolean containsAll(Collection c)
  {
    boolean result = getList().containsAll(c);
    setChanged();
    notifyObservers(ACTION_CONTAINS);

    return result;

  }

  public synchronized Object get(int index)
  {
    Object result = getList().get(index);
    setChanged();
    notifyObservers(ACTION_GET);

    return result;
  }

  public synchronized int indexOf(Object o)
  {
    int result = getList().indexOf(o);
    setChanged();
    notifyObservers(ACTION_INDEXOF);

    return result;

  }

  public synchronized boolean isEmpty()
  {
    return getList().isEmpty();
  }

  /**
   * The lock covers only creating the iterator. Iterating later is unsynchronized, and changes
   * made through the iterator reach the backing list without notifying.
   */
  public synchronized Iterator iterator()
  {
    return getList().iterator();
  }

  public synchronized int lastIndexOf(Object o)
  {
    int result = getList().lastIndexOf(o);
    setChanged();
    notifyObservers(ACTION_LASTINDEXOF);

    return result;
  }

  public synchronized ListIterator listIterator()
  {
    return getList().listIterator();
  }

  
  public synchronized ListIterator listIterator(int index)
  {
    return getList().listIterator(index);
  }

  public synchronized boolean remove(Object o)
  {
    boolean result = getList().remove(o);
    setChanged();
    notifyObservers(ACTION_REMOVE);

    return result;
  }

  public synchronized Object remove(int index)
  {
    Object result = getList().remove(index);
    setChanged();
    notifyObservers(ACTION_REMOVE);

    return result;

  }

  public synchronized boolean removeAll(Collection c)
  {
    boolean result = getList().removeAll(c);
    setChanged();
    notifyObservers(ACTION_REMOVE);

    return result;

  }

  public synchronized boolean retainAll(Collection c)
  {
    boolean result = getList().retainAll(c);
    setChanged();
    notifyObservers(ACTION_RETAIN);

    return result;

  }

  public synchronized Object set(int index, Object element)
  {
    Object result = getList().set(index, element);
    setChanged();
    notifyObservers(ACTION_SET);

    return result;
  }

  public synchronized int size()
  {
    return getList().size();
  }

  /**
   * The returned view writes through to the backing list, bypassing both the lock and
   * notification.
   */
  public synchronized List subList(int fromIndex, int toIndex)
  {
    return getList().subList(fromIndex, toIndex);
  }


  public synchronized Object[] toArray()
  {
    return getList().toArray();
  }

  public synchronized Object[] toArray(Object[] a)
  {
    return getList().toArray(a);
  }

  private void setList(List list)
  {
    this.list = list;
  }

  private List getList()
  {
    return list;
  }


}
