/*
 * Holds a fixed set of ordered tag pairs that may stand next to each other inside tables and
 * definition, ordered and unordered lists, and answers whether a given pair is one of them. A
 * caller builds the set, calls initialize once to fill it, then asks contains about each adjacent
 * first and second tag. Before initialize every lookup returns false. Lookups match by value
 * through Pair's equals and hashCode, which delegate to Tag's.
 */
package com.quabelor.reb.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores the allowed sequences of adjacent tags for tables and lists.
 */
class TagSequenceSet {

    private final Set<Pair> pairs = new HashSet<>();

    /**
     * Returns this so that building and filling can be chained. The pairs are directional, so
     * allowing close tr before open tr does not also allow open tr before close tr.
     */
    TagSequenceSet initialize() {
        add(new Tag(Tag.OpenClose.OPEN, "table"), new Tag(Tag.OpenClose.OPEN, "tr"));
        add(new Tag(Tag.OpenClose.CLOSE, "tr"), new Tag(Tag.OpenClose.CLOSE, "table"));

        add(new Tag(Tag.OpenClose.OPEN, "tr"), new Tag(Tag.OpenClose.OPEN, "th"));
        add(new Tag(Tag.OpenClose.CLOSE, "tr"), new Tag(Tag.OpenClose.OPEN, "table"));
        add(new Tag(Tag.OpenClose.CLOSE, "tr"), new Tag(Tag.OpenClose.OPEN, "tr"));
        add(new Tag(Tag.OpenClose.CLOSE, "th"), new Tag(Tag.OpenClose.OPEN, "th"));
        add(new Tag(Tag.OpenClose.CLOSE, "th"), new Tag(Tag.OpenClose.CLOSE, "tr"));
        add(new Tag(Tag.OpenClose.CLOSE, "th"), new Tag(Tag.OpenClose.CLOSE, "table"));

        add(new Tag(Tag.OpenClose.OPEN, "tr"), new Tag(Tag.OpenClose.OPEN, "td"));
        add(new Tag(Tag.OpenClose.CLOSE, "td"), new Tag(Tag.OpenClose.CLOSE, "tr"));
        add(new Tag(Tag.OpenClose.CLOSE, "td"), new Tag(Tag.OpenClose.OPEN, "td"));

        add(new Tag(Tag.OpenClose.OPEN, "dl"), new Tag(Tag.OpenClose.OPEN, "dd"));
        add(new Tag(Tag.OpenClose.CLOSE, "dd"), new Tag(Tag.OpenClose.CLOSE, "dl"));

        add(new Tag(Tag.OpenClose.OPEN, "dl"), new Tag(Tag.OpenClose.OPEN, "dt"));
        add(new Tag(Tag.OpenClose.CLOSE, "dt"), new Tag(Tag.OpenClose.CLOSE, "dl"));

        add(new Tag(Tag.OpenClose.CLOSE, "dd"), new Tag(Tag.OpenClose.OPEN, "dd"));
        add(new Tag(Tag.OpenClose.CLOSE, "dd"), new Tag(Tag.OpenClose.OPEN, "dt"));

        add(new Tag(Tag.OpenClose.CLOSE, "dt"), new Tag(Tag.OpenClose.OPEN, "dt"));
        add(new Tag(Tag.OpenClose.CLOSE, "dt"), new Tag(Tag.OpenClose.OPEN, "dd"));

        add(new Tag(Tag.OpenClose.OPEN, "ol"), new Tag(Tag.OpenClose.OPEN, "li"));
        add(new Tag(Tag.OpenClose.CLOSE, "li"), new Tag(Tag.OpenClose.CLOSE, "ol"));
        // This pair also serves ul lists, which is why the ul block below adds only its open and
        // close edges; a repeat add would be ignored by the HashSet anyway.
        add(new Tag(Tag.OpenClose.CLOSE, "li"), new Tag(Tag.OpenClose.OPEN, "li"));

        add(new Tag(Tag.OpenClose.OPEN, "ul"), new Tag(Tag.OpenClose.OPEN, "li"));
        add(new Tag(Tag.OpenClose.CLOSE, "li"), new Tag(Tag.OpenClose.CLOSE, "ul"));

        return this;

    }

    private void add(Tag first, Tag second) {
        pairs.add(new Pair(first, second));
    }

    boolean contains(Tag first, Tag second) {
        return pairs.contains(new Pair(first, second));
    }

    private static class Pair {
        final Tag first;
        final Tag second;
        Pair(Tag first, Tag second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Using getClass rather than instanceof keeps a subclass instance from ever equalling
            // a Pair.
            if (o == null || getClass() != o.getClass()) return false;

            Pair pair = (Pair) o;

            return first.equals(pair.first) && second.equals(pair.second);

        }

        @Override
        public int hashCode() {
            // Order matters in the hash: if first hashes to 1 and second to 2, the result is
            // 31*1+2 = 33, while the swapped pair gives 31*2+1 = 63.
            int result = first.hashCode();
            result = 31 * result + second.hashCode();
            return result;
        }
    }
}
