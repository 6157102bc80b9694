/*
 * Holds one imported row as column values keyed by ImportHeader. A second index keyed by header
 * type serves the fixed columns. put keeps both maps in step, and the type-based getters refuse
 * device and custom-field types, since many columns can share those. getList splits a cell into
 * trimmed, non-blank parts.
 */
package com.mitebex.apex.services.userimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A collection of imported data, with access by ImportHeader (corresponding to the column with the
 * imported data).
 */
public class ImportEntryMap {
    private Map<ImportHeader, String> data = new HashMap<>();
    /**
     * Filled only by put, and only for static types, so it mirrors the static entries of data.
     */
    private Map<ImportHeader.HeaderType, String> dataByStaticType = new HashMap<>();


    public boolean containsKey(ImportHeader header) {
        return data.containsKey(header);
    }

    public boolean containsKey(ImportHeader.HeaderType headerType) {
        // DEVICE and CUSTOM_FIELD can each cover several columns, so a type alone cannot pick one
        // value.
        if (!headerType.isStaticType()) {
            throw new IllegalArgumentException("Can't retrieve an entry based on a non-static "
                    + "field type; need a fully-defined instance of ImportHeader");
        }

        return dataByStaticType.containsKey(headerType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof ImportEntryMap)) {
            return false;
        }

        ImportEntryMap other = (ImportEntryMap) o;
        // Only data is compared, because dataByStaticType is derived from it.
        return data.equals(other.data);
    }

    public String get(ImportHeader header) {
        return data.get(header);
    }

    public String get(ImportHeader.HeaderType headerType) {
        if (!headerType.isStaticType()) {
            throw new IllegalArgumentException("Can't retrieve an entry based on a non-static "
                    + "field type; need a fully-defined instance of ImportHeader");
        }

        return dataByStaticType.get(headerType);
    }

    public List<String> getList(ImportHeader header, String delimiter) {
        return parseList(get(header), delimiter);
    }

    public List<String> getList(ImportHeader.HeaderType headerType, String delimiter) {
        return parseList(get(headerType), delimiter);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    public String put(ImportHeader header, String value) {
        // For a static type, a later put overwrites the value stored under that type; ImportHeader
        // equality for static types also ignores column, so both maps agree.
        if (header.getType().isStaticType()) {
            dataByStaticType.put(header.getType(), value);
        }
        return data.put(header, value);
    }

    public int size() {
        return data.size();
    }

    /**
     * A missing value gives an empty list, not null. The delimiter is a regular expression for
     * String.split, so a character such as "|" must be escaped. For example, "a, ,b" with ","
     * gives [a, b].
     */
    private List<String> parseList(String value, String delimiter) {
        List<String> list = new ArrayList<>();

        if (value == null) {
            return list;
        }

        String[] values = value.split(delimiter);
        for (String val : values) {
            val = val.trim();
            if (!StringUtils.isBlank(val)) {
                list.add(val);
            }
        }

        return list;
    }
}
