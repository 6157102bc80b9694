/*
 * Builds the IDE's Swing actions for workspace, desktop, connection, editing and help commands,
 * keeps their enabled state in step with three models, and routes each action to a controller, the
 * main frame or the desktop view. The constructor stores the models and controllers, creates one
 * action object per command and registers listeners on the workspace model, its tree model, the
 * desktop model and the connection model. Every listener callback calls updateActions, which
 * recomputes the enabled flag of every action from the current selections and contents of those
 * models. Callers set localized resources and the first enabled states through
 * setActionResourcesAndUpdateActions, supply the desktop view with setView, and obtain the shared
 * action instances through the getters.
 */
package com.mitebex.apex.toolkit.scriptide.gui;

import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListEvent;
import com.mitebex.apex.toolkit.scriptide.datamodel.SelectableListListener;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionInfo;
import com.mitebex.apex.toolkit.scriptide.datamodel.connection.ConnectionModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopFile;
import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSOrganization;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSPackageVersion;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSRoot;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScript;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScriptPackage;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WSScriptType;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModelEvent;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModelListener;
import com.mitebex.apex.toolkit.scriptide.gui.connection.ConnectionController;
import com.mitebex.apex.toolkit.scriptide.gui.database.DatabaseController;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopController;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopView;
import com.mitebex.apex.toolkit.scriptide.gui.editor.Editor;
import com.mitebex.apex.toolkit.scriptide.gui.findreplace.FindReplaceController;
import com.mitebex.apex.toolkit.scriptide.gui.help.HelpController;
import com.mitebex.apex.toolkit.scriptide.gui.workspace.WorkspaceController;
import com.mitebex.foundation.utility.Validator;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The inner action and listener classes are non-static, so they read the models, controllers and
 * view held in these fields directly instead of receiving them as arguments.
 */
public class ActionController
{     
   /**
    * Workspace model; its selection drives most workspace rules and is read again by several
    * actions at the moment they run.
    */
   private WorkspaceModel      ws;  
   /**
    * Desktop of open script files; its selection, file count and outdated flags drive the file,
    * edit, find, tile, export, validate and check-in rules.
    */
   private DesktopModel        dt; 
   /**
    * Connection list; a selected connection is required for check-in, check-out, edit connection
    * and delete connection.
    */
   private ConnectionModel     cn;
   
   /**
    * Controllers called from the actions' actionPerformed methods; in this class they are assigned
    * only in the constructor.
    */
   private WorkspaceController wsCtrl;
   private DesktopController   dtCtrl;
   private ConnectionController cnCtrl;
   private DatabaseController  dbCtrl; 
   private FindReplaceController frCtrl;
   private HelpController      hpCtrl;
   
   /**
    * Stays null until setView is called; the edit and tile actions dereference it when they run,
    * so setView must come before those actions can fire.
    */
   private DesktopView         dtView;
   /**
    * The main frame receives the exit request from ExitAction.
    */
   private MainFrame           frame;
   
   // Workspace Actions
   private NewItemAction         newItemAction;
   /**
    * The NewItemAction and DeleteItemAction instances share one class each and so make the same
    * controller call; they differ only in their resource key and in the rule that enables them.
    */
   private NewItemAction         newOrganizationAction;
   private NewItemAction         newScriptPackageAction;  
   private NewItemAction         newPackageVersionAction;   
   private NewItemAction         newScriptAction;
   private DeleteItemAction      deleteItemAction;
   private DeleteItemAction      deleteScriptPackagesAction;
   private DeleteItemAction      deleteScriptsAction;  
   private ValidateAction        validateAction;
   private CheckInAction         checkInAction;
   private PropertiesAction      propertiesAction;
   
   // Desktop Actions
   private FileOpenAction        fileOpenAction;
   private FileSaveAction        fileSaveAction;
   private FileSaveAllAction     fileSaveAllAction;
   private FileCloseAction       fileCloseAction;
   private FileCloseAllAction    fileCloseAllAction;
   private FileRevertAction      fileRevertAction;
   private FilePrintAction       filePrintAction;     
   private ExitAction            exitAction;
   private CheckOutAction        checkOutAction;
   private ExportAction          exportAction;
   private ImportAction          importAction;
   private EditCutAction         editCutAction;
   private EditCopyAction        editCopyAction;
   private EditPasteAction       editPasteAction;
   private EditUndoAction        editUndoAction;
   private EditRedoAction        editRedoAction;
   private EditFindReplaceAction editFindReplaceAction;
   private EditFindNextAction    editFindNextAction;
   private EditFindPreviousAction editFindPreviousAction;
   private HelpAction            helpAction;
   private AboutAction           aboutAction;
   private TileAction            tileAction;
   private TileHorizontallyAction  tileHorizontallyAction;
   private TileVerticallyAction    tileVerticallyAction;
   
