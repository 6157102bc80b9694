package com.mitebex.foundation.utility;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps constants to values; each constant is normalized (see {@link #normalize(Object)}) both when
 * it is put and when it is looked up.
 */
public class ConstantMap<K, V>
{
  private final Map<K, V> map = new HashMap<K, V>();

  /**
   * Creates an empty map.
   */
  protected ConstantMap()
  {
  }

  /**
   * Creates a map with the specified initial content.
   * @param constants the corresponding constants
   * @param values the values being mapped
   * @pre constants.length equals values.length
   */
  protected ConstantMap(K[] constants, V[] values)
  {
    if (constants.length != values.length)
    {
      throw new FoundationInvalidArgumentException(FoundationObject.logString(
          LogMessages.CONSTANT_MAP_SIZE_MISMATCH, constants.length, values.length));
    }
    for (int i = 0; i < constants.length; i++)
    {
      put(constants[i], values[i]);
    }
  }

  /**
   * Maps the normalized constant to the value.
   */
  protected void put(K constant, V value)
  {
    map.put(normalize(constant), value);
  }

  /**
   * @return the value of the normalized constant
   * @throws FoundationInvalidArgumentException if the constant is not in the map
   */
  public V get(K constant)
  {
    K key = normalize(constant);
    if (!map.containsKey(key))
    {
      throw new FoundationInvalidArgumentException(FoundationObject.logString(
          LogMessages.UNRECOGNIZED_CONSTANT, constant, map.keySet()));
    }
    return map.get(key);
  }

  /**
   * Normalizes the specified constant; here it is kept as it is.
   * @param constant the constant to normalize
   * @return the normalized constant
   */
  protected K normalize(K constant)
  {
    return constant;
  }
}
