package com.mitebex.foundation.utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * This is the dialog window that the ErrorHandler pops up to deliver error messages to the user
 */
class ErrorDialog extends JDialog {
	private static final long serialVersionUID = 8406676051920707367L;

	/**
     * Text area where the short message is appended to for end user
     */
    private JTextPane messageArea;

    /**
     * Text area where the stack trace goes
     */
    private JTextArea traceArea;

    /**
     * Flag to determine whether this is the first time stack trace is displayed, so the dialog
     * is centered only on the first click that makes the stack trace visible
     */
    private boolean firstDetails;

    /**
     * Constructor that sets up the layout
     *
     * @param owner  the parent component for this dialog
     * @param title  the title for this dialog
     * @param header the message at the top of the message
     * @param footer the message at the bottom of the message
     */
    public ErrorDialog(Component owner, String title,
                       String header, String footer) {
        // The dialog is modal and owned by the frame containing owner, so setVisible(true) blocks
        // until the dialog is hidden.
        super(JOptionPane.getFrameForComponent(owner), title, true);

        JPanel messagePane;
        JScrollPane messageScroller;
        JPanel tracePane;
        JScrollPane traceScroller;
        JPanel mainPane;
        final JOptionPane optionPane;
        final JButton okButton = new JButton(ErrorHandler.OK);
        final JButton detailsButton = new JButton(ErrorHandler.DETAILS);
        final JButton hideButton = new JButton(ErrorHandler.HIDE);

        // create the message pane
        messagePane = new JPanel(new BorderLayout());
        messagePane.add(new JLabel(header), BorderLayout.NORTH);
        messagePane.add(new JLabel(footer), BorderLayout.SOUTH);
        messageArea = new JTextPane();
        messageArea.setEditable(false);
        // The message is shown as HTML, so any markup in the exception message is rendered rather
        // than displayed as text.
        messageArea.setContentType("text/html");
        messageScroller = new JScrollPane(messageArea);
        messagePane.add(messageScroller, BorderLayout.CENTER);

        //create the stack trace pane
        tracePane = new JPanel(new BorderLayout());
        traceArea = new JTextArea();
        traceArea.setEditable(false);
        traceScroller = new JScrollPane(traceArea);
        tracePane.add(traceScroller, BorderLayout.CENTER);

        // create the main pane
        mainPane = new JPanel(new BorderLayout());
        mainPane.add(messagePane, BorderLayout.NORTH);
        mainPane.add(tracePane, BorderLayout.CENTER);
        // The trace pane starts hidden and appears only when the details button is pressed.
        tracePane.setVisible(false);

        JButton[] buttonArray = {okButton, detailsButton};
        firstDetails = true;
        optionPane = new JOptionPane(mainPane,
                JOptionPane.ERROR_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                buttonArray,
                okButton);

        // add the listeners
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tracePane.setVisible(true);
                JButton[] buttons = {okButton, hideButton};
                optionPane.setOptions(buttons);
                resize();
                // The dialog is re-centred only the first time details are shown, so a position
                // the user sets afterwards is kept.
                if (firstDetails) {
                    centerOnScreen();
                    firstDetails = false;
                }
            }
        });

        hideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tracePane.setVisible(false);
                JButton[] buttons = {okButton, detailsButton};
                optionPane.setOptions(buttons);
                resize();
            }
        });
        // add the main pane
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(optionPane, BorderLayout.CENTER);
    }

    /**
     * Sets the text for message area and stack trace area
     *
     * @param ex the exception
     */
    public void setException(Throwable ex) {
        // A null or blank message falls back to the exception class name. A null ex throws
        // NullPointerException.
        if (ex.getMessage() == null || ex.getMessage().trim().length() == 0)
            messageArea.setText(ex.getClass().toString());
        else
            messageArea.setText(ex.getMessage());

        traceArea.setText(ErrorHandler.getStackTrace(ex));
        // pack runs after both texts are set, so the initial size fits the content.
        pack();
    }

    /**
     * The dialog is re-centred every time it is shown, not only the first time.
     */
    public void setVisible(boolean b) {
        if (b)
            centerOnScreen();

        super.setVisible(b);
    }

    /**
     * resize the dialog based on the panel properties
     */
    public void resize() {
        validate();
        // Only the height follows the preferred size. The width stays as it is, so showing or
        // hiding the trace does not make the dialog narrower.
        setSize(getWidth(), (int) getPreferredSize().getHeight());
    }

    /**
     * Private method to center the dialog onto the screen
     */
    private void centerOnScreen() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This uses the whole default screen size and the current dialog size. On multi-monitor
        // setups, "centred" is measured on that default screen.
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);

    }
}