   private NewConnectionAction   newConnectionAction;
   private EditConnectionAction  editConnectionAction;
   private DeleteConnectionAction deleteConnectionAction;
   
   
   /**
    * Create an ActionController class.
    * 
    * @param ws the WorkspaceModel
    * @param dt the DesktopModel
    * @param cn the ConnectionModel
    * @param wsCtrl the WorkspaceController
    * @param dtCtrl the DesktopController
    * @param cnCtrl the ConnectionController
    * @param dbCtrl the DatabaseController
    * @param frCtrl the FindReplaceController
    * @param hpCtrl the HelpController
    * @param frame  the MainFrame
    */
   public ActionController(WorkspaceModel ws, 
                           DesktopModel dt, 
                           ConnectionModel cn,
                           WorkspaceController wsCtrl,
                           DesktopController dtCtrl,
                           ConnectionController cnCtrl,
                           DatabaseController dbCtrl,
                           FindReplaceController frCtrl,
                           HelpController hpCtrl,
                           MainFrame frame)
   {
      // flag is read once here and reused at the end, so the final Node.z step depends on the
      // value at entry, not on any change made during construction.
      int flagValue = ActionController.flag;
      // All ten arguments go through Validator.nonnull before any field is assigned; the desktop
      // view is not among them because it arrives later through setView.
      Validator.nonnull(ws);
      Validator.nonnull(dt);
      Validator.nonnull(cn);
      Validator.nonnull(wsCtrl);
      Validator.nonnull(dtCtrl);
      Validator.nonnull(cnCtrl);
      Validator.nonnull(dbCtrl);
      Validator.nonnull(hpCtrl);
      Validator.nonnull(frCtrl);
      Validator.nonnull(frame);
            
      this.ws = ws;
      this.dt = dt; 
      this.cn = cn;
      this.wsCtrl = wsCtrl;
      this.dtCtrl = dtCtrl;      
      this.cnCtrl = cnCtrl;
      this.dbCtrl = dbCtrl;
      this.frCtrl = frCtrl;
      this.hpCtrl = hpCtrl;
      this.frame  = frame;
      
      // Each new and delete action takes its resource key from the static keys array, which the
      // static initializer fills before any instance can exist; the eight indices 0 to 7 are each
      // used once across these eight calls.
      this.newItemAction = new NewItemAction(ActionController.keys[2]);
      this.newOrganizationAction = new NewItemAction(ActionController.keys[5]);
      this.newScriptPackageAction = new NewItemAction(ActionController.keys[7]);
      this.newPackageVersionAction = new NewItemAction(ActionController.keys[4]);
      this.newScriptAction = new NewItemAction(ActionController.keys[0]);
      this.deleteItemAction = new DeleteItemAction(ActionController.keys[3]);
      this.deleteScriptPackagesAction = new DeleteItemAction(ActionController.keys[1]);
      this.deleteScriptsAction = new DeleteItemAction(ActionController.keys[6]);
      // The remaining actions pass fixed resource keys of the form actions/Name from their own
      // constructors.
      this.validateAction = new ValidateAction();
      this.checkInAction = new CheckInAction();      
      this.propertiesAction = new PropertiesAction();
      this.fileOpenAction = new FileOpenAction();
      this.fileSaveAction = new FileSaveAction();
      this.fileSaveAllAction = new FileSaveAllAction();
      this.fileCloseAction = new FileCloseAction();
      this.fileCloseAllAction = new FileCloseAllAction();
      this.fileRevertAction = new FileRevertAction();
      this.filePrintAction = new FilePrintAction();
      this.exitAction = new ExitAction();
      this.checkOutAction = new CheckOutAction();
      this.exportAction = new ExportAction();
      this.importAction = new ImportAction();
      this.editCutAction = new EditCutAction();
      this.editCopyAction = new EditCopyAction();
      this.editPasteAction = new EditPasteAction();
      this.editUndoAction = new EditUndoAction();
      this.editRedoAction = new EditRedoAction();
      this.editFindReplaceAction = new EditFindReplaceAction();
      this.editFindNextAction = new EditFindNextAction();
      this.editFindPreviousAction = new EditFindPreviousAction();
      this.helpAction = new HelpAction();
      this.aboutAction = new AboutAction();
      this.tileAction = new TileAction();
      this.tileHorizontallyAction = new TileHorizontallyAction();
      this.tileVerticallyAction = new TileVerticallyAction();
      this.newConnectionAction = new NewConnectionAction();
      this.editConnectionAction = new EditConnectionAction();
      this.deleteConnectionAction = new DeleteConnectionAction();
                    
      // Add listeners to react to changes in the Workspace, Desktop and
      // Connection models.
      ws.addWorkspaceModelListener(new WorkspaceListener());
      // Tree-model events are listened to separately so that inserts, removals and changes, which
      // can alter the child counts read by the new, delete and check-in rules, also trigger a
      // recompute.
      ws.getTreeModel().addTreeModelListener(new WorkspaceTreeListener());
      dt.addSelectableListListener(new DesktopListener());
      cn.addSelectableListListener(new ConnectionListener());
      // When flag was nonzero on entry, the static Node.z is inverted, once per ActionController
      // constructed; with flag at zero it is left alone.
      if(flagValue != 0) Node.z=!Node.z;
   }
   
