package com.quabelor.reb.util;

/**
 * An HTML tag as the escaper sees it: its name and whether it opens or closes. Tags are equal when
 * both match.
 */
class Tag {

    /**
     * Whether a tag opens (or self-closes) or closes an element.
     */
    enum OpenClose {
        OPEN,
        CLOSE
    }

    final OpenClose openClose;
    final String name;

    Tag(OpenClose openClose, String name) {
        this.openClose = openClose;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tag tag = (Tag) o;

        return openClose == tag.openClose && (name == null ? tag.name == null : name.equals(tag.name));
    }

    @Override
    public int hashCode() {
        int result = openClose != null ? openClose.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
