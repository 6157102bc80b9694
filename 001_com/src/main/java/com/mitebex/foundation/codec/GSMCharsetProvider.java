package com.mitebex.foundation.codec;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This charset provider is used to allow us to export a charset
 * that support the GSM7 bit character set.
 */
public class GSMCharsetProvider extends CharsetProvider {
  /**
   * Keys are lower-cased charset names and aliases, so lookups in charsetForName ignore case.
   */
  static Map<String, Charset> name2charset;
  static Collection<Charset> charsets;

  static {
    Charset [] cs = new Charset [] {new GSMCharset()};
    // Callers get a read-only view; charsets() iterators cannot remove the provider's only
    // charset.
    charsets = Collections.unmodifiableCollection(Arrays.asList(cs));

    Map<String,Charset> n2c = new HashMap<String, Charset>();
    for(Charset c:cs) {
      n2c.put(c.name().toLowerCase(), c);
      for(String s: c.aliases()) {
        n2c.put(s.toLowerCase(), c);
      }
    }

    name2charset = n2c;
  }

  @Override
  public Charset charsetForName(String charsetName){
    // A null charsetName throws NullPointerException here, before any lookup.
    Charset c = name2charset.get(charsetName.toLowerCase());

    // Each hit returns a new instance made by reflection; a reflection failure is reported as an
    // unknown charset (null), the same as a name that is not registered.
    try{
      // hand out a fresh instance of the registered charset
      if(c != null)
        c = c.getClass().newInstance();
    }
    catch(Exception e) {
      c = (Charset)null;
    }

    return c;
  }

  @Override
  public Iterator<Charset> charsets(){
    return charsets.iterator();
  }

}
