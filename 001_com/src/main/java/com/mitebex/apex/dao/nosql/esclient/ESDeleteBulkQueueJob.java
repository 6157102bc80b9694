package com.mitebex.apex.dao.nosql.esclient;

public class ESDeleteBulkQueueJob extends ESBulkQueueJob {

    private final String id;

    /**
     * Creates a new delete bulk job.
     * 
     * @param indexName
     *            the index holding the document
     * @param typeName
     *            the type of the document
     * @param id
     *            the id of the document to delete
     */
    public ESDeleteBulkQueueJob(final String indexName, final String typeName, final String id) {
        super(indexName, typeName);
        this.id = id;
    }

    /**
     * @return the id of the document to delete.
     */
    public String getId() {
        return id;
    }

}
