/*
 * Checks the newline-delimited body Bulk builds for /_bulk: one action line per operation, and
 * after an index action its document serialized from its fields.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BulkTest {

    static class Document {
        @ESId
        private long id = 42;
        private String form = "f";
    }

    @Test
    public void writesOneActionLinePerOperationAndTheDocumentAfterAnIndex() {
        Bulk bulk = new Bulk();
        bulk.addIndex(new Index.Builder("events", "event", new Document()).build());
        bulk.addDelete(new Delete.Builder("events", "event", "7").build());

        assertEquals("/_bulk", bulk.getURI());
        assertEquals("{\"index\":{\"_index\":\"events\",\"_type\":\"event\",\"_id\":\"42\"}}\n"
                + "{\"id\":42,\"form\":\"f\"}\n"
                + "{\"delete\":{\"_index\":\"events\",\"_type\":\"event\",\"_id\":\"7\"}}\n", bulk.getData());
    }
}
