package com.quabelor.services;

import java.io.IOException;

/**
 * This extends the IOException class with no behavioral difference.  It is used when 
 *  a file save fails because the directory path cannot be determined or created.
 *
 */
public class DirectoryCreationFailedException extends IOException {

   private static final long serialVersionUID = 1L;
   
   private String path;

   public DirectoryCreationFailedException(String path) {
      this.path = path;
   }
   
   public String getPath() {
      return path;
   }

}
