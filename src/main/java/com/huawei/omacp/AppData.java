/*
 * Holds lists of configuration records, one list per kind of setting, and turns those lists into
 * Android Bundles. Each static create method walks its list in order and writes one child Bundle
 * per entry under the keys "0", "1" and so on. It then stores the entry count so a reader can loop
 * over those keys. The nested classes are plain field holders with no behaviour. The create
 * methods copy their fields under keys spelled exactly like the field names, so a reader of the
 * Bundle must use the same strings.
 */
package com.huawei.omacp;

import android.os.Bundle;

import java.util.Vector;

public class AppData {
    /**
     * Every list starts as null and stays null until a caller assigns it. Passing a null list to
     * the matching create method throws a NullPointerException at the first size() call.
     */
    public Vector<APNData> apnDataList = null;
    public Vector<BrowserData> brsDataList = null;
    public Vector<CMTData> cmtDataList = null;
    public Vector<SyncMLData> syncDataList = null;
    public Vector<EmailData> emailDataList = null;
    public Vector<DMData> DMDataList = null;

    /**
     * Plain holder for one access point entry. Every value is kept as a string, including the port
     * fields, and no parsing or validation happens in this class.
     */
    public static class APNData {
        public String apn;
        public String mcc;
        public String mmsPort;
        public String mmsProxy;
        public String mmsPxAuthId;
        public String mmsPxAuthPw;
        public String mmsPxAuthType;
        public String mmsc;
        public String mnc;
        public String name;
        public String napAuthType;
        public String napId;
        public String numeric;
        public String passwd;
        public String port;
        public String proxy;
        public String proxyID;
        public String pxAuthId;
        public String pxAuthPw;
        public String pxAuthType;
        public String server;
        public String type;
        public String user;
    }
    
    /**
     * One bookmark inside a BrowserData. In this class it is only flattened as part of
     * createBrowserBundle, never on its own.
     */
    public static class BookmarkData {
        public String bookmarkAccept;
        public String bookmarkAuthInfo;
        public String bookmarkAuthName;
        public String bookmarkAuthSecret;
        public String bookmarkAuthType;
        public String bookmarkName;
        public String bookmarkURI;
    }
    
    public static class BrowserData {
        public BookmarkData[] bookmark;
        public String homepage;
    }
    
    public static class CMTData {
        public String addr;
        public String appId;
        public String name;
        public String roamingSyncAllowed;
        public String roamingSyncDefault;
        public String xcapAuidCdms;
        public String xcapAuidDcs;
        public String xcapAuidPms;
        public String xcapImeiHeader;
        public String xcapTidHeader;
    }
    
    /**
     * resourceCount is a separate int from the three resource arrays. Nothing here keeps it equal
     * to their lengths, and createSyncDataBundle stores it as given.
     */
    public static class SyncMLData {
        public String addr;
        public String appAuthData;
        public String appAuthLevel;
        public String appAuthName;
        public String appAuthSecret;
        public String appAuthType;
        public String appId;
        public String name;
        public int resourceCount;
        public String[] rsAaccept;
        public String[] rsName;
        public String[] rsURI;
    }
    
    public static class EmailData {
        public String accountName;
        public int autoCheckInterval;
        public boolean defaultAccount;
        public String emailName;
        public String inDelPolicy;
        public String inPasswd;
        public String inPort;
        public String inSecType;
        public String inServerAddr;
        public String inServerType;
        public String inUserName;
        public boolean notifyNewMail;
        public String outPasswd;
        public String outPort;
        public boolean outReqSignIn;
        public String outSecType;
        public String outServerAddr;
        public String outUserName;
        public String ringtoneUri;
        public int uid;
        public boolean vibrate;
    }
    
    /**
     * m_uAuthCount is tracked apart from the five parallel auth arrays and is not checked against
     * their lengths when bundled.
     */
    public static class DMData {
        public boolean m_bProxyEnabled;
        public String[] m_strAuthData;
        public String[] m_strAuthLevel;
        public String[] m_strAuthName;
        public String[] m_strAuthSecret;
        public String[] m_strAuthType;
        public String m_strNapID;
        public String m_strNapName;
        public String m_strProxyAddr;
        public String m_strProxyPassword;
        public String m_strProxyPort;
        public String m_strProxyUserName;
        public String m_strServerAddress;
        public String m_strServerID;
        public String m_strServerName;
        public String m_strServerPort;
        public int m_uAuthCount;
    }

