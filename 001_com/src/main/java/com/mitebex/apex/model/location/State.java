/*
 * Region subtype; all behaviour comes from RegionImpl, and it adds only a serial version.
 */
package com.mitebex.apex.model.location;

public class State extends RegionImpl
  {
    private static final long serialVersionUID = 1L;
  }
