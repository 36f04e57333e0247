/*
 * Stand-in for the Pgyer SDK's string table (not served by any registry). The SDK keeps its texts
 * encoded here; the stand-in holds none and answers the index it is asked for.
 */
package com.pgyersdk.c;

public class b {
    public static String a(int index) {
        return String.valueOf(index);
    }
}
