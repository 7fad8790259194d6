/*
 * Builds a 32-bit hash code from values added one by one. Each call multiplies the running total
 * by 31 and adds that value's int form, so the result depends on the order of calls.
 */
package com.amazon.clouddrive.util;

public class HashBuilder {
  private int mHashCode;
  
  public static final int SEED = 7;
  public static final int ODD_PRIME = 31;
  
  public HashBuilder() {
    mHashCode = SEED;
  }
  
  public void addToHashCode(Object data) {
    // A null object adds 0.
    mHashCode = ODD_PRIME * mHashCode + (data == null ? 0 : data.hashCode());
  }

  public void addToHashCode(byte data) {
    mHashCode = ODD_PRIME * mHashCode + (int) data;
  }

  public void addToHashCode(char data) {
    mHashCode = ODD_PRIME * mHashCode + (int) data;
  }

  public void addToHashCode(short data) {
    mHashCode = ODD_PRIME * mHashCode + (int) data;
  }

  public void addToHashCode(int data) {
    // Example: starting from 7, adding 2 gives 31*7+2 = 219. Overflow wraps silently.
    mHashCode = ODD_PRIME * mHashCode + data;
  }

  public void addToHashCode(float data) {
    mHashCode = ODD_PRIME * mHashCode + Float.floatToIntBits(data);
  }

  public void addToHashCode(double data) {
    long bits = Double.doubleToLongBits(data);
    mHashCode = ODD_PRIME * mHashCode + (int) (bits ^ (bits >>> 32));
  }

  public void addToHashCode(boolean data) {
    mHashCode = ODD_PRIME * mHashCode + (data ? 1 : 0);
  }

  public void addToHashCode(long data) {
    // The high and low 32-bit halves are XORed together, so 1L << 32 contributes 1.
    mHashCode = ODD_PRIME * mHashCode + (int) (data ^ (data >>> 32));
  }

  public int getHashCode() {
    return mHashCode;
  }
}
