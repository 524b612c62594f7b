package com.huawei.omacp;

import static com.huawei.omacp.ProvMsgProcessActivityTest.hex;
import static com.huawei.omacp.ProvMsgProcessActivityTest.hmac;
import static com.huawei.omacp.ProvMsgProcessActivityTest.imsiKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;

import com.android.providers.telephony.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class InstallTest extends OmacpTestCase {
    private static final Uri PREFERRED = Uri.parse("content://telephony/carriers/preferapn");

    @Before
    public void registerCarriers() {
        // JUnit runs the base class's @Before first, so the provider is registered after the
        // static state is reset. Carrier queries and inserts then reach TelephonyProvider under
        // the telephony authority.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
    }

    /** Pushes a NETWPIN-signed document, opens it and says Yes; ends on the success dialog. */
    private void install(byte[] doc) {
        // The MAC is made over the exact pushed bytes with the key derived from the IMSI the base
        // class sets as subscriber id, so the NETWPIN check passes.
        pushAndOpen(doc, Define.CP_AUTH_NETWPIN, hex(hmac(imsiKey(IMSI), doc)));
        // The first Yes starts the install, and the second closes the success dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.configuration_successful_title), title());
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** name, apn, type, proxy, port, mmsproxy, mmsc, user, password, authtype, mcc, mnc, current */
    private List<String> apns() {
        // Sorting by _id returns rows in insertion order, so index 1 is the second APN added.
        Cursor c = app.getContentResolver().query(Telephony.Carriers.CONTENT_URI, new String[] {
                "name", "apn", "type", "proxy", "port", "mmsproxy", "mmsc", "user", "password", "authtype",
                "mcc", "mnc", "current" }, null, null, "_id");
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // A null column is appended as the text null, which is why expected rows contain
                // |null|.
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    private String preferredName() {
        Cursor c = app.getContentResolver().query(PREFERRED, null, null, null, null);
        // Gives null when no APN is preferred.
        String name = c.moveToFirst() ? c.getString(c.getColumnIndex("name")) : null;
        c.close();
        return name;
    }

    private Bundle broadcast(String action, String extra) {
        // Returns the bundle of the first matching broadcast, so a test that installs twice clears
        // the broadcasts to see the second one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent.getBundleExtra(extra);
            }
        }
        return null;
    }

    private static Wbxml nap(Wbxml doc, String apn) {
        // AUTHTYPE 0x9A is ATTR_VALUE_0 index 0x15 = 21, PAP. Stored APNs show it as authtype 1,
        // alongside user and secret.
        return doc.c(Wbxml.NAPDEF).p(Wbxml.NAME, "Internet").p(Wbxml.NAPID, "NAP1")
                .p(Wbxml.NAP_ADDRESS, apn).c(Wbxml.NAPAUTHINFO).p(Wbxml.AUTHTYPE, 0x9A)
                .p(Wbxml.AUTHNAME, "user").p(Wbxml.AUTHSECRET, "secret").end().end();
    }

    private static Wbxml proxy(Wbxml doc) {
        return doc.c(Wbxml.PXLOGICAL).p(Wbxml.PROXY_ID, "PROXY1").p(Wbxml.STARTPAGE, "http://start.example/")
                .c(Wbxml.PXPHYSICAL).p(Wbxml.PXADDR, "10.0.0.1").p(Wbxml.TO_NAPID, "NAP1")
                .c(Wbxml.PORT).p(Wbxml.PORTNBR, "8080").end().end().end();
    }

    private static byte[] browserAndMms() {
        // The browser w2 and the MMS w4 both go via PROXY1.
        return proxy(nap(new Wbxml(), "internet.example"))
                .app("w2").p(Wbxml.TO_PROXY, "PROXY1").end()
                .app("w4").p(Wbxml.TO_PROXY, "PROXY1").p(Wbxml.ADDR, "http://mmsc.example").end().bytes();
    }

    private static byte[] mmsAlone(String apn) {
        // The w4 goes straight to NAP1 with no proxy.
        return nap(new Wbxml(), apn).app("w4").p(Wbxml.TO_NAPID, "NAP1").p(Wbxml.ADDR, "http://mmsc.example")
                .end().bytes();
    }

    @Test
    public void browserAndMmsMergeIntoANewPreferredApn() {
        install(browserAndMms());
        assertEquals(List.of("Internet|internet.example|default,mms|10.0.0.1|8080|10.0.0.1|http://mmsc.example"
                + "|user|secret|1|310|260|1"), apns());
        assertEquals("Internet", preferredName());

        // Installing the same document again adds Internet_01 and makes it preferred instead of
        // changing the first row.
        install(browserAndMms());
        assertEquals(2, apns().size());
        assertTrue(apns().get(1).startsWith("Internet_01|internet.example|default,mms|"));
        assertEquals("Internet_01", preferredName());
    }

    @Test
    public void duplicateApnIsUpdatedWhenTheConfigAllows() {
        install(browserAndMms());
        OmacpConfig.getInstance(app);
        // With the duplicate-override flag set, the identical push updates the existing row, so
        // one row named Internet remains.
        ReflectionHelpers.setStaticField(OmacpConfig.class, "mOverrideDuplicateApn", true);
        install(browserAndMms());
        assertEquals(1, apns().size());
        assertEquals("Internet", preferredName());
    }

    @Test
    public void activeApnIsOverwrittenWhenConvertable() {
        install(browserAndMms());
        // With this system setting at 1, a browser-only push for another APN rewrites the only
        // row, though its name still becomes Internet_01.
        Settings.System.putInt(app.getContentResolver(), "hw_omacp_apn_convertable", 1);
        install(proxy(nap(new Wbxml(), "other.example")).app("w2").p(Wbxml.TO_PROXY, "PROXY1").end().bytes());
        assertEquals(1, apns().size());
        assertTrue(apns().get(0), apns().get(0).startsWith("Internet_01|other.example|default|"));
    }

    @Test
    public void mmsAloneIsInsertedApartAndRetypesCurrentMms() {
        install(browserAndMms());
        // The MMS-only push adds a separate mms row with no proxy, port or MMS proxy, and leaves
        // the preferred APN alone.
        install(mmsAlone("mms.example"));
        assertEquals(2, apns().size());
        assertTrue(apns().get(1).startsWith("Internet_01|mms.example|mms|null|null|null|http://mmsc.example|"));
        assertEquals("Internet", preferredName());

        // With this setting at 1, the next MMS push retypes the earlier mms row to default,supl
        // and adds Internet_02 as the new mms row.
        Settings.System.putInt(app.getContentResolver(), "is_set_omacp_mms_default", 1);
        install(mmsAlone("mms2.example"));
        assertTrue(apns().get(1).startsWith("Internet_01|mms.example|default,supl|"));
        assertTrue(apns().get(2).startsWith("Internet_02|mms2.example|mms|"));
    }

    @Test
    public void emailAndSyncmlThroughInternetAddNoApn() {
        install(browserAndMms());
        // All four applications point at INTERNET rather than at a NAPDEF. The email applications
        // 110 and 25 share provider mail, while 143 comes alone from provider other.
        install(new Wbxml()
                .app("110").p(Wbxml.PROVIDER_ID, "mail").p(Wbxml.TO_NAPID, "INTERNET")
                .c(Wbxml.APPADDR).p(Wbxml.ADDR, "pop.example").c(Wbxml.PORT).p(Wbxml.PORTNBR, "995").end().end()
                .c(Wbxml.APPAUTH).p(Wbxml.AAUTHNAME, "me").p(Wbxml.AAUTHSECRET, "pw").end().end()
                .app("25").p(Wbxml.PROVIDER_ID, "mail").p(Wbxml.TO_NAPID, "INTERNET").p(Wbxml.ADDR, "smtp.example")
                .p(Wbxml.FROM, "me@example").end()
                .app("143").p(Wbxml.PROVIDER_ID, "other").p(Wbxml.TO_NAPID, "INTERNET").end()
                .app("w5").p(Wbxml.TO_NAPID, "INTERNET").p(Wbxml.ADDR, "http://sync.example").end().bytes());
        // No APN row is added and the preferred APN is unchanged.
        assertEquals(1, apns().size());
        assertEquals("Internet", preferredName());
        assertEquals("http://sync.example", broadcast("huawei.omacp.SYNCML_CONTENT", "syncml").getBundle("0")
                .getString("addr"));

        Bundle email = broadcast("huawei.omacp.EMAIL_CONTENT", "email");
        // Only the mail pair becomes an account; the lone 143 adds none.
        assertEquals(1, email.getInt("accountSize"));
        Bundle account = email.getBundle("0");
        assertEquals("mail", account.getString("accountName"));
        assertEquals("pop3", account.getString("inServerType"));
        assertEquals("pop.example", account.getString("inServerAddr"));
        assertEquals("995", account.getString("inPort"));
        assertEquals("me", account.getString("inUserName"));
        assertEquals("pw", account.getString("inPasswd"));
        assertEquals("smtp.example", account.getString("outServerAddr"));
        assertEquals("25", account.getString("outPort"));
        // The outgoing credentials repeat the incoming APPAUTH ones, since the SMTP application
        // gave none.
        assertEquals("me", account.getString("outUserName"));
        assertEquals("pw", account.getString("outPasswd"));
        assertEquals("me@example", account.getString("emailName"));
    }

    @Test
    public void browserSettingsAreBroadcast() {
        // A browser goes via NAP1 with an ADDR and one bookmark resource.
        install(nap(new Wbxml(), "internet.example").app("w2").p(Wbxml.TO_NAPID, "NAP1")
                .p(Wbxml.ADDR, "http://home.example/")
                .c(Wbxml.RESOURCE).p(Wbxml.NAME, "News").p(Wbxml.URI, "http://news.example/").end().end()
                .bytes());
        Bundle browser = broadcast("huawei.omacp.BROWSER_CONTENT", "browser").getBundle("0");
        assertEquals("http://home.example/", browser.getString("homepage"));
        assertEquals(1, browser.getInt("bookmarkSize"));
        assertEquals("News", browser.getBundle("0").getString("bookmarkName"));
        assertEquals("http://news.example/", browser.getBundle("0").getString("bookmarkURI"));

        shadowOf(app).clearBroadcastIntents();
        // This document has a proxy but no application, yet a browser bundle still goes out, with
        // the proxy's start page as its home page.
        install(proxy(nap(new Wbxml(), "internet.example")).bytes());
        browser = broadcast("huawei.omacp.BROWSER_CONTENT", "browser").getBundle("0");
        assertEquals("http://start.example/", browser.getString("homepage"));
    }

    @Test
    public void syncmlDmAndCommunitySettingsAreBroadcast() {
        // Sets up a SyncML w5 with an auth name and one resource, and a DM w7 via PROXY1 with an
        // APPADDR on port 443. It also adds a community ap9227 whose parms and ROAMING
        // characteristic are given by name.
        install(proxy(nap(new Wbxml(), "internet.example"))
                .app("w5").p(Wbxml.TO_NAPID, "NAP1").p(Wbxml.ADDR, "http://sync.example")
                .c(Wbxml.APPAUTH).p(Wbxml.AAUTHNAME, "syncer").end()
                .c(Wbxml.RESOURCE).p(Wbxml.URI, "contacts").p(Wbxml.NAME, "Contacts").end().end()
                .app("w7").p(Wbxml.PROVIDER_ID, "dm-server").p(Wbxml.TO_PROXY, "PROXY1")
                .c(Wbxml.APPADDR).p(Wbxml.ADDR, "http://dm.example").c(Wbxml.PORT).p(Wbxml.PORTNBR, "443")
                .end().end().end()
                .app("ap9227").p(Wbxml.TO_NAPID, "NAP1").p(Wbxml.ADDR, "http://xcap.example")
                .p("XCAP_AUID_DCS", "dcs").p("XCAP_TID_HEADER", "tid")
                .c("ROAMING").p("SYNC-ALLOWED", "1").p("SYNC-DEFAULT", "0").end().end().bytes());

        Bundle sync = broadcast("huawei.omacp.SYNCML_CONTENT", "syncml").getBundle("0");
        assertEquals("http://sync.example", sync.getString("addr"));
        assertEquals("syncer", sync.getString("appAuthName"));
        assertEquals(1, sync.getInt("resourceCount"));
        assertEquals("contacts", sync.getStringArray("rsURI")[0]);

        Bundle dm = broadcast("huawei.omacp.OMADM_CONTENT", "omadm").getBundle("0");
        assertEquals("dm-server", dm.getString("m_strServerID"));
        assertEquals("http://dm.example", dm.getString("m_strServerAddress"));
        assertEquals("443", dm.getString("m_strServerPort"));
        // The proxy address and port come from PROXY1's physical proxy and its port.
        assertTrue(dm.getBoolean("m_bProxyEnabled"));
        assertEquals("10.0.0.1", dm.getString("m_strProxyAddr"));
        assertEquals("8080", dm.getString("m_strProxyPort"));

        Bundle cmt = broadcast("huawei.omacp.CMT_CONTENT", "community").getBundle("0");
        assertEquals("http://xcap.example", cmt.getString("addr"));
        assertEquals("dcs", cmt.getString("xcapAuidDcs"));
        assertEquals("tid", cmt.getString("xcapTidHeader"));
        assertEquals("1", cmt.getString("roamingSyncAllowed"));
        assertEquals("0", cmt.getString("roamingSyncDefault"));
    }

    @Test
    public void badDocumentEndsInIncorrectFormat() {
        // Pushes a short document that fails to parse, sent without a MAC.
        pushAndOpen(new byte[] { 0x03, 0x0B, 0x6A, 0x00, (byte) 0xC5 }, Define.CP_AUTH_NETWPIN, null);
        assertEquals(app.getString(R.string.incorrect_format_title), title());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(apns().isEmpty());
        assertNull(preferredName());
        // The only broadcast left is the push itself from OmacpTestCase.push, so nothing is
        // installed or announced.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals("android.provider.Telephony.WAP_PUSH_RECEIVED", sent.getAction());
        }
    }
}
