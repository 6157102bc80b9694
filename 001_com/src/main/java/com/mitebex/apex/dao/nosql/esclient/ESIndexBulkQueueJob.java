package com.mitebex.apex.dao.nosql.esclient;

public class ESIndexBulkQueueJob extends ESBulkQueueJob {

    private final Object data;

    /**
     * Creates a new index bulk job.
     * 
     * @param indexName
     *            the index to write the document to
     * @param typeName
     *            the type of the document
     * @param data
     *            the document to index
     */
    public ESIndexBulkQueueJob(final String indexName, final String typeName, final Object data) {
        super(indexName, typeName);
        this.data = data;
    }

    /**
     * @return the data that is to be indexed.
     */
    public Object getData() {
        return data;
    }

}
