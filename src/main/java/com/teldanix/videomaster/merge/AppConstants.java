/*
 * Holds three public String constants for other classes to share as names or keys.
 */
package com.teldanix.videomaster.merge;

public class AppConstants {
    public static final String BINARY_SHAREDPREFERENCE = "binaryload";
    public static final String BINARY_LOADED = "binaryloading";
    public static final String OUTPUT_PATHKEY = "outputpath";
}
