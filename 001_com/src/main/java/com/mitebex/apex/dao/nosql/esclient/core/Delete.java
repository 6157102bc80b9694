/*
 * An immutable delete action for one document, created only through its Builder. The index, type
 * and id that the Builder fixes form the request path /index/type/id. Bulk also reads them through
 * the getters to build its delete lines.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

/**
 * Deletes one document by its id.
 */
public class Delete extends AbstractAction {

    private final String indexName;

    private final String typeName;

    private final String id;

    private Delete(final Builder builder) {
        super(ClientOperation.Delete);
        this.indexName = builder.indexName;
        this.typeName = builder.typeName;
        this.id = builder.id;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getURI() {
        // buildURI skips null or empty parts, so a null id yields /index/type.
        return buildURI(indexName, typeName, id);
    }

    @Override
    public Object getData() {
        // A delete sends no body.
        return null;
    }

    /**
     * Holds the three values that the private constructor copies.
     */
    public static class Builder {

        private final String indexName;

        private final String typeName;

        private final String id;

        public Builder(final String indexName, final String typeName, final String id) {
            this.indexName = indexName;
            this.typeName = typeName;
            this.id = id;
        }

        public Delete build() {
            return new Delete(this);
        }
    }
}
