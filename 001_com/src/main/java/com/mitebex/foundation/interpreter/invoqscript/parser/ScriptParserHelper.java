package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;

class ScriptParserHelper extends FoundationObject {
		
		/**
		 * Matches a line with two sign operators, optionally spaced, followed by a digit, such as
		 * "x = 5 - -3".
		 */
		private static final String REG_EX = "^(.)+[\\+|\\-]([\\s])?[\\+|\\-]([\\s])?[\\d]+(.)*";

	/**
	 * Same pattern as REG_EX but with a "$" variable after the second sign.
	 */
	private static final String REG_EX_EX1 = "^(.)+[\\+|\\-]([\\s])?[\\+|\\-]([\\s])?\\$(.)+";

	/**
	 * Matches a single "=" not part of "!=" or "==" followed by a signed digit or variable, such
	 * as "x = -5".
	 */
	private static final String REG_EX_EX2 = "^(.)+[^!=]((\\=){1})([\\s])?[\\+|\\-]([\\$]|[\\d])(.)*";
		
		/**
	     * preprocessLine processes a raw line of script before handing it to the parser and lexer.
	     * 
	     * It primarily fixes issues with where users add values that imply sign but leave a space
	     * creating an evaluation order error. 
	     */
		String preprocessLine(String line) 
		{
			StringBuffer buffer=new StringBuffer();
			
			   // The three passes run in order, and each pass works on the previous pass's output
			   // when the buffer is non-empty.
			   if(line.matches(REG_EX)) {
				   int lineLength = line.length();
				   final char plus = '+';
			       final char minus = '-';
			       int i = 0;
			   int j = 0;
			   while(i < lineLength) {
			           if( line.charAt(i) != plus && 
			           (line.charAt(i) != minus || i+1 >= lineLength)) {
			               buffer.append(line.charAt(i++));
			           } else {
			               //get first operator
			        	   buffer.append(line.charAt(i));		               			                  									                  
			               //check for whitespace
			               for (j = i + 1; Character.isWhitespace(line.charAt(j)); j++) { /* do nothing */ }
			            
			               //check for followup operator
			               if(line.charAt(j) == plus && (j + 1) < lineLength && line.charAt(j+1) != '$') {
			                   //add in a space appropriately
			                   buffer.append(" ");
			                   //move past followup operator
			                   j++;
			               } else if (line.charAt(j) == minus || j != (i + 1)) {
			                   //if we've already added whitespace but have a negative, still add whitespace
			                   if(j + 1 < lineLength && line.charAt(j+1) != '$') {
			                       buffer.append(" ");
			                   }
			               }
			               i = j;
			           }
			       }
			   }
			   
			   if(line.matches(REG_EX_EX1)) {
				   final char plus = '+';
			       final char minus = '-';
			       if(buffer.length() > 0) {
			           line = buffer.toString();
			           buffer.setLength(0);
			       }
			       
			   int lineLength = line.length();
			   int i = 0;
		   int j = 0;
		   while(i < lineLength) {
		           if( line.charAt(i) != plus && 
		           (line.charAt(i) != minus || i+1 >= lineLength)) {
		               buffer.append(line.charAt(i++));
		           } else {
		               //get first operator
		        	   buffer.append(line.charAt(i));		               			                  									                  
		               //check for whitespace
		               for (j = i + 1; Character.isWhitespace(line.charAt(j)); j++) { 
		            	   buffer.append(" "); 
		               }
		            
		               //check for followup operator
		               if(line.charAt(j) == plus && (j + 1) < lineLength && line.charAt(j+1) == '$') {
		                   //add in a space appropriately
		                   buffer.append(" 0 + ");
		                   //move past followup operator
		                   j++;
		               } else if (line.charAt(j) == minus || j != (i + 1)) {
		                   //if we've already added whitespace but have a negative, still add whitespace
		                   if(j + 1 < lineLength && line.charAt(j+1) == '$') {
		                       buffer.append(" 0 - ");
		                       j++;
		                   }
		               }
		               i = j;
		           }
		       }
			   }
			   
			   
			   if(line.matches(REG_EX_EX2)) {
				   final char plus = '+';
			       final char minus = '-';
			       final char equal='=';
			       if(buffer.length() > 0) {
			           line = buffer.toString();
			           buffer.setLength(0);
			       }
			       
			   int lineLength = line.length();
			   int i = 0;
		   int j = 0;
		   while(i < lineLength) {
		           if( line.charAt(i) == equal) {               
		        	   // Each "=" gets a zero operand, so "x = -5" becomes "x = 0 - 5" and the
		        	   // leading sign becomes binary.
		        	   buffer.append("= 0 ");
		        	   //check for whitespace
		        	   for (j = i + 1; Character.isWhitespace(line.charAt(j)); j++) { /* do nothing */ }
		               //check for followup operator
		               if(j<lineLength) {
		            		if (line.charAt(j) == plus || line.charAt(j) == minus ) {
		            			buffer.append(line.charAt(j));
		            			buffer.append(" ");
		            			j++;
		            		}
		              }
		              i = j;
		           }
		        	 else
		        	 {
		        		 buffer.append(line.charAt(i++));
		        	 }
		         }
			  }
			    // When no pattern matched, the line is returned unchanged.
			    if(buffer.length() > 0) {
		            line = buffer.toString();
		        }
			    
		        return line;
			   
		    
		}		

	}
