package com.mitebex.apex.component.communication;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.AlarmPointModelEntity;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Data holder for dynamic communication hierarchy.  Used for both event and notification commodities. This class
 * contains a hash map of commodity fields, which in turn is a replicatable mapping of name/value string pairs.
 */
public abstract class Commodity extends AlarmPointModelEntity implements Serializable {

    /**
     * Kept at 1 so that instances serialized earlier still deserialize; changing it breaks reading
     * them back.
     */
    private static final long serialVersionUID = 1L;

    private Map<String, CommodityField> data;

    /**
     * Defaults to false, so every key goes through makeKey and is trimmed and lower-cased before
     * it is stored or looked up.
     */
    private boolean caseSensitive = false;

    /**
     * Transient, so a deserialized commodity loses this override and "message" falls back to the
     * entry in the data map.
     */
    private transient CommodityField messageCommodityField;

    /**
     * Transient like the message field, so "choices" falls back to the data map after
     * deserialization.
     */
    private transient CommodityField choicesCommodityField;

    /**
     * Get the type.
     *
     * @return type
     */
    public abstract CommodityType getCommodityType();

    /**
     * Default constructor.
     */
    public Commodity() {
    }

    /**
     * Ignores its argument. Use the default constructor, and call setCaseSensitive method if this is needed.
     */
    @Deprecated
    public Commodity(boolean caseSensitive) {
    }

    /**
     * Get a list of values.
     *
     * @param key key
     * @return string list value
     */
    public List<String> getStringListValue(String key) {
        // default works with commodity field message
        if (checkCommodityFields(key)) {
            // The message or choices override wins over any "message" or "choices" entry in the
            // data map.
            return getCommodityField(key).getValues();
        }
        // Throws AlarmPointInvalidArgumentException on a null or empty key, like every accessor
        // that calls makeKey.
        key = makeKey(key);
        if (fieldExists(key)) {
            return (List<String>) ((CommodityField) getData().get(key)).getValues();
        } else {
            // A fresh list is returned when the field is absent or has no values, so adding to it
            // does not change the commodity.
            return new ArrayList<String>();
        }
    }

    /**
     * Get the first element of the list for this field.
     *
     * @param key key
     * @return string value
     */
    public String getStringValue(String key) {
        String result = null;
        key = makeKey(key);
        // fieldExists is true only when the field has at least one value, so get(0) cannot fail on
        // an empty list here.
        if (fieldExists(key)) {
            result = (String) ((CommodityField) getData().get(key)).getValues().get(0);
        }
        return result;
    }

    /**
     * Get the first element of the list for this field.
     *
     * @param key key
     * @return float value
     */
    public float getFloatValue(String key) {
        // A missing or empty field yields 0 rather than an error; a value that is not a number
        // throws NumberFormatException.
        float result = 0;
        key = makeKey(key);
        if (fieldExists(key)) {
            List<String> values = ((CommodityField) getData().get(key)).getValues();
            // fieldExists has already required at least one value, so this check never throws on
            // the map path.
            if (values == null || values.size() == 0) {
                throw new AlarmPointInvalidDataException();
            }
            result = Float.parseFloat(values.get(0));
        }
        return result;
    }

    /**
     * Get the first element of the list for this field.
     *
     * @param key key
     * @return int value
     */
    public int getIntValue(String key) {
        // Same rules as getFloatValue: 0 when the field is absent, NumberFormatException on text
        // like "12a".
        int result = 0;
        key = makeKey(key);
        if (fieldExists(key)) {
            List<String> values = ((CommodityField) getData().get(key)).getValues();
            if (values == null || values.size() == 0) {
                throw new AlarmPointInvalidDataException();
            }
            result = Integer.parseInt(values.get(0));
        }
        return result;
    }

    /**
     * Get the first element of the list for this field.
     *
     * @param key key
     * @return long value
     */
    public long getLongValue(String key) {
        // Same rules as getIntValue, but any value outside the long range fails to parse.
        long result = 0;
        key = makeKey(key);
        if (fieldExists(key)) {
            List<String> values = ((CommodityField) getData().get(key)).getValues();
            if (values == null || values.size() == 0) {
                throw new AlarmPointInvalidDataException();
            }
            result = Long.parseLong(values.get(0));
        }
        return result;
    }

