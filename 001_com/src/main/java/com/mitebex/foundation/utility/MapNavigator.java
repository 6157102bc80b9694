package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static utility methods that work on maps that embody tree structures.
 * The tree structure is embodied as a map whose keys are tree nodes and
 * values are lists of child tree nodes (all possibly empty).
 */
public class MapNavigator {
    /**
     * Finds those nodes of a tree that do not have an associated
     * parent by searching the map.
     * @param <A> data type of tree nodes that acts as map keys
     * @param map the map
     * @return a list of those keys not appearing in any value list
     *        of the map.
     */
    public static <A> List<A> findRoots(Map<A, List<A>> map) {
        // Takes O(keys × total children) time and compares with equals. A node that appears only
        // as a child and never as a key is not returned.
        List<A> roots = new ArrayList<A>();
        // for each key in the map ...
        keysearch:
        for (A k1 : map.keySet()) {
            // search the children lists, looking for a mention of the key
            for (List<A> list : map.values()) {
                // Every value list must be non-null, and every child in it must be non-null,
                // because equals is called on it.
                for (A k2 : list)
                    if (k2.equals(k1))
                        continue keysearch;
            }
            roots.add(k1);
        }
        return roots;
    }

    /**
     * Finds all the entries, roots and, recursively,
     * any non-roots below them.
     * @param <A> data type of tree nodes that acts as map keys
     * @param map the map
     * @return a list of all the keys beneath all the roots
     */
    public static <A> List<A> linearize(Map<A, List<A>> map) {
        // Sizes the result to the number of children, which is often close to the final size;
        // roots that are not listed as children are added beyond that.
        int size = 0;
        for (List<A> v : map.values())
            size += v.size();
        List<A> results = new ArrayList<A>(size);
        // A cycle with no root outside it is never reached. A cycle below a root, however,
        // recurses until the stack overflows.
        List<A> roots = findRoots(map);
        for (A root : roots)
            addRecursive(map, root, results);
        return results;
    }

    /**
     * Like linearize(Map), but starts from the given roots.
     * @param <A> data type of tree nodes that acts as map keys
     * @param map the map
     * @param roots the nodes to start from
     * @return a list of the given roots and all the nodes beneath them
     */
    public static <A> List<A> linearize(Map<A, List<A>> map, List<A> roots) {
        List<A> results = new ArrayList<A>();
        for (A root : roots)
            addRecursive(map, root, results);
        return results;
    }

    /**
     * Finds the parent of the child in the tree defined by the map.
     * Note that it uses '==' rather equals.
     * @param <A> data type of tree nodes that acts as map keys
     * @param map tree-defining map
     * @param child child for which parent is to be found
     * @return parent of child, or null if no parent
     */
    public static <A> A findParent(Map<A, List<A>> map, A child) {
        // Returns the first matching entry in map iteration order; a child listed under several
        // keys has no fixed parent.
        for (Map.Entry<A, List<A>> entry : map.entrySet()) {
            for (A candidate : entry.getValue()) {
                // Identity comparison: an equal but distinct object is not found.
                if (child == candidate)
                    return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Recursive helper for linearize();
     * @param <A> data type of tree nodes
     * @param map the map embodying the tree structure
     * @param parent the node whose children are to be added
     * @param results the list we're building up
     */
    private static <A> void addRecursive(Map<A, List<A>> map, A parent, List<A> results) {
        // Pre-order: the parent comes before its children, and the children keep list order. A
        // node shared by two parents is emitted twice.
        results.add(parent);
        List<A> children = map.get(parent);
        if (children != null)
            for (A child : children)
                addRecursive(map, child, results);
    }

    /**
     * Like linearize(), but produces an expanded list that includes
     * the depth in children from the root of the tree. The root node has depth 1.
     * @param <A> data type of tree nodes that acts as map keys
     * @param map the map embodying the tree structure
     * @param roots a list of the roots (see findRoots(Map))
     * @return a list Object[] pairs of size 2. Element [0] is an integer depth,
     *     and element [1] is the node.
     */
    public static <A> List<Object[]> linearizeWithDepth(Map<A, List<A>> map, List<A> roots) {
        // Roots are passed in with depth 0 so that they are recorded at depth 1.
        List<Object[]> results = new ArrayList<Object[]>();
        for (A root : roots)
            addRecursivePair(map, root, 0, results);
        return results;
    }

    /**
     * Recursive helper for linearizeWithDepth;
     * @param <A> data type of tree nodes
     * @param map the map embodying the tree structure
     * @param parent the node whose children are to be added
     * @param depth the depth of the parent
     * @param results the list we're building up
     */
    private static <A> void addRecursivePair(Map<A, List<A>> map, A parent, int depth, List<Object[]> results) {
        // The depth is boxed to an Integer. A child of a root is recorded at depth 2.
        results.add(new Object[]{depth + 1, parent});
        List<A> children = map.get(parent);
        if (children != null && !children.isEmpty()) {
            for (A child : children)
                addRecursivePair(map, child, depth + 1, results);
        }
    }
}
