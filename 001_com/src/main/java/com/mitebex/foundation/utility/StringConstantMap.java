package com.mitebex.foundation.utility;

/**
 * ConstantMap extension for which String constants are normalized
 * by trimming and upper-casing.
 */
public class StringConstantMap<V> extends ConstantMap<String,V>
{
  /**
   * Creates an empty map.
   */
  protected StringConstantMap()
  {
  }

  /**
   * Creates a map with the specified initial content.
   * @param constants the corresponding constants
   * @param values the values being mapped
   * @pre constants not null
   * @pre values not null
   * @pre constants.length equals values.length
   */
  protected StringConstantMap(String[] constants, V[] values)
  {
    // Constants are given to the superclass as they stand; how they are normalized is up to
    // ConstantMap.
    super(constants, values);
  }

  /**
   * Normalizes the specified constant.
   * @param constant the constant to normalize
   * @return the normalized constant
   */
  protected String normalize(String constant)
  {
    // " days " and "DAYS" become the same key. Throws NullPointerException on a null constant.
    return constant.trim().toUpperCase();
  }
}
