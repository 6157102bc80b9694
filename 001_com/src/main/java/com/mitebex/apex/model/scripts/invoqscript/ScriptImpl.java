/*
 * Models one script as an ordered list of actions framed by a StartAction and an EndAction,
 * together with its id, name, type, notes, code and owning package version. Actions are added
 * between the two markers. The list can be turned into script text by asking each action in turn,
 * serialized as metadata through ActionFactory's XStream, or walked with getNextAction.
 * getInvoqScript wraps the identity and code in an XML document and initializes an InvoqScriptImpl
 * from it. The result goes into an Ehcache cache that every instance shares, keyed by script id.
 */
package com.mitebex.apex.model.scripts.invoqscript;

import bsh.Interpreter;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.actions.Action;
import com.mitebex.apex.model.scripts.actions.ActionFactory;
import com.mitebex.apex.model.scripts.actions.EndAction;
import com.mitebex.apex.model.scripts.actions.StartAction;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScriptImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.jdom2.CDATA;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * @see com.mitebex.apex.model.scripts.Script
 */
public class ScriptImpl extends FoundationObject implements Script, Serializable
{
    private static final long serialVersionUID = -1439831991030046112L;
    
    /**
     * Element names for the document built by createXMLString: the root; the identification
     * element, which carries package, name, id, category and version attributes plus a description
     * child; and the script element, which carries the code.
     */
    public static final String DOC_ROOT = "invoqscript";
    public static final String DOC_IDENT = "identification";
    public static final String DOC_SCRIPT = "script";
    
    private long id;
    private ScriptType type;
    private String name;
    private String notes;
    private String code;
    private List<Action> actions;
    private ScriptPackageVersion scriptPackageVersion;
    
    /**
     * Both markers are inserted at index 0, end first and then start, so the list becomes [Start,
     * End] and each action appended later lands between them.
     */
    public ScriptImpl()
    {
        Action startAction = new StartAction();
        Action endAction = new EndAction();
        
        addAction(endAction, 0);
        addAction(startAction, 0);
    }
    
    private List<Action> getActions()
    {
        if (actions == null)
        {
            actions = new ArrayList<Action>();
        }
        return actions;
    }
    
