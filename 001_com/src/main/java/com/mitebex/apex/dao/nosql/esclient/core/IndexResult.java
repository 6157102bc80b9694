/*
 * Parses one per-item result into an ok flag and index, type, id and version strings, with missing
 * keys giving false or empty strings. It copies the flag into the base class through setSuccess so
 * both views agree. BulkResult builds one per bulk item and reads isOk and getId from it. Key
 * names are decoded into KEYS at class load and then picked out by index.
 */
package com.mitebex.apex.dao.nosql.esclient.core;

import com.google.gson.JsonObject;
import com.mitebex.apex.dao.nosql.esclient.ESResult;
import com.mitebex.apex.dao.nosql.esclient.JsonUtility;

public class IndexResult extends ESResult {

    public IndexResult(JsonObject jo) {
        this.ok = JsonUtility.getBoolean(jo, OK);
        this._index = JsonUtility.getString(jo, INDEX);
        this._type = JsonUtility.getString(jo, TYPE);
        this._id = JsonUtility.getString(jo, ID);
        this._version = JsonUtility.getString(jo, VERSION);
        setSuccess(this.ok);
    }

    /**
     * Leaves ok false and every string null; only the JSON constructor calls setSuccess.
     */
    public IndexResult() {
    }

    public boolean isOk() {
        return ok;
    }

    public String getIndex() {
        return _index;
    }

    public String getType() {
        return _type;
    }

    public String getId() {
        return _id;
    }

    public String getVersion() {
        return _version;
    }

    private static final String[] KEYS;
    static {
        // key strings are stored XOR-encoded
        KEYS = new String[5];
        KEYS[0] = decode("");
        KEYS[1] = decode("");
        KEYS[2] = decode("");
        KEYS[3] = decode("");
        KEYS[4] = decode("");
    }

    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * These must stay after the static block, because Java runs static initializers in source
     * order and KEYS is filled there. The mapping is not sequential: VERSION reads slot 1 and
     * INDEX reads slot 4.
     */
    private final static String OK = KEYS[0];
    private final static String INDEX = KEYS[4];
    private final static String TYPE = KEYS[3];
    private final static String ID = KEYS[2];
    private final static String VERSION = KEYS[1];

    private boolean ok;
    private String _index;
    private String _type;
    private String _id;
    private String _version;
}
