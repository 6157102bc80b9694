package com.mitebex.foundation.utility;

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
   */
  protected ConstantMap(K[] constants, V[] values)
  {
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
   * @return the value of the normalized constant, or null if it has none
   */
  public V get(K constant)
  {
    return map.get(normalize(constant));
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
