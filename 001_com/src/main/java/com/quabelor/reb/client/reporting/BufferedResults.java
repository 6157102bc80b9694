package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One buffer (page) of a longer result list: the rows of the buffer, the index of its first row in
 * the whole list, the buffer size and the total number of rows of the whole list.
 *
 * @param <T> the row type
 */
public class BufferedResults<T> implements Serializable {

    /**
     * Generated UID.
     */
    private static final long serialVersionUID = 2906425712315830473L;

    private List<T> results = new ArrayList<T>();
    private int startIndex;
    private int bufferSize;
    private long totalSize;

    public BufferedResults() {
        super();
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