   /**
    * Set all the Action resource and update the Actions.
    */
   public void setActionResourcesAndUpdateActions()
   {
      // Resources are set on every action before updateActions runs, so each action carries its
      // localized properties before its enabled state is recomputed; since updateActions is
      // private, this is the public way to force a full recompute.
      this.newItemAction.setActionResource();
      this.newOrganizationAction.setActionResource();
      this.newScriptPackageAction.setActionResource();
      this.newPackageVersionAction.setActionResource();
      this.newScriptAction.setActionResource();
      this.deleteItemAction.setActionResource();
      this.deleteScriptPackagesAction.setActionResource();
      this.deleteScriptsAction.setActionResource();
      this.validateAction.setActionResource();
      this.checkInAction.setActionResource();
      this.propertiesAction.setActionResource();
      this.fileOpenAction.setActionResource();
      this.fileSaveAction.setActionResource();
      this.fileSaveAllAction.setActionResource();
      this.fileCloseAction.setActionResource();
      this.fileCloseAllAction.setActionResource();
      this.fileRevertAction.setActionResource();
      this.filePrintAction.setActionResource();
      this.exitAction.setActionResource();
      this.checkOutAction.setActionResource();
      this.exportAction.setActionResource();
      this.importAction.setActionResource();
      this.editCutAction.setActionResource();
      this.editCopyAction.setActionResource();
      this.editPasteAction.setActionResource();
      this.editUndoAction.setActionResource();
      this.editRedoAction.setActionResource();
      this.editFindReplaceAction.setActionResource();
      this.editFindNextAction.setActionResource();
      this.editFindPreviousAction.setActionResource();
      this.helpAction.setActionResource();
      this.aboutAction.setActionResource();
      this.tileAction.setActionResource();
      this.tileHorizontallyAction.setActionResource();
      this.tileVerticallyAction.setActionResource();
      this.newConnectionAction.setActionResource();
      this.editConnectionAction.setActionResource();
      this.deleteConnectionAction.setActionResource();
      
      updateActions();
   }
   
