/*
 * Ad settings read by the main screen and the settings page.
 */
package com.cytavan.lksdlk.allin.ad;

public class AdConfig {
    public static boolean adDisable = false;
    /** 2 = full-screen video ad on the main screen. */
    public static int vacation = 0;
    public static String AppRecordNumber = "";
}
