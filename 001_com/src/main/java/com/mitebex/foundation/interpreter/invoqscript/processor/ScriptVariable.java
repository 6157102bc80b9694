package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.Variable;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.utility.StringUtility;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

public class ScriptVariable extends FoundationObject implements Variable, Serializable
{
  private static final long serialVersionUID = 3537417981438725830L;

  // This regular expression: "^[-+]?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?$" will
  // find all strings that
  // are numeric with or without decimal points, with or without sign and with
  // or without integer and/or decimal digits.
  private static final String IS_NUMERIC = "^[-+]?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?$";
  private static final String IS_INTEGER = "^[-+]?\\d+$";
  private static final String IS_LONG = "^[-+]?\\d+[L]$";
  private static final String IS_FLOAT = "^[-+]?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?$";
  
  
  /**
   * The transient fields are left out of Java serialization, so after deserialization only
   * scriptValues is restored. The observer sets are rebuilt lazily by their getters, while the
   * name becomes null and the flags become false.
   */
  private transient long persistenceId;
  private transient String name;
  private transient Set<ScriptTask> observers;
  private transient boolean writable = true;
  private transient Set<String> persistantObservers;
  private static transient XStream xStream;
  private transient boolean mutable = true;
  private List<Object> scriptValues;
  
  public ScriptVariable()
  {
    scriptValues = new ArrayList<Object>();
    setName("");
  }

  public ScriptVariable(String name)
  {
    scriptValues = new ArrayList<Object>();
    setName(name);
  }

  /**
   * Creates a named variable with an initial value.
   * 
   * @param name the name of the variable
   * @param value the intialized value, either one item 
   * or a Collection of items. 
   */
  public ScriptVariable(String name, Object value)
  {
    scriptValues = new ArrayList<Object>();
    setName(name);
    setValue(value);
  }
  
