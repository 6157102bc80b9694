package com.quabelor.reb.helper;

public class HiLoGenerator {
  private long nextValue = 0;

  public HiLoGenerator(long high) {
    // Each high value reserves a block of 100,000,000 ids.
    nextValue = high * 100000000;
  }

  public long next() {
    return nextValue++;
  }
}