    /**
     * Get the first element of the list for this field.
     *
     * @param key key
     * @return boolean value
     */
    public boolean getBooleanValue(String key) {
        // Gives false when the field is absent; Boolean.parseBoolean also gives false for any text
        // other than "true" in any case.
        boolean result = false;
        key = makeKey(key);
        if (fieldExists(key)) {
            List<String> values = ((CommodityField) getData().get(key)).getValues();
            if (values == null || values.size() == 0) {
                throw new AlarmPointInvalidDataException();
            }
            result = Boolean.parseBoolean(values.get(0));
        }
        return result;
    }

    /**
     * Add data to the data map. Converts the map entries to commodity fields.  If values is null, this method will
     * return without error.
     *
     * @param values map entries
     */
    public void addAll(Map<String, String> values) {
        // Each entry becomes a single-valued field, and an empty or null value gives a field with
        // no values.
        if (values != null) {
            for (Map.Entry<String, String> v : values.entrySet()) {
                addData(v.getKey(), v.getValue());
            }
        }
    }

    /**
     * Add a new data element to the commodity from a list of values.  Will add key as element name.
     *
     * @param key    key
     * @param values values
     */
    public void addData(String key, List<String> values) {
        // The list is stored by reference and not copied, so later changes by the caller show
        // through in the commodity.
        CommodityField field = new CommodityField();

        // if commodity is case insensitive, keys must be in lower case
        key = makeKey(key);

        field.setName(key);
        field.setValues(values);

        // A key equal to an existing one after makeKey replaces that field, so earlier values for
        // it are lost.
        getData().put(key, field);
    }

    /**
     * Add a new data element to the commodity from a single value.  Will add key as element name. If value is null
     * or empty then a field will be created with no values.
     *
     * @param key   key
     * @param value value
     */
    public void addData(String key, String value) {
        List<String> rvalue = new ArrayList<String>();
        // An empty string is stored as a field with no values, so fieldExists reports it as
        // absent.
        if (value != null && value.length() > 0) {
            rvalue.add(value);
        }

        CommodityField field = new CommodityField();

        // if commodity is case insensitive, keys must be in lower case
        key = makeKey(key);

        field.setName(key);
        field.setValues(rvalue);

        getData().put(key, field);
    }

    /**
     * Add a new data element to the commodity from a single value.  Will add key as element name.
     *
     * @param key   key
     * @param value value
     */
    public void addData(String key, int value) {
        List<String> rvalue = new ArrayList<String>();
        rvalue.add(new Integer(value).toString());

        CommodityField field = new CommodityField();

        // if commodity is case insensitive, keys must be in lower case
        key = makeKey(key);

        field.setName(key);
        field.setValues(rvalue);

        getData().put(key, field);
    }

    /**
     * Add a new data element to the commodity from a single value.  Will add key as element name.
     *
     * @param key   key
     * @param value value
     */
    public void addData(String key, boolean value) {
        List<String> rvalue = new ArrayList<String>();
        rvalue.add(Boolean.valueOf(value).toString());

        CommodityField field = new CommodityField();

        // if commodity is case insensitive, keys must be in lower case
        key = makeKey(key);

        field.setName(key);
        field.setValues(rvalue);

        getData().put(key, field);
    }

    /**
     * Add a new data element to the commodity from a single value.  Will add key as element name.
     *
     * @param key   key
     * @param value value
     */
    public void addData(String key, long value) {
        List<String> rvalue = new ArrayList<String>();
        rvalue.add(new Long(value).toString());

        CommodityField field = new CommodityField();

        // if commodity is case insensitive, keys must be in lower case
        key = makeKey(key);

        field.setName(key);
        field.setValues(rvalue);

        getData().put(key, field);
    }

    /**
     * Add a new data element to the commodity from a single value.  Will add key as element name.
     *
     * @param key   key
     * @param value value
     */
    public void addData(String key, float value) {
        List<String> rvalue = new ArrayList<String>();
        rvalue.add(new Float(value).toString());

        CommodityField field = new CommodityField();

        // if commodity is case insensitive, keys must be in lower case
        key = makeKey(key);

        field.setName(key);
        field.setValues(rvalue);

        getData().put(key, field);
    }

