/*
 * Collects intent action and extra name strings, plus one launch flag, so callers can build or
 * match intents from these constants.
 */
package com.skt.fmc.framework;

public class FMCIntent {

    public static final String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";
    public static final String EXTRA_INSTALLER_PACKAGE_NAME = "android.intent.extra.INSTALLER_PACKAGE_NAME";

    public static final String ACTION_REQUEST_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";
    public static final String ACTION_CALL_EMERGENCY = "android.intent.action.CALL_EMERGENCY";
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

    /**
     * These two actions sit outside the android.intent namespace, so senders and receivers must
     * use these exact strings.
     */
    public static final String FMCACTION_INSTALL = "com.ocube.fmc.FMCAgent.INSTALL";
    public static final String FMCACTION_DELETE = "com.ocube.fmc.FMCAgent.DELETE";

    /**
     * Intent flag that suppresses the transition animation when an activity is started.
     */
    public static final int FLAG_ACTIVITY_NO_ANIMATION = 65536;
}
