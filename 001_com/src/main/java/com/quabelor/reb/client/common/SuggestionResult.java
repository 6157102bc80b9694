/*
 * Holds a list of suggestion items together with a count that is stored apart from the list and so
 * may differ from its size, plus a sequence number. addAll merges two results into a new one,
 * capping how many items are kept.
 */
package com.quabelor.reb.client.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestionResult<T> implements Serializable {

    private static final long serialVersionUID = 924148442059027820L;

    private int suggestionCount;

    private List<T> items;

    private long sequence;

    /**
     * Starts with no items and a count of 0.
     */
    public SuggestionResult() {
        this.suggestionCount = 0;
        this.items = new ArrayList<T>();
    }

    /**
     * The count starts as the list size, and the items are copied into a new list, so later
     * changes to the caller's list do not reach this result.
     */
    public SuggestionResult(final List<T> items) {
        this.suggestionCount = items.size();
        this.items = new ArrayList<T>();
        this.items.addAll(items);
    }

    /**
     * Stores the given list itself rather than a copy, and leaves suggestionCount unchanged.
     */
    public void setItems(final List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setSuggestionCount(final int suggestionCount) {
        this.suggestionCount = suggestionCount;
    }

    public int getSuggestionCount() {
        return this.suggestionCount;
    }

    /**
     * Neither input is changed: counts are summed in full and all of this result's items are kept
     * even beyond limit, while the other's items are added only until the list reaches limit, e.g.
     * 3 items plus 4 with limit 5 keeps 5 items with a count of 7. The copy's sequence is left at
     * 0.
     */
    public SuggestionResult<T> addAll(final SuggestionResult<T> other, final int limit) {
        final SuggestionResult<T> copy = new SuggestionResult<T>();
        copy.setSuggestionCount(getSuggestionCount() + other.getSuggestionCount());
        copy.getItems().addAll(this.getItems());
        for (final T otherItem : other.getItems()) {
            // The size is checked before each add, so a limit at or below this result's size adds
            // none of the other's items.
            if (copy.getItems().size() >= limit) {
                break;
            }
            copy.getItems().add(otherItem);
        }
        return copy;
    }

    public long getSequence() {
        return this.sequence;
    }

    public void setSequence(final long sequence) {
        this.sequence = sequence;
    }
}
