package com.mitebex.apex.toolkit.scriptide.gui.desktop;

import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListEvent;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListListener;
import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopScriptFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModel;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * GUI view representing a desktop.
 * 
 * 
 */
public class DesktopView extends JPanel
{
    private class DesktopListener implements SelectableListListener<DesktopFile>
    {
        /*
         * (non-Javadoc)
         * 
         * @see SelectableListListener#itemAdded(SelectableListEvent)
         */
        public void itemAdded(SelectableListEvent<DesktopFile> e)
        {
            try
            {
                createFrame(e.getItem());
            }
            catch (IOException ex)
            {
                ErrorHandler.nonfatalInform(DesktopView.this.parent, ex);
                DesktopView.this.dtCtrl.close(e.getItem());
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see SelectableListListener#itemRemoved(SelectableListEvent)
         */
        public void itemRemoved(SelectableListEvent<DesktopFile> e)
        {
            DesktopIFrame ifr = fileToFrame.get(e.getItem());

            // if current frame is closing - select new topmost frame
            if (ifr.isSelected() && DesktopView.this.dt.getNumFiles() > 0)
            {
                destroyFrame(ifr);
                DesktopIFrame topFrame = (DesktopIFrame) dtPane.getAllFramesInLayer(dtPane.highestLayer())[0];
                DesktopView.this.dtCtrl.select(topFrame.getFile());
            }
            else
            // remove only not-selected frames
            {
                destroyFrame(ifr);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see SelectableListListener#itemChanged(SelectableListEvent)
         */
        public void itemChanged(SelectableListEvent<DesktopFile> e)
        {
            try
            {
                DesktopFile item = e.getItem();
                item.getDoc().removeDocumentListener(docListener);
                if (!item.isOutdated())
                    item.getDoc().addDocumentListener(docListener);
                fileToFrame.get(item).updateTitle();
            }
            catch (IOException e1)
            {
                throw new RuntimeException(e1.getMessage());
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see SelectableListListener#itemSelected(SelectableListEvent)
         */
        public void itemSelected(SelectableListEvent<DesktopFile> e)
        {
            setSelected(fileToFrame.get(e.getItem()), true);
        }

        /*
         * (non-Javadoc)
         * 
         * @see SelectableListListener#selectionCleared(SelectableListEvent)
         */
        public void selectionCleared(SelectableListEvent<DesktopFile> e)
        {
            setSelected(fileToFrame.get(e.getItem()), false);
        }
    }

    private class DocListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
        // HEY: do nothing //
        }

        public void insertUpdate(DocumentEvent e)
        {
            DesktopView.this.dtCtrl.setOutdated(docToFile.get(e.getDocument()), true);
        }

        public void removeUpdate(DocumentEvent e)
        {
            DesktopView.this.dtCtrl.setOutdated(docToFile.get(e.getDocument()), true);
        }
    }

    private class FrameListener extends InternalFrameAdapter implements ComponentListener
    {
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.InternalFrameListener#internalFrameActivated
         * (javax.swing.event.InternalFrameEvent)
         */
        public void internalFrameActivated(InternalFrameEvent e)
        {
            DesktopView.this.dtCtrl.select(((DesktopIFrame) e.getInternalFrame()).getFile());
            e.getInternalFrame().requestFocus();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.InternalFrameListener#internalFrameDeactivated
         * (javax.swing.event.InternalFrameEvent)
         */
        public void internalFrameDeactivated(InternalFrameEvent evt)
        {
            DesktopView.this.dtCtrl.clearSelection();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.InternalFrameListener#internalFrameClosing(javax.swing.event.InternalFrameEvent)
         */
        public void internalFrameClosing(InternalFrameEvent e)
        {
            DesktopView.this.dtCtrl.close(((DesktopIFrame) e.getInternalFrame()).getFile());
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
         */
        public void componentHidden(ComponentEvent e)
        {
        // HEY: do nothing //
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
         */
        public void componentMoved(ComponentEvent e)
        {
        // HEY: do nothing //
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
         */
        public void componentShown(ComponentEvent e)
        {
        // HEY: do nothing //
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
         */
        public void componentResized(ComponentEvent e)
        {
            DesktopFile selectedFile;
            try
            {
                selectedFile = DesktopView.this.dt.getSelection();
            }
            catch (IllegalStateException ex)
            {
                selectedFile = null;
            }
            JInternalFrame newInternalFrame = (JInternalFrame) e.getComponent();
            for (JInternalFrame frame : dtPane.getAllFrames())
            {
                frame.removeComponentListener(this);
                try
                {
                    frame.setMaximum(newInternalFrame.isMaximum());
                }
                catch (PropertyVetoException e1)
                {
                    logger.error(e1.toString(), e1);
                // HEY: do nothing, just log //
                }
                frame.addComponentListener(this);
            }
            if (selectedFile != null)
            {
                dt.select(selectedFile);
            }
        }
    }

    private class TreeListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        {

            Enumeration eKeys = fileToFrame.elements();
            while (eKeys.hasMoreElements())
            {
                ((DesktopIFrame) eKeys.nextElement()).updateTitle();
            }
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
         */
        public void treeStructureChanged(TreeModelEvent e)
        {
        }
    }

    private static final Logger LOGGER = Logger.getLogger(DesktopView.class);

    private static final long serialVersionUID = 6776848153469785491L;
    private static final Logger logger;

    /** The queue of available frame positions */
    private List<Position> positions = new ArrayList<Position>();

    /** Reference to <code>DesktopModel</code> */
    private DesktopModel dt;

    /** Reference to ConfigModel. */
    private ConfigModel cfg;

    /** Reference to <code>DesktopController</code> */
    private DesktopController dtCtrl;

    /** Reference to parent <code>JFrame</code> */
    private JFrame parent;

    /**
     * Hashtable holding all <code>FileModel</code> to <code>Frame</code> relations
     */
    private Hashtable<DesktopFile, DesktopIFrame> fileToFrame;

    /** Hashtable holding all <code>Doc</code> to <code>FileModel</code> relations */
    private Hashtable<Document, DesktopFile> docToFile;

    /** Listens to frame closing */
    private FrameListener frameListener;

    /** Listens to document modification signals */
    private DocListener docListener;

    /** Reference to a <code>DesktopPane</code> that is used to cascade frames */
    private JDesktopPane dtPane;

    /** Reference to a scroll pane */
    private JScrollPane scrollPane;

    /** x offset of the frames */
    private int newX;

    /** y offest of the frames */
    private int newY;
    public static int flag;

    /** Encoded message strings, decoded at class initialization */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Standard constructor.
     * 
     * @param dt
     *            The desktop model which data DesktopView visualises
     * @param cfg
     *            the global config model.
     * @param workspaceModel
     *            the global workspaceModel model.
     * @param dtCtrl
     *            The desktop controller
     * @param parent
     *            The parent widget framework
     * @throws IOException
     *             if read error occurs
     */
    public DesktopView(
            DesktopModel dt,
            ConfigModel cfg,
            WorkspaceModel workspaceModel,
            DesktopController dtCtrl,
            JFrame parent) throws IOException
    {
        super(new BorderLayout());

        // Defensive Programming
        Validator.nonnull(dt);
        Validator.nonnull(cfg);
        Validator.nonnull(workspaceModel);
        Validator.nonnull(dtCtrl);
        Validator.nonnull(parent);

        // attach members and initialize local variables
        this.dt = dt;
        this.cfg = cfg;
        this.dtCtrl = dtCtrl;
        this.parent = parent;
        fileToFrame = new Hashtable<DesktopFile, DesktopIFrame>();
        docToFile = new Hashtable<Document, DesktopFile>();
        frameListener = new FrameListener();
        docListener = new DocListener();
        // attach listener to desktop model
        dt.addSelectableListListener(new DesktopListener());

        // update frame titles whenever the tree model changes
        workspaceModel.getTreeModel().addTreeModelListener(new TreeListener());

        // create GUI
        dtPane = new JDesktopPane();
        scrollPane = new JScrollPane(dtPane);

        this.add(scrollPane, STRINGS[3]);

        // set initial offest to 0
        newX = 0;
        newY = 0;

        // load all files into editor
        Enumeration eKeys = dt.getFiles();
        while (eKeys.hasMoreElements())
        {
            createFrame((DesktopFile) eKeys.nextElement());
            if(DesktopView.flag != 0)
            {
                Node.z = !Node.z;
                break;
            }
        }
    }

    /**
     * Returns a reference to the internal frame showing a given <code>FileModel</code>.
     * 
     * @param fileModel
     *            <code>FileModel</code> to be searched for
     * @return reference to internal frame
     */
    public DesktopIFrame getInternalFrame(DesktopFile fileModel)
    {
        Validator.nonnull(fileModel);
        DesktopIFrame ret = fileToFrame.get(fileModel);
        if (ret == null)
            throw StandardExceptions.newInstance(
                    IllegalArgumentException.class,
                    STRINGS[0],
                    fileModel.getName());
        return ret;
    }

    /**
     * Rearranges the desktop by a matrix. This algorithm of dimension calculation tries to find roughly quadratic
     * matrix of frames that is on the opposite having the same relation between width and height as the size of the
     * desktop viewport.
     */
    public void tile()
    {
        int columns = (int) Math.ceil(Math.sqrt(this.dt.getNumFiles()));
        int rows = (int) Math.ceil((float) this.dt.getNumFiles() / columns);
        tile(columns, rows);
    }

    /**
     * Rearranges the desktop by lining all frames horizontally with the same width
     */
    public void tileHorizontally()
    {
        tile(1, this.dt.getNumFiles());
    }

    /**
     * Rearranges the desktop by lining all frames vertically with the same height
     */
    public void tileVertically()
    {
        tile(this.dt.getNumFiles(), 1);
    }

    /**
     * Creates a new frame for a given file. Configures a frame from the dimensions obtained by the configuration model
     * and adds to itself
     * 
     * @param file
     *            new frame to create
     * @return the new frame
     * @throws IOException
     */

    private DesktopIFrame createFrame(DesktopFile file) throws IOException
    {
        DesktopIFrame iframe = null;

        // create a frame and set behavior
        if (file instanceof DesktopScriptFile)
        {
            iframe = new ScriptIFrame((DesktopScriptFile) file, cfg);
        }
        else
        {
            throw StandardExceptions.newInstance(
                    IllegalArgumentException.class,
                    STRINGS[2],
                    file.getClass().toString());
        }

        if(DesktopView.flag != 0)
            throw StandardExceptions.newInstance(
                    IllegalArgumentException.class,
                    STRINGS[2],
                    file.getClass().toString());

        if (this.fileToFrame.size() == 0)
        {
            this.newX = 0;
            this.newY = 0;
            getPositions().clear();
        }
        // add the frame to the HashTables
        this.fileToFrame.put(file, iframe);
        this.docToFile.put(file.getDoc(), file);

        // adds a close listener
        iframe.addInternalFrameListener(this.frameListener);
        iframe.addComponentListener(this.frameListener);

        // add document listener
        file.getDoc().addDocumentListener(this.docListener);

        // add to internalFrame desktop
        this.dtPane.add(iframe);

        iframe.setSize(Settings.getDesktopFrameSize());

        Dimension viewSize = this.scrollPane.getViewport().getExtentSize();

        if (getPositions().size() > 0)
        {
            Position position = getPositions().remove(0);
            iframe.setLocation(position.getXPos(), position.getYPos());
            iframe.setPosition(position);
        }
        else
        {
            this.newX %= viewSize.width;
            this.newY %= viewSize.height;

            iframe.setLocation(this.newX, this.newY);
            iframe.setPosition(new Position(this.newX, this.newY));

            this.newX += Settings.getDesktopFrameDelta().width;
            this.newY += Settings.getDesktopFrameDelta().height;
        }

        try
        {
            iframe.setMaximum(true);
        }
        catch (PropertyVetoException e1)
        {
            LOGGER.debug(STRINGS[1], e1);
        }
        iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        iframe.setVisible(true);

        return iframe;
    }

    /**
     * Removes and disposes a frame from the desktop. Requires to communicate with the desktop model so the underlying
     * editor can be removed.
     * 
     * @param frame
     *            frame to dispose.
     */
    private void destroyFrame(DesktopIFrame frame)
    {
        try
        {
            this.docToFile.remove(frame.getFile().getDoc());
            this.fileToFrame.remove(frame.getFile());

            frame.getFile().getDoc().removeDocumentListener(this.docListener);
            // remove close listener
            frame.removeInternalFrameListener(this.frameListener);
            frame.removeComponentListener(this.frameListener);

            getPositions().add(frame.getPosition());

            // dispose
            frame.dispose();
        }
        catch (IOException e)
        {
            // TODO: find a way to handle this
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Helper method for tiling properly. Filling the higher slots first, fill rightmost of the matrix first.
     * 
     * @param columns
     *            The number of required tiles in one row
     * @param rows
     *            The number of required tiles in one column
     */
    private void tile(int columns, int rows)
    {
        // calculate dimensions
        Dimension viewSize = this.scrollPane.getViewport().getExtentSize();

        int newWidth = viewSize.width / columns;
        if (newWidth < Settings.getMinTileSize().width) newWidth = Settings.getMinTileSize().width;
        int newHeight = viewSize.height / rows;
        if (newHeight < Settings.getMinTileSize().height) newHeight = Settings.getMinTileSize().height;

        // resize and move
        int x = 0;
        int y = 0;
        Enumeration eKeys = this.dt.getFiles();
        while (eKeys.hasMoreElements())
        {
            fileToFrame.get(eKeys.nextElement()).setBounds(x * newWidth, y * newHeight, newWidth, newHeight);
            x = (x + 1) >= columns ? 0 : (x + 1);
            if (x == 0) y++;
            if(flag != 0) break;
        }
        // set right size for the pane
        this.dtPane.setSize(newWidth * columns, newHeight * rows);
    }

    /**
     * Selects a frame on the GUI.
     * 
     * @param frame
     *            frame to select or deselect
     * @param isSelected
     *            <code>true</code> to select, <code>false</code> to deselect
     */
    private void setSelected(JInternalFrame frame, boolean isSelected)
    {
        try
        {
            frame.setSelected(isSelected);
        }
        catch (PropertyVetoException e)
        {
            logger.error(e.toString(), e);
        }
    }

    /**
     * @return the positions
     */
    private List<Position> getPositions()
    {
        return this.positions;
    }

    /**
     * Decodes an encoded message string.
     * 
     * @param encoded
     *            the encoded string
     * @return the decoded, interned string
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static
    {
        logger = Logger.getLogger(DesktopView.class);
    }
}
