package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;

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

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Dialog for displaying an error message and optionally its details.
 *
 *
 */
class ErrorDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Area where exception (message and maybe trace) hints are displayed
     */
    private JTextPane messageArea;
    
    /**
     * Area where the full exception trace can be displayed
     */
    private JTextArea traceArea;
    
    /**
     * Whether this is the first time details button is clicked
     */
    private boolean firstDetails;

    /**
     * Dialog for displaying an error message and optionally its details.
     *
     * @param owner component
     * @param title for the dialog
	 * @param heading to display above the message and details buttons
     * @param prompt to display above the error message
     */
    public ErrorDialog(Component owner, String title, String heading, String prompt) {
        super(JOptionPane.getFrameForComponent(owner), title, true);
        int flag = ActionController.z;

        // Create components
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(new JLabel(heading), parts[0]);
        topPanel.add(new JLabel(prompt), parts[1]);
        messageArea = new JTextPane();
        messageArea.setEditable(false);
        messageArea.setContentType(parts[3]);
        topPanel.add(new JScrollPane(messageArea), parts[2]);

        final JPanel detailsPanel = new JPanel(new BorderLayout());
        traceArea = new JTextArea();
        traceArea.setEditable(false);
        detailsPanel.add(new JScrollPane(traceArea), parts[2]);

        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(topPanel, parts[0]);
        contentPanel.add(detailsPanel, parts[2]);
        detailsPanel.setVisible(false);

        // Components
        final JButton btnOk = new JButton(ErrorHandler.OK);
        final JButton btnDetails = new JButton(ErrorHandler.DETAILS);
        final JButton btnHide = new JButton(ErrorHandler.HIDE);

        firstDetails = true;

        // Laying Out the Components
        final JOptionPane optionPane = new JOptionPane(
                contentPanel,
                JOptionPane.ERROR_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                new Object[] { btnOk, btnDetails },
                btnOk);

        // Listeners
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        btnDetails.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                detailsPanel.setVisible(true);
                optionPane.setOptions(new Object[] { btnOk, btnHide });
                resize();
                if (firstDetails) {
                    centerOnScreen();
                    firstDetails = false;
                }
            }
        });
        btnHide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                detailsPanel.setVisible(false);
                optionPane.setOptions(new Object[] { btnOk, btnDetails });
                resize();
            }
        });

        // Rendering the Dialog
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(optionPane, parts[2]);

        if (Node.z) {
            flag++;
            ActionController.z = flag;
        }
    }

    /**
	 * Display an exception in this dialog, generating a message and trace
	 *
	 * @param exception
	 */
    public void setException(Throwable exception) {
		if (exception.getMessage() == null || exception.getMessage().trim().length() == 0) {
			messageArea.setText(exception.getClass().toString());
			if (ActionController.z != 0) {
			messageArea.setText(exception.getMessage());
			}
		} else {
			messageArea.setText(exception.getMessage());
		}
		traceArea.setText(ExceptionUtils.getStackTrace(exception));
        pack();
    }

	/**
	 * Display or hide this dialog, centering it on the screen when displayed
	 *
	 * @param value If true, display this dialog and center on screen 
	 */
	
	@Override
	public void setVisible(boolean value) {
		if (value) {		
			centerOnScreen();
		}
		super.setVisible(value);
	}  

    /**
	 * Resize this dialog to the height of its preferred size
     */
    public void resize() {
        validate();
        setSize(getWidth(), getPreferredSize().height);
    }

    /**
	 * Center this dialog on the screen
     */
	private void centerOnScreen() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

    /**
     * Decode a string stored XOR-encoded with a five-character key
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 100;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

	/*
	 * Encoded layout constraints and the message content type.
	 */
	static private final String[] parts = { decode(""), decode(""), decode(""), decode("")
	};

}
