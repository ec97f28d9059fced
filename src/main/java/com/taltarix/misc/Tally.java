/*
 * Plain mutable holder for a long of flags and three int values.
 */
package com.taltarix.misc;

public class Tally {
    public long flags;
    public int x;
    public int y;
    public int z;

}
