/*
 * Delivers a parsed provisioning result held in an AppData to the rest of the system. Email,
 * browser, SyncML, CMT and DM lists are each packed into a bundle by AppData and sent as a
 * broadcast with a fixed action and MIME type. APN entries are written directly into the telephony
 * carriers provider. For each APN entry, outputAppData either updates a matching existing row,
 * overwrites the active APN of the same type, or inserts a new row named uniquely by getApnName.
 * The private helpers each open and close their own cursor, and the class keeps no state between
 * calls.
 */
package com.huawei.omacp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.provider.SettingsEx;

public class OutputJob {

    /**
     * Queried by findDuplicateApn, getApnName and getOverrideMmsApnID, so duplicates, name clashes
     * and the active mms APN are searched only among rows returned under this path.
     */
    private static final Uri APN_CONTENT_URI = Uri
            .parse("content://telephony/carriers/current");
    /**
     * Read by getOverrideDefaultApnID to find the active default APN, and updated with an apn_id
     * value to change which APN is preferred.
     */
    private static final Uri APN_PREFERRED_URI = Uri.parse("content://telephony/carriers/preferapn");

    public void outputAppData(Context ctx, AppData aData) {

        Log.i("OutputJob", "outputAppData start...");

        if (aData == null) {
            return;
        }
        // The DM list is not part of this check, so a message whose only non-null list is
        // DMDataList returns here and sends nothing.
        if (aData.emailDataList == null &&
                aData.apnDataList == null &&
                aData.brsDataList == null &&
                aData.cmtDataList == null &&
                aData.syncDataList == null) {
            return;
        }

        // The branches are independent, so one message can produce several broadcasts plus APN
        // writes, and each branch runs only for a non-empty list.
        if (aData.emailDataList != null && aData.emailDataList.size() > 0) {
            // send email data...
            Intent intent = new Intent();
            intent.setAction("huawei.omacp.EMAIL_CONTENT");
            intent.setType("application/huawei.omacp.EMAIL_CONTENT");
            intent.putExtra("email", AppData.createEmailBundle(aData.emailDataList));
            ctx.sendBroadcast(intent);

            Log.i("OutputJob", "Send email data OK.");
        }

        if (aData.apnDataList != null && aData.apnDataList.size() > 0) {

            // New rows are inserted into the full carriers table, while the lookups below use the
            // current-carriers path.
            Uri allAPNURI = Telephony.Carriers.CONTENT_URI;
            // Set only by the general insert path and overwritten on each such insert, so after
            // the loop it refers to the last one; with two plain default APNs, only the second
            // becomes preferred.
            Uri returnedAPNURI=null;
            Long id;
            ContentResolver apnCR = ctx.getContentResolver();
            int iApnSize = aData.apnDataList.size();
            for (int i = 0; i < iApnSize; i++)
            {
                // When this system property is true, a plain "default" type is widened to
                // "default,supl" in the list entry itself, before it is stored and before the
                // duplicate search. findDuplicateApn widens stored rows the same way, so the
                // comparison stays consistent.
                if("default".equalsIgnoreCase(aData.apnDataList.get(i).type)
                        && SystemProperties.getBoolean("ro.config.hw_omacpYoigoApn", false)){
                    aData.apnDataList.get(i).type = "default,supl";
                    Log.i("OutputJob","change the value of type");
                }

                ContentValues contValues = new ContentValues();
                //insert  Begin
                contValues.put(Telephony.Carriers.APN, aData.apnDataList.get(i).apn);
                contValues.put(Telephony.Carriers.PROXY, aData.apnDataList.get(i).proxy);
                contValues.put(Telephony.Carriers.PORT, aData.apnDataList.get(i).port);
                contValues.put(Telephony.Carriers.MMSPROXY, aData.apnDataList.get(i).mmsProxy);
                contValues.put(Telephony.Carriers.MMSPORT, aData.apnDataList.get(i).mmsPort);
                contValues.put(Telephony.Carriers.SERVER, aData.apnDataList.get(i).server);
                contValues.put(Telephony.Carriers.USER, aData.apnDataList.get(i).user);
                contValues.put(Telephony.Carriers.PASSWORD, aData.apnDataList.get(i).passwd);
                contValues.put(Telephony.Carriers.MMSC, aData.apnDataList.get(i).mmsc);
                contValues.put(Telephony.Carriers.MCC, aData.apnDataList.get(i).mcc);
                contValues.put(Telephony.Carriers.MNC, aData.apnDataList.get(i).mnc);
                contValues.put(Telephony.Carriers.NUMERIC, aData.apnDataList.get(i).numeric);
                contValues.put(Telephony.Carriers.TYPE, aData.apnDataList.get(i).type);

                // Maps the authentication name to the provider's numeric code: "PAP" gives 1 and
                // "CHAP" gives 2, both ignoring case. A value such as "PAP,CHAP" that contains
                // both in upper case gives 3. Any other value, or null, leaves AUTH_TYPE unset.
                String napAuthType = aData.apnDataList.get(i).napAuthType;
                if (napAuthType != null) {
                    if ("PAP".equalsIgnoreCase(napAuthType)) {
                        contValues.put(Telephony.Carriers.AUTH_TYPE, 1);
                    } else if ("CHAP".equalsIgnoreCase(napAuthType)) {
                        contValues.put(Telephony.Carriers.AUTH_TYPE, 2);
                    } else if (napAuthType.contains("PAP") && napAuthType.contains("CHAP")) {
                        contValues.put(Telephony.Carriers.AUTH_TYPE, 3);
                    }
                }
                // Marks the row current; invalidateCurrentMmsApn later selects mms rows by this
                // same flag.
                contValues.put(Telephony.Carriers.CURRENT, 1);
             // insert end

             // check if an apn with the same apn value and type already exists
                int apnID;
                // -1 when no current row has the same apn and type, with both compared ignoring
                // case.
                id = findDuplicateApn(ctx, aData.apnDataList.get(i).apn, aData.apnDataList.get(i).type);

                // The existing row is replaced only if a duplicate was found and either the
                // configuration allows overriding or the type is exactly "supl".
                boolean override = (id >= 0) && ((OmacpConfig.getInstance(ctx).getOverrideDuplicateApn())
                                                || (aData.apnDataList.get(i).type.equals("supl")));
                //Get active APN information

                String apnType = aData.apnDataList.get(i).type;
                // Picks which active APN could be overwritten. A type list containing "default"
                // but not "mms" uses the preferred APN. Any list containing "mms", such as
                // "default,mms", uses the first current mms row. Anything else, such as "supl",
                // gives -1.
                if (isValidTypeApn(apnType, "default") && !isValidTypeApn(apnType,"mms")) {
                        apnID = getOverrideDefaultApnID(apnCR);
                } else if( isValidTypeApn(apnType,"mms")){
                        apnID = getOverrideMmsApnID(apnCR);
                } else{
                        apnID = -1;
                }
                // Overwriting the active APN needs both a found id and the force-override setting.
                boolean activeOverride = (apnID >= 0) && (OmacpConfig.getForceOverrideApnValue(ctx));

                // Precedence is: update the duplicate row, else overwrite the active APN, else
                // insert. Only the first branch keeps the provisioned name verbatim. The others
                // pass it through getApnName so it does not clash with existing names.
                if (override)
                {
                    Log.i("OutputJob", "APN id " + id + " is updated");
                    // use provisioned name
                    Log.i("OutputJob", "updating apn name to " + aData.apnDataList.get(i).name);
                    contValues.put(Telephony.Carriers.NAME, aData.apnDataList.get(i).name);
                    apnCR.update(Telephony.Carriers.CONTENT_URI, contValues
                                                , "_id=?"
                                                , new String[]{Long.toString(id)});

                }
                else if (activeOverride)
                {
                    // overwrite the active apn of this type with the provisioned values
                    contValues.put(Telephony.Carriers.NAME, getApnName(ctx, aData.apnDataList.get(i).name));
                    // This path does not set returnedAPNURI, so the preferred APN is left
                    // unchanged.
                    apnCR.update(Telephony.Carriers.CONTENT_URI, contValues
                                            , "_id=?"
                                            , new String[]{Long.toString(apnID)});

                }
                else
                {
                    // mms and supl apns are inserted without becoming the preferred apn
                    contValues.put(Telephony.Carriers.NAME, getApnName(ctx, aData.apnDataList.get(i).name));
                    // Only an exact "mms" or "supl" type takes this path; a combined list such as
                    // "default,mms" goes to the general insert below and can become preferred.
                    if (aData.apnDataList.get(i).type!=null && (aData.apnDataList.get(i).type.equals("mms")
                            || aData.apnDataList.get(i).type.equals("supl"))){
                        int isSetDefault = 0;
                        try {
                            // A failure to read the setting is swallowed and treated as 0.
                            isSetDefault = SettingsEx.Systemex.getInt(apnCR, "is_set_omacp_mms_default", 0);
                        }catch (Exception e) {
                        }
                        // When the setting is 1, existing current rows typed exactly "mms" are
                        // retyped before the new mms APN is added.
                        if (aData.apnDataList.get(i).type.equals("mms") && 1==isSetDefault) {
                            invalidateCurrentMmsApn(apnCR);
                        }
                        try{
                            // A SecurityException is logged rather than thrown, so the remaining
                            // entries are still processed.
                            apnCR.insert(allAPNURI, contValues);
                        } catch (SecurityException se) {
                            Log.e("OutputJob", "OutputJob.java::outputAppData() " + se);
                        }
                    }else {
                        try{
                            returnedAPNURI = apnCR.insert(allAPNURI, contValues);
                        } catch (SecurityException se) {
                            Log.e("OutputJob", "OutputJob.java::outputAppData() " + se);
                        }
                    }
                }
                // Pauses one second after every entry, so three APNs block the calling thread for
                // at least three seconds.
                try{
                    Thread.sleep(1000);
                }catch(Exception e){}
            }
            Cursor c = null;
            // Reads back the last general-path insert to get its _id, then writes that id to the
            // preferred-APN path.
            if (returnedAPNURI != null) {
                c = apnCR.query(
                                returnedAPNURI,
                                null, null, null, null);
                // make the newly inserted apn the preferred one
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    String newApnId = c.getString(c.getColumnIndex("_id"));
                    c.close();
                    Log.i("OutputJob", "New APN's _id is " + newApnId);
                    if (newApnId != null) {
                        ContentValues values = new ContentValues();
                        values.put("apn_id", newApnId);
                        apnCR.update(APN_PREFERRED_URI, values, null, null);

                    }
                }
            }
            // Closes the cursor in the cases where the branch above did not.
            if(c != null) {
                c.close();
            }
            Log.i("OutputJob", "Save APN data OK.");
        }

