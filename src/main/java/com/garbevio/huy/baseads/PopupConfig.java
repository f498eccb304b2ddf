/*
 * Mutable static delays, in seconds, read by Popup's show gates; each starts at 0.
 */
package com.garbevio.huy.baseads;

public class PopupConfig {
    public static int TIME_START_SHOW_POPUP = 0; //s
    public static int OFFSET_TIME_SHOW_POPUP = 0; //s
    public static int TIME_HIDENT_TO_CLICK_POPUP = 0; //s
    public static int TIME_HIDENT_TO_CLICK_BANNER = 0; //s
}