    /**
     * Add a new data element to the commodity from a prebuilt object.
     *
     * @param field field
     */
    public void addData(CommodityField field) {
        // The name is used as the key without makeKey, so a mixed-case name in a case-insensitive
        // commodity cannot be found by the getters.
        getData().put(field.getName(), field);
    }

    /**
     * Add the fields of the passed commodity to this one. This is a shallow copy, no cloning happens, only the
     * references of CommodityField are copied to the data container of the commodity.
     *
     * @param commodity commodity
     */
    public void addData(Commodity commodity) {
        // Fields of the other commodity replace same-key fields here, and both commodities share
        // the CommodityField objects afterwards.
        getData().putAll(commodity.getData());
    }

    /**
     * Converts the key->variable pairs of the scriptObject to CommodityField entries.
     */
    public void convert(ScriptObject scriptObject) {
        Set<Map.Entry<String, ScriptVariable>> vars = scriptObject.getVariableContainer().entrySet();

        for (Map.Entry<String, ScriptVariable> entry : vars) {
            String key = entry.getKey();
            ScriptVariable value = entry.getValue();
            List<String> eStringList = new ArrayList<String>();
            // Each element of the variable becomes one string value, keeping the variable's order.
            for (Object obj : value) {
                eStringList.add(obj.toString());
            }

            // Goes through makeKey, so script variable names are lower-cased unless the commodity
            // is case sensitive.
            addData(key, eStringList);
        }
    }


    /**
     * Extract all values as writable ScriptVariables.
     *
     * @param forceToBeString true if map is made of variables of type String, false otherwise.
     * @return map of entries
     */
    public Map<String, ScriptVariable> extractAsScriptVariables(boolean forceToBeString) {
        return extractAsScriptVariables(forceToBeString, true);
    }

    /**
     * Extract all values as ScriptVariables. Null values are extracted as empty strings.
     *
     * @param forceToBeString true if map is made of variables of type String, false otherwise.
     * @param isWriteable     true if map is writeable, false otherwise.
     * @return map of entries
     */
    public Map<String, ScriptVariable> extractAsScriptVariables(boolean forceToBeString, boolean isWriteable) {
        // The message and choices overrides are not in the data map, so they are not extracted
        // here.
        Map<String, ScriptVariable> varMap = new HashMap<String, ScriptVariable>();

        Set<Map.Entry<String, CommodityField>> vars = getData().entrySet();
        for (Map.Entry<String, CommodityField> entry : vars) {
            String key = entry.getKey();
            CommodityField value = entry.getValue();

            ScriptVariable scriptVar = new ScriptVariable();
            scriptVar.setName(value.getName());
            scriptVar.setWritable(isWriteable);
            List<String> values = value.getValues();

            // Fails with a NullPointerException if a field holds a null values list.
            for (String sval : values) {
                // A null value becomes "" so that the script variable keeps one entry for every
                // stored value.
                if (sval == null) {
                    scriptVar.addValue("", forceToBeString);
                } else {
                    scriptVar.addValue(sval, forceToBeString);
                }
            }
            varMap.put(key, scriptVar);
        }
        return varMap;
    }

    /**
     * Set the data.
     *
     * @param data data
     */
    public void setData(Map<String, CommodityField> data) {
        // Stored by reference; keys in the given map are used as they are and are not passed
        // through makeKey.
        this.data = data;
    }

    /**
     * Get the data.
     * <p/>
     * Lazy initialization.
     *
     * @return data data
     */
    public Map<String, CommodityField> getData() {
        if (data == null) {
            // Created on first access so the field can stay null after setData(null) or a load
            // that left it unset.
            data = new HashMap<String, CommodityField>();
        }
        return data;
    }

