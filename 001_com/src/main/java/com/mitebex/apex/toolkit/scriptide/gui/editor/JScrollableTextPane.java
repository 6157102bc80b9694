/*
 * Text pane that fills the viewport width while its preferred width fits, and keeps its preferred
 * width so a scroll pane can scroll sideways once it does not.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class JScrollableTextPane extends JTextPane {

	private static final long serialVersionUID = -4089692037497313606L;

	public JScrollableTextPane() {
	}

	public JScrollableTextPane(StyledDocument doc) {
		super(doc);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
	    // Compares the UI's preferred width with the parent's current width, so the pane must
	    // already have a parent when Swing asks.
	    Dimension d1 = getUI().getPreferredSize(this);
	    Dimension d2 = getParent().getSize();
	    return d1.width <= d2.width;
    }

}
