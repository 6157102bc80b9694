/*
 * Holds the outcome of a bulk request: the took value and one IndexResult per entry of the items
 * array, each read from the object stored under ENTRY_KEY inside that entry. isOk and getFailedIds
 * both derive from the per-item results. When items is null, as after the no-arg and boolean
 * constructors, isOk returns true and getFailedIds returns an empty list. The JSON key names are
 * built once at class load by decode.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.ESResult;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BulkResult extends ESResult {

    public BulkResult() {
        super();
    }

    public BulkResult(JsonObject json) {
        super();
        this.took = JsonUtility.getLong(json, TOOK);
        this.items = new ArrayList<IndexResult>();
        // A missing items key yields an empty array, so the list is empty and isOk returns true.
        JsonArray array = JsonUtility.getArray(json, ITEMS);
        for(int i = 0; i < array.size(); i++) {
            JsonObject jo = (JsonObject) array.get(i);
            this.items.add(new IndexResult((JsonObject) jo.get(ENTRY_KEY)));
        }
    }

    public BulkResult(boolean isSuccess) {
        setSuccess(isSuccess);
    }

    public long getTook() {
        return took;
    }

    /**
     * Collects the ids of failed items in order; for example, three items where only the second
     * fails give a one-element list with that item's id.
     */
    public List<String> getFailedIds() {
        if(items != null) {
            final List<String> failedIds = new ArrayList<String>();
            for(IndexResult item : items) {
                if(!item.isOk()) {
                    failedIds.add(item.getId());
                }
            }
            return failedIds;
        }
        return Collections.emptyList();
    }

    public boolean isOk() {
        if(items != null) {
            for(IndexResult item : items) {
                if(!item.isOk()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static final String TOOK;
    private static final String ITEMS;
    private static final String ENTRY_KEY;
    static {
        // key strings are stored XOR-encoded
        ENTRY_KEY = decode("");
        TOOK = decode("");
        ITEMS = decode("");
    }

    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the position: index 7 gives 7 % 5 = 2 and so 93, and applying
            // decode twice restores the input.
            switch(i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private long took;
    private List<IndexResult> items;
}
