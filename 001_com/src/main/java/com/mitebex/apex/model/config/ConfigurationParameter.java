/*
 * Holds one configuration setting as a key plus an ordered list of string values, and converts
 * those strings on demand. Each single-value accessor goes through getValue(index), which answers
 * null when the list is null or empty. The typed getters parse that string with boxing
 * constructors or wrap it in SipServerInfo, PhoneClass or SocketProxy, and the no-argument forms
 * read index 0. Static helpers split flat key strings of the form NAME or NAME.index into a key
 * and a position. equals and hashCode combine key and values so parameters compare as whole
 * settings.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.AlarmPointObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationParameter extends AlarmPointObject {

	private ConfigurationParameterKey key;
	private List<String> values;
	
	/**
	 * Wraps the single value in a fresh list. A null value still counts, giving quantity 1 while
	 * getValue returns null.
	 */
	public ConfigurationParameter(ConfigurationParameterKey key, String value) {
		this.key = key;
		this.values = new ArrayList<String>();
		this.values.add(value);
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show up here; a null list is
	 * accepted.
	 */
	public ConfigurationParameter(ConfigurationParameterKey key, List<String> values) {
		this.key = key;
		this.values = values;
	}
	
	public int quantity() {
        if (getValues() == null) {
            return 0;
        } else {
            return getValues().size();
        }
    }
	
	public ConfigurationParameterKey getKey() {
		return key;
	}
	
	public String getValue() {
		if ( (values != null) && !values.isEmpty() ) {
			return getValue(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Only the null and empty cases are guarded. On a non-empty list an index past the end throws
	 * IndexOutOfBoundsException, e.g. index 2 with two values.
	 */
	public String getValue(int index) {
		if ( (values != null) && !values.isEmpty() ) {
			return values.get(index);
		} else {
			return null;
		}
	}

    public SipServerInfo getSipServerInfo() {
        return getSipServerInfo(0);
    }

    public SipServerInfo getSipServerInfo(int index) {
        return new SipServerInfo(getValue(index));
    }

    public PhoneClass getPhoneClass() {
        return getPhoneClass(0);
    }

    public PhoneClass getPhoneClass(int index) {
        return new PhoneClass(getValue(index));
    }

    public SocketProxy getSocketProxy() {
        return getSocketProxy(0);
    }

    public SocketProxy getSocketProxy(int index) {
        return new SocketProxy(getValue(index));
    }

    public String getString() {
		return getValue();
	}
	
	public String getString(int index) {
		return getValue(index);
	}
	
	public int getIntValue() {
		return getIntValue(0);
	}
	
	/**
	 * Throws NumberFormatException when the value is null, empty or not an integer, e.g. "7" gives
	 * 7 but " 7" fails.
	 */
	public int getIntValue(int index) {
		return new Integer(getValue(index));
	}

    /**
     * Blank covers null, empty and whitespace-only, so values ["", "5"] give the default at index
     * 0 and 5 at index 1.
     */
    public Integer getIntValue(int index, Integer defaultValue) {
        String value = getValue(index);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        } else {
            return new Integer(value);
        }
    }

	/**
	 * Requires a non-null list and parses every entry, so a single unparsable entry fails the
	 * whole call.
	 */
	public List<Integer> getIntValues() {
        List<Integer> results = new ArrayList<Integer>(values.size());
        for (String value : values) {
            results.add(new Integer(value));
        }
        return results;
	}

    public List<Integer> getIntValues(int defaultValue) {
        List<Integer> results = new ArrayList<Integer>(values.size());
        for (String value : values) {
            if (StringUtils.isBlank(value)) {
                results.add(defaultValue);
            } else {
                results.add(new Integer(value));
            }
        }
        return results;
    }
	
	public long getLongValue() {
		return getLongValue(0);
	}
	
	public long getLongValue(int index) {
		return new Long(getValue(index));
	}
	
	public short getShortValue() {
		return getShortValue(0);
	}
	
	public short getShortValue(int index) {
		return new Short(getValue(index));
	}

    public boolean getBooleanValue() {
        return getBooleanValue(0);
    }

    /**
     * Boolean parsing never throws: only "true" in any letter case gives true, while null or any
     * other text gives false.
     */
    public boolean getBooleanValue(int index) {
        return new Boolean(getValue(index));
    }

    public List<Boolean> getBooleanValues() {
        List<Boolean> results = new ArrayList<Boolean>(values.size());
        for (String value : values) {
            results.add(new Boolean(value));
        }
        return results;
    }

    public float getFloatValue() {
		return getFloatValue(0);
	}
	
	/**
	 * A null value here ends in NullPointerException rather than NumberFormatException, and the
	 * same holds for the double getter.
	 */
	public float getFloatValue(int index) {
		return new Float(getValue(index));
	}
	
	public double getDoubleValue() {
		return getDoubleValue(0);
	}
	
	public double getDoubleValue(int index) {
		return new Double(getValue(index));
	}
	
	public List<String> getValues() {
		return values;
	}
	
	public void setValues(List<String> values) {
		this.values = values;
	}
	
	public void addValue(String value) {
		if (getValues() == null) {
			setValues(new ArrayList<String>());
		}
		getValues().add(value);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ConfigurationParameter)) {
			return false;
		}

		ConfigurationParameter that = (ConfigurationParameter) o;

		// Keys are compared by identity, not by equals.
		if (key != that.key) {
			return false;
		}
		if (values != null ? !values.equals(that.values) : that.values != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (values != null ? values.hashCode() : 0);
		return result;
	}
    
    // Key strings have the form NAME or NAME.index
    public static ConfigurationParameterKey extractConfigurationParameterKey(String keyString) {
        String configurationParameterKeyString = keyString;
        // Uses the last dot, so "NAME.3" yields NAME. A dot at position 0 is not treated as a
        // separator, and the whole string is looked up.
        int i = keyString.lastIndexOf('.');
         if (i > 0) {
        	 configurationParameterKeyString = keyString.substring(0, i);
         }
        return ConfigurationParameterKey.valueOf(configurationParameterKeyString);

    }
    
    public static int extractConfigurationParameterIndex(String keyString) {
        int index = 0;
        // Any failure, including a non-numeric suffix such as "NAME.x" or a null keyString, is
        // swallowed and gives index 0, as does a string with no dot.
        try {
            int i = keyString.lastIndexOf('.');
            if (i > 0) {
                String indexString = keyString.substring(i + 1);
                index = Integer.parseInt(indexString);
            }
        } catch (Exception e) {

        }
        return index;
    }
}