        // Sent only when there are browser entries; AppData builds the bundle from the list.
        if (aData.brsDataList != null && aData.brsDataList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("huawei.omacp.BROWSER_CONTENT");
            intent.setType("application/huawei.omacp.BROWSER_CONTENT");
            intent.putExtra("browser", AppData.createBrowserBundle(aData.brsDataList));
            ctx.sendBroadcast(intent);

            Log.i("OutputJob", "Send browser data OK.");
        }
        // The SyncML list is sent under the "syncml" extra.
        if (aData.syncDataList != null && aData.syncDataList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("huawei.omacp.SYNCML_CONTENT");
            intent.setType("application/huawei.omacp.SYNCML_CONTENT");
            intent.putExtra("syncml", AppData.createSyncDataBundle(aData.syncDataList));
            ctx.sendBroadcast(intent);

            Log.i("OutputJob", "Send syncML data OK.");

        }

        // The CMT list is sent under the "community" extra.
        if (aData.cmtDataList != null && aData.cmtDataList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("huawei.omacp.CMT_CONTENT");
            intent.setType("application/huawei.omacp.CMT_CONTENT");
            intent.putExtra("community", AppData.createCMTDataBundle(aData.cmtDataList));
            ctx.sendBroadcast(intent);

            Log.i("OutputJob", "Send CMT data OK.");
        }

