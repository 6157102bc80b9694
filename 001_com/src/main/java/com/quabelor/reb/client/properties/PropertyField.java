package com.quabelor.reb.client.properties;

import java.io.Serializable;

/**
 * For modeling fields of a {@link Property} descendant in the GUI.
 */
public class PropertyField<T extends Serializable> implements Serializable {

  private static final long serialVersionUID = 7350729731745037792L;

  /**
   * This field only changes in setValue, where it is set to false, so it stays false and never
   * affects equals or hashCode in practice.
   */
  private boolean inheriting = false;
  private T fieldValue = null;

  /**
   * For serializable.
   */
  protected PropertyField() {
  }

  /**
   * Constructs a PropertyField for storing in a Property.
   *
   * @param fieldValue The value to store.
   */
  public PropertyField(T fieldValue) {
    this.fieldValue = fieldValue;
  }

  /**
   * This method always returns <code>false</code>.
   *
   * @return <code>false</code>
   */
  public boolean isInheriting() {
    // Always false, whatever the inheriting field holds.
    return false;
  }

  /**
   * This method does nothing.
   *
   * @param inheriting the new value for the inheriting flag
   */
  void setInheriting(boolean inheriting) {
  }


  /**
   * Accessor for underlying field value.
   *
   * @return The value of this field; may be null.
   */
  public T getValue() {
    return fieldValue;
  }

  /**
   * Mutator for underlying field value.  Removes inheriting value as side effect.
   *
   * @param fieldValue The value of this field; may be null.
   */
  public void setValue(T fieldValue) {
    // only perform the set if the new value is not equal to the old value
    if (fieldValue != null ? !fieldValue.equals(this.fieldValue) : this.fieldValue != null) {
      // Runs only when the value really changes, equal or both-null values leave the field
      // untouched.
      this.fieldValue = fieldValue;
      inheriting = false;
    }
  }

  /**
   * @return a Deep copy of this
   */
  public PropertyField<T> deepCopy() {
    // Copies only the reference to the value, so a mutable T is shared between the copy and the
    // original.
    return new PropertyField<T>(this.fieldValue);
  }

  @Override
  public boolean equals(Object o) {

    if (o instanceof PropertyField) {
      @SuppressWarnings("unchecked")
      PropertyField<T> target = (PropertyField<T>) o;

      // Both the inheriting flag and the value must match, the same fields that hashCode combines.
      if (inheriting != target.inheriting) return false;
      if (fieldValue != null ? !fieldValue.equals(target.fieldValue) : target.fieldValue != null) return false;

      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    int result;
    result = (inheriting ? 1 : 0);
    result = 31 * result + (fieldValue != null ? fieldValue.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PF{" +
        "inheriting=" + inheriting +
        ", fieldValue=" + fieldValue +
        '}';
  }
}
