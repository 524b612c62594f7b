/*
 * Turns a parsed provisioning document (PrsData) into per-application settings collected in an
 * AppData result. convertAndFillAppData sends each application, by its numeric id, to a converter
 * that adds a browser, calendar, sync, device-management or APN entry. It then turns each group
 * into an e-mail account and finally merges APN entries that share a NAP and proxy. Every
 * converter writes into the appData field, which each call to convertAndFillAppData replaces.
 * Network settings reach the result through setAPNData, which resolves an application's proxy and
 * NAP references against the document's logical proxy and NAP definitions.
 */
package com.huawei.omacp;

import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Vector;

/**
 * <p>
 * ConvertJob class.
 *
 * It is responsible to convert PrsData to the specified format.
 * The <b>convertAndFillAppData</b> method input is checked prsData, and output of
 * the method is data of the specified format.
 *
 * <h2>APIs included</h2>
 *
 * <ul>
 * <li><b>convertAndFillAppData</b>: the out container api
 * </ul>
 */
public class ConvertJob {
    /**
     * Result of the conversion in progress; every private converter reads and grows its lists, and
     * convertAndFillAppData replaces it at the start of each call.
     */
    private AppData appData = null;
    /**
     * It is the out container api.
     * @param prsData Input Data
     * @return  Target Data
     */
    public AppData convertAndFillAppData(PrsData prsData) {
        Log.i("ConvertJob", "convertAndFillAppData start...");
        // Created before the null check, so even a null input leaves a fresh empty AppData in the
        // field.
        appData = new AppData();
        if (null == prsData) {
            return null;
        }

        // A null application list counts as empty; the same guard is used for every list read
        // below.
        int size = null == prsData.applicationList ? 0 : prsData.applicationList.size();
        for (int i = 0; i < size; i++) {
            PrsData.Application app = prsData.applicationList.get(i);
            // Ids with no case here fall to the default branch and add nothing; ids 6, 7 and 8 are
            // read only inside groups, by convertEmailData.
            int appId = CheckJob.verifyAppIdStringToInt(app.appId);
            // 1 is browser, 2 MMS (APN only), 3 SyncML, 4 device management, 13 calendar/CMT, 14
            // location (APN only).
            switch (appId) {
                case 1: {
                    convertBrsData(prsData, app);
                    break;
                }
                case 2: {
                    convertMmsData(prsData, app);
                    break;
                }
                case 13: {
                    convertCmtData(prsData, app);
                    break;
                }
                case 14: {
                    convertLocationData(prsData, app);
                    break;
                }
                case 3: {
                    convertSyncMLData(prsData, app);
                    break;
                }
                case 4: {
                    convertDMData(prsData, app);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Groups are handled after all applications, so APNs from e-mail applications come later
        // in apnDataList than those of top-level applications.
        size = null == prsData.groupList ? 0 : prsData.groupList.size();
        for (int i = 0; i < size; i++) {
            PrsData.Group grp = prsData.groupList.get(i);
            convertEmailData(prsData, grp);
        }

        // Merging runs last, once every converter has appended its APN entries.
        mergeAPNData();

        Log.i("ConvertJob", "convertAndFillAppData complete.");
        return appData;
    }

    /**
     * To deal with Browser package.
     * @param prsData Input Data
     * @param app     Attribute Data
     */
    private void convertBrsData(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return;
        }

        if (null == appData.brsDataList) {
            appData.brsDataList = new Vector<AppData.BrowserData>(1, 1);
        }

        AppData.BrowserData brsData = new AppData.BrowserData();
        appData.brsDataList.add(brsData);
        // isBrowser is true, so a browser with no address can still get a homepage from a
        // start-page resource or a proxy start page.
        brsData.homepage = getAppAddr(prsData, app, true);

        int size = null == app.resource ? 0 : app.resource.size();
        if (size > 0) {
            // Bookmarks mirror resources one to one in order; with no resources the bookmark array
            // stays null rather than empty.
            brsData.bookmark = new AppData.BookmarkData[size];
            for (int index = 0; index < size; index++) {
                brsData.bookmark[index] = new AppData.BookmarkData();
                brsData.bookmark[index].bookmarkName = app.resource.get(index).name;
                brsData.bookmark[index].bookmarkURI = app.resource.get(index).uri;
                brsData.bookmark[index].bookmarkAuthName = app.resource
                        .get(index).aAuthName;
                brsData.bookmark[index].bookmarkAuthSecret = app.resource
                        .get(index).aAuthSecret;
            }
        }

        setAPNData(prsData, app, 0);
    }

    /**
     * To deal with MMS package.
     * @param prsData Input Data
     * @param app     Attribute Data
     */
    private void convertMmsData(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return;
        }
        setAPNData(prsData, app, 1);
    }

    /**
     * To deal with SUPL package.
     * @param prsData Input Data
     * @param app     Attribute Data
     */
    private void convertLocationData(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return;
        }
        setAPNData(prsData, app, 2);
    }