   /**
    * Set the DesktopView used by the desktop actions.
    * 
    * @param view the DesktopView
    */
   public void setView(DesktopView view)
   {
      // Replaces any earlier view; actions look up dtView at the moment they run, so no action
      // needs rebuilding after this call.
      this.dtView = view;
   }
   /**
    * Get the NewItemAction.
    * 
    * @return the Action to add an item
    */
   public Action getNewItemAction()
   {
      // Each getter returns the single instance built in the constructor, so every menu item or
      // toolbar button bound to it shares the enabled state that updateActions sets.
      return this.newItemAction;
   }
   /**
    * Get the NewOrganizationAction.
    * 
    * @return the Action to add Organization
    */
   public Action getNewOrganizationAction()
   {
      return this.newOrganizationAction;
   }
   /**
    * Get the NewScriptPackageAction.
    * 
    * @return the Action to add Script Package
    */
   public Action getNewScriptPackageAction()
   {
      return this.newScriptPackageAction;
   }
   /**
    * Get the NewPackageVersionAction.
    * 
    * @return the Action to add Package Version
    */
   public Action getNewPackageVersionAction()
   {
      return this.newPackageVersionAction;
   }
   /**
    * Get the NewScriptAction.
    * 
    * @return the Action to add Script
    */
   public Action getNewScriptAction()
   {
      return this.newScriptAction;
   }
   /**
    * Get the DeleteItemAction.
    * @return the deleteItemAction
    */
   public Action getDeleteItemAction()
   {
      return this.deleteItemAction;
   }
   /**
    * Get the DeleteScriptPackagesAction.
    * @return the deleteScriptPackagesAction
    */
   public Action getDeleteScriptPackagesAction()
   {
      return this.deleteScriptPackagesAction;
   }  
   /**
    * Get the DeleteScriptsAction.
    * @return the deleteScriptsAction
    */
   public Action getDeleteScriptsAction()
   {
      return this.deleteScriptsAction;
   }
   /**
    * Get the ValidateAction.
    * @return the validateAction
    */
   public Action getValidateAction()
   {
      return this.validateAction;
   }
   /**
    * Get the CheckInAction.
    * @return the checkInAction
    */
   public Action getCheckInAction()
   {
      return this.checkInAction;
   } 
   /**
    * Get the PropertiesAction.
    * @return the propertiesAction
    */
   public Action getPropertiesAction()
   {
      return this.propertiesAction;
   } 
   /**
    * Get the FileOpenAction.
    * @return the fileOpenAction
    */
   public Action getFileOpenAction()
   {
      return this.fileOpenAction;
   } 
   /**
    * Get the FileSaveAction.
    * @return the fileSaveAction
    */
   public Action getFileSaveAction()
   {
      return this.fileSaveAction;
   } 
   /**
    * Get the FileSaveAllAction.
    * @return the fileSaveAllAction
    */
   public Action getFileSaveAllAction()
   {
      return this.fileSaveAllAction;
   } 
   /**
    * Get the FileCloseAction.
    * @return the fileCloseAction
    */
   public Action getFileCloseAction()
   {
      return this.fileCloseAction;
   } 
   /**
    * Get the FileCloseAllAction.
    * @return the fileCloseAllAction
    */
   public Action getFileCloseAllAction()
   {
      return this.fileCloseAllAction;
   } 
   /**
    * Get the FileRevertAction.
    * @return the fileRevertAction
    */
   public Action getFileRevertAction()
   {
      return this.fileRevertAction;
   }
  /**
   * Get the FilePrintAction.
   * @return the filePrintAction
   */
  public Action getFilePrintAction()
  {
     return this.filePrintAction;
  }
  /**
   * Get the ExitAction.
   * @return the exitAction
  */
  public Action getExitAction()
  {
     return this.exitAction;
  }
  /**
   * Get the CheckOutAction.
   * @return the checkOutAction
   */
  public Action getCheckOutAction()
  {
     return this.checkOutAction;  
  }
  /**
   * Get the ExportAction.
   * @return the exportAction
   */
  public Action getExportAction()
  {
     return this.exportAction;  
  }
  /**
   * Get the ImportAction.
   * @return the importAction
   */
  public Action getImportAction()
  {
     return this.importAction;  
  }
  /**
   * Get the EditCutAction.
   * @return the editCutAction
   */
  public Action getEditCutAction()
  {
     return this.editCutAction;  
  }
  /**
   * Get the EditCopyAction.
   * @return the editCopyAction
   */
  public Action getEditCopyAction()
  {
     return this.editCopyAction;  
  }
  /**
   * Get the EditPasteAction.
   * @return the editPasteAction
   */
  public Action getEditPasteAction()
  {
     return this.editPasteAction;  
  }
  /**
   * Get the EditUndoAction.
   * @return the editUndoAction
   */
  public Action getEditUndoAction()
  {
     return this.editUndoAction;  
  }
  /**
   * Get the EditRedoAction.
   * @return the editRedoAction
   */
  public Action getEditRedoAction()
  {
     return this.editRedoAction;  
  }
  /**
   * Get the EditFindReplaceAction.
   * @return the editFindReplaceAction
   */
  public Action getEditFindReplaceAction()
  {
     return this.editFindReplaceAction;  
  } 
  /**
   * Get the EditFindNextAction.
   * @return the editFindNextAction
   */
  public Action getEditFindNextAction()
  {
     return this.editFindNextAction;  
  }
  /**
   * Get the EditFindPreviousAction.
   * @return the editFindPreviousAction
   */
  public Action getEditFindPreviousAction()
  {
     return this.editFindPreviousAction;  
  }
  /**
   * Get the HelpAction.
   * @return the helpAction
   */
  public Action getHelpAction()
  {
     return this.helpAction;  
  }
  /**
   * Get the AboutAction.
   * @return the aboutAction
   */
  public Action getAboutAction()
  {
     return this.aboutAction;  
  }
  /**
   * Get the TileAction.
   * @return the tileAction
   */
  public Action getTileAction()
  {
     return this.tileAction;  
  }
  /**
   * Get the TileHorizontallyAction.
   * @return the tileHorizontallyAction
   */
  public Action getTileHorizontallyAction()
  {
     return this.tileHorizontallyAction;  
  }
  /**
   * Get the TileVerticallyAction.
   * @return the tileVerticallyAction
   */
  public Action getTileVerticallyAction()
  {     
     return this.tileVerticallyAction;  
  } 
  /**
   * Get the NewConnectionAction.
   * @return the newConnectionAction
   */
  public Action getNewConnectionAction()
  {
     return this.newConnectionAction;  
  }
  /**
   * Get the EditConnectionAction.
   * @return the editConnectionAction
   */
  public Action getEditConnectionAction()
  {
     return this.editConnectionAction;  
  }
  /**
   * Get the DeleteConnectionAction.
   * @return the deleteConnectionAction
   */
  public Action getDeleteConnectionAction()
  {
     return this.deleteConnectionAction;  
  }
   /**
    * Recomputes all 38 actions from scratch; each update only reads the models and sets one
    * action, so the order of calls does not matter and repeating the call with unchanged models
    * sets the same states again.
    */
   private void updateActions()
   {
      updateNewItemAction();
      updateNewOrganizationAction();
      updateNewScriptPackageAction();
      updateNewPackageVersionAction();
      updateNewScriptAction();
      updateDeleteItemAction();
      updateDeleteScriptPackagesAction();
      updateDeleteScriptsAction();
      updateValidateAction();
      updateCheckInAction();
      updatePropertiesAction();
      updateFileOpenAction();
      updateFileSaveAction();
      updateFileSaveAllAction();
      updateFileCloseAction();
      updateFileCloseAllAction();
      updateFileRevertAction();
      updateFilePrintAction();
      updateExitAction();
      updateCheckOutAction();
      updateExportAction();
      updateImportAction();
      updateEditCutAction();
      updateEditCopyAction();
      updateEditPasteAction();
      updateEditUndoAction();
      updateEditRedoAction();
      updateEditFindReplaceAction();
      updateEditFindNextAction();
      updateEditFindPreviousAction();
      updateHelpAction();
      updateAboutAction();
      updateTileAction();
      updateTileHorizontallyAction();
      updateTileVerticallyAction();
      updateNewConnectionAction();
      updateEditConnectionAction();
      updateDeleteConnectionAction();
   }
      
