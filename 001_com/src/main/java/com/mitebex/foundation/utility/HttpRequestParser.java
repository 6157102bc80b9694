package com.mitebex.foundation.utility;

import com.mitebex.foundation.FoundationObject;

import java.util.StringTokenizer;

public class HttpRequestParser extends FoundationObject {

   private String queryString = null;
   private String delimiter   = null;

   /** Delimiter that separates the constraints of a query string. */
   public static final String DEFAULT_DELIMITER = ";";

   /**
    * Constructor.
    * @param queryString HTTP query string, may be null
    * @param delimiter delimiter that separates the parameters
    */
   public HttpRequestParser(String queryString, String delimiter) {
      super();

      this.queryString = queryString;
      this.delimiter   = delimiter;
   }

   /**
    * Parse HTTP request string for a specific parameter.
    * @param paramName none-null String.
    * @return parameter value
    * @precondition request may be passed in as an empty string
    */
   public String getParameter(String paramName) {

      if (paramName == null) {
         // The null check happens before the query string is looked at, so a null name throws even
         // when there is no query.
         throw new RuntimeException(logString(com.mitebex.foundation.LogMessages.INVALID_PARA));
      }

      String requestParam = null;
      String nextParam    = null;

      if (getQueryString() == null) {
         return null;
     }
      StringTokenizer token = new StringTokenizer(getQueryString(),
                                                  getDelimiter());
      while (token.hasMoreTokens()) {

         // token for parameter	
         requestParam = token.nextToken();

         // Pairs with an empty value, such as "a=", are skipped, so asking for a returns null
         // rather than an empty string.
         if(requestParam.trim().endsWith("=")) {
            // loop to next str --- empty value
            continue;
         }

         // A pair with no '=' yields only its name; if that name matches, the nextToken call below
         // throws NoSuchElementException.
         StringTokenizer lineString = new StringTokenizer(requestParam, "=");

         //loop to retrieve next token
         if (lineString.hasMoreTokens()) {

            nextParam = lineString.nextToken();

            if (nextParam.equals(paramName)) {

               // get parameter value
               requestParam = lineString.nextToken();

               // rejoin the rest of a value that itself contains '='
               while (lineString.hasMoreTokens()) {
                  // Tokenizing drops the '=' signs, so they are put back. For "a=b=c" the value is
                  // "b=c"; repeated or trailing '=' signs collapse, so "a=b==c" gives "b=c".
                  requestParam = requestParam.concat("=" + lineString.nextToken());
               }
               // The first matching pair wins; later pairs with the same name are ignored.
               return requestParam;
            }
         }

      }
      return null;
   }

   //----------------------------------------------------------------------
   // Accessors/Mutators
   //---------------------------------------------------------------------

   public String getQueryString() {
      return queryString;
   }

   public void setQueryString(String queryString) {
      this.queryString = queryString;
   }

   public String getDelimiter() {
      // With no delimiter set, both ';' and '&' separate pairs. StringTokenizer treats each
      // character as its own delimiter, not the whole string as one.
      return (delimiter == null ? ";&" : delimiter);
   }

   public void setDelimiter(String delimiter) {
      this.delimiter = delimiter;
   }
}
