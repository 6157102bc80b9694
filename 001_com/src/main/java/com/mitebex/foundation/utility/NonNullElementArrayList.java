/*
 * An ArrayList that rejects null elements. Each add, addAll and set override checks its argument
 * first and throws NullPointerException before the backing list changes, so a rejected call leaves
 * the list untouched.
 */
package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The ArrayList that does not allow adding null elements.
 *
 * @param <E> The type of contained objects in this array list.
 *
 */
public class NonNullElementArrayList<E> extends ArrayList<E> {
    /**
     * Serial version UID.
     */
    public static final long serialVersionUID = 106L;

    @Override
    public void add(int index, E o) {
        checkNullElement(o);
        super.add(index, o);
    }

    @Override
    public boolean add(E o) {
        checkNullElement(o);
        return super.add(o);
    }

    @Override
    public boolean addAll(Collection <? extends E> c) {
        checkNullElement(c);
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection <? extends E> c) {
        checkNullElement(c);
        return super.addAll(index, c);
    }

    @Override
    public E set(int index, E element) {
        checkNullElement(element);
        return super.set(index, element);
    }

    /**
     * One null anywhere in the collection rejects the whole batch, so addAll adds nothing rather
     * than a partial prefix.
     */
    private void checkNullElement(Collection<? extends E> c) {
        if (c.contains(null)) {
            throw new NullPointerException();
        }
    }

    /**
     * Element check shared by the single-element add and set overrides.
     */
    private void checkNullElement(E o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }
}
