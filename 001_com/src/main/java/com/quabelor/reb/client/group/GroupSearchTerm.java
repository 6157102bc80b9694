/*
 * Lists the group fields a search can match, each constant carrying its field name string.
 */
package com.quabelor.reb.client.group;

public enum GroupSearchTerm
{
   NAME( "name" ),
   DESCRIPTION( "description" );

   private String fieldName;

   private GroupSearchTerm( final String fieldName )
   {
      this.fieldName = fieldName;
   }

   /**
    * Returns the lowercase string each constant was declared with, e.g. DESCRIPTION gives
    * "description".
    */
   public String getFieldName()
   {
      return this.fieldName;
   }
}
