/*
 * Groups rows, each a map from column name to value, by the string form of one column. listAgg
 * collects another column's values per group, stringAgg joins those values into one string per
 * group, and pivotEavRows turns attribute/value rows into one attribute map per entity. Rows whose
 * grouping column is null or empty are skipped, and the results are HashMaps, so the order of the
 * groups is not kept.
 */
package com.quabelor.reb.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregationUtil {

    /**
     * Values keep row order within a group, and null values are kept. Example: rows {g=a, v=1},
     * {g=a, v=2}, {g=b} give {a=[1, 2], b=[null]}.
     */
    public static Map<String, List<Object>> listAgg(List<Map<String, Object>> rows, String groupByKey, String aggregatedKey) {
        Map<String, List<Object>> data = new HashMap<>();
        for (Map<String, Object> row: rows) {
            Object object = row.get(groupByKey);
            if (object != null && !object.toString().isEmpty()) {
                String id = object.toString();
                Object value = row.get(aggregatedKey);
                if (!data.containsKey(id)) {
                    List<Object> l = new ArrayList<>();
                    l.add(value);
                    data.put(id, l);
                } else
                    data.get(id).add(value);
            }
        }
        return data;
    }

    /**
     * Null values become empty strings. With the rows from the listAgg example and separator ",",
     * the result is {a="1,2", b=""}.
     */
    public static Map<String, String> stringAgg(List<Map<String, Object>> rows, String groupByKey, String aggregatedKey, String separator) {
        Map<String, String> data = new HashMap<>();
        Map<String, List<Object>> listData = listAgg(rows, groupByKey, aggregatedKey);
        for (Map.Entry<String, List<Object>> item : listData.entrySet()) {
            String s = "";
            boolean firstEntry = true;
            for (Object o : item.getValue()) {
                if (!firstEntry)
                    s += separator;
                if (null == o)
                    o = "";
                s += o;
                firstEntry = false;
            }
            data.put(item.getKey(), s);
        }
        return data;
    }

    // === Method to Pivot EAV Rows by Key Values ===
    public static Map<String, Map<String, String>> pivotEavRows(List<Map<Object, String>> rows, String pivotColumn, String keyColumn, String valueColumn) {
        // Rows with a null or empty attribute name are dropped, and a later row with the same
        // entity and attribute overwrites the earlier value. Example: rows {id=7, k=color, v=red}
        // and {id=7, k=size, v=L}, with pivot id, key k and value v, give {7={color=red, size=L}}.
        Map<String, Map<String, String>> data = new HashMap<>();
        for (Map<Object, String> map : rows) {
            Object object = map.get(pivotColumn);
            if (object != null && !object.toString().isEmpty()) {
                String id = object.toString();
                String k = map.get(keyColumn);
                if (k != null && !k.isEmpty()) {
                    String v = map.get(valueColumn);
                    Map<String, String> entity = data.get(id);
                    if (entity == null)
                        entity = new HashMap<>();
                    entity.put(k, v);
                    // Putting the map back is what stores a newly created entity; for an existing
                    // one it replaces the map with itself.
                    data.put(id, entity);
                }
            }
        }
        return data;
    }
}
