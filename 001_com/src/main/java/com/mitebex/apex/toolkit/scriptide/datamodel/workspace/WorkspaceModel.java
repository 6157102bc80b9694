/*
 * Holds the workspace as a Swing tree of organization, package, version, script-type and script
 * nodes under one root, plus an optional selection with listeners. Structural changes go through
 * the DefaultTreeModel so tree views are notified. The XML form nests one node element per tree
 * node, each holding a properties element first and then its child nodes; load and write must
 * agree on this layout and on the kind strings. Export files also embed each script's code, which
 * loading writes back out to new files in the workspace directory.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.foundation.utility.Validator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import org.w3c.dom.Element;

/**
 * The workspace: the organizations, script packages, package versions and scripts checked out to
 * this machine, as a tree whose scripts keep their code in files of the workspace directory, with
 * the item selected in it. It is saved to and loaded from an XML file; an export file holds the
 * scripts' code as well.
 */
public class WorkspaceModel {

  public static boolean z;

  /**
   * Localization key for the root node's label.
   */
  private static final String ROOT_LABEL = "workspace_Root";
  /**
   * Localization key for the XML root tag.
   */
  private static final String ROOT_TAG = "workspace_Workspace";
  private static final String VERSION = "1";
  /**
   * NODE_TAG, PROPERTIES_TAG and KIND name the elements and attribute that write produces and load
   * reads back.
   */
  private static final String NODE_TAG = "node";
  private static final String PROPERTIES_TAG = "properties";
  private static final String KIND = "kind";
  /**
   * Message keys passed to StandardExceptions.
   */
  private static final String ERR_DUPLICATE = "workspace_DuplicateName";
  private static final String ERR_UNKNOWN_KIND = "workspace_UnknownItem";

  private final WSRootNode root;
  /**
   * Wraps root; inserts, removals and changes made through it notify tree views.
   */
  private final DefaultTreeModel treeModel;
  private final EventListenerList listeners = new EventListenerList();
  /**
   * Null when nothing is selected.
   */
  private WSItem selection;

  /**
   * Creates an empty workspace.
   */
  public WorkspaceModel() {
    root = new WSRootNode(Localization.getLabel(ROOT_LABEL));
    treeModel = new DefaultTreeModel(root);
  }

  /**
   * Loads a workspace file, or an export file whose scripts are written to new files of the
   * workspace directory.
   */
  public WorkspaceModel(File file, FileType type) throws IOException {
    // Builds the empty root first; the loaded nodes are appended to it.
    this();
    Element top = FileUtilities.loadXML(file);
    // Only direct node children of the top element are read; any other elements there are skipped.
    for (Element child : elements(top)) {
      if (child.getTagName().equals(NODE_TAG)) {
        root.append(load(child, type));
      }
    }
  }

  private MutableTreeNode load(Element element, FileType type) throws IOException {
    String kind = element.getAttribute(KIND);
    // The properties element must be the first element child, as write emits it. A node element
    // with no child elements throws IndexOutOfBoundsException here.
    Element properties = elements(element).get(0);
    Node node;
    if (kind.equals("organization")) {
      node = new WSOrganizationNode(properties);
    } else if (kind.equals("package")) {
      node = new WSScriptPackageNode(properties);
    } else if (kind.equals("version")) {
      node = new WSPackageVersionNode(properties);
    } else if (kind.equals("type")) {
      node = new WSScriptTypeNode(properties);
    } else if (kind.equals("script")) {
      WSScriptNode script = new WSScriptNode(properties);
      // For a save file the script keeps what its constructor read from the properties. For an
      // export file the embedded code is copied into a fresh workspace file in the script's own
      // encoding, and the node is pointed at it.
      if (type == FileType.export) {
        // the code stands in the last element that the export wrote for the script
        List<Element> values = elements(properties);
        File code = newCodeFile();
        BufferedWriter out = FileUtilities.getFileWriter(code, script.getEncoding());
        try {
          out.write(values.get(values.size() - 1).getTextContent());
        } finally {
          out.close();
        }
        script.setCodePath(code);
      }
      node = script;
    } else {
      // Any kind other than the five strings that write produces is rejected, with the kind in the
      // message.
      throw StandardExceptions.newInstance(IllegalArgumentException.class, ERR_UNKNOWN_KIND, kind);
    }
    // The properties element is skipped by the tag check, and each nested node is loaded
    // recursively and appended in file order.
    for (Element child : elements(element)) {
      if (child.getTagName().equals(NODE_TAG)) {
        ((Node) node).append(load(child, type));
      }
    }
    return node;
  }

