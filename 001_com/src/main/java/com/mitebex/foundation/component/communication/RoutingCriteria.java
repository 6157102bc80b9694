package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that holds all the properties used to determine
 * the routing of messages.
 */
public class RoutingCriteria extends FoundationObject {


   /**
    * Maps each property to a list of values, and get returns only the first value in that list.
    */
   private Map<RoutingProperty, List<String>>
         criteria = new HashMap<RoutingProperty, List<String>>();

   /**
    * sets the property to the single given value, replacing earlier values
    */
   public void put(RoutingProperty property, String value) {
      // A fresh list replaces any earlier values, including the list that add would otherwise
      // extend.
      List<String> propertyValues = new ArrayList<String>();
      propertyValues.add(value);
      getCriteria().put(property, propertyValues);
   }

   /**
    * adds the property/value pair to the criteria collection
    */
   public void add(RoutingProperty property, String value) {
      List<String> propertyValues = getCriteria().get(property);
      if (propertyValues == null) {
         propertyValues = new ArrayList<String>();
         getCriteria().put(property, propertyValues);
      }

      // Duplicate values are kept, and remove deletes only one occurrence at a time.
      propertyValues.add(value);
   }

   /**
    * checks the property value 
    */
   public boolean contains(RoutingProperty property, String value) {
      List<String> propertyValues = getCriteria().get(property);
      if (propertyValues == null) {
         return false;
      }

      return propertyValues.contains(value);
   }

   /**
    * @param property whose value is removed from available routing criteria
    * @param value to remove
    */
   public void remove(RoutingProperty property, String value) {
      List<String> propertyValues = getCriteria().get(property);
      if (propertyValues == null) {
         return;
      }
      // An empty list left behind by a removal still takes part in equals, so it is not the same
      // as an absent property.
      propertyValues.remove(value);
   }

   /**
    * @return first value of the given property
    */
   public String get(RoutingProperty property) {
      List<String> propertyValues = getCriteria().get(property);
      if (propertyValues == null || propertyValues.isEmpty()) {
         return null;
      }

      return propertyValues.get(0);
   }

   /**
    * updates this criteria from another criteria
    */
   public void update(RoutingCriteria routingCriteria) {
      if (routingCriteria == null) {
         return;
      }

      // A property present in the other criteria replaces this one's values completely, and the
      // two criteria then share the same list objects.
      getCriteria().putAll(routingCriteria.getCriteria());
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof RoutingCriteria)) return false;

      RoutingCriteria that = (RoutingCriteria) o;

      // Equality compares the value lists in order, so the same values added in a different order
      // make the criteria unequal.
      if (criteria != null ? !criteria.equals(that.criteria) : that.criteria != null) return false;

      return true;
   }

   public int hashCode() {
      return (criteria != null ? criteria.hashCode() : 0);
   }

   private Map<RoutingProperty, List<String>> getCriteria() {
      return criteria;
   }

   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Routing Criteria: ");
      buf.append(getCriteria());
      return buf.toString();
   }

   /**
    * Gets the set of property/values entries
    */
   public Set<Map.Entry<RoutingProperty, List<String>>> entrySet() {
      // The returned set is live, so changes made through it alter these criteria.
      return getCriteria().entrySet();
   }
}
