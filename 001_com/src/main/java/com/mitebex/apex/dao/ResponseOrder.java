/*
 * Sort direction constants whose toString returns the lowercase keyword desc or asc.
 */
package com.mitebex.apex.dao;

public enum ResponseOrder {

    DESC("desc"),
    ASC("asc");

    private String keyword;

    private ResponseOrder(String keyword) {
        this.keyword = keyword;
    }

    public String toString() {
        return keyword;
    }

}
