/*
 * Displays the workspace tree model in a scrolling JTree and keeps the model's selection in step
 * with the tree's single selection. A custom renderer draws each item with its title string, uses
 * the outdated font for scripts whose open desktop frame reports outdated, and colours unselected
 * rows by the model's validation state. Mouse presses select the row under the pointer before
 * acting, so the popup actions and the double-click open both work on the item clicked.
 */
package com.mitebex.apex.toolkit.scriptide.gui.workspace;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSItem;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScript;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModel;
import com.mitebex.apex.toolkit.scriptide.gui.ActionController;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the workspace as a tree: the item selected in the tree is the workspace's selection, a
 * double click opens a script on the desktop, and the right button offers the workspace actions.
 * Scripts that are outdated on the desktop are shown in the outdated font, and each item in the
 * colour of its validation.
 */
public class WorkspaceTreeView extends JPanel {

	private final JTree tree;

	public WorkspaceTreeView(final WorkspaceModel ws, final DesktopModel dt, WorkspaceController wsCtrl,
			final DesktopController dtCtrl, ActionController actCtrl) {
		tree = new JTree(ws.getTreeModel());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// super is called first so the default icon and selection colours are set, and only then
		// are text, font and colour overridden; the same label is returned for every row.
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				WSItem item = (WSItem) value;
				setText(item.getTitleString());
				// contains is tested before find, so only scripts open on the desktop can show as
				// outdated.
				boolean outdated = item instanceof WSScript && dt.contains((WSScript) item)
						&& dt.find((WSScript) item).isOutdated();
				setFont(outdated ? Settings.getWorkspaceTreeOutdatedFont() : Settings.getWorkspaceTreeFont());
				// Only unselected rows get the validation colour, so a selected row keeps its
				// selection colour.
				if (!selected) {
					setForeground(ws.isValidated(item) ? Settings.getValidatedColor() : Settings.getUnvalidatedColor());
				}
				return this;
			}
		});
		// An empty tree selection clears the workspace selection too, so actions see no selection
		// rather than a stale item.
		tree.addTreeSelectionListener(e -> {
			TreePath path = tree.getSelectionPath();
			if (path == null) {
				ws.clearSelection();
			} else {
				ws.select((WSItem) path.getLastPathComponent());
			}
		});
		final JPopupMenu popup = new JPopupMenu();
		popup.add(actCtrl.getNewItemAction());
		popup.add(actCtrl.getDeleteItemAction());
		popup.add(actCtrl.getValidateAction());
		popup.add(actCtrl.getCheckInAction());
		popup.add(actCtrl.getPropertiesAction());
		popup.add(actCtrl.getFileOpenAction());
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null) {
					return;
				}
				// Selecting the pressed row first makes the selection listener, and with it the
				// popup actions, refer to the row under the pointer; presses outside any row
				// change nothing.
				tree.setSelectionPath(path);
				if (SwingUtilities.isRightMouseButton(e)) {
					popup.show(tree, e.getX(), e.getY());
				} else if (e.getClickCount() == 2 && path.getLastPathComponent() instanceof WSScript) {
					dtCtrl.open((WSScript) path.getLastPathComponent());
				}
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
}
