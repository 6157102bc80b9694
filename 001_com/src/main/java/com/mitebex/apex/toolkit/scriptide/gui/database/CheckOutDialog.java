/*
 * Modal dialog for browsing the script database tree and checking out or deleting entries through
 * a DatabaseController. The tree sits on the left of a split pane, with an info pane for the
 * selected node on the right. TreeListener records the selected node in selItem, swaps in the
 * matching info pane and enables only the buttons allowed for that node type. The check-out and
 * delete buttons act on selItem, and a delete is followed by a request for the controller to
 * rebuild its model. setModel fills the tree and selects its first row, which runs the listener
 * once.
 */
package com.mitebex.apex.toolkit.scriptide.gui.database;

import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Organization;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersionNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Root;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Script;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackage;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptPackageNode;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.ScriptTypeNode;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

class CheckOutDialog extends JDialog
{
    private static final long serialVersionUID = 4459344217539066273L;

    public CheckOutDialog(final DatabaseController dbCtl, final Component parent)
    {
        // The owner frame is found from the parent component, and passing true makes the dialog
        // modal, so showing it blocks input to that frame until it is hidden.
        super(JOptionPane.getFrameForComponent(parent), true);

        Validator.nonnull(dbCtl);
        Validator.nonnull(parent);

        this.dbCtl = dbCtl;

        // Each info pane is created once here and reused; the listener only refills the selected
        // one and swaps it into infoView.
        this.treeView = new DatabaseTreeView();

        this.rootPane = new RootInfoPane();
        this.orgPane = new OrganizationInfoPane();
        this.pkgPane = new PackageInfoPane();
        this.versionPane = new VersionInfoPane();
        this.scriptPane = new ScriptInfoPane();
        this.infoView = new JScrollPane();

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.treeView, this.infoView);
        splitPane.setOneTouchExpandable(true);

