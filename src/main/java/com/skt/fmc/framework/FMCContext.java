/*
 * Holds the system service name that FMCStatusBarManager passes to getSystemService.
 */
package com.skt.fmc.framework;

public class FMCContext {

    public static String STATUS_BAR_SERVICE = "statusbar";
}
