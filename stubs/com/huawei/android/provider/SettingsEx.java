// Stand-in for the phone maker's framework extension of android.provider.Settings, which no
// registry serves. Only the member this app calls is here.
package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsEx {
    public static final class Systemex {
        /** Reads a system setting, or gives def when it is not set. */
        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.System.getInt(cr, name, def);
        }
    }
}
