package com.taltarix.misc;

/**
 * Public mutable fields only; every field starts at zero until a caller assigns it.
 */
public class Tally {
    public long stamp;
    public int count;
    public int low;
    public int high;

}