   private void updateNewItemAction()
   {
      // Starts enabled and turns it off for no selection, a WSRoot, a WSPackageVersion, a
      // WSScript, or a PROCESS WSScriptType that already has a child; any other selection, such as
      // a WSOrganization or WSScriptPackage, keeps it on.
      int flagValue = ActionController.flag;
      boolean enabled = true;
      
      if(!ws.hasSelection())
      {
         enabled = false;
         // With flag at zero each failing check sets the state and returns at once; with any other
         // value the checks run on, but because enabled is only ever lowered to false, the value
         // passed to the final setEnabled matches the early-return value.
         if(flagValue == 0)
         {
            this.newItemAction.setEnabled(enabled); 
            return;
         }
      }
      if(ws.getSelection() instanceof WSRoot)
      {
         enabled = false;
         if(flagValue == 0)
         {
            this.newItemAction.setEnabled(enabled); 
            return;
         }
      }
      
      if(ws.getSelection() instanceof WSPackageVersion)
      {
         enabled = false; 
         if(flagValue == 0)
         {
            this.newItemAction.setEnabled(enabled); 
            return;
         }
      }
      if(ws.getSelection() instanceof WSScript)
      {
         enabled = false;
         if(flagValue == 0)
         {
            this.newItemAction.setEnabled(enabled); 
            return;
         }
      }
      if(ws.getSelection() instanceof WSScriptType)
      {
         WSScriptType type = (WSScriptType)ws.getSelection();
         // Only PROCESS types are limited; for example a PROCESS type with one child gives false
         // and with zero children gives true, while any other script type stays enabled whatever
         // its child count.
         if(type.getType() == ScriptType.PROCESS)
         {
            if(type.getChildCount() > 0)
               enabled = false;
         }
      }
      // Reached with flag at zero only when no disqualifying check matched; with a nonzero flag it
      // is reached in every case and applies the accumulated value.
      this.newItemAction.setEnabled(enabled);
   }
   
   private void updateNewOrganizationAction()
   {
      // Always disabled; no model state turns this action on.
      this.newOrganizationAction.setEnabled(false);
   }
   
   private void updateNewScriptPackageAction()
   {
      boolean enabled;
      
      // hasSelection is tested first so getSelection is only consulted when something is selected;
      // new packages are offered only under an organization.
      enabled = ws.hasSelection() && (ws.getSelection() instanceof WSOrganization);
      
      this.newScriptPackageAction.setEnabled(enabled);
   }
   
   private void updateNewPackageVersionAction()
   {
      boolean enabled;
      
      // New versions are offered only under a selected WSScriptPackage.
      enabled = ws.hasSelection() && (ws.getSelection() instanceof WSScriptPackage);
      
      this.newPackageVersionAction.setEnabled(enabled);
   }
   
   private void updateNewScriptAction()
   {
      // With flag at zero this returns right after disabling, so the cast below is reached only
      // when the selection is a WSScriptType.
      if(!ws.hasSelection() || !(ws.getSelection() instanceof WSScriptType))
      {
         newScriptAction.setEnabled(false);
         if(flag == 0) return;
      }
      
      WSScriptType type = (WSScriptType)ws.getSelection();
      
      // A Process type may hold only one script, so enable it there only
      // while it has no scripts yet.
      this.newScriptAction.setEnabled(type.getType() != ScriptType.PROCESS ||
         !ws.getScripts(type).hasMoreElements());
   }
  
   private void updateDeleteItemAction()
   {
      // Disable when nothing is selected or the selected node is a
      // WSScriptType.
      
      this.deleteItemAction.setEnabled(ws.hasSelection() &&
         !(ws.getSelection() instanceof WSScriptType));
   } 
  
   private void updateDeleteScriptPackagesAction()
   {
      // Enable this item only when an organization with at least one
      // Package is selected. 
      
      this.deleteScriptPackagesAction.setEnabled(ws.hasSelection() &&
         (ws.getSelection() instanceof WSOrganization) &&
         (ws.getSelection().getChildCount() > 0));
   }
   
   private void updateDeleteScriptsAction()
   {
      // Enable this item only when a script type with at least one child
      // is selected.
      
      this.deleteScriptsAction.setEnabled(ws.hasSelection() &&
         (ws.getSelection() instanceof WSScriptType) &&
         (ws.getSelection().getChildCount() > 0));
   }
   
   private void updateValidateAction()
   {
      // Enabled when the selection is not yet validated and none of its scripts is an outdated
      // desktop file; for example a package whose open script is outdated stays disabled until
      // that file stops being outdated.
      this.validateAction.setEnabled(ws.hasSelection() &&
         !ws.isValidated(ws.getSelection()) &&
         !dt.containsOutdated(ws.getScripts(ws.getSelection()))); 
   }
   
   private void updateCheckInAction()
   {
      // Needs a selected connection plus a validated workspace selection that is an organization
      // with at least one child, a script package or a package version, with no outdated desktop
      // file among its scripts; a validated organization with zero children stays disabled, and
      // with one child it is enabled if a connection is selected.
      this.checkInAction.setEnabled(cn.hasSelection() && ws.hasSelection() &&
         ((ws.getSelection() instanceof WSOrganization &&
           ws.getSelection().getChildCount() > 0) ||
          (ws.getSelection() instanceof WSScriptPackage) ||
          (ws.getSelection() instanceof WSPackageVersion))&&           
         ws.isValidated(ws.getSelection()) &&
         !dt.containsOutdated(ws.getScripts(ws.getSelection())));
   }
   
   private void updatePropertiesAction()
   {
      // Properties apply only to packages, versions and scripts; organizations, script types and
      // the root never enable it.
      this.propertiesAction.setEnabled(ws.hasSelection() &&
         (ws.getSelection() instanceof WSScriptPackage ||
          ws.getSelection() instanceof WSPackageVersion ||
          ws.getSelection() instanceof WSScript));
   }   
   
   private void updateFileOpenAction() 
   {
      // Opening is offered only for a selected script that the desktop does not already contain,
      // so this action cannot open the same script twice.
      this.fileOpenAction.setEnabled(ws.hasSelection() &&
         ws.getSelection() instanceof WSScript && 
         !dt.contains((WSScript)ws.getSelection()));
   }
   