        // Closing only hides the dialog, so the same instance, its panes and its tree can be shown
        // again later.
        this.closeButton = new JButton(Localization.getLabel(labels[0]));
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });

        this.checkOutButton = new JButton(Localization.getLabel(labels[3]));
        this.checkOutButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e)
            {
                CheckOutDialog.this.checkOut();
            }
        });
        
        this.deleteButton = new JButton(Localization.getLabel(labels[2]));
        this.deleteButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e)
            {
                CheckOutDialog.this.delete();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        buttonPanel.add(this.closeButton);
        buttonPanel.add(this.checkOutButton);
        buttonPanel.add(this.deleteButton);

        setLayout(new BorderLayout());
        // labels[5] and labels[1] serve as the BorderLayout positions of the split pane and the
        // button row.
        add(splitPane, labels[5]);
        add(buttonPanel, labels[1]);
        setTitle(Localization.getLabel(labels[4]));
        // Packing before setLocationRelativeTo lets the placement use the dialog's final size.
        pack();

        setLocationRelativeTo(parent);

        // The listener is registered last, after every pane and button it touches has been
        // created.
        this.treeView.addTreeSelectionListener(new TreeListener());
    }

    /**
     * The tree view selects its first row when given a model, which fires TreeListener; validate
     * then lays the dialog out again for the new content.
     */
    public void setModel(TreeModel model)
    {
        Validator.nonnull(model);
        this.treeView.setModel(model);
        validate();
    }
 
    private void checkOut()
    {
        // Whatever node is selected is handed to the controller, whose own code decides what
        // checking out a root, organization, package or version means.
        this.dbCtl.checkOut(this.selItem);
    }

    private void delete()
    {
        // Only package and version nodes are passed to the controller for deletion, but
        // rebuildModel runs in every case so the tree is refreshed from the controller afterwards.
        if (this.selItem instanceof ScriptPackageNode)
        {
            this.dbCtl.delete(this.selItem);
        } 
        else if (this.selItem instanceof PackageVersionNode)
        {
            this.dbCtl.delete(this.selItem);
        }
            
        this.dbCtl.rebuildModel();
    }

    private class TreeListener implements TreeSelectionListener
    {
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            TreePath path = e.getPath();
            // A selection event can carry no path; the previous selection and info pane then stay
            // as they were.
            if (path == null)
            {
                return;
            }
            
            JPanel newInfoPane = null;

            // selItem is replaced before the branches below, so both buttons act on the latest
            // selection.
            CheckOutDialog.this.selItem = (Node)path.getLastPathComponent();
            // The delete caption is set again on every selection, before the per-type branches
            // adjust the button.
            CheckOutDialog.this.deleteButton.setText(Localization.getLabel(""));
           
            // The root offers neither check-out nor delete.
            if (CheckOutDialog.this.selItem instanceof Root)
            {
                Root root = (Root)CheckOutDialog.this.selItem;
                CheckOutDialog.this.rootPane.setRoot(root);
                newInfoPane = CheckOutDialog.this.rootPane;
                CheckOutDialog.this.checkOutButton.setEnabled(false);
                CheckOutDialog.this.deleteButton.setEnabled(false);
            } 
            else if (CheckOutDialog.this.selItem instanceof Organization)
            {
                Organization org = (Organization)CheckOutDialog.this.selItem;
                CheckOutDialog.this.orgPane.setOrganization(org);
                newInfoPane = CheckOutDialog.this.orgPane;
                CheckOutDialog.this.checkOutButton.setEnabled(true);
                CheckOutDialog.this.deleteButton.setEnabled(false);
            } 
            else if (CheckOutDialog.this.selItem instanceof ScriptPackage)
            {
                ScriptPackage pkg = (ScriptPackage)CheckOutDialog.this.selItem;
                CheckOutDialog.this.pkgPane.setPackage(pkg);
                newInfoPane = CheckOutDialog.this.pkgPane;
                CheckOutDialog.this.checkOutButton.setEnabled(true);
                // A package can be deleted only if one of its versions is archived. For example, a
                // package with a PRODUCTION and an ARCHIVE version enables delete, while one with
                // only PRODUCTION versions does not.
                if (existsArchiveChildren(pkg))
                {
                    CheckOutDialog.this.deleteButton.setText(Localization.getLabel(""));
                    CheckOutDialog.this.deleteButton.setEnabled(true);
                }
                else
                {
                    CheckOutDialog.this.deleteButton.setEnabled(false);
                }
            }
            else if (CheckOutDialog.this.selItem instanceof PackageVersion)
            {
                PackageVersion version = (PackageVersion)CheckOutDialog.this.selItem;
                CheckOutDialog.this.versionPane.setVersion(version);
                newInfoPane = CheckOutDialog.this.versionPane;
                CheckOutDialog.this.checkOutButton.setEnabled(true);
                // A version can be deleted unless its status is PRODUCTION, so an ARCHIVE version
                // enables the button.
                CheckOutDialog.this.deleteButton.setEnabled(version.getStatus() != ScriptPackageVersionStatus.PRODUCTION);
            }
            else if (CheckOutDialog.this.selItem instanceof ScriptTypeNode)
            {
                // A script type node shows the details of its parent version, and both actions
                // stay disabled.
                PackageVersion version = (PackageVersion)CheckOutDialog.this.selItem.getParent();
                CheckOutDialog.this.versionPane.setVersion(version);
                newInfoPane = CheckOutDialog.this.versionPane;
                CheckOutDialog.this.checkOutButton.setEnabled(false);
                CheckOutDialog.this.deleteButton.setEnabled(false);
            }
            else if (CheckOutDialog.this.selItem instanceof Script)
            {
                Script script = (Script)CheckOutDialog.this.selItem;
                CheckOutDialog.this.scriptPane.setScript(script);
                newInfoPane = CheckOutDialog.this.scriptPane;
                CheckOutDialog.this.checkOutButton.setEnabled(false);
                CheckOutDialog.this.deleteButton.setEnabled(false);
            } 
            else
            {
                // Any other node type is treated as an error and reported with its class name,
                // leaving the info view unchanged.
                throw StandardExceptions.newInstance(RuntimeException.class, "", CheckOutDialog.this.selItem.getClass().toString());
            }

            // Every branch that reaches this line has set newInfoPane, so the right-hand view
            // always shows a pane for the current selection.
            CheckOutDialog.this.infoView.setViewportView(newInfoPane);
        }
        
        /**
         * Scans the package's children in order and returns true at the first ARCHIVE status; a
         * package with no children gives false. Each child is cast to PackageVersion.
         */
        private boolean existsArchiveChildren(final ScriptPackage pkg)
        {
            @SuppressWarnings("rawtypes")
            Enumeration revisions =  pkg.children();
            boolean found = false;
            while (revisions.hasMoreElements())
            {
                PackageVersion rev = (PackageVersion)revisions.nextElement();
                if (rev.getStatus() == ScriptPackageVersionStatus.ARCHIVE )
                {
                    found = true;
                    break;
                }
            }
            return found;
        }

    }

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String s)
    {
        // Each character is XORed with a mask chosen by its index modulo 5, cycling through 55,
        // 84, 41, 6 and 59. For example, index 6 gives 6 % 5 = 1 and mask 84.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 59;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * All database work is delegated to this controller; the dialog keeps only the current
     * selection and its widgets.
     */
    private DatabaseController dbCtl;
    private DatabaseTreeView treeView;
    private JScrollPane infoView;
    private RootInfoPane rootPane;
    private OrganizationInfoPane orgPane;
    private PackageInfoPane pkgPane;
    private VersionInfoPane versionPane;
    private ScriptInfoPane scriptPane;
    private JButton closeButton;
    private JButton checkOutButton;
    private JButton deleteButton;

    /**
     * Null until the first selection event, and written only by TreeListener.
     */
    private Node selItem;
    
    /**
     * Indexes 0, 2, 3 and 4 are localization keys for the close, delete and check-out captions and
     * the title; indexes 1 and 5 are layout positions.
     */
    private static final String[] labels = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
}
