package com.mitebex.foundation.interpreter.invoqscript.persistance;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectXmlStreamFactory;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptFactoryImpl;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

/**
 * Persisted form of a script object: class name, XStream XML payload and referenced variables,
 * rebuilt by createScriptObject.
 */
public class ScriptObjectProxy extends FoundationObject {

    /** Object id. */
    private long id;

    /** Object name. */
    private String name;

    /** Object key. */
    private String objectKey;

    /** String representation of the contained object. */
    private String objectXmlString;

    /**
     * Script variables referenced by this object, keyed by name.
     */
    private Map<String, ScriptVariable> variableContainer = new HashMap<String, ScriptVariable>();

    /** Whether this object is sharable. */
    private boolean sharable;

    private String classPath;

    /**
     * Rebuilds the live object; the class named by classPath must load through the system class
     * loader and have a no-argument constructor.
     */
    public ScriptObject createScriptObject() {
        ScriptObjectImpl sobj = null;

        Object obj = null;
        boolean failedToRecover = false;
        
        try {
            // Loading or instantiation failure is wrapped in InvalidScriptVariableException, so no
            // partially built object is returned.
            sobj = (ScriptObjectImpl) ClassLoader.getSystemClassLoader().loadClass(this.getClassPath())
                    .newInstance();
        } catch (Exception ex) {
            throw new InvalidScriptVariableException(ex);
        }

        // Attempt to load as an object and if it fails, assign the raw string
        // value.
        try {
            // XML that XStream cannot read is not an error; the raw string is stored as the object
            // instead.
            obj = getXStream().fromXML(getObjectXmlString());
        } catch (Exception ex) {
            failedToRecover = true;
        }
        
        if(failedToRecover){
            sobj.setObject(getObjectXmlString());
        }else{
            // When the XML itself holds a ScriptObjectImpl, it replaces the freshly created
            // instance, which is then discarded.
            if (obj instanceof ScriptObjectImpl) {
                sobj = (ScriptObjectImpl) obj;
            }
            // The held object is set even when it replaced sobj, so such an instance ends up
            // holding itself.
            sobj.setObject(obj);
        }
        
        // The proxy must be attached before load and hydrate, which run on the final instance in
        // that order.
        sobj.setProxy(this);
        sobj.load(objectXmlString);
        sobj.hydrate(ScriptFactoryImpl.getHydraControllers());

        return sobj;
    }

    /**
     * Builds a new id on each call, so changing the returned id does not change this proxy.
     */
    public ScriptObjectId getObjectId() {
        ScriptObjectId result = new ScriptObjectId();
        result.setName(this.getName());
        result.setObjectKey(this.getObjectKey());
        return result;
    }

    public void setObjectId(ScriptObjectId objectId) {
        this.setName(objectId.getName());
        this.setObjectKey(objectId.getObjectKey());
    }

    /**
     * Gets the object xml string.
     * 
     * @return the object xml string
     */
    public String getObjectXmlString() {
        return objectXmlString;
    }

    /**
     * Sets the object xml string.
     * 
     * @param objectXmlString
     *            the new object xml string
     */
    public void setObjectXmlString(String objectXmlString) {
        this.objectXmlString = objectXmlString;
    }

    /**
     * Gets the container object for all ScriptVariables referenced by this
     * object.
     * 
     * @return the variable container
     */
    public Map<String, ScriptVariable> getVariableContainer() {
        return variableContainer;
    }

    /**
     * Sets the container for all ScriptVariables referenced by this
     * object.
     * 
     * @param variableContainer
     *            the variable container
     */
    public void setVariableContainer(Map<String, ScriptVariable> variableContainer) {
        this.variableContainer = variableContainer;
    }

    /**
     * Gets an XStream instance.
     * 
     * @return an XStream instance
     */
    public XStream getXStream() {
        return ScriptObjectXmlStreamFactory.getXStream();
    }

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            the new id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the classPath
     */
    public String getClassPath() {
        return classPath;
    }

    /**
     * @param classPath
     *            the classPath to set
     */
    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    /**
     * Copies name, key, class path and XML, and gives each variable its own copy re-keyed by its
     * name; id and sharable are not copied.
     */
    public ScriptObjectProxy makeCopy() {
        ScriptObjectProxy nobj = new ScriptObjectProxy();

        nobj.setName(this.getName());
        nobj.setObjectKey(this.getObjectKey());
        nobj.setClassPath(this.getClassPath());
        nobj.setObjectXmlString(this.getObjectXmlString());

        Map<String, ScriptVariable> nmap = new HashMap<String, ScriptVariable>();

        for (ScriptVariable var : getVariableContainer().values()) {
            nmap.put(var.getName(), var.makeCopy());
        }

        nobj.setVariableContainer(nmap);

        return nobj;
    }

    public boolean isSharable() {
        return sharable;
    }

    /**
     * The parameter is named persistent, but it sets the sharable flag.
     */
    public void setSharable(boolean persistent) {
        this.sharable = persistent;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the object key.
     * 
     * @return the object key
     */
    public String getObjectKey() {
        return objectKey;
    }

    /**
     * Sets the object key.
     * 
     * @param objectKey
     *            the new object key
     */
    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

}