  /**
   * Collects only Element children in document order, dropping text, whitespace and comment nodes.
   */
  private static List<Element> elements(Element element) {
    List<Element> list = new ArrayList<Element>();
    for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        list.add((Element) child);
      }
    }
    return list;
  }

  /**
   * Saves the workspace; its scripts stay in their files.
   */
  public void save(File file, String encoding) throws IOException {
    write(file, encoding, root, FileType.save);
  }

  /**
   * Writes the item's branch with the scripts' code to an export file.
   */
  public void export(File file, String encoding, WSItem item) throws IOException {
    // The copy includes the item's ancestors, so an exported script still sits under its
    // organization, package, version and type.
    write(file, encoding, (Node) getBranch(item), FileType.export);
  }

  private void write(File file, String encoding, Node top, FileType type) throws IOException {
    BufferedWriter out = FileUtilities.getXStreamFileWriter(file, encoding,
        Localization.getXMLTag(ROOT_TAG), VERSION);
    try {
      // Only the children of top are written, not top itself, matching the constructor that
      // appends loaded nodes to the root.
      for (Enumeration<?> children = top.children(); children.hasMoreElements();) {
        write(out, (Node) children.nextElement(), type);
      }
    } finally {
      out.close();
    }
  }

  private void write(Writer out, Node node, FileType type) throws IOException {
    // Any node that is not an organization, package, version or type is written as "script". The
    // strings must match those tested in load.
    String kind = node instanceof WSOrganization ? "organization"
        : node instanceof WSScriptPackage ? "package"
        : node instanceof WSPackageVersion ? "version"
        : node instanceof WSScriptType ? "type" : "script";
    // The properties element is written before any child node, which load relies on when it takes
    // the first element as properties.
    out.write("<" + NODE_TAG + " " + KIND + "=\"" + kind + "\"><" + PROPERTIES_TAG + ">");
    if (type == FileType.export && node instanceof WSScriptNode) {
      // In an export, scripts are written through WSExportScriptNode, whose output load expects to
      // end with the code element.
      new WSExportScriptNode((WSScriptNode) node).toXML(out);
    } else {
      node.toXML(out);
    }
    out.write("</" + PROPERTIES_TAG + ">");
    for (Enumeration<?> children = node.children(); children.hasMoreElements();) {
      write(out, (Node) children.nextElement(), type);
    }
    out.write("</" + NODE_TAG + ">");
  }

  public WSRoot getRoot() {
    return root;
  }

  public DefaultTreeModel getTreeModel() {
    return treeModel;
  }

  // Selection

  public void addWorkspaceModelListener(WorkspaceModelListener listener) {
    listeners.add(WorkspaceModelListener.class, listener);
  }

  public void removeWorkspaceModelListener(WorkspaceModelListener listener) {
    listeners.remove(WorkspaceModelListener.class, listener);
  }

  public boolean hasSelection() {
    return selection != null;
  }

  public WSItem getSelection() {
    if (selection == null) {
      throw StandardExceptions.newInstance(IllegalStateException.class, "workspace_NoSelection");
    }
    return selection;
  }

  public void select(WSItem item) {
    // Null is rejected; clearing the selection goes through clearSelection instead.
    Validator.nonnull(item);
    selection = item;
    // Each listener is told even when the item is already selected.
    for (WorkspaceModelListener listener : listeners.getListeners(WorkspaceModelListener.class)) {
      listener.itemSelected(new WorkspaceModelEvent(this, item));
    }
  }

  public void clearSelection() {
    WSItem old = selection;
    selection = null;
    // Listeners are notified even if nothing was selected, in which case the event carries null.
    for (WorkspaceModelListener listener : listeners.getListeners(WorkspaceModelListener.class)) {
      listener.selectionCleared(new WorkspaceModelEvent(this, old));
    }
  }

  // Creating items

  public WSOrganization createOrganization(int index, Integer id, String name, DuplicatePolicy policy) {
    // A null id throws NullPointerException at intValue.
    WSOrganizationNode node = new WSOrganizationNode(id.intValue(), uniqueName(root, name, policy));
    insert(node, root, index);
    return node;
  }

  public WSScriptPackage createScriptPackage(WSOrganization organization, int index, String name,
      ScriptPackageType type, String description, DuplicatePolicy policy) {
    WSScriptPackageNode node = new WSScriptPackageNode(uniqueName((Node) organization, name, policy), type, description);
    insert(node, (Node) organization, index);
    return node;
  }

  public WSPackageVersion createPackageVersion(WSScriptPackage scriptPackage, int index, Long revision,
      String version, ScriptPackageVersionStatus status, String notes, DuplicatePolicy policy) {
    // Uniqueness is checked on the version string among the package's versions. The version takes
    // its type from the package.
    WSPackageVersionNode node = new WSPackageVersionNode(revision,
        uniqueName((Node) scriptPackage, version, policy), status, notes, scriptPackage.getType());
    insert(node, (Node) scriptPackage, index);
    return node;
  }

  /**
   * @return The script type node of the version, made if the version has none of that type.
   */
  public WSScriptType getScriptType(WSPackageVersion version, ScriptType type) {
    for (Enumeration<?> children = version.children(); children.hasMoreElements();) {
      // Assumes every child of a version is a script-type node. A missing type is appended after
      // the existing ones.
      WSScriptType child = (WSScriptType) children.nextElement();
      if (child.getType() == type) {
        return child;
      }
    }
    WSScriptTypeNode node = new WSScriptTypeNode(type);
    insert(node, (Node) version, version.getChildCount());
    return node;
  }

  /**
   * Creates a script; without a code path its code goes to a new, empty file of the workspace
   * directory. It counts as not validated.
   */
  public WSScript createScript(WSScriptType type, int index, String name, String notes, File codePath,
      String encoding, DuplicatePolicy policy) throws IOException {
    if (codePath == null) {
      codePath = newCodeFile();
    }
    WSScriptNode node = new WSScriptNode(uniqueName((Node) type, name, policy), notes, type.getType(),
        codePath, encoding, new Date(0));
    insert(node, (Node) type, index);
    return node;
  }

  private File newCodeFile() throws IOException {
    File dir = Settings.getWorkspaceDir();
    // Creates the workspace directory if it does not exist yet.
    dir.mkdirs();
    // createTempFile creates a new empty file with a name unique in that directory.
    return File.createTempFile(Settings.getScriptPrefix(), Settings.getScriptSuffix(), dir);
  }

  private String uniqueName(Node parent, String name, DuplicatePolicy policy) {
    // A name no sibling uses is returned unchanged. On a clash, the error policy throws and the
    // rename policy asks the parent for a unique variant.
    if (!parent.hasChildByName(name, null)) {
      return name;
    }
    if (policy == DuplicatePolicy.error) {
      throw StandardExceptions.newInstance(IllegalArgumentException.class, ERR_DUPLICATE, name);
    }
    return parent.getUniqueChildName(name, null);
  }

  private void insert(Node node, Node parent, int index) {
    // An index past the end appends the node. A negative index is passed on unchanged.
    treeModel.insertNodeInto(node, parent, Math.min(index, parent.getChildCount()));
  }

  // Changing items

  public void update(WSScript script, String name, String notes, Date lastValidated, DuplicatePolicy policy) {
    WSScriptNode node = (WSScriptNode) script;
    // The name is rechecked only when it changes, so keeping a script's own name never clashes
    // with itself.
    if (!node.getName().equals(name)) {
      node.setName(uniqueName((Node) node.getParent(), name, policy));
    }
    node.setNotes(notes);
    node.setLastValidated(lastValidated);
    treeModel.nodeChanged(node);
  }

  public void update(WSPackageVersionNode version, String label, Long revision, String notes) {
    if (!version.getVersion().equals(label)) {
      // A version label clash always throws, because the error policy is fixed here.
      version.setVersion(uniqueName((Node) version.getParent(), label, DuplicatePolicy.error));
    }
    version.setRevision(revision);
    version.setNotes(notes);
    treeModel.nodeChanged(version);
  }

  /**
   * Removes the item with its branch, and the code files of its scripts.
   */
  public void delete(WSItem item) throws IOException {
    // Code files are deleted before the nodes are removed, while the subtree can still be walked.
    // If the item is itself a script, its own file is included.
    for (Enumeration<WSScript> scripts = getScripts(item); scripts.hasMoreElements();) {
      FileUtilities.delete(scripts.nextElement().getCodePath());
    }
    // A selection equal to the removed item or inside its subtree is cleared first, so listeners
    // never keep a detached node.
    if (selection != null && (selection == item || ((Node) item).isNodeDescendant((Node) selection))) {
      clearSelection();
    }
    treeModel.removeNodeFromParent((Node) item);
  }

  /**
   * Puts the organizations of the other workspace's root into this one, replacing an organization,
   * package or version of the same name and keeping the rest.
   */
  public void merge(WSRoot other) {
    // The children are copied into a list first, because inserting a node into this tree removes
    // it from the other tree and would disturb a live enumeration.
    for (Node organization : children((Node) other)) {
      merge((Node) organization, root);
    }
  }

  /**
   * A name new to the parent moves the whole node in at the end. A same-named version replaces the
   * existing one and goes to the end. Any other same-named node is merged child by child. For
   * example, merging A/P/{v1,v2} into A/P/{v1} swaps in the incoming v1 and adds v2.
   */
  private void merge(Node node, Node parent) {
    if (!parent.hasChildByName(node.getName(), null)) {
      insert(node, parent, parent.getChildCount());
    } else if (node instanceof WSPackageVersion) {
      treeModel.removeNodeFromParent((Node) parent.getChildByName(node.getName()));
      insert(node, parent, parent.getChildCount());
    } else {
      Node existing = parent.getChildByName(node.getName());
      for (Node child : children(node)) {
        merge(child, existing);
      }
    }
  }

  /**
   * Snapshots the children so callers can move nodes while iterating.
   */
  private static List<Node> children(Node node) {
    List<Node> list = new ArrayList<Node>();
    for (Enumeration<?> children = node.children(); children.hasMoreElements();) {
      list.add((Node) children.nextElement());
    }
    return list;
  }

  // Queries

  /**
   * @return A copy of the item's branch: its ancestors up to the root, and its whole subtree.
   */
  public WSRoot getBranch(WSItem item) {
    return (WSRoot) ((Node) item).cloneBranch();
  }

  public WSOrganization getOrganization(String name) {
    return (WSOrganization) root.getChildByName(name);
  }

  public WSScriptPackage getScriptPackage(WSOrganization organization, String name) {
    return (WSScriptPackage) ((Node) organization).getChildByName(name);
  }

  /**
   * @return The scripts of the item's subtree.
   */
  public Enumeration<WSScript> getScripts(WSItem item) {
    List<WSScript> scripts = new ArrayList<WSScript>();
    // Depth-first order includes the item itself, so a script item yields just itself.
    for (Enumeration<?> nodes = ((Node) item).depthFirstEnumeration(); nodes.hasMoreElements();) {
      Object node = nodes.nextElement();
      if (node instanceof WSScript) {
        scripts.add((WSScript) node);
      }
    }
    return Collections.enumeration(scripts);
  }

  /**
   * @return Whether every script of the item's subtree was validated after its code last changed.
   */
  public boolean isValidated(WSItem item) {
    for (Enumeration<WSScript> scripts = getScripts(item); scripts.hasMoreElements();) {
      WSScript script = scripts.nextElement();
      Date validated = script.getLastValidated();
      // A missing date fails the check. So does code saved after validation: validated at 10:00
      // and modified at 10:05 gives false. A subtree with no scripts gives true.
      if (validated == null || validated.getTime() < script.getCodePath().lastModified()) {
        return false;
      }
    }
    return true;
  }
}
