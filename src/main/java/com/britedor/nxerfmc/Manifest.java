/*
 * Names the app's two custom permissions as string constants.
 */
package com.britedor.nxerfmc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.britedor.nxerfmc.permission.C2D_MESSAGE";
        public static final String CALL_END="com.britedor.nxerfmc.permission.CALL_END";
    }
}
