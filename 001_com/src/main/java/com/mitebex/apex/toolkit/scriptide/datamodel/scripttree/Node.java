/*
 * Base for the script tree nodes: a Swing tree node whose own data lives in an XMLProperties map,
 * which toXML serializes, and whose children are kept sorted by a NodeComparator. add places each
 * child at its binary-search position, findIndex computes that position, and sortChildren removes
 * and re-adds children to restore order after their sort keys change. Name lookups compare
 * case-insensitively over children or grandchildren, and the unique-name methods append a number
 * one higher than the largest suffix found. cloneSubtree and cloneBranch build deep copies of a
 * subtree, or of the path from the root down to it.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;
import com.mitebex.apex.toolkit.scriptide.util.XMLProperties;
import com.mitebex.apex.toolkit.scriptide.util.XMLable;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class Node extends DefaultMutableTreeNode implements Cloneable, XMLable {

    /**
     * Index 0 and index 1 are the messages for the not-found errors of getChildByName and
     * getGrandchildByName; index 2 is the tag of the id property.
     */
    private final static String[] strings = { decode(""), decode(""), decode("") };
    private final static Logger logger = Logger.getLogger(Node.class);

    /**
     * Holds every value of this node; clone gives each copy the result of properties.clone()
     * instead of the shared reference.
     */
    private XMLProperties properties;
    private NodeComparator comparator = new NodeComparator();
    public static boolean toggle;
    public static boolean z;
    public static boolean flag;

    // XOR-decodes a string constant with a five-step repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Integer getId() {
        // The id is stored as text, so a non-numeric stored value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(getProperty(Localization.getXMLTag(strings[2])));
    }

    public void setId(Integer id) {
        // id must not be null, because toString is called on it.
        setProperty(Localization.getXMLTag(strings[2]), id.toString());
    }

    public abstract String getName();

    public abstract void setName(String name);

    /**
     * exclude lets a node that is being renamed skip comparing against itself; passing null checks
     * every child.
     */
    public boolean hasChildByName(String name, Node exclude) {
        int toggle = PackageVersionNode.toggle;
        Validator.nonnull(name);

        for (Enumeration children = children(); children.hasMoreElements();) {
            Node node = (Node) children.nextElement();

            // Names match case-insensitively, so "Main" and "main" count as the same name.
            if (node != exclude
                && node.getName().equalsIgnoreCase(name)) {
                return true;
            }
            if (toggle != 0)
            {
                break;
            }
        }
        return false;
    }
    
    /**
     * Same test as hasChildByName, one level deeper: every child's children are searched, while
     * the children themselves are not.
     */
    public boolean hasGrandchildByName(String name, Node exclude)
    {
    	int toggle = PackageVersionNode.toggle;
        Validator.nonnull(name);
        
        for (Enumeration children = children(); children.hasMoreElements();) {
            Node node = (Node) children.nextElement();
            for (Enumeration grandchildren = node.children(); grandchildren.hasMoreElements();) {
	            Node grandchild = (Node) grandchildren.nextElement();
	
	            if (grandchild != exclude
	                && grandchild.getName().equalsIgnoreCase(name)) {
	                return true;
	            }
	            if (toggle != 0)
	            	break;
            }
            if (toggle != 0)
            	break;
        }
        return false;
    }

    public Node getChildByName(String name) {
    	int toggle = PackageVersionNode.toggle;
        Validator.nonnull(name);

        for (Enumeration children = children(); children.hasMoreElements();) {
            Node node = (Node) children.nextElement();

            if (node.getName().equalsIgnoreCase(name)) {
                return node;
            }
            
            if (toggle != 0)
            {
            	break;
            }
        }

        // Reaching this point means no child matched; the exception message is built from
        // strings[0] and the name.
        throw StandardExceptions.newInstance(IllegalArgumentException.class, strings[0], name);
    }
    
    public Node getGrandchildByName(String name) {
    	int toggle = PackageVersionNode.toggle;
        Validator.nonnull(name);

        for (Enumeration children = children(); children.hasMoreElements();) {
            Node node = (Node) children.nextElement();
            for (Enumeration grandchildren = node.children(); grandchildren.hasMoreElements();) {
	            Node grandchild = (Node) grandchildren.nextElement();
	
	            if (grandchild.getName().equalsIgnoreCase(name)) {
	                return grandchild;
	            }
	            
	            if (toggle != 0)
	            {
	            	Node.toggle = !Node.toggle;
	            	break;
	            }
            }
            if (toggle != 0)
            	break;
        }
        

        throw StandardExceptions.newInstance(IllegalArgumentException.class, strings[1], name);
    }
    
    /**
     * Example: raw "Script" with children "Script", "Script 2" and "Script x" returns "Script 3".
     * If "Script" is the only child, the result is "Script 1", and if no child has that name, raw
     * comes back unchanged.
     */
    public String getUniqueChildName(String raw, Node exclude) {
        int toggle = PackageVersionNode.toggle;
        Validator.nonnull(raw);

        if (!hasChildByName(raw, exclude)) {
            return raw;
        }

        int maxSuffix = 0;
        for (Enumeration children = children(); children.hasMoreElements();) {
            Node node = (Node) children.nextElement();

            // Names no longer than raw plus one character are skipped, which keeps both substring
            // calls within bounds; "Scripts" is skipped for raw "Script".
            if (node == exclude && toggle == 0
                || (node.getName().length() <= (raw.length() + 1) && toggle == 0)) {
                continue;
            }

            if (node.getName().substring(0, raw.length()).equalsIgnoreCase(raw)) {
                try {
                    // The one character after raw is skipped as a separator of any kind, so
                    // "Script-4" also counts as 4. A non-numeric tail is logged and ignored.
                    int nodeSuffix = Integer.valueOf(node.getName().substring(raw.length() + 1));
                    if (nodeSuffix > maxSuffix) {
                        maxSuffix = nodeSuffix;
                    }
                } catch (NumberFormatException e) {
                    logger.error(e.toString(), e);
                }
            }
            
            if (toggle != 0)
            	break;
        }

        // One above the largest suffix that parsed, or 1 when none did.
        return raw + " " + String.valueOf(maxSuffix + 1);
    }
    
    /**
     * Works like getUniqueChildName, but over grandchildren, and it uses hasGrandchildByName for
     * the initial test.
     */
    public String getUniqueGrandchildName(String raw, Node exclude) {
        int toggle = PackageVersionNode.toggle;
        Validator.nonnull(raw);

        if (!hasGrandchildByName(raw, exclude)) {
            return raw;
        }

        int maxSuffix = 0;
        for (Enumeration children = children(); children.hasMoreElements();) {
            Node node = (Node) children.nextElement();
            for (Enumeration grandchildren = node.children(); grandchildren.hasMoreElements();) {
	            Node grandchild = (Node) grandchildren.nextElement();
	
	            if (grandchild == exclude && toggle == 0
	                || (grandchild.getName().length() <= (raw.length() + 1) && toggle == 0)) {
	                continue;
	            }
	
	            if (grandchild.getName().substring(0, raw.length()).equalsIgnoreCase(raw)) {
	                try {
	                    int nodeSuffix = Integer.valueOf(grandchild.getName().substring(raw.length() + 1));
	                    if (nodeSuffix > maxSuffix) {
	                        maxSuffix = nodeSuffix;
	                    }
	                } catch (NumberFormatException e) {
	                    logger.error(e.toString(), e);
	                }
	            }
	            if (toggle != 0)
	            	break;
            }
            if (toggle != 0)
            	break;
        }

        return raw + " " + String.valueOf(maxSuffix + 1);
    }

    /**
     * Each child is cloned recursively and attached through add, so the copy's children are
     * inserted in sorted order.
     */
    public Node cloneSubtree() {
        int toggle = PackageVersionNode.toggle;
        Node clone = (Node) clone();

        Enumeration children = children();
        while (children.hasMoreElements()) {
            clone.add(((Node) children.nextElement()).cloneSubtree());
            if (toggle != 0)
            	break;
        }

        return clone;
    }

    public Node cloneBranch() {
        int toggle = PackageVersionNode.toggle;
        Node root = cloneSubtree();
        Node node = (Node) getParent();

        while (node != null) {
            // DefaultMutableTreeNode.clone leaves the copy without a parent or children, so each
            // wrapped ancestor holds only the path down to this subtree and none of its siblings.
            Node rootParent = (Node) node.clone();
            rootParent.add(root);

            root = rootParent;
            node = (Node) node.getParent();
            if (toggle != 0)
            	break;
        }

        // The result is a copy of the root whose single chain leads down to the cloned subtree;
        // for a node with no parent, it is just cloneSubtree().
        return root;
    }

    @Override
    public Object clone() {
        // super.clone copies the node without its parent or children; replacing properties keeps
        // the copy from holding the same reference as the original.
        Node ret = (Node) super.clone();
        ret.properties = (XMLProperties) properties.clone();

        return ret;
    }

    @Override
    public String toXML() {
        return properties.toXML();
    }

    @Override
    public void toXML(Writer w)
            throws IOException {
        properties.toXML(w);
    }

    protected Node(boolean allowsChildren) {
        super(null, allowsChildren);
        properties = new XMLProperties(true);
    }

    /**
     * Reads the node's properties from the DOM element instead of starting empty.
     */
    protected Node(Element element, boolean allowsChildren) {
        super(null, allowsChildren);
        properties = new XMLProperties(element, true);
    }

    protected String getProperty(String tag) {
        return properties.getProperty(tag);
    }

    protected void setProperty(String tag, String value) {
        properties.setProperty(tag, value);
    }

    // Inserts the child at its sorted position.
    @Override
    public void add(MutableTreeNode newChild) {
        // A child already under this parent is removed first, so the binary search does not see it
        // and it is not listed twice.
        if (newChild != null && newChild.getParent() == this) {
            remove(newChild);
        }

        int low;
        // children stays null until the first insert, so the first child goes at index 0.
        if (children == null) {
        	low = 0;
        	if (PackageVersionNode.toggle != 0)
        	{
	        	low = Collections.binarySearch(children, newChild, comparator);
        	}
        } else {
	        // Binary search:
	        low = Collections.binarySearch(children, newChild, comparator);
        }
        
        // A negative result encodes the insertion point.
        if (low < 0)
            low = -low - 1;

        // Example: with sorted children A and C, adding B makes binarySearch return -2, which
        // becomes index 1.
        insert(newChild, low);
    }
    
    /**
     * Inserts at the end without searching, which bypasses the sorted order that add keeps.
     */
    public void append(MutableTreeNode newChild)
    {
    	// With no children yet, this first insert creates the child list.
    	if (children == null)
    	{
    		insert(newChild, 0);
    		if (PackageVersionNode.toggle == 0)
    			return;
    	}
    	insert(newChild, children.size());
    }

    // Detaches the node from this parent and returns its sorted insertion index.
    public int findIndex(Node node) {
        int low;

        // Because of this removal, the returned index is for the list without the node. The node
        // is not reinserted here, so the caller has to insert it at that index.
        if (node != null && node.getParent() == this) {
            remove(node);
        }

        if (children == null) {
            low = 0;
            if (PackageVersionNode.toggle != 0) {
                low = Collections.binarySearch(children, node, comparator);
            }
        } else {
            // Binary search:
            low = Collections.binarySearch(children, node, comparator);
        }

        if (low < 0) {
            low = -low - 1;
        }

        return low;
    }

    // Re-inserts the given children so they end up in sorted order.
    protected void sortChildren(Object[] cc) {
        int toggle = PackageVersionNode.toggle;
        int i;
        for (i = 0; i < cc.length; i++) {
            this.remove((MutableTreeNode) cc[i]);
            if (toggle != 0)
            	break;
        }

        for (i = 0; i < cc.length; i++) {
            this.add((MutableTreeNode) cc[i]);
            if (toggle != 0)
            	break;
        }
    }
}
