/*
 * Recipient status codes, with Y and N alongside ACTIVE and INACTIVE.
 */
package com.mitebex.apex.model;

public enum RecipientStatus {
  ACTIVE, INACTIVE, Y, N
}