    /**
     * To deal with CMT or CALENDAR package.
     * @param prsData Input Data
     * @param app     Attribute Data
     */
    private void convertCmtData(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return;
        }

        if (null == appData.cmtDataList) {
            appData.cmtDataList = new Vector<AppData.CMTData>(1, 1);
        }

        AppData.CMTData cmtData = new AppData.CMTData();
        appData.cmtDataList.add(cmtData);

        cmtData.appId = app.appId;
        cmtData.name = app.name;
        // No browser fallbacks: only APPADDR and ADDR values are considered.
        cmtData.addr = getAppAddr(prsData, app, false);
        cmtData.xcapAuidDcs = app.xcapAuidDcs;
        cmtData.xcapAuidPms = app.xcapAuidPms;
        cmtData.xcapAuidCdms = app.xcapAuidCdms;
        cmtData.xcapImeiHeader = app.xcapImeiHeader;
        cmtData.xcapTidHeader = app.xcapTidHeader;
        // The roaming block is optional; without it both roaming flags stay null.
        cmtData.roamingSyncAllowed = null == app.roaming ? null : app.roaming.syncAllowed;
        cmtData.roamingSyncDefault = null == app.roaming ? null : app.roaming.syncDefault;

        setAPNData(prsData, app, 0);
    }

    /**
     * To deal with SYNCML package.
     * @param prsData Input Data
     * @param app     Attribute Data
     */
    private void convertSyncMLData(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return;
        }

        if (null == appData.syncDataList) {
            appData.syncDataList = new Vector<AppData.SyncMLData>(1, 1);
        }

        AppData.SyncMLData syncData = new AppData.SyncMLData();
        appData.syncDataList.add(syncData);

        syncData.appId = app.appId;
        syncData.name = app.name;
        syncData.addr = getAppAddr(prsData, app, false);

        int size = null == app.appAuth ? 0 : app.appAuth.size();
        if (size > 0) {
            // Only the first appAuth entry is used; any further entries are ignored.
            syncData.appAuthLevel = app.appAuth.get(0).aAuthLevel;
            syncData.appAuthType = app.appAuth.get(0).aAuthType;
            syncData.appAuthName = app.appAuth.get(0).aAuthName;
            syncData.appAuthSecret = app.appAuth.get(0).aAuthSecret;
            syncData.appAuthData = app.appAuth.get(0).aAuthData;
        }

        size = null == app.resource ? 0 : app.resource.size();
        syncData.resourceCount = size;
        // Unlike bookmarks, these arrays are always allocated, with length zero when there are no
        // resources.
        syncData.rsName = new String[size];
        syncData.rsURI = new String[size];
        syncData.rsAaccept = new String[size];
        for (int i = 0; i < size; i++) {
            syncData.rsName[i] = app.resource.get(i).name;
            syncData.rsURI[i] = app.resource.get(i).uri;
            syncData.rsAaccept[i] = app.resource.get(i).aAccept;
        }

        setAPNData(prsData, app, 0);
    }

    /**
     * To deal with DM package.
     * @param prsData Input Data
     * @param app     Attribute Data
     */
    private void convertDMData(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return;
        }

        if (null == appData.DMDataList) {
            appData.DMDataList = new Vector<AppData.DMData>(1, 1);
        }

        AppData.DMData dmData = new AppData.DMData();
        appData.DMDataList.add(dmData);

        dmData.m_strServerID = app.providerId;
        dmData.m_strServerName = app.name;
        dmData.m_strServerAddress = getAppAddr(prsData, app, false);
        // The port comes from the first APPADDR port found; null if none.
        dmData.m_strServerPort = getPortNbrFromAppAddr(prsData, app);

        // The count sizes all five arrays, so a null appAuth gives zero-length arrays.
        dmData.m_uAuthCount = null == app.appAuth ? 0 : app.appAuth.size();
        dmData.m_strAuthLevel = new String[dmData.m_uAuthCount];
        dmData.m_strAuthType = new String[dmData.m_uAuthCount];
        dmData.m_strAuthName = new String[dmData.m_uAuthCount];
        dmData.m_strAuthSecret = new String[dmData.m_uAuthCount];
        dmData.m_strAuthData = new String[dmData.m_uAuthCount];
        for (int i = 0; i < dmData.m_uAuthCount; i++) {
            dmData.m_strAuthLevel[i] = app.appAuth.get(i).aAuthLevel;
            dmData.m_strAuthType[i] = app.appAuth.get(i).aAuthType;
            dmData.m_strAuthName[i] = app.appAuth.get(i).aAuthName;
            dmData.m_strAuthSecret[i] = app.appAuth.get(i).aAuthSecret;
            dmData.m_strAuthData[i] = app.appAuth.get(i).aAuthData;
        }

        // Must run before the search below, so the APN built for this application is already in
        // apnDataList and can match.
        setAPNData(prsData, app, 0);

        boolean findNap = false;
        boolean findProxy = false;
        dmData.m_bProxyEnabled = false;
        // The whole apnDataList is scanned, including APNs from earlier applications, and the
        // first match of each kind wins, ignoring case; e.g. toNapId ["nap1"] matches an APN whose
        // napId is "NAP1".
        int size = null == appData.apnDataList ? 0 : appData.apnDataList.size();
        for (int i = 0; i < size; i++) {
            AppData.APNData apn = appData.apnDataList.get(i);
            if (!findNap && null != apn.napId) {
                int j = 0;
                int size2 = null == app.toNapId ? 0 : app.toNapId.size();
                for (; j < size2; j++) {
                    if ((null != app.toNapId.get(j))
                            && app.toNapId.get(j).equalsIgnoreCase(apn.napId)) {
                        findNap = true;
                        dmData.m_strNapID = apn.napId;
                        dmData.m_strNapName = apn.name;
                        break;
                    }
                }
            }

            // Address, credentials and port are read from the plain proxy fields; an APN built for
            // MMS keeps its proxy in the mms fields instead.
            if (!findProxy && null != apn.proxyID) {
                int j = 0;
                int size2 = null == app.toProxy ? 0 : app.toProxy.size();
                for (; j < size2; j++) {
                    if ((null != app.toProxy.get(j))
                            && app.toProxy.get(j).equalsIgnoreCase(apn.proxyID)) {
                        findProxy = true;
                        dmData.m_strProxyAddr = apn.proxy;
                        dmData.m_strProxyUserName = apn.pxAuthId;
                        dmData.m_strProxyPassword = apn.pxAuthPw;
                        dmData.m_strProxyPort = apn.port;
                        // The proxy counts as enabled only when some APN's proxyID matches one of
                        // the application's proxy references.
                        dmData.m_bProxyEnabled = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Use a specified APP to get application address.
     * @param prsData Input data
     * @param app     Attribute Data
     * @param isBrowser If the attribute is browser.
     * @return App address
     */
    private String getAppAddr(PrsData prsData, PrsData.Application app, boolean isBrowser) {
        if (null == app) {
            return null;
        }

        int size = null == app.appAddr ? 0 : app.appAddr.size();
        for (int i = 0; i < size; i++) {
            String addr = app.appAddr.get(i).addr;
            if (null != addr) {
                return addr;
            }
        }

        size = null == app.addr ? 0 : app.addr.size();
        for (int i = 0; i < size; i++) {
            String addr = app.addr.get(i);
            if (null != addr) {
                return addr;
            }
        }

        if (isBrowser) {
            size = null == app.resource ? 0 : app.resource.size();
            for (int i = 0; i < size; i++) {
                if (app.resource.get(i).startPage) {
                    String uri = app.resource.get(i).uri;
                    if (null != uri) {
                        return uri;
                    }
                }
            }

            String addr = getAppAddrFromPxy(prsData, app);
            if (null != addr) {
                return addr;
            }
        }

        return null;
    }

    /**
     * Get application address from proxyID.
     * @param prsData Input data
     * @param app     Attribute Data
     * @return App address
     */
    private String getAppAddrFromPxy(PrsData prsData, PrsData.Application app) {
        if ((null == prsData) || (null == app)) {
            return null;
        }

        Vector<String> pxyList = app.toProxy;
        int size = null == pxyList ? 0 : pxyList.size();
        for (int i = 0; i < size; i++) {
            String proxyId = pxyList.get(i);

            Vector<PrsData.PxLogical> pxLogicalList = prsData.pxLogicalList;
            int size2 = null == pxLogicalList ? 0 : pxLogicalList.size();
            for (int j = 0; j < size2; j++) {
                PrsData.PxLogical pl = pxLogicalList.get(j);
                if ((null != pl.proxyId) && pl.proxyId.equalsIgnoreCase(proxyId)) {
                    if (null != pl.startPage) {
                        return pl.startPage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Deal with group.
     * @param prsData Input Data
     * @param grp     Group Data
     */
    private void convertEmailData(PrsData prsData, PrsData.Group grp) {
        if ((null == prsData) || (null == grp)) {
            return;
        }

        if (null == appData.emailDataList) {
            appData.emailDataList = new Vector<AppData.EmailData>(1, 1);
        }

        AppData.EmailData emailData = new AppData.EmailData();
        appData.emailDataList.add(emailData);

        // account name, use providerId
        emailData.accountName = grp.providerId;
        // These account defaults are fixed, not read from the document: no automatic check,
        // default account, new-mail notice and vibration on, no ringtone.
        emailData.autoCheckInterval = 0;
        emailData.defaultAccount = true;
        emailData.notifyNewMail = true;
        emailData.ringtoneUri = null;
        emailData.vibrate = true;

        int size = null == grp.applications ? 0 : grp.applications.size();
        for (int i = 0; i < size; i++) {
            PrsData.Application app = grp.applications.get(i);
            int appId = CheckJob.verifyAppIdStringToInt(app.appId);
            switch (appId) {
                // 7 falls into the shared branch, which tests the id again to choose IMAP or POP3.
                case 7:
                    // fall through
                case 6: {
                    if (6 == appId) {
                        emailData.inServerType = "pop3";
                        // Without a port in the document the protocol's usual port is used: 110
                        // for POP3, 143 for IMAP.
                        emailData.inPort = getPortNbrFromAppAddr(prsData, app);
                        if (null == emailData.inPort) {
                            emailData.inPort = "110";
                        }
                    } else {
                        emailData.inServerType = "imap";
                        emailData.inPort = getPortNbrFromAppAddr(prsData, app);
                        if (null == emailData.inPort) {
                            emailData.inPort = "143";
                        }
                    }
                    // Only the first appAuth entry supplies the login.
                    if ((null != app.appAuth) && (app.appAuth.size() > 0)) {
                        emailData.inUserName = app.appAuth.get(0).aAuthName;
                        emailData.inPasswd = app.appAuth.get(0).aAuthSecret;
                    }
                    emailData.inServerAddr = getAppAddr(prsData, app, false);
                    emailData.inSecType = null;
                    emailData.inDelPolicy = null;
                    // Each e-mail application adds its own default APN, so a group can add one APN
                    // per application.
                    setAPNData(prsData, app, 0);
                    break;
                }
                case 8: {
                    emailData.emailName = app.from;
                    // Without a document port the outgoing side uses 25.
                    emailData.outPort = getPortNbrFromAppAddr(prsData, app);
                    if (null == emailData.outPort) {
                        emailData.outPort = "25";
                    }
                    if ((null != app.appAuth) && (app.appAuth.size() > 0)) {
                        emailData.outUserName = app.appAuth.get(0).aAuthName;
                        emailData.outPasswd = app.appAuth.get(0).aAuthSecret;
                    }
                    emailData.outServerAddr = getAppAddr(prsData, app, false);
                    emailData.outSecType = null;
                    emailData.outReqSignIn = true;
                    setAPNData(prsData, app, 0);
                    break;
                }
                default: {
                    Log.e("ConvertJob", "convertEmailData, unknown application.");
                    break;
                }
            }
        }

        // Applied after all applications, so their order in the group does not matter; e.g. an
        // IMAP app with name and secret plus an outgoing app without appAuth ends with both sides
        // using the IMAP login.
        if ((null != emailData.inUserName) && (null != emailData.inPasswd)
                && (null == emailData.outUserName) && (null == emailData.outPasswd)) {
            emailData.outUserName = emailData.inUserName;
            emailData.outPasswd = emailData.inPasswd;
        }
    }

    /**
     * Get port numbers from application.
     * @param prsData Input Data
     * @param app     Attribute Data
     * @return        Port number
     */
    private String getPortNbrFromAppAddr(PrsData prsData, PrsData.Application app) {
        if (null == app) {
            return null;
        }

        int size = null == app.appAddr ? 0 : app.appAddr.size();
        for (int i = 0; i < size; i++) {
            PrsData.AppAddr appAddr = app.appAddr.get(i);
            int size2 = null == appAddr.port ? 0 : appAddr.port.size();
            for (int j = 0; j < size2; j++) {
                PrsData.Port port = appAddr.port.get(j);
                if ((null != port) && (null != port.portNbr)) {
                    return port.portNbr;
                }
            }
        }

        return null;
    }

    /**
     * To deal with APN Package.
     * @param prsData Input Data
     * @param app     Application
     * @param apnType Apn Type
     */
    private void setAPNData(PrsData prsData, PrsData.Application app, int apnType) {
        if ((null == prsData) || (null == app)) {
            return;
        }

        if (null == appData.apnDataList) {
            appData.apnDataList = new Vector<AppData.APNData>(1, 1);
        }
        // The entry is appended only where a NAP definition matches. An application that names no
        // NAP of the document (TO-NAPID INTERNET, the phone's own connection) adds no APN.
        AppData.APNData apnData = new AppData.APNData();

        Vector<String> pxyList = app.toProxy;
        int size = null == pxyList ? 0 : pxyList.size();
        for (int i = 0; i < size; i++) {
            Vector<PrsData.PxLogical> pxLogicalList = prsData.pxLogicalList;
            int size2 = null == pxLogicalList ? 0 : pxLogicalList.size();
            for (int j = 0; j < size2; j++) {
                PrsData.PxLogical pxLogical = pxLogicalList.get(j);

                if (pxLogical.proxyId.equalsIgnoreCase(pxyList.get(i))) {
                    Vector<PrsData.PxPhysical> pxPhysicalList = pxLogical.pxPhysical;
                    int size3 = null == pxPhysicalList ? 0 : pxPhysicalList.size();
                    for (int k = 0; k < size3; k++) {
                        PrsData.PxPhysical pxPhysical = pxPhysicalList.get(k);

                        Vector<String> toNapList = pxPhysical.toNapid;
                        int size4 = null == toNapList ? 0 : toNapList.size();
                        for (int l = 0; l < size4; l++) {
                            Vector<PrsData.NapDef> napDefList = prsData.napDefList;
                            int size5 = null == napDefList ? 0 : napDefList.size();
                            for (int m = 0; m < size5; m++) {
                                PrsData.NapDef napDef = napDefList.get(m);

                                if (napDef.napid.equalsIgnoreCase(toNapList.get(l))) {
                                    // The entry is put in the list before it is filled; it is the
                                    // same object, so the fields set next show up in the list.
                                    appData.apnDataList.add(apnData);
                                    setAPNDataNapPart(apnData, napDef, apnType);
                                    setAPNDataPxyPart(apnData, pxLogical, apnType);

                                    // Type 1 also takes the MMSC from the application address,
                                    // which sets the type to mms again.
                                    if (apnType == 1) {
                                        setAPNDataMmscPart(apnData, app);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        Vector<String> toNapList = app.toNapId;
        int size1 = null == toNapList ? 0 : toNapList.size();
        for (int i = 0; i < size1; i++) {
            Vector<PrsData.NapDef> napDefList = prsData.napDefList;
            int size5 = null == napDefList ? 0 : napDefList.size();
            for (int j = 0; j < size5; j++) {
                PrsData.NapDef napDef = napDefList.get(j);

                if (napDef.napid.equalsIgnoreCase(toNapList.get(i))) {
                    appData.apnDataList.add(apnData);
                    setAPNDataNapPart(apnData, napDef, apnType);
                    if (apnType == 1) {
                        setAPNDataMmscPart(apnData, app);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Deal with apn data.
     * @param apnData Apn Data
     * @param nap     Net Access Point Information
     * @param apnType Apn Type
     */
    private void setAPNDataNapPart(AppData.APNData apnData, PrsData.NapDef nap, int apnType) {
        if ((null == apnData) || (null == nap)) {
            return;
        }

        apnData.napId = nap.napid;
        apnData.name = nap.name;
        apnData.apn = nap.napAddress;
        switch (apnType) {
            case 0: {
                apnData.type = "default";
                break;
            }
            case 1: {
                apnData.type = "mms";
                break;
            }
            case 2: {
                apnData.type = "supl";
                break;
            }
            default: {
                apnData.type = "default";
                break;
            }
        }
        apnData.server = null;
        // Credentials come from the first NAP auth entry; with no auth list all three stay null.
        apnData.user = (null == nap.napAuthinfo) ? null : nap.napAuthinfo.get(0).authName;
        apnData.passwd = (null == nap.napAuthinfo) ? null : nap.napAuthinfo.get(0).authSecret;
        apnData.napAuthType = (null == nap.napAuthinfo) ? null : nap.napAuthinfo.get(0).authType;

        // mcc and mnc come from the SIM operator code, split after three characters and only when
        // it has more than four; e.g. "12345" gives mcc "123" and mnc "45". Otherwise they keep
        // their earlier values.
        apnData.numeric = TelephonyManager.getDefault().getSimOperator();
        if ((null != apnData.numeric) && (apnData.numeric.length() > 4)) {
            apnData.mcc = apnData.numeric.substring(0, 3);
            apnData.mnc = apnData.numeric.substring(3);
        }
    }

    /**
     * Deal with pxy Data.
     * @param apnData Apn Data
     * @param pxLog   Px Logical
     * @param apnType Apn Type
     */
    private void setAPNDataPxyPart(AppData.APNData apnData, PrsData.PxLogical pxLog, int apnType) {
        if ((null == apnData) || (null == pxLog)) {
            return;
        }

        Vector<PrsData.PxPhysical> pxPhysicalList = pxLog.pxPhysical;
        int size = null == pxPhysicalList ? 0 : pxPhysicalList.size();

        Vector<PrsData.Port> portList = pxLog.port;
        int size2 = null == portList ? 0 : portList.size();

        String pxAddr = null;
        String portNbr = null;

        if (size2 > 0) {
            portNbr = portList.get(0).portNbr;
            if (size > 0) {
                pxAddr = pxPhysicalList.get(0).pxAddr;
            }
        } else {
            for (int i = 0; i < size; i++) {
                PrsData.PxPhysical pxPhysical = pxPhysicalList.get(i);
                size2 = null == pxPhysical.port ? 0 : pxPhysical.port.size();
                if (size2 > 0) {
                    pxAddr = pxPhysical.pxAddr;
                    portNbr = pxPhysical.port.get(0).portNbr;
                    break;
                }
            }
        }

        apnData.proxyID = pxLog.proxyId;

        String pxAuthType = null;
        String pxAuthId = null;
        String pxAuthPw = null;
        size = null == pxLog.pxAuthInfo ? 0 : pxLog.pxAuthInfo.size();
        if (size > 0) {
            // Only the first proxy auth entry is used.
            pxAuthType = pxLog.pxAuthInfo.get(0).pxAuthType;
            pxAuthId = pxLog.pxAuthInfo.get(0).pxAuthId;
            pxAuthPw = pxLog.pxAuthInfo.get(0).pxAuthPw;
        }

        // MMS APNs keep the proxy in the mms fields and leave the general proxy fields untouched;
        // mergeAPNData later copies both sets.
        if (apnType == 1) {
            apnData.mmsProxy = pxAddr;
            apnData.mmsPort = portNbr;
            apnData.mmsPxAuthType = pxAuthType;
            apnData.mmsPxAuthId = pxAuthId;
            apnData.mmsPxAuthPw = pxAuthPw;
        } else {
            apnData.proxy = pxAddr;
            apnData.port = portNbr;
            apnData.pxAuthType = pxAuthType;
            apnData.pxAuthId = pxAuthId;
            apnData.pxAuthPw = pxAuthPw;
        }
    }

    /**
     * Deal with Mmsc part of data.
     * @param apnData Apn Data
     * @param app     Application
     */
    private void setAPNDataMmscPart(AppData.APNData apnData, PrsData.Application app) {
        if ((null == apnData) || (null == app)) {
            return;
        }

        // A null prsData is enough because the non-browser lookup never reads it.
        apnData.mmsc = getAppAddr(null, app, false);
        apnData.type = "mms";
    }

    /**
     * Search APN Type.
     * @param inData Input Data
     * @param sub    Sub String
     * @return       True or False
     */
    private boolean containsApnType(String inData, String sub) {
        if ((null == inData) || inData.equals("")) {
            return false;
        }

        String[] result = inData.split(",");

        for (String str : result) {
            if (str.equals(sub) || str.equals("*")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merge APN Data.
     */
    private void mergeAPNData() {
        int length = null == appData.apnDataList ? 0 : appData.apnDataList.size();
        for (int i = 0; i < length; i++) {
            AppData.APNData apn1 = appData.apnDataList.get(i);
            for (int j = i + 1; j < length; j++) {
                AppData.APNData apn2 = appData.apnDataList.get(j);
                if ((null != apn1.napId) && (null != apn2.napId)
                        && apn2.napId.equalsIgnoreCase(apn1.napId)
                        && (((null == apn1.proxyID) && (null == apn2.proxyID)) || (((null != apn1.proxyID) && (null != apn2.proxyID))
                                && apn2.proxyID.equalsIgnoreCase(apn1.proxyID)))) {

                    // Types are joined with a comma when the first list does not cover the second,
                    // and both entries get the joined list; e.g. "default" and "mms" become
                    // "default,mms". This runs before the removal checks, so a pair kept apart
                    // still shares the joined type.
                    if (null != apn1.type || null != apn2.type) {
                        if (null == apn1.type) {
                            apn1.type = "default";
                        }
                        if (null == apn2.type) {
                            apn2.type = "default";
                        }
                        if (!containsApnType(apn1.type, apn2.type)) {
                            apn1.type = apn1.type + "," + apn2.type;
                            apn2.type = apn1.type;
                        }
                    }

                    // Exactly one of the pair has an MMSC: the later entry's non-null MMS and
                    // proxy values override the earlier ones and the later entry is dropped.
                    if (((null != apn1.mmsc) && (null == apn2.mmsc))|| ((null == apn1.mmsc) && (null != apn2.mmsc))) {
                        apn1.mmsProxy= apn2.mmsProxy == null ? apn1.mmsProxy : apn2.mmsProxy;
                        apn1.mmsPort = apn2.mmsPort == null ? apn1.mmsPort : apn2.mmsPort;
                        apn1.mmsc = apn2.mmsc == null ? apn1.mmsc : apn2.mmsc;
                        apn1.proxy = apn2.proxy == null ? apn1.proxy : apn2.proxy;
                        apn1.port = apn2.port == null ? apn1.port : apn2.port;

                        // Removing shifts later entries down, so length and j step back to revisit
                        // index j.
                        appData.apnDataList.remove(j);
                        length--;
                        j--;
                    } else if ((null == apn1.mmsc) && (null == apn2.mmsc)) {
                        if (((null == apn1.proxy) && (null == apn2.proxy)) || ((null != apn1.proxy) && (null == apn2.proxy)) || ((null == apn1.proxy) && (null != apn2.proxy))) {
                                // The later entry's proxy and port win only where they are
                                // non-null.
                                apn1.proxy = apn2.proxy == null ? apn1.proxy : apn2.proxy;
                                apn1.port = apn2.port == null ? apn1.port : apn2.port;

                                appData.apnDataList.remove(j);
                                length--;
                                j--;
                        } else if ((null != apn1.proxy) && (null != apn2.proxy) && apn1.proxy.equalsIgnoreCase(apn2.proxy)) {
                            appData.apnDataList.remove(j);
                            length--;
                            j--;
                        }
                    }
                }
            }
        }
    }
}
