/*
 * Converts between lists and delimited strings and moves items within lists by clamped index.
 * listToString joins the non-blank items, and stringToList splits a string and trims the pieces.
 * The Long variants go through these two, so a Long list is written with ", " and read back by
 * splitting on commas. getStringValueInList uses NullUtil to return "" for a missing index or a
 * null entry.
 */
package com.quabelor.reb.helper;

import com.quabelor.reb.client.validation.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
    
    private ListUtil() {
        
    }

    public static String listToString(List<String> list, String delimiter) {
        
        // A space is always added after the given delimiter, so "," joins as ", ", and a null
        // delimiter also gives ", ". For example, ["a", " ", null, "b"] with ";" gives "a; b":
        // blank and null items are skipped, and firstItem keeps a delimiter off the front.
        String actualDelimeter = delimiter == null ? ", " : delimiter + " ";
        
        String returnValue = "";
        if (list != null) {

            boolean firstItem = true;
            StringBuilder stringBuilder = new StringBuilder();

            for (String item : list) {
                if (item != null && !item.trim().isEmpty()) {
    
                    if (firstItem) {
                        firstItem = false;
                    }
                    else {
                        stringBuilder.append(actualDelimeter);
                    }
    
                    stringBuilder.append(item);
                }
            }
            returnValue = stringBuilder.toString();
        }
            
        return returnValue;
    }
    
    public static String listToString(List<String> list) {
        
        return listToString(list, ",");
    }
    
    public static String longListToString(List<Long> list) {
       
        String returnValue = "";
        if (list != null) {
            
            List<String> stringList = new ArrayList<String>();
            for (Long l : list) {
                stringList.add(String.valueOf(l));
            }
            
            returnValue = listToString(stringList);
        }
           
        return returnValue;
    }
    
    public static List<String> stringToList(String values, String delimiter) {
        
        List<String> list = new ArrayList<String>();
            
        if (values != null) {
        
            if (delimiter == null) {
                delimiter = ",";
            }
        
            // String.split reads the delimiter as a regular expression, so characters such as "|"
            // or "." need escaping. Each piece is trimmed and empty pieces are dropped, so " a,,b
            // " gives [a, b].
            String[] splits = values.split(delimiter);
        
            for (String n : splits) {
                if (n != null && n.trim().length() > 0) {
                    list.add(n.trim());
                }
            }
        }
        
        return list;
    }
    
    public static List<Long> stringToLongList(String values) {
        
        List<Long> list = new ArrayList<Long>();
            
        if (values != null) {
            
            List<String> stringList = stringToList(values, null);
            
            for (String s : stringList) {
                // Entries that ValidationHelper.isInteger rejects are skipped without any error.
                if (ValidationHelper.isInteger(s)) {
                    list.add(Long.valueOf(s));
                }
            }
        }
        
        return list;
    }
    
    
    public static <E> void addWithClamp(List<E> list, int index, E element) {
        // On a list of size 2, an index of -3 inserts at the front and an index of 99 appends at
        // the end.
        int clampedindex = clamp(index, 0, list.size());
        
        list.add(clampedindex, element);
    }

    public static <E> void move(List<E> list, int targetIndex, E element) {
        int clampedTargetIndex = clamp(targetIndex, 0, list.size());
        
        // indexOf and remove use equals, so only the first equal element moves. An absent element
        // leaves the list unchanged. The insert index counts positions after the removal, so
        // moving a to 1 in [a, b, c] gives [b, a, c].
        int currentLocation = list.indexOf(element);
        
        if (currentLocation != -1 && currentLocation != targetIndex) {
            list.remove(element);        
            list.add(clampedTargetIndex, element);
        }
    }
    
    public static String getStringValueInList(List<String> values, int index) {
        // A null list, a negative index or an index at or past size returns "".
        if (values != null && values.size() > index && index >= 0) {
            return NullUtil.nullCleanString(values.get(index));
        }
        else {
            return "";
        }
    }

    
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
    


}
