/*
 * An immutable action that indexes one document, created only through its Builder. At build time,
 * the id is read by reflection from the source's field annotated with ESId. That id becomes the
 * last part of /index/type/id and the "_id" in Bulk's action line. With no such field, or a null
 * value, the id is null and the path stops at the type.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import java.lang.reflect.Field;

/**
 * Indexes one document. The document's id is the value of its {@link ESId} field; without one, ES
 * gives the document an id.
 */
public class Index extends AbstractAction {

    private final String indexName;

    private final String typeName;

    private final String id;

    private final Object source;

    private Index(final Builder builder) {
        super(ClientOperation.Index);
        this.indexName = builder.indexName;
        this.typeName = builder.typeName;
        this.source = builder.source;
        // The id is read once, when the action is built, so later changes to the source's field do
        // not change it.
        this.id = findId(builder.source);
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
        // With a null id the path is /index/type, leaving the id to Elasticsearch.
        return buildURI(indexName, typeName, id);
    }

    @Override
    public Object getData() {
        return source;
    }

    /**
     * Reads the value of the field marked with {@link ESId}, in the class of the document or its
     * superclasses.
     */
    static String findId(final Object source) {
        if (source == null) {
            return null;
        }
        // Walks from the runtime class up through its superclasses, so an annotated field in a
        // subclass is found before one in a parent.
        for (Class<?> c = source.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ESId.class)) {
                    try {
                        // setAccessible lets private fields be read.
                        field.setAccessible(true);
                        final Object value = field.get(source);
                        // The value is converted with toString(), so a Long 42 becomes "42". A
                        // null field value gives a null id.
                        return value == null ? null : value.toString();
                    } catch (IllegalAccessException e) {
                        // The checked exception is rethrown unchecked, so building the action
                        // fails.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // No annotated field was found anywhere in the hierarchy.
        return null;
    }

    public static class Builder {

        private final String indexName;

        private final String typeName;

        private final Object source;

        public Builder(final String indexName, final String typeName, final Object source) {
            this.indexName = indexName;
            this.typeName = typeName;
            this.source = source;
        }

        public Index build() {
            return new Index(this);
        }
    }
}