    /**
     * Builds a Bundle holding one child Bundle per DM entry, keyed by list position as a decimal
     * string, plus "size". For a list of two entries the result has keys "0" and "1" and size = 2.
     * An empty list gives only size = 0. A null element throws NullPointerException when its
     * fields are read.
     */
    public static Bundle createDMDataBundle(Vector<DMData> dmDataList) {
        Bundle dmDataBundle = new Bundle();
        for (int i = 0; i < dmDataList.size(); i++) {
            Bundle b = new Bundle();
            DMData dmData = dmDataList.get(i);
            b.putString("m_strNapID", dmData.m_strNapID);
            b.putString("m_strNapName", dmData.m_strNapName);
            b.putString("m_strProxyAddr", dmData.m_strProxyAddr);
            b.putString("m_strProxyUserName", dmData.m_strProxyUserName);
            b.putString("m_strProxyPassword", dmData.m_strProxyPassword);
            b.putString("m_strProxyPort", dmData.m_strProxyPort);
            b.putBoolean("m_bProxyEnabled", dmData.m_bProxyEnabled);
            b.putString("m_strServerID", dmData.m_strServerID);
            b.putString("m_strServerName", dmData.m_strServerName);
            b.putString("m_strServerAddress", dmData.m_strServerAddress);
            b.putString("m_strServerPort", dmData.m_strServerPort);
            b.putInt("m_uAuthCount", dmData.m_uAuthCount);
            // A null auth array is stored as a null value under its key rather than left out, so
            // the key is always present in each child.
            b.putStringArray("m_strAuthLevel", dmData.m_strAuthLevel);
            b.putStringArray("m_strAuthType", dmData.m_strAuthType);
            b.putStringArray("m_strAuthName", dmData.m_strAuthName);
            b.putStringArray("m_strAuthSecret", dmData.m_strAuthSecret);
            b.putStringArray("m_strAuthData", dmData.m_strAuthData);
            // Index keys are numeric strings, so they cannot clash with the "size" key written
            // after the loop.
            dmDataBundle.putBundle(String.valueOf(i), b);
        }
        // Written after the loop, so it always equals the number of child bundles. A reader can
        // therefore iterate from 0 to size - 1.
        dmDataBundle.putInt("size", dmDataList.size());
        return dmDataBundle;
    }

    /**
     * Same layout as createDMDataBundle: children under "0" to "n-1" and the count under "size".
     * An empty list yields only size = 0.
     */
    public static Bundle createCMTDataBundle(Vector<CMTData> cmtDataList) {
        Bundle cmtDataBundle = new Bundle();
        for (int i = 0; i < cmtDataList.size(); i++) {
            Bundle b = new Bundle();
            CMTData cmtData = cmtDataList.get(i);
            b.putString("appId", cmtData.appId);
            b.putString("name", cmtData.name);
            b.putString("addr", cmtData.addr);
            b.putString("xcapAuidDcs", cmtData.xcapAuidDcs);
            b.putString("xcapAuidPms", cmtData.xcapAuidPms);
            b.putString("xcapAuidCdms", cmtData.xcapAuidCdms);
            b.putString("xcapImeiHeader", cmtData.xcapImeiHeader);
            b.putString("xcapTidHeader", cmtData.xcapTidHeader);
            b.putString("roamingSyncAllowed", cmtData.roamingSyncAllowed);
            b.putString("roamingSyncDefault", cmtData.roamingSyncDefault);
            cmtDataBundle.putBundle(String.valueOf(i), b);
        }
        cmtDataBundle.putInt("size", cmtDataList.size());
        return cmtDataBundle;
    }

    /**
     * Same indexed layout. The resource arrays are stored whole inside each child, so a reader
     * gets each array back by its key and then indexes into it.
     */
    public static Bundle createSyncDataBundle(Vector<SyncMLData> syncDataList) {
        Bundle syncDataBundle = new Bundle();
        for (int i = 0; i < syncDataList.size(); i++) {
            Bundle b = new Bundle();
            SyncMLData syncData = syncDataList.get(i);
            b.putString("appId", syncData.appId);
            b.putString("name", syncData.name);
            b.putString("addr", syncData.addr);
            b.putString("appAuthLevel", syncData.appAuthLevel);
            b.putString("appAuthType", syncData.appAuthType);
            b.putString("appAuthName", syncData.appAuthName);
            b.putString("appAuthSecret", syncData.appAuthSecret);
            b.putString("appAuthData", syncData.appAuthData);
            b.putInt("resourceCount", syncData.resourceCount);
            b.putStringArray("rsName", syncData.rsName);
            b.putStringArray("rsURI", syncData.rsURI);
            b.putStringArray("rsAaccept", syncData.rsAaccept);
            syncDataBundle.putBundle(String.valueOf(i), b);
        }
        syncDataBundle.putInt("size", syncDataList.size());
        return syncDataBundle;
    }