        // This branch runs only if at least one of the five lists checked at the top was non-null.
        if (aData.DMDataList != null && aData.DMDataList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("huawei.omacp.OMADM_CONTENT");
            intent.setType("application/huawei.omacp.OMADM_CONTENT");
            intent.putExtra("omadm", AppData.createDMDataBundle(aData.DMDataList));
            ctx.sendBroadcast(intent);
            Log.i("OutputJob", "Send DM data OK.");
        }

        Log.i("OutputJob", "outputAppData complete.");

    }

    /**
     * Finds current rows whose type is exactly "mms" and retypes them all in one update. The id
     * list is built with a trailing comma, which is then replaced: ids 3 and 7 give "_id IN (3,7,"
     * and then "_id IN (3,7)". The getCount check ensures the list is never empty.
     */
    private void invalidateCurrentMmsApn(ContentResolver cr) {
        Cursor c = cr.query(Telephony.Carriers.CONTENT_URI, new String[] { "_id" },
                "type='mms' AND current=1", null, null);
        if (c != null && c.getCount()>0) {
            StringBuilder sbf = new StringBuilder();
            sbf.append("_id IN (");
            while (c.moveToNext()) {
                sbf.append(c.getLong(0)).append(',');
            }
            sbf.replace(sbf.length() - 1, sbf.length(), ")");

            ContentValues cv = new ContentValues(1);
            cv.put(Telephony.Carriers.TYPE, "default,supl");
            cr.update(Telephony.Carriers.CONTENT_URI, cv, sbf.toString(), null);
        }
        if(c != null) {
            c.close();
        }
    }

    /**
     * Returns a name not used by any current APN, comparing case-sensitively. A null name becomes
     * "apn". On each clash, the next suffix is appended to the original name, two digits up to 9
     * and then plain. For example, if "Net" and "Net_01" exist, the result is "Net_02", and the
     * tenth try is "Net_10". If there are no current rows, the name is returned unchanged.
     */
    private String getApnName(Context ctx, String cpName) {
        String[] apnFilter = { Telephony.Carriers._ID, Telephony.Carriers.NAME};
        String newApnName;
        int oldApnCount;
        Cursor apnCursor;

        if (cpName == null) {
            cpName = "apn";
        }
        newApnName = cpName;

        ContentResolver apnCR = ctx.getContentResolver();
        apnCursor = apnCR.query(
                APN_CONTENT_URI,
                apnFilter, null, null, null);
        if (apnCursor != null && apnCursor.getCount() > 0) {
            oldApnCount = apnCursor.getCount();
            int suffixNumber = 0;
            boolean hasDuplicateName;
            // Each pass rescans all rows against the new candidate; the loop ends because only a
            // finite number of rows can clash.
            do {
                hasDuplicateName = false;
                for (int i = 0; i < oldApnCount; i++) {
                    if (apnCursor.moveToPosition(i)
                            && apnCursor.getString(apnCursor.getColumnIndex(Telephony.Carriers.NAME)).equals(
                                    newApnName)) {
                        hasDuplicateName = true;
                        break;
                    }
                }

                if (!hasDuplicateName) {
                    apnCursor.close();
                    return newApnName;
                }
                else{
                    suffixNumber++;
                    if(suffixNumber <= 9) {
                        newApnName = cpName + "_0" + (suffixNumber);
                    } else {
                        newApnName = cpName + "_" + (suffixNumber);
                    }
                }
            } while (true);
        }
        if(apnCursor != null) {
            apnCursor.close();
        }
        return newApnName;
    }

    /**
     * Returns the _id of the first current row whose apn and type both equal the given values
     * ignoring case, or -1. Exceptions are logged and give -1, and the finally block closes the
     * cursor, including after an early return.
     */
    private long findDuplicateApn(Context ctx, String apn, String type) {

        long id = -1;
        Cursor apnCursor = null;
        String[] apnFilter = { Telephony.Carriers._ID, Telephony.Carriers.APN, Telephony.Carriers.TYPE};
        ContentResolver apnCR = ctx.getContentResolver();
        apnCursor = apnCR.query(
                APN_CONTENT_URI,
                apnFilter, null, null, null);
        try {
        if (apnCursor != null) {
            if (apnCursor.getCount() > 0) {

                // These indices follow the order of columns in apnFilter.
                int apnIdIdx = 0;
                int apnNameIdx = 1;
                int apnTypeIdx = 2;

                String apnName;
                String apnType;
                apnCursor.moveToFirst();
                do {

                    id = apnCursor.getLong(apnIdIdx);
                    apnName = apnCursor.getString(apnNameIdx);
                    apnType = apnCursor.getString(apnTypeIdx);
                    // Applies the same widening as outputAppData, so a stored "default" row
                    // matches a provisioned entry that was already widened.
                    if("default".equalsIgnoreCase(apnType)
                            && SystemProperties.getBoolean("ro.config.hw_omacpYoigoApn", false)){
                        apnType = "default,supl";
                        Log.i("OutputJob","change the value of apnType");
                    }
                    if (apn.equalsIgnoreCase(apnName) && type.equalsIgnoreCase(apnType)) {
                        return id;
                    }

                } while (apnCursor.moveToNext());

                return -1;


            }
        }
        } catch(Exception e) {
            Log.e("OutputJob", "Error while findDuplicateApn "+e);
        } finally {
            if(apnCursor != null) {
                apnCursor.close();
            }
        }
        return -1;
    }
    /**
     * Splits a comma-separated type list and matches tokens exactly, case-sensitive and untrimmed,
     * so "default, mms" does not contain "mms". An empty or null list gives false.
     */
    private boolean isValidTypeApn(String apntype,String requestType){
        boolean found = false;
        if(!TextUtils.isEmpty(apntype)){
            for(String t:apntype.split(",")){
                if(t.equals(requestType)){
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    /**
     * Returns the _id of the first row from the preferred-APN query, or -1 when there is none or
     * when the query or number parse throws.
     */
    private int getOverrideDefaultApnID(ContentResolver resolver){
        Cursor apnActivePrefCursor = null;
        int iRevId = -1;
        try{
            apnActivePrefCursor = resolver.query(APN_PREFERRED_URI, null, null, null, null);
            if(apnActivePrefCursor != null && apnActivePrefCursor.getCount()>0){
                apnActivePrefCursor.moveToFirst();
                String sActiveApnId = apnActivePrefCursor.getString(apnActivePrefCursor.getColumnIndex("_id"));
                if (sActiveApnId != null) {
                    iRevId = Integer.parseInt(sActiveApnId);
                }
            }
        }catch(Exception e){
            Log.i("OutputJob", "getOverrideDefaultApnID::the query of the curse is failed");
        } finally {
            if (apnActivePrefCursor != null) {
                apnActivePrefCursor.close();
            }
        }
        return iRevId;
    }
    /**
     * Returns the _id of the first current row whose type list includes "mms", or -1 when none
     * does or an exception occurs.
     */
    private int getOverrideMmsApnID(ContentResolver resolver){
        Cursor currentApnCursor = null;
        int iRevId = -1;
        try {
            currentApnCursor = resolver.query(APN_CONTENT_URI, null, null ,null, null);
            if (currentApnCursor != null && currentApnCursor.getCount() >0 ) {
                int cursorCount = currentApnCursor.getCount();
                for (int i=0; i<cursorCount; i++) {
                    currentApnCursor.moveToPosition(i);
                    String typeTemp = currentApnCursor.getString(currentApnCursor.getColumnIndex("type"));
                    if (isValidTypeApn(typeTemp, "mms")) {
                        String sMmsApnId = currentApnCursor.getString(currentApnCursor.getColumnIndex("_id"));
                        if (sMmsApnId != null) {
                            iRevId = Integer.parseInt(sMmsApnId);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("OutputJob", "getOverrideMmsApnID::the query of the curse is failed");
        } finally {
            if (currentApnCursor != null) {
                currentApnCursor.close();
            }
        }
        return iRevId;
    }
}