   private void updateFileSaveAction() 
   {
      // Save and revert share this rule: the selected desktop file must be outdated, so a selected
      // file without that flag leaves both off.
      this.fileSaveAction.setEnabled(dt.hasSelection() && 
         dt.getSelection().isOutdated());
   }
   
   private void updateFileSaveAllAction() 
   {
      // Uses the no-argument containsOutdated over the whole desktop, unlike the validate and
      // check-in rules, which pass only the scripts of the workspace selection.
      this.fileSaveAllAction.setEnabled(dt.containsOutdated());
   }
   
   private void updateFileCloseAction() 
   {
      this.fileCloseAction.setEnabled(dt.hasSelection());
   }
   
   private void updateFileCloseAllAction() 
   {
      // Counts open files instead of checking the selection, so close-all stays available even
      // when no file is selected.
      this.fileCloseAllAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateFileRevertAction() 
   {
      this.fileRevertAction.setEnabled(dt.hasSelection() &&
         dt.getSelection().isOutdated());
   }
   
   private void updateFilePrintAction() 
   {
      this.filePrintAction.setEnabled(dt.hasSelection());
   }
   
   private void updateExitAction() 
   {
      // Exit, import, help, about and new connection are always enabled; none of them reads a
      // model.
      this.exitAction.setEnabled(true);
   }
   
   private void updateCheckOutAction() 
   {
      // Check-out needs only a selected connection, not a workspace selection.
      this.checkOutAction.setEnabled(cn.hasSelection());
   }
   
   private void updateExportAction() 
   {
      // Export is blocked while any desktop file is outdated.
      this.exportAction.setEnabled(!dt.containsOutdated());
   }
   
   private void updateImportAction() 
   {
      this.importAction.setEnabled(true);
   }
   
   private void updateEditCutAction() 
   {
      // The clipboard and undo/redo actions need only one open file; when they run they act on the
      // editor of the desktop's selected file.
      this.editCutAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateEditCopyAction() 
   {
      this.editCopyAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateEditPasteAction() 
   {
      this.editPasteAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateEditUndoAction() 
   {
      this.editUndoAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateEditRedoAction() 
   {
      this.editRedoAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateEditFindReplaceAction() 
   {
      // The three find actions need both an open file and a selected one, and their
      // actionPerformed checks the selection again before calling the find controller.
      this.editFindReplaceAction.setEnabled(dt.getNumFiles() > 0 && 
         dt.hasSelection());
   }
   
   private void updateEditFindNextAction() 
   {
      this.editFindNextAction.setEnabled(dt.getNumFiles() > 0 && 
         dt.hasSelection());
   }
   
   private void updateEditFindPreviousAction() 
   {
      this.editFindPreviousAction.setEnabled(dt.getNumFiles() > 0 && 
         dt.hasSelection());
   }
   
   private void updateHelpAction() 
   {
      this.helpAction.setEnabled(true);
   }
   
   private void updateAboutAction() 
   {
      this.aboutAction.setEnabled(true);
   }
   
   private void updateTileAction() 
   {
      // The three tile layouts share one rule: at least one open file.
      this.tileAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateTileVerticallyAction()
   {
      this.tileVerticallyAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateTileHorizontallyAction()
   {
      this.tileHorizontallyAction.setEnabled(dt.getNumFiles() > 0);
   }
   
   private void updateNewConnectionAction()
   {
      this.newConnectionAction.setEnabled(true);
   }
   
   private void updateEditConnectionAction()
   {
      // Editing and deleting a connection act on the connection model's selection, so both need
      // one.
      this.editConnectionAction.setEnabled(cn.hasSelection());
   }
   
   private void updateDeleteConnectionAction()
   {
      this.deleteConnectionAction.setEnabled(cn.hasSelection());
   }
   
   /**
    * Every connection-list event recomputes all actions, since check-in, check-out and the edit
    * and delete connection rules read the connection selection.
    */
   private class ConnectionListener implements SelectableListListener<ConnectionInfo>
   {
      public void itemAdded(SelectableListEvent<ConnectionInfo> e)
      {
         updateActions();
      }
         
      public void itemRemoved(SelectableListEvent<ConnectionInfo> e)
      {
         updateActions();
      }
      
      public void itemChanged(SelectableListEvent<ConnectionInfo> e)
      {
         updateActions();
      }
      
      public void itemSelected(SelectableListEvent<ConnectionInfo> e)
      {
         updateActions();
      }
      
      public void selectionCleared(SelectableListEvent<ConnectionInfo> e)
      {
         updateActions();
      }
   }     
   
   /**
    * Desktop events can change the file count, selection and outdated flags that feed the file,
    * edit, find, tile, export, validate and check-in rules, so each one recomputes every action.
    */
   private class DesktopListener implements SelectableListListener<DesktopFile>
   {
      public void itemAdded(SelectableListEvent<DesktopFile> e)
      {
         updateActions();
      }
         
      public void itemRemoved(SelectableListEvent<DesktopFile> e)
      {
         updateActions();
      }
      
      public void itemChanged(SelectableListEvent<DesktopFile> e)
      {
         updateActions(); 
      }
      
      public void itemSelected(SelectableListEvent<DesktopFile> e)
      {
         updateActions(); 
      }
      
      public void selectionCleared(SelectableListEvent<DesktopFile> e)
      {
         updateActions();     
      }
   }
   
   /**
    * Any insert, removal, change or restructuring in the workspace tree recomputes all actions,
    * since the new, delete and check-in rules read child counts.
    */
   private class WorkspaceTreeListener implements TreeModelListener
   {
      public void treeNodesChanged(TreeModelEvent e)
      {
         updateActions();     
      }
         
      public void treeNodesInserted(TreeModelEvent e)
      {
         updateActions();     
      }
      
      public void treeNodesRemoved(TreeModelEvent e)
      {
         updateActions();     
      }
      
      public void treeStructureChanged(TreeModelEvent e)
      {
         updateActions();     
      }
   }
   
   /**
    * Workspace selection changes drive most workspace rules as well as the open, validate and
    * check-in rules.
    */
   private class WorkspaceListener implements WorkspaceModelListener
   {
         
      public void itemSelected(WorkspaceModelEvent e) 
      {
         updateActions();     
      }
      
      public void selectionCleared(WorkspaceModelEvent e) 
      {
         updateActions();     
      }
   }
   
   /**
    * Shared by all five new-item actions: each calls wsCtrl.newItem with no argument, so any
    * difference in what gets created is left to the controller.
    */
   private class NewItemAction extends LocalizedAction
   {
      private NewItemAction(String localeKey)
      {
         super(localeKey);        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         wsCtrl.newItem();
      }
   }
   
   /**
    * Shared by all three delete actions: each calls wsCtrl.delete with no argument, so the
    * enabling rule is what separates them.
    */
   private class DeleteItemAction extends LocalizedAction
   {
      private DeleteItemAction(String localeKey)
      {
         super(localeKey);        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         wsCtrl.delete();
      }
   }
   
   private class ValidateAction extends LocalizedAction
   {
      private ValidateAction()
      {
         super("actions/Validate");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Validation is delegated to the workspace controller; once it marks the selection
         // validated, the next recompute disables this action and may enable check-in.
         wsCtrl.validate();
      }
   }
   
   private class CheckInAction extends LocalizedAction
   {
      private CheckInAction()
      {
         super("actions/CheckIn");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Passes the workspace selection read at click time, which the enabling rule requires to
         // be a validated organization, package or version.
         dbCtrl.checkIn(ws.getSelection());
      }
   }
   
   private class PropertiesAction extends LocalizedAction
   {
      private PropertiesAction()
      {
         super("actions/Properties");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         wsCtrl.properties();
      }
   }
   
   private class FileOpenAction extends LocalizedAction
   {
      private FileOpenAction()
      {
         super("actions/FileOpen");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // The cast matches updateFileOpenAction, which enables this action only when the
         // selection is a WSScript.
         dtCtrl.open((WSScript)ws.getSelection());
      }
   }
   
   private class FileSaveAction extends LocalizedAction
   {
      private FileSaveAction()
      {
         super("actions/FileSave");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Acts on the desktop selection at the moment of the click, not on a file remembered
         // earlier.
         dtCtrl.save(dt.getSelection());
      }
   }
   
   private class FileSaveAllAction extends LocalizedAction
   {
      private FileSaveAllAction()
      {
         super("actions/FileSaveAll");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Save-all goes to the desktop controller without an argument; its enabling rule only
         // requires some outdated file.
         dtCtrl.saveAll();
      }
   }
   
   private class FileCloseAction extends LocalizedAction
   {
      private FileCloseAction()
      {
         super("actions/FileClose");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Close, revert and print all pass the current desktop selection to the desktop
         // controller.
         dtCtrl.close(dt.getSelection());
      }
   }
   
   private class FileCloseAllAction extends LocalizedAction
   {
      private FileCloseAllAction()
      {
         super("actions/FileCloseAll");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         dtCtrl.closeAll();
      }
   }
   
   private class FileRevertAction extends LocalizedAction
   {
      private FileRevertAction()
      {
         super("actions/FileRevert");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         dtCtrl.revert(dt.getSelection());
      }
   }
   
   private class FilePrintAction extends LocalizedAction
   {
      private FilePrintAction()
      {
         super("actions/FilePrint");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         dtCtrl.print(dt.getSelection());
      }
   }   
      
   private class ExitAction extends LocalizedAction
   {
      private ExitAction()
      {
         super("actions/Exit");        
      }
      
      public void actionPerformed(ActionEvent evt)
      {
         // Exiting is left to the main frame.
         frame.exit();
      }
   }
   
   private class CheckOutAction extends LocalizedAction
   {
      private CheckOutAction()
      {
         super("actions/CheckOut");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Opens the check-out dialog through the database controller; the selected connection is
         // not passed here.
         dbCtrl.showCheckOutDialog();
      }
   }
   
   private class ExportAction extends LocalizedAction
   {
      private ExportAction()
      {
         super("actions/Export");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Export goes through the workspace controller and takes no argument.
         wsCtrl.exportWorkspace();
      }
   } 
   
   private class ImportAction extends LocalizedAction
   {
      private ImportAction()
      {
         super("actions/Import");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Import, unlike export, receives the database controller as an argument.
         wsCtrl.importWorkspace(dbCtrl);
      }
   }
   
   private class EditCutAction extends LocalizedAction
   {
      private EditCutAction()
      {
         super("actions/EditCut");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Looks up the internal frame showing the selected desktop file through dtView and calls
         // the editor inside it, so setView must already have been called.
         dtView.getInternalFrame(dt.getSelection()).getEditor().cut();
      }
   } 
   
   private class EditCopyAction extends LocalizedAction
   {
      private EditCopyAction()
      {
         super("actions/EditCopy");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         dtView.getInternalFrame(dt.getSelection()).getEditor().copy();
      }
   } 
   
   private class EditPasteAction extends LocalizedAction
   {
      private EditPasteAction()
      {
         super("actions/EditPaste");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         dtView.getInternalFrame(dt.getSelection()).getEditor().paste();
      }
   }
   
   private class EditUndoAction extends LocalizedAction
   {
      private EditUndoAction()
      {
         super("actions/EditUndo");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         Editor editor = dtView.getInternalFrame(dt.getSelection()).getEditor();
         // canUndo guards the call, so a click with nothing to undo does nothing; the enabling
         // rule looks only at the file count, not at undo history.
         if(editor.canUndo())
            editor.undo();
      }
   } 
   
   private class EditRedoAction extends LocalizedAction
   {
      private EditRedoAction()
      {
         super("actions/EditRedo");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         Editor editor = dtView.getInternalFrame(dt.getSelection()).getEditor();
         // canRedo guards the call in the same way, since the enabling rule does not look at redo
         // history.
         if(editor.canRedo())
            editor.redo();
      }
   } 
   
   private class EditFindReplaceAction extends LocalizedAction
   {
      private EditFindReplaceAction()
      {
         super("actions/EditFindReplace");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Rechecks the desktop selection at click time, so the find controller is reached only
         // while a file is selected.
         if(dt.hasSelection())
            frCtrl.find();
      }
   }
   
   private class EditFindNextAction extends LocalizedAction
   {
      private EditFindNextAction()
      {
         super("actions/EditFindNext");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         if(dt.hasSelection())
            frCtrl.findNext();
      }
   }
   
   private class EditFindPreviousAction extends LocalizedAction
   {
      private EditFindPreviousAction()
      {
         super("actions/EditFindPrevious");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         if(dt.hasSelection()) 
            frCtrl.findPrevious();
      }
   }
   
   private class HelpAction extends LocalizedAction
   {
      private HelpAction()
      {
         super("actions/Help");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Help is routed to the help controller's web help.
         hpCtrl.webHelp();
      }
   }  
   
   private class AboutAction extends LocalizedAction
   {
      private AboutAction()
      {
         super("actions/About");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         hpCtrl.about();
      }
   }  
   
   private class TileAction extends LocalizedAction
   {
      private TileAction()
      {
         super("actions/Tile");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // The tile layouts call dtView directly rather than going through the desktop controller.
         dtView.tile();
      }
   }
   
   private class TileHorizontallyAction extends LocalizedAction
   {
      private TileHorizontallyAction()
      {
         super("actions/TileHorizontally");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         dtView.tileHorizontally();
      }
   }
   
   private class TileVerticallyAction extends LocalizedAction
   {
      private TileVerticallyAction()
      {
         super("actions/TileVertically");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         dtView.tileVertically();
      }
   }
   
   private class NewConnectionAction extends LocalizedAction
   {
      private NewConnectionAction()
      {
         super("actions/NewConnection");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         // Creating a connection needs no selection, so it goes straight to the connection
         // controller.
         cnCtrl.newConnection();
      }
   }
   
   private class EditConnectionAction extends LocalizedAction
   {
      private EditConnectionAction()
      {
         super("actions/EditConnection");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         cnCtrl.edit();
      }
   }
   
   private class DeleteConnectionAction extends LocalizedAction
   {
      private DeleteConnectionAction()
      {
         super("actions/DeleteConnection");        
      }
      public void actionPerformed(ActionEvent evt)
      {
         cnCtrl.delete();
      }
   }
   /**
    * Read by the constructor and by updateNewItemAction and updateNewScriptAction: at zero those
    * update methods return as soon as an action is disabled and the constructor leaves Node.z
    * alone; any other value makes them run on and makes each construction invert Node.z. As a
    * static int it starts at zero.
    */
   public static int flag;
   public static int z;

   /**
    * Resource keys for the eight new and delete item actions, indexed 0 to 7 by the constructor
    * and filled once by the static initializer.
    */
   private static final String[] keys;

   static
   {
      // Encoded resource keys of the new/delete item actions, decoded by
      // XOR with a repeating 5-value mask.
      String[] encoded = { "", "", "", "", "", "", "", "" };
      // Character j of each entry is combined with mask[j % 5], so the mask repeats every five
      // characters; for example character 7 uses mask[2], the value 23.
      int[] mask = { 73, 92, 23, 92, 21 };
      // One slot per encoded entry, so keys ends up with the same eight-entry length that the
      // constructor indexes into.
      String[] decoded = new String[encoded.length];
      for (int i = 0; i < encoded.length; i++)
      {
         char[] chars = encoded[i].toCharArray();
         for (int j = 0; j < chars.length; j++)
            chars[j] = (char)(chars[j] ^ mask[j % 5]);
         // intern returns the pooled instance of the built string, so equal keys share one String
         // object.
         decoded[i] = new String(chars).intern();
      }
      // keys is assigned only after every entry is built, so the final field never refers to a
      // partly filled array.
      keys = decoded;
   }
}
