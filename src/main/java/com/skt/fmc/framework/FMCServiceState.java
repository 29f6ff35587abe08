/*
 * Radio technology codes, with static pass-throughs that read a ServiceState's radio technology
 * and rebuild a ServiceState from a Bundle.
 */
package com.skt.fmc.framework;

import android.os.Bundle;
import android.telephony.ServiceState;

public class FMCServiceState {
    /**
     * These numbers differ from the NETWORK_TYPE values in FMCTelephonyManager with the same
     * names: HSDPA is 9 here but 8 there, and HSPA is 11 here but 10 there. Compare only against
     * the matching set.
     */
    public static final int RADIO_TECHNOLOGY_GPRS = 1;
    public static final int RADIO_TECHNOLOGY_EDGE = 2;
    public static final int RADIO_TECHNOLOGY_UMTS = 3;
    public static final int RADIO_TECHNOLOGY_IS95A = 4;
    public static final int RADIO_TECHNOLOGY_IS95B = 5;
    public static final int RADIO_TECHNOLOGY_1xRTT = 6;
    public static final int RADIO_TECHNOLOGY_EVDO_0 = 7;
    public static final int RADIO_TECHNOLOGY_EVDO_A = 8;
    public static final int RADIO_TECHNOLOGY_HSDPA = 9;
    public static final int RADIO_TECHNOLOGY_HSUPA = 10;
    public static final int RADIO_TECHNOLOGY_HSPA = 11;

    /**
     * Returns the network radio technology of the given service state.
     */
    public static int getRadioTechnology(ServiceState service) {
        return service.getRadioTechnology();
    }

    /**
     * Rebuilds a ServiceState from a Bundle via ServiceState.newFromBundle.
     */
    public static ServiceState newFromBundle(Bundle bundle) {
        return ServiceState.newFromBundle(bundle);
    }

}