  /**
   * Creates a named variable with an initial value.
   * 
   * @param name the name of the variable
   * @param value the intialized value(s), either one item 
   * or a Collection can be set in this constructor. 
   * @param asString flag indicates to store the value 
   * as a String instead of auto detecting its type. 
   */
  public ScriptVariable(String name, Object value, boolean asString)
  {
    scriptValues = new ArrayList<Object>();
    setName(name);
    if (asString)
    {
      setValueAsString(value.toString());
    }
    else
    {
      setValue(value);
    }
  }
  
  
  /**
   * Renames this variable and replaces its content
   * with the given single value.
   * 
   * @param newName the new name of the variable.
   * @param value the new value.
   */
  public synchronized void resetScriptVariable(String newName, Object value)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    
    // The name is lower-cased here just as setName does, so lookups by name do not depend on case.
    this.name = newName.toLowerCase();
    scriptValues.clear();
    Object realValue = createRealValue(value);
    scriptValues.add(realValue);
  }
  
  
  /**
   * This method is designed to move content from another script
   * variable instance that may or may not have the same name.
   * 
   * @param var the other script variable to move from.
   */
  public synchronized void resetScriptVariable(ScriptVariable var)
  {
    resetScriptVariable(var, false);
  }
  
  /**
   * This method is designed to move content from another script
   * variable instance that may or may not have the same name.
   * 
   * @param var the other script variable to move from.
   * @param forceWrite ignore the writable and mutable settings.
   */
  public synchronized void resetScriptVariable(ScriptVariable var, boolean forceWrite)
  {
    // forceWrite skips both the writable check and the mutable check, but only for this reset.
    // Clearing and adding go directly to the list, so they are not checked again.
    if(!isAccessable() && !forceWrite)
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    // The values are copied by reference into this variable's own list. The source variable keeps
    // its values, and the name is taken over as well.
    this.name = var.getName().toLowerCase();
    scriptValues.clear();
    for(Object o: var.getScriptValues())
    {
      scriptValues.add(o);
    }
  }
  
  public void checkValidation() throws InvalidScriptVariableException
  {
    if(StringUtility.isEmptyString(getName()))
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_NAME_EMPTY_ERROR));
    }
  }

  //------------------------------------------
  // ScriptVariable Implementation
  //------------------------------------------

  public synchronized void addObserver(ScriptTask observer)
  {
    // A variable whose first value is already truthy does not block the task. The task is returned
    // at once without being registered.
    if (toBoolean().booleanValue())
    {
      return;
    }
    // Tasks that are not persistent are tracked by identity. Persistent ones are tracked only by
    // their interpreter id, so a task can be restored after it is reloaded.
    if(!observer.isPersistant())
    {
      boolean found = false;
      for(ScriptTask task : this.getObservers())
      {
        if(task == observer)
        {
          found = true;
          break;
        }
      }
      if(!found)
      {
        this.getObservers().add(observer);
      }
    }
    else
    {
      if(!this.getPersistantObservers().contains(observer.getInterpreterId()))
      {
        this.getPersistantObservers().add(observer.getInterpreterId());
      }
    }
    // The state is set only after registration. Both code paths above reach this line, so every
    // observer that is added gets blocked.
    observer.setState(ScriptInterpreterState.BLOCKED);
  }

  public synchronized Set<String> notifyObservers(boolean persistated)
  {
    // The result is null when the value is falsy and nothing is released. It is an empty set when
    // the variable is truthy but there are no persistent observers or persistated is false.
    Set<String> nwaks = null;
    if(toBoolean())
    {
      nwaks = new HashSet<String>();
      // Only one kind of observer is released per call. Persistent ids are handed back to the
      // caller, while in-memory tasks are moved to RUNNING directly and the returned set stays
      // empty.
      if(persistated)
      {
        Set<String> waks = this.getPersistantObservers();
        for(String wak : waks)
        {
          nwaks.add(wak);
        }
        // The ids have already been copied into nwaks, so clearing the live set does not affect
        // the result.
        this.getPersistantObservers().clear();
      }
      else
      {
        Collection<ScriptTask> tasks = this.getObservers();
        if (tasks != null && tasks.size() > 0)
        {
          for(ScriptTask task : tasks)
          {
            task.setState(ScriptInterpreterState.RUNNING);
          }
          this.getObservers().clear();
        }
      }
    }
    return nwaks;
  }
  
  /**
   * Converts the given value into the type stored in the variable:
   * strings are detected as Boolean, Long, Integer or Float where possible,
   * and Doubles are stored as Floats.
   * 
   * @param value The object value to be added to the collection.
   * @return The converted object.
   */
  private Object createRealValue(Object value)
  {
    Object result = null;
    // This throws for any type other than String, Long, Integer, Boolean, Float or Double, before
    // any conversion is done.
    checkValidation(value);
    // Only Strings go through type detection. Order matters: "true"/"false" are tested first, then
    // a trailing L, then whole integers, then decimals, so "12" becomes Integer 12, "12L" becomes
    // Long 12 and "1.5" becomes Float 1.5.
    if(value instanceof String)
    {
      String rValue = value.toString();
      String tValue = value.toString().trim();
      if(tValue.startsWith("+"))
      {
        // A leading plus is dropped so that "+7" parses the same as "7". The untrimmed original
        // rValue is kept as the fallback value.
        tValue = tValue.substring(1);
      }
      if (tValue.equalsIgnoreCase("true"))
      {
          result = Boolean.TRUE;
      }
      else if(tValue.equalsIgnoreCase("false"))
      {
          result = Boolean.FALSE;
      }
      else if(tValue.matches(IS_LONG))
      {
        try
        {
          // The trailing L is cut off before parsing, so "42L" is read as 42.
          result = Long.parseLong(tValue.substring(0, tValue.length()-1));
        }
        catch(Exception ex)
        {
          // A long value that fails to parse, such as one too large for a long, is kept as the
          // original untrimmed String.
          result = rValue;
        }
      }
      else if(tValue.matches(IS_INTEGER))
      {
        try
        {
          result = Integer.parseInt(tValue);
        }
        catch(Exception ex)
        {
          // Digits that overflow an int, such as "3000000000", fail here and stay a String; they
          // do not become a Long unless they carry the L suffix.
          result = rValue;
        }
      }
      else if(tValue.matches(IS_NUMERIC))
      {
        try
        {
          result = Float.parseFloat(tValue);
        }
        catch(Exception ex)
        {
          result = rValue;
        }
      }
      // Input that matched no pattern, for example "abc" or "1,5", is stored as the original
      // String, including any surrounding whitespace.
      if(result == null)
      {
        result = rValue;
      }
    }
    else if(value instanceof Double)
    {
      // Doubles are narrowed to Float by going through their text form, so precision beyond float
      // range is lost: 0.1d is stored as 0.1f.
      result = new Float(value.toString());
    }
    else
    {
      result = value;
    }
    return result;
  }

  /**
   * Adds a value to the list after converting it to its detected type.
   * Strings such as "true" or "false" become Booleans.
   * 
   * @param param the value to add.
   */
  public void addValue(Object param)
  {
    Object real = createRealValue(param);
    this.add(real);
  }

  /**
   * Adds a value to the list.
   * 
   * @param value the given value
   * @param asString flag asking the method to create the 
   * value as a string instead of auto detect. 
   */
  public void addValue(Object value, boolean asString)
  {
    if(asString)  
    {
      this.add(value.toString());
    }  
    else  
    {
      this.addValue(value);
    }
  }

  /**
   * Sets the value of this variable. A Collection is added
   * to the existing values; any other non-null value replaces them.
   * 
   * @param value
   *          The object value to be added to the collection.
   */
  public void setValue(Object value)
  {
    // A Collection is appended to the current values without clearing them, and its elements are
    // not passed through createRealValue. Any other value replaces all existing values, and null
    // leaves the variable unchanged.
    if(value instanceof Collection<?>)
    {
      @SuppressWarnings("unchecked")
      final Collection<?> larray = (Collection<Object>)value;
      this.addAll(larray);
    }
    else if(value != null)
    {
      // The value is converted before clear(), so a rejected type throws and leaves the old values
      // in place.
      Object realValue = createRealValue(value);
      this.clear();
      this.add(realValue);
    }
  }

  /**
   * Sets the value of this variable, optionally as a String.
   * 
   * @param value
   *          The object value to be added to the collection.
   * @param asString store the value as a String instead of auto detecting its type.
   */
  public void setValue(Object value, boolean asString)
  {
    if(asString)  
    {
      this.clear();
      if(value == null)     
      {
        // In string mode a null value is stored as an empty string, so the variable still holds
        // one element.
        this.add("");           
      }
      else
      {
        this.add(value.toString());
      }
    }  
    else  
    {
      this.setValue(value);
    }
  }
  
  /**
   * Replaces the content of this variable with the given string.
   * @param value the source value, it must already be a String. 
   */
  public void setValueAsString(String value)
  {
    this.clear();
    this.add(value);    
  }

  public Object getValue()
  {
    return (this.size() > 0 ? this.get(0) : null);
  }

  public String getValueString()
  {
    String result = "";
    if(!this.isEmpty())
    {
      result = this.get(0).toString();
    }
    return result;
  }

  /**
   * This method returns string versions if the values
   * inside this collection objects. 
   */
  public synchronized List<String> getValueListString()
  {
    List<String> result = new ArrayList<String>();
    for(Object obj : this.getScriptValues())
    {
      result.add(obj.toString());
    }
    return result;
  }
  
  public void setValueString(String str)
  {
    this.setValue((Object)str);
  }

  public Class<?> getPrimaryType()
  {
    Object obj = (this.size() > 0) ? this.get(0) : null;
    Class<?> result = null;
    if(obj != null)
    {
      if(obj instanceof Long)
      {
        result = long.class;
      }
      else if(obj instanceof Integer)
      {
        result = int.class;
      }
      else if(obj instanceof Float)
      {
        result = float.class;
      }
      else if(obj instanceof Boolean)
      {
        result = boolean.class;
      }
      else
      {
        result = obj.getClass();
      }
    }
    return result;
  }

  public synchronized boolean isEmpty()
  {
    return this.getScriptValues().isEmpty();
  }

  /**
   * The values are duplicated through cloneObject. Both observer sets are copied into new sets, so
   * later changes to the copy's observers do not affect this variable. The tasks themselves are
   * shared. The mutable flag is not copied, so the copy starts mutable.
   */
  public synchronized ScriptVariable makeCopy()
  {
    List<Object> oldValue = getScriptValues();
    ScriptVariable var = new ScriptVariable(this.getName());
    for(Object obj: oldValue)
    {
      var.add(cloneObject(obj));
    }
    Set<ScriptTask> odObs = this.getObservers();
    Set<ScriptTask> neObs = new HashSet<ScriptTask>();
    for(ScriptTask ob: odObs)
    {
      neObs.add(ob);
    }
    var.setObservers(neObs);
    Set<String> odPerObs = this.getPersistantObservers();
    Set<String> nePerObs = new HashSet<String>();
    for(String ob: odPerObs)
    {
      nePerObs.add(ob);
    }
    var.setPersistantObservers(nePerObs);
    var.setWritable(this.isWritable());
    return var;
  }
  

  /**
   * This method is used to make a shallow copy, which 
   * has the same name and value and the same writable settings.
   * It does not clone the observers or the persistantObservers. 
   * 
   * @return the shallow copy.
   */
  public synchronized ScriptVariable makeShallowCopy()
  {
    List<Object> oldValue = getScriptValues();
    ScriptVariable var = new ScriptVariable(this.getName());
    for(Object obj: oldValue)
    {
      var.add(cloneObject(obj));
    }
    var.setWritable(this.isWritable());
    return var;
  }
  
  /**
   * Boxed Integer, Long, Float and Boolean values are immutable, so they are shared. Everything
   * else is replaced by its toString() form, and a null element would throw here.
   */
  private Object cloneObject(Object obj)
  {
    Object result;
    if(obj instanceof Integer)
    {
      result = obj;
    }
    else if(obj instanceof Long)
    {
      result = obj;
    }
    else if(obj instanceof Float)
    {
      result = obj;
    }
    else if(obj instanceof Boolean)
    {
      result = obj;
    }
    else
    {
      result = obj.toString();
    }
    return result;
  }

  /**
   * Truthiness of the first value only. Empty lists, null, zero numbers, empty strings and FALSE
   * count as false. Any other type counts as true.
   */
  public Boolean toBoolean()
  {
    boolean result = true;
    if(this.isEmpty())
    {
      result = false;
    }
    else
    {
      Object obj = this.get(0);
      if(obj == null)
      {
        result = false;
      }
      else if(obj instanceof Integer)
      {
        result = ((Integer)obj).intValue() != 0;
      }
      else if(obj instanceof Long)
      {
        result = ((Long)obj).longValue() != 0;
      }
      else if(obj instanceof Float)
      {
        // The Float is truncated before the test, so 0.5f counts as false.
        result = ((Float)obj).intValue() != 0;
      }
      else if(obj instanceof String)
      {
        result = ((String)obj).length() != 0;
      }
      else if(obj instanceof Boolean)
      {
        result = ((Boolean)obj).booleanValue();
      }
    }
    return result;
  }

  public Float toFloat()
  {
    float result = 0.0f;
    if(!this.isEmpty())
    {
      Object obj = this.get(0);
      if(obj instanceof Integer)
      {
        result = ((Integer)obj).floatValue();
      }
      else if(obj instanceof Long)
      {
        result = ((Long)obj).floatValue();
      }
      else if(obj instanceof Float)
      {
        result = ((Float)obj).floatValue();
      }
      else if(obj instanceof String)
      {
        // A String that is not numeric throws NumberFormatException from these converters. Unknown
        // types give 0.
        result = Float.parseFloat((String)obj);
      }
      else if(obj instanceof Boolean)
      {
        result = ((Boolean)obj).booleanValue() ? 1.0f : 0.0f;
      }
    }
    return result;
  }

  public Integer toInteger()
  {
    int result = 0;
    if(!this.isEmpty())
    {
      Object obj = this.get(0);
      if(obj instanceof Integer)
      {
        result = ((Integer)obj).intValue();
      }
      else if(obj instanceof Long)
      {
        // Long values outside the int range wrap around when narrowed here.
        result = ((Long)obj).intValue();
      }
      else if(obj instanceof Float)
      {
        result = ((Float)obj).intValue();
      }
      else if(obj instanceof String)
      {
        // Integer.parseInt rejects decimal strings such as "1.5" and throws.
        result = Integer.parseInt((String)obj);
      }
      else if(obj instanceof Boolean)
      {
        result = ((Boolean)obj).booleanValue() ? 1 : 0;
      }
    }
    return result;
  }

  public Long toLong()
  {
    long result = 0L;
    if(!this.isEmpty())
    {
      Object obj = this.get(0);
      if(obj instanceof Integer)
      {
        result = ((Integer)obj).longValue();
      }
      else if(obj instanceof Long)
      {
        result = ((Long)obj).longValue();
      }
      else if(obj instanceof Float)
      {
        result = ((Float)obj).longValue();
      }
      else if(obj instanceof String)
      {
        result = Long.parseLong((String)obj);
      }
      else if(obj instanceof Boolean)
      {
        result = ((Boolean)obj).booleanValue() ? 1L : 0L;
      }
    }
    return result;
  }
  
  
  @Override
  public String toString()
  {
    String result;
    // One element prints as the bare value. Zero or more than one print in list form, so an empty
    // variable prints as "[]".
    if(this.size() == 1)
    {
      result = this.get(0).toString();
    }
    else
    {
      result = this.getScriptValues().toString();
    }
    return result;
  }

  public String toFormattedString()
  {
    StringBuilder result = new StringBuilder();
    if(!this.isEmpty() && this.size() == 1)
    {
      result.append(this.get(0).toString());
    }
    else if(!this.isEmpty() && this.size() > 1)
    {
      for(int i = 0; i < this.size() - 1; i++)
      {
        result.append(this.get(i)).append(", ");
      }
      result.append(this.get(this.size() - 1));
    }
    return result.toString();
  }

  /**
   * This returns a string representation of the variable
   * that can be used for debugging, and printing. 
   * If the collection has one string value, 
   * then the name and one string will be printed. 
   * 
   * @return a valid printable representation of the variable. 
   */
  public synchronized String toPrintString()
  {
    List<Object> values = getScriptValues();
    String result;
    if(values.size() <= 0)
    {
      result = this.getName() + " [null]";
    }
    else
    {
      StringBuffer buffer = new StringBuffer();
      printCollection(values, buffer);
      // Observers, if present, are shown as a count after a semicolon inside braces.
      if(this.getObservers().isEmpty())
      {
        result = this.getName() + " " + buffer.toString();
      }
      else
      {
        result = this.getName() + "{"+buffer.toString()+";" +
            this.getObservers().size()+"}";
      }
    }
    return result;
  }
  
  /**
   * This method is a helper method and goes recursively through
   * the collections and creates a string to be printed. 
   * 
   * @param coll a given ScriptVariable or a sublist
   * @param buffer the buffer the output is appended to
   */
  private void printCollection(Collection<?> coll, StringBuffer buffer)
  {
    for(Object obj : coll)
    {
      if(obj instanceof Collection)
      {
        @SuppressWarnings("unchecked")
        final Collection<Object> col = (Collection<Object>)obj;
        buffer.append("[");
        printCollection(col, buffer);
        buffer.append("]");
      }
      else
      {
        buffer.append("[");
        // Strings are quoted and Longs get an L suffix, which mirrors the input syntax that
        // createRealValue parses back.
        if(obj instanceof String)
        {
          buffer.append("'");
          buffer.append(obj.toString());
          buffer.append("'"); 
        }
        else if(obj instanceof Long)
        {
          buffer.append(obj.toString());
          buffer.append("L"); 
        }
        else
        {
          buffer.append(obj.toString());
        }
        buffer.append("]");
      }
    }
  }
  //------------------------------------------
  // Identity and persistence
  //------------------------------------------

  public synchronized long getId()
  {
    return persistenceId;
  }

  public synchronized void setId(long id)
  {
    persistenceId = id;
  }

  public synchronized void setName(String name)
  {
    this.name = name.toLowerCase();
  }

  public synchronized String getName()
  {
    return name;
  }
  
  public synchronized String getValueBytes()
  {
    return getXStream().toXML(getScriptValues());
  }
  
  @SuppressWarnings("unchecked")
  public synchronized void setValueBytes(String xmlString)
  {
    // The XStream instance only allows ArrayList and the scalar value types. Any other type in the
    // XML is rejected when it is parsed. The stored list replaces the current one directly,
    // without checks for writable or mutable.
    List<Object> l = (List)getXStream().fromXML(xmlString);
    this.scriptValues = l;
  }

  
  //------------------------------------------
  // Java List Implementation
  //------------------------------------------

  private List<Object> getScriptValues()
  {
    return scriptValues;
  }

  /**
   * Adds a value; a ScriptVariable contributes its first value.  
   */
  public synchronized boolean add(Object o)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    // A ScriptVariable argument adds only its first value, which is null when it is empty. The
    // checkValidation call is bypassed in that case, so a null can be stored.
    if(o instanceof ScriptVariable)
    {
      return this.getScriptValues().add(((ScriptVariable)o).getValue());
    }
    else
    {
      checkValidation(o);
      return this.getScriptValues().add(o);
    }
  }

  synchronized public void add(int index, Object element)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    if(element instanceof ScriptVariable)
    {
      ScriptVariable sele = (ScriptVariable)element;
      this.getScriptValues().add(index, sele.getValue());
    }
    else
    {
      checkValidation(element);
      this.getScriptValues().add(index, element);
    }
  }

  synchronized public boolean addAll(Collection<?> coll)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    checkValidation(coll);
    return this.getScriptValues().addAll(coll);
  }

  synchronized public boolean addAll(int index, Collection<?> coll)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    checkValidation(coll);
    return this.getScriptValues().addAll(index, coll);
  }

  synchronized public void clear()
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    this.getScriptValues().clear();
  }

  synchronized public boolean contains(Object o)
  {
    if(o instanceof ScriptVariable)
    {
      return this.getScriptValues().contains(((ScriptVariable)o).getValue());
    }
    else
    {
      return this.getScriptValues().contains(o);
    }
  }

  synchronized public boolean containsAll(Collection<?> c)
  {
    return this.getScriptValues().containsAll(c);
  }

  /**
   * Equality and hashCode depend only on the value list, so a variable equals a plain List with
   * the same elements. The name is ignored.
   */
  public synchronized boolean equals(Object obj)
  {
    return this.getScriptValues().equals(obj);
  }

  synchronized public Object get(int index)
  {
    return this.getScriptValues().get(index);
  }

  synchronized public Object get()
  {
    return this.getScriptValues().get(0);
  }

  synchronized public int hashCode()
  {
    return this.getScriptValues().hashCode();
  }

  synchronized public int indexOf(Object o)
  {
    if(o instanceof ScriptVariable)
    {
      return this.getScriptValues().indexOf(((ScriptVariable)o).getValue());
    }
    else
    {
      return this.getScriptValues().indexOf(o);
    }
  }

  /**
   * The iterators and subList are views of the live list. They are not guarded by this object's
   * lock and they bypass the writable checks.
   */
  synchronized public Iterator<Object> iterator()
  {
    return this.getScriptValues().iterator();
  }

  synchronized public int lastIndexOf(Object o)
  {
    if(o instanceof ScriptVariable)
    {
      return this.getScriptValues().lastIndexOf(((ScriptVariable)o).getValue());
    }
    else
    {
      return this.getScriptValues().lastIndexOf(o);
    }
  }

  synchronized public ListIterator<Object> listIterator()
  {
    return this.getScriptValues().listIterator();
  }

  synchronized public ListIterator<Object> listIterator(int index)
  {
    return this.getScriptValues().listIterator(index);
  }

  synchronized public Object remove(int index)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    return this.getScriptValues().remove(index);
  }

  synchronized public boolean remove(Object obj)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    return this.getScriptValues().remove(obj);
  }

  synchronized public boolean removeAll(Collection<?> coll)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    return this.getScriptValues().removeAll(coll);
  }

  synchronized public boolean retainAll(Collection<?> c)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    return this.getScriptValues().retainAll(c);
  }

  synchronized public Object set(int index, Object element)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    // set() stores the element as given, with no type check and no unwrapping of a ScriptVariable.
    return this.getScriptValues().set(index, element);
  }

  synchronized public int size()
  {
    return this.getScriptValues().size();
  }

  synchronized public List<Object> subList(int fromIndex, int toIndex)
  {
    return this.getScriptValues().subList(fromIndex, toIndex);
  }

  synchronized public Object[] toArray()
  {
    return this.getScriptValues().toArray();
  }

  synchronized public <T> T[] toArray(T[] a)
  {
    return this.getScriptValues().toArray(a);
  }

  
  // -----------------------------------------------
  // Script variable advanced string implementations
  // ------------------------------------------------

  /**
   * Concatenates the specified string to the end of each string value.
   */
  public synchronized void concat(String str)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    // Each slot is replaced by index while the list is iterated. This is allowed because set()
    // does not change the list size, so no ConcurrentModificationException is thrown. Values that
    // are not Strings are skipped.
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.concat(str);
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Returns the index within the first value of the first occurrence of the
   * specified substring.
   * 
   * @param targetString The target string to position of.
   */
  public synchronized int positionOf(String targetString)
  {
    int result = -1;
    if(this.getValue() != null)
    {
      result = this.getValue().toString().indexOf(targetString);
    }
    return result;
  }

  /**
   * Replaces all occurrences of oldChar with newChar in each string value.
   */
  public synchronized void replace(char oldChar, char newChar)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.replace(oldChar, newChar);
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Replaces each occurrence of the literal target string with the given
   * replacement in each string value.
   */
  public synchronized void replace(String target, String replacement)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.replace(target, replacement);
        objs.set(i, ostr);
      }
      i++;
    }

  }

  /**
   * Replaces each substring of this string that matches the given regular
   * expression with the given replacement.
   */
  public synchronized void replaceAll(String regex, String replacement) 
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int index = 0;
    List<Object> objs = this.getScriptValues();
    for(Object obj: objs)
    {
      if(obj instanceof String)
      {
        String ostr = (String)obj;
        ostr = ostr.replaceAll(regex, replacement);
        objs.set(index, ostr);
      }
      index++;
    }
  }

  /**
   * Replaces the first substring of this string that matches the given regular
   * expression with the given replacement.
   */
  public synchronized void replaceFirst(String regex, String replacement)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.replaceFirst(regex, replacement);
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Converts all of the characters in this String to lower case using the rules
   * of the default locale.
   */
  public synchronized void toLowerCase()
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.toLowerCase();
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Converts all of the characters in this String to lower case using the rules
   * of the given Locale.
   */
  public synchronized void toLowerCase(Locale locale)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.toLowerCase(locale);
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Converts all of the characters in this String to upper case using the rules
   * of the default locale.
   */
  public synchronized void toUpperCase()
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.toUpperCase();
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Converts all of the characters in this String to upper case using the rules
   * of the given Locale.
   */
  public synchronized void toUpperCase(Locale locale)
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.toUpperCase(locale);
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Only the first String element is tested. If the list holds no String, the result is false.
   */
  public synchronized boolean endWith(String suffix)
  {
    boolean result = false;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        result = ostr.endsWith(suffix);
        break;
      }
    }
    return result;
  }

  public synchronized boolean startsWith(String prefix)
  {
    boolean result = false;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        result = ostr.startsWith(prefix);
        break;
      }
    }
    return result;
  }

  public synchronized boolean startsWith(String prefix, int offset)
  {
    boolean result = false;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        result = ostr.startsWith(prefix, offset);
        break;
      }
    }
    return result;
  }

  public synchronized String substring(int beginIndex)
  {
    String result = "";
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        // Indexes outside the first String element throw StringIndexOutOfBoundsException. If the
        // list holds no String, the result is "".
        result = ostr.substring(beginIndex);
        break;
      }
    }
    return result;
  }

  public synchronized String substring(int beginIndex, int endIndex)
  {
    String result = "";
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        result = ostr.substring(beginIndex, endIndex);
        break;
      }
    }
    return result;
  }

  /**
   * Removes leading and trailing whitespace from each string value.
   */
  public synchronized void trim()
  {
    if(!isAccessable())
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_UNWRITABLE_ERROR, getName()));
    }
    int i = 0;
    List<Object> objs = this.getScriptValues();
    for(Object o : objs)
    {
      if(o instanceof String)
      {
        String ostr = (String)o;
        ostr = ostr.trim();
        objs.set(i, ostr);
      }
      i++;
    }
  }

  /**
   * Returns the length of the first value if it is a string.
   * @return the length, or 0 if the first value is missing or not a string.
   */
  public synchronized int length()
  {
    int result = 0;
    if(this.getScriptValues().size() > 0 )
    {
      if(this.getScriptValues().get(0) instanceof String)
      {
        result = ((String)this.getScriptValues().get(0)).length();
      }
    }
    return result;
  }

  /**
   * Uses the first item in the list and returns true
   * if it is a Long, Integer or Float, or a String holding
   * a signed or unsigned integer or decimal number,
   * optionally with an exponent.
   * @return whether the first value is numeric.
   */
  public synchronized boolean isNumeric()
  {
    boolean result = false;
    if(this.getScriptValues().size() > 0 )
    {
      if(this.getScriptValues().get(0) instanceof String)
      {
        String elem = (String)this.getScriptValues().get(0);
        result =  elem.matches(IS_NUMERIC);
      }
      else if(this.getScriptValues().get(0) instanceof Long ||
              this.getScriptValues().get(0) instanceof Integer ||
              this.getScriptValues().get(0) instanceof Float)
      {
        result = true;
      }
    }
    return result;
  }
  
  /**
   * This method makes sure that the object is one of the
   * following types or it throws an exception. 
   * <li>
   * <li>1) String <li>
   * <li>2) Long <li>
   * <li>3) Float/Double <li>
   * <li>4) Integer <li>
   * <li>5) Boolean <li>
   * 
   * @param obj the object to be added.  
   */
  private void checkValidation(Object obj)
  {
    // A null obj fails every instanceof test, so this branch runs, and obj.getClass() then throws
    // a NullPointerException instead of the script exception.
    if(!(obj instanceof String) && !(obj instanceof Long) && 
        !(obj instanceof Integer) && !(obj instanceof Boolean) &&
        !(obj instanceof Float) && !(obj instanceof Double))  
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_INVALID_TYPE_ERROR, obj.getClass()));  
    }
  }
    
  /**
   * This method makes sure that all objects in this list
   * are of following objects or it throws an exception. 
   * <li>
   * <li>1) String <li>
   * <li>2) Long <li>
   * <li>3) Float/Double <li>
   * <li>4) Integer <li>
   * <li>5) Boolean <li>
   * 
   * @param coll the collection to be added.  
   */
  private void checkValidation(Collection<?> coll)
  {
    for(Object o: coll)
    {
      checkValidation(o);
    }
  }
  
  public synchronized Set<ScriptTask> getObservers()
  {
    if(observers == null)
    {
      observers = new HashSet<ScriptTask>();
    }
    return observers;
  }

  private synchronized void setObservers(Set<ScriptTask> observers)
  {
    this.observers = observers;
  }

  public synchronized boolean isWritable()
  {
    return writable;
  }

  public synchronized void setWritable(boolean writable)
  {
    // Writable can go from true to false but never back again. Trying to switch it back throws.
    if(this.writable == false && writable == true)
    {
      throw new InvalidScriptVariableException(
        logString(LogMessages.SCRIPT_VARIABLE_SWITCH_ERROR, getName()));
    }
    this.writable = writable;
  }

  public XStream getXStream()
  {
    // The instance is shared by all variables through a static field. Creation is not
    // synchronized, so two threads may each build one, which gives the same result.
    if(xStream == null)
    {
      XStream stream = new XStream();
      // Every type is denied first, and then only null, primitives and the listed wrapper and list
      // types are allowed back in.
      stream.addPermission(NoTypePermission.NONE);
      stream.addPermission(NullPermission.NULL);
      stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
      stream.allowTypes(new Class[] {
        ArrayList.class, String.class, Long.class, Integer.class,
        Boolean.class, Float.class, Double.class });
      xStream = stream;
    }
    return xStream;
  }

  public void setXStream(XStream stream)
  {
    xStream = stream;
  }

  /**
   * @return the persistantObservers
   */
  public synchronized Set<String> getPersistantObservers()
  {
    if(persistantObservers == null)
    {
      persistantObservers = new HashSet<String>();
    }
    return persistantObservers;
  }

  /**
   * @param persistantObservers the persistantObservers to set
   */
  public synchronized void setPersistantObservers(Set<String> persistantObservers)
  {
    this.persistantObservers = persistantObservers;
  }

  public synchronized boolean isMutable()
  {
    return mutable;
  }

  public synchronized void setMutable(boolean mutable)
  {
    this.mutable = mutable;
  }
  
  /**
   * Changes are allowed only while the variable is both mutable and writable. Mutable can be
   * switched freely, while writable can only be turned off.
   */
  private boolean isAccessable()
  {
    return (isMutable() && isWritable());
  }
}
