/*
 * Checks that OutputJob writes each APN into the telephony provider with its auth name turned into
 * a number, and that an APN whose name is already taken gets a numbered suffix.
 */
package com.huawei.omacp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.Telephony;

import com.android.providers.telephony.TelephonyProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class OutputJobTest extends OmacpTestCase {

    @Test
    public void authTypesMapAndTakenNamesGetSuffixes() {
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        AppData data = new AppData();
        data.apnDataList = new Vector<AppData.APNData>();
        // All four APNs share the name N, so the suffix grows from _01 to _03 in insertion order;
        // lower-case chap still maps to 2, and the unknown MD5 maps to -1.
        for (String auth : new String[] { "PAP", "chap", "PAP/CHAP", "MD5" }) {
            AppData.APNData apn = new AppData.APNData();
            apn.name = "N";
            apn.apn = auth;
            apn.type = "default";
            apn.napAuthType = auth;
            data.apnDataList.add(apn);
        }
        new OutputJob().outputAppData(app, data);

        // Ordering by _id keeps the rows in insertion order for the list comparison.
        Cursor c = app.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[] { "name", "authtype" }, null, null, "_id");
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "=" + c.getInt(1));
        }
        c.close();
        assertEquals(Arrays.asList("N=1", "N_01=2", "N_02=3", "N_03=-1"), rows);
    }
}
