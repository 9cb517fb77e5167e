/*
 * Holds a single shared static int array that starts empty and can be reassigned.
 */
package com.pelvatro.dataModels;

public class BookColors {
    public static int[] BookColors = new int[0];
}