    /**
     * Check whether the data contains the given key with at least one value.
     *
     * @param key key
     * @return true if field exists false otherwise
     */
    public boolean fieldExists(String key) {

        // The overrides count as present even when they hold no values, and their key is matched
        // exactly, before makeKey.
        if (checkCommodityFields(key)) {
            return true;
        }

        boolean retVal = false;

        key = makeKey(key);

        if (getData().containsKey(key)) {
            CommodityField field = (CommodityField) getData().get(key);
            // A field with no values is treated as missing; a field with a null values list throws
            // here.
            if (field.getValues().size() > 0) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Method to retrieve the field associated with the given key. This will either return null if the field
     * does not exist or has no values, or the field itself.
     *
     * @param key key
     * @return found field
     */
    public CommodityField getField(String key) {

        if (checkCommodityFields(key)) {
            return getCommodityField(key);
        }

        key = makeKey(key);

        CommodityField field = (CommodityField) getData().get(key);
        // An empty field gives null just like a missing one, so callers cannot tell the two apart.
        return (field != null && field.getValues().size() > 0) ? field : null;
    }

    /**
     * Return an iterator of values() from the hashmap.
     *
     * @return field iterator
     */
    public Iterator<CommodityField> getFieldIterator() {
        return getData().values().iterator();
    }

    /**
     * Rejects null or empty keys. For example, " Subject " becomes "subject" when the commodity is
     * case insensitive, and is left unchanged when it is case sensitive.
     */
    private String makeKey(String key) {
        String result = key;
        if (StringUtils.isEmpty(key)) {
            throw new AlarmPointInvalidArgumentException();
        }

        if (!isCaseSensitive()) {
            result = key.trim().toLowerCase();
        }
        return result;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * To String.
     *
     * @return sub-classable string buffer
     */
    @Override
    public String toString() {
        // The output follows HashMap iteration order, so the field order is not stable from one
        // run to the next.
        StringBuilder strBuf = new StringBuilder();
        for (Map.Entry<String, CommodityField> key : getData().entrySet()) {
            strBuf.append(key.getValue().getName());
            strBuf.append(":");
            strBuf.append(key.getValue().getValues().toString());
            strBuf.append("\n");
        }
        return strBuf.toString();
    }

    /**
     * Check to see if the key is a commodity field such as message or choices.
     *
     * @param key key
     * @return true if is commodity field false otherwise
     */
    protected boolean checkCommodityFields(String key) {
        // Only the exact lower-case "message" matches; "Message" goes to the data map even when
        // the commodity is case insensitive.
        if (getMessageCommodityField() != null && key.equals("message")) {
            return true;
        }
        if (getChoicesCommodityField() != null && key.equals("choices")) {
            return true;
        }
        return false;
    }

    /**
     * Get the commodity field for this key.
     *
     * @param key key
     * @return commodity field
     */
    protected CommodityField getCommodityField(String key) {
        if (getMessageCommodityField() != null && key.equals("message")) {
            return getMessageCommodityField();
        }
        if (getChoicesCommodityField() != null && key.equals("choices")) {
            return getChoicesCommodityField();
        }
        return null;
    }

    public CommodityField getMessageCommodityField() {
        return messageCommodityField;
    }

    public void setMessageCommodityField(CommodityField messageCommodityField) {
        this.messageCommodityField = messageCommodityField;
    }

    public CommodityField getChoicesCommodityField() {
        return choicesCommodityField;
    }

    public void setChoicesCommodityField(CommodityField choicesCommodityField) {
        this.choicesCommodityField = choicesCommodityField;
    }

    /**
     * Replace null characters in the string values with spaces.
     */
    public void filterStringData() {
        // Changes the stored lists in place, so the lists must be modifiable.
        Collection<CommodityField> coms = getData().values();

        for (CommodityField field : coms) {
            List<String> values = field.getValues();
            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    String value = values.get(i);
                    if (value != null) {
                        // Each NUL character is replaced by a space, so the length of the string
                        // does not change.
                        values.set(i, value.replace('\0', ' '));
                    }
                }
            }
        }
    }

    @Override
    protected boolean unsavedEquals(AlarmPointModelEntity that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof Commodity)) {
            return false;
        }

        Commodity o = (Commodity) that;

        // The message and choices overrides are not part of equality.
        return (getCommodityType() == o.getCommodityType()) && getData().equals(o.getData());
    }

    @Override
    protected int unsavedHashCode() {
        // Consistent with unsavedEquals because it uses the same two parts: the type and the data
        // map.
        return 37 * getCommodityType().hashCode() + getData().hashCode();
    }
}