    public Iterator<Action> getActionIterator()
    {
        return getActions().iterator();
    }
    
    
    public void setActions(List<Action> actions)
    {
        // The given list must begin with a StartAction and end with an EndAction, or nothing is
        // changed. An empty list fails in get(0) with an IndexOutOfBoundsException before either
        // check.
        if(actions.get(0) instanceof StartAction == false)
        {
            throw new FoundationRuntimeException(
    		"First action in a script must always be the start Action");
        }
        if(actions.get(actions.size() - 1) instanceof EndAction 
                == false)
        {
            throw new FoundationRuntimeException(
    		"Last action in a script must always be the end Action");
        }
    
        // Clears and refills the existing list instead of keeping the caller's list, so later
        // changes to that list do not reach this script.
        getActions().clear();
        for(Action action : actions)
        {
            getActions().add(action);
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#getCode()
     */
    public String getCode()
    {
        return code;
    }
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#getId()
     */
    public long getId()
    {
        return(id);
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#setId(long)
     */
    public void setId(long id)
    {
        this.id = id;
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#getName()
     */
    public String getName()
    {
        return(name);
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#setName(java.lang.String)
     */
    public void setName(final String name)
    {
        this.name = name;
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#getNotes()
     */
    public String getNotes()
    {
        return(notes);
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#setNotes(java.lang.String)
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#getType()
     */
    public ScriptType getType()
    {
        return(type);
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.Script#setType(com.mitebex.apex.model.scripts.ScriptType)
     */
    public void setType(ScriptType type)
    {
        this.type = type;
    }
    
    /**
     * Inserts an action just before the closing EndAction and makes this script its container; a
     * null action is ignored. With [Start, A, End] the size is 3 and endActionIndex is 2, so B
     * goes in at 2, giving [Start, A, B, End].
     */
    public void addAction(Action action)
    {
        if(action != null)
        {
            int listSize = getActions().size();
            int endActionIndex = listSize - 1;
            Action endAction = getActions().get(endActionIndex);
            if(endAction instanceof EndAction == false)
            {
                throw new FoundationRuntimeException(
                        "Last action in a script must always be the end Action");
            }
            action.setActionContainer(this);
            getActions().add(endActionIndex, action);
        }
    }
    
    /**
     * Inserts at the exact index without looking at the markers. An index past the size throws
     * IndexOutOfBoundsException, and a null action fails at setActionContainer with a
     * NullPointerException.
     */
    public void addAction(Action action, int atIndex)
    {
        action.setActionContainer(this);
        getActions().add(atIndex, action);
    }
    
    /**
     * Concatenates each action's text in list order, handing one shared BeanShell interpreter to
     * all of them; useVerbose is passed through unchanged.
     */
    public String generateInvoqScript(boolean useVerbose)
    {
        Interpreter interpreter = new Interpreter();
        StringBuilder invoqScriptBuffer = new StringBuilder();
        for(Action action : getActions())
        {
            invoqScriptBuffer.append(action.generateInvoqScript(interpreter, useVerbose));
        }
        
        return invoqScriptBuffer.toString();
    }
    
    public String generateMetaData()
    {
    	return ActionFactory.getXstream().toXML(actions);
    }

    /**
     * Returns the action after currentAction, or null when currentAction is the last entry. An
     * action not in the list raises FoundationRuntimeException.
     */
    public Action getNextAction(Action currentAction)
    {
        if(getActions().contains(currentAction) == false)
        {
            throw new FoundationRuntimeException("Container doesn't contain action:" + currentAction);
        }
        
        // With lastIndexOf, an action present twice yields the successor of its last occurrence.
        // For [Start, A, End], A sits at index 1, and 1 < 2 returns End; End sits at index 2, and
        // 2 >= 2 returns null.
        int index = getActions().lastIndexOf(currentAction);
        if(index >= getActions().size() - 1)
        {
            return null;
        }
        return                getActions().get(index + 1);
                
    }
    
    private String createXMLString()
    {
        
        Element root = new Element(DOC_ROOT);
        Document doc = new Document(root);
        Element identity = new Element(DOC_IDENT);
        Element script = new Element(DOC_SCRIPT);
        
        // Requires a package version that has a package, and a type, to be set; if any of them is
        // null, these calls throw a NullPointerException.
        identity.setAttribute("package", getScriptPackageVersion().getScriptPackage().getName());
        identity.setAttribute("name", getName());
        identity.setAttribute("id",  Long.toString(getId()));
        identity.setAttribute("category", getType().toString());
        // The version attribute is Unknown when StringUtility finds the version string empty;
        // otherwise it holds the numeric revision rather than the version string.
        if(StringUtility.isEmptyString(getScriptPackageVersion().getVersion()))
        {
        	identity.setAttribute("version", "Unknown");
        }
        else
        {
        	identity.setAttribute("version", Long.toString(getScriptPackageVersion().getRevision()));
        }
        Element description = new Element("description");
        description.setText(getNotes());
        identity.addContent(description);
        root.addContent(identity);
        
        // The code goes into a CDATA section, so characters such as < and & in it are written out
        // as they are instead of being escaped.
        CDATA scriptData = new CDATA(getCode());
        
        script.setContent(scriptData);
        root.addContent(script);
        
        Format format = Format.getPrettyFormat();
        format.setIndent("  ");
        XMLOutputter outputter = new XMLOutputter(format);
        
        return outputter.outputString(doc);
    }



    public List<Object> registerRequired()
    {
        return createRequiredList(this.getId(), this.getName(), this.getType());
    }



    public ScriptPackageVersion getScriptPackageVersion()
    {
        return scriptPackageVersion;
    }



    public void setScriptPackageVersion(ScriptPackageVersion scriptPackageVersion)
    {
        this.scriptPackageVersion = scriptPackageVersion;
    }

    /**
     * On a cache miss this builds the XML, initializes a new InvoqScriptImpl from it and stores
     * the result under this script's id. On a hit the cached object is returned as is, even if
     * this instance's code, name or notes now differ, because the key is the id alone.
     */
    public InvoqScript getInvoqScript()
    {
        InvoqScript invoqScript = getCachedInvoqScript(this.getId());
        if(invoqScript == null)
        {
            String xmlDocument = createXMLString();
            invoqScript = new InvoqScriptImpl();
            invoqScript.initialize(xmlDocument);
            setCachedInvoqScript(this.getId(), invoqScript);
        }
        
        return invoqScript;
    }
    
    /**
     * Created on first use and shared by every ScriptImpl. The volatile field and the re-check
     * inside the lock in getScriptCache let only one thread add the named cache to the singleton
     * manager.
     */
    private static volatile Cache scriptCache;
    private static final Object scLock = new Object();
    private static final String SCRIPT_CACHE_NAME = "scriptCache";
    
    private static Cache getScriptCache()
    {
        if(scriptCache == null)
        {
            synchronized(scLock)
            {
                if(scriptCache == null)
                {
                    CacheManager singletonManager = CacheManager.create();
                    singletonManager.addCache(SCRIPT_CACHE_NAME);
                    scriptCache = singletonManager.getCache(SCRIPT_CACHE_NAME);
                }
            }
        }
        return scriptCache;
    }
    
    private static InvoqScript getCachedInvoqScript(long scriptId)
    {
        // The long key is autoboxed to Long, matching the Long.valueOf key used by
        // setCachedInvoqScript, so both methods address the same entry.
        net.sf.ehcache.Element cacheElement = getScriptCache().get(scriptId);
        if(cacheElement == null)
        {
            return null;
        }
        return (InvoqScript)cacheElement.getObjectValue();
    }
    
    private static void setCachedInvoqScript(long scriptId, InvoqScript invoqScript)
    {
        net.sf.ehcache.Element cacheElement = new net.sf.ehcache.Element(Long.valueOf(scriptId), invoqScript);
        getScriptCache().put(cacheElement);
    }
}