    /**
     * Uses two levels of indexing. The outer Bundle holds one child per BrowserData under "0", "1"
     * and so on. Each child holds its own bookmarks under "0", "1" and so on, next to "homepage"
     * and "bookmarkSize".
     */
    public static Bundle createBrowserBundle(Vector<BrowserData> browserDataList) {
        Bundle browserBundle = new Bundle();
        for (int i = 0; i < browserDataList.size(); i++) {
            BrowserData browserData = browserDataList.get(i);
            Bundle b = new Bundle();
            b.putString("homepage", browserData.homepage);
            // When bookmark is null, both the loop and the bookmarkSize key are skipped, so a
            // reader using Bundle.getInt gets its default of 0. An empty array instead writes
            // bookmarkSize = 0 explicitly. A null element inside the array throws
            // NullPointerException.
            if (browserData.bookmark != null) {
                for (int j = 0; j < browserData.bookmark.length; j++) {
                    BookmarkData bmd = browserData.bookmark[j];
                    Bundle bundleBookmark = new Bundle();
                    bundleBookmark.putString("bookmarkAccept", bmd.bookmarkAccept);
                    bundleBookmark.putString("bookmarkAuthInfo", bmd.bookmarkAuthInfo);
                    bundleBookmark.putString("bookmarkAuthName", bmd.bookmarkAuthName);
                    bundleBookmark.putString("bookmarkAuthSecret", bmd.bookmarkAuthSecret);
                    bundleBookmark.putString("bookmarkAuthType", bmd.bookmarkAuthType);
                    bundleBookmark.putString("bookmarkName", bmd.bookmarkName);
                    bundleBookmark.putString("bookmarkURI", bmd.bookmarkURI);
                    // Bookmark keys reuse the same numeric strings as the outer list but live in
                    // the per-browser Bundle, so they do not collide. For example, a browser with
                    // two bookmarks gets child keys homepage, "0", "1" and bookmarkSize = 2.
                    b.putBundle(String.valueOf(j), bundleBookmark);
                }
                b.putInt("bookmarkSize", browserData.bookmark.length);
            }
            browserBundle.putBundle(String.valueOf(i), b);
        }
        browserBundle.putInt("size", browserDataList.size());
        return browserBundle;
    }

    /**
     * Unlike the other create methods, this one stores the count under "accountSize", not "size".
     * Children are still keyed "0", "1" and so on, so a reader looking up "size" here finds
     * nothing.
     */
    public static Bundle createEmailBundle(Vector<EmailData> emailDataList) {
        Bundle emailBundle = new Bundle();
        for (int i = 0; i < emailDataList.size(); i++) {
            EmailData emailData = emailDataList.get(i);
            Bundle b = new Bundle();
            // uid and autoCheckInterval are primitive ints, so an unset value goes in as 0 rather
            // than being left out. The boolean flags likewise go in as false when never set.
            b.putInt("uid", emailData.uid);
            b.putString("accountName", emailData.accountName);
            b.putString("emailName", emailData.emailName);
            b.putInt("autoCheckInterval", emailData.autoCheckInterval);
            b.putBoolean("defaultAccount", emailData.defaultAccount);
            b.putBoolean("notifyNewMail", emailData.notifyNewMail);
            b.putString("ringtoneUri", emailData.ringtoneUri);
            b.putBoolean("vibrate", emailData.vibrate);
            b.putString("inUserName", emailData.inUserName);
            b.putString("inPasswd", emailData.inPasswd);
            b.putString("inServerType", emailData.inServerType);
            b.putString("inServerAddr", emailData.inServerAddr);
            b.putString("inPort", emailData.inPort);
            b.putString("inSecType", emailData.inSecType);
            b.putString("inDelPolicy", emailData.inDelPolicy);
            b.putString("outUserName", emailData.outUserName);
            b.putString("outPasswd", emailData.outPasswd);
            b.putString("outServerAddr", emailData.outServerAddr);
            b.putString("outPort", emailData.outPort);
            b.putString("outSecType", emailData.outSecType);
            b.putBoolean("outReqSignIn", emailData.outReqSignIn);
            emailBundle.putBundle(String.valueOf(i), b);
        }
        emailBundle.putInt("accountSize", emailDataList.size());
        return emailBundle;
    }
}
