package com.mitebex.apex.dao.nosql.esclient;

/**
 * A document operation waiting in the {@link ESBulkQueue} for the next bulk request.
 */
public abstract class ESBulkQueueJob {

    private final String indexName;

    private final String typeName;

    /**
     * @param indexName
     *            the index of the document
     * @param typeName
     *            the type of the document
     */
    protected ESBulkQueueJob(final String indexName, final String typeName) {
        this.indexName = indexName;
        this.typeName = typeName;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getTypeName() {
        return typeName;
    }
}
