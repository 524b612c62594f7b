// Stand-in for the phone maker's framework extension of android.telephony.TelephonyManager, which
// no registry serves. Only the member this app calls is here.
package com.huawei.android.telephony;

import android.telephony.TelephonyManager;

public class TelephonyManagerEx {
    /** True when the phone has more than one SIM slot. */
    public static boolean isMultiSimEnabled(TelephonyManager tm) {
        return tm.getPhoneCount() > 1;
    }
}
