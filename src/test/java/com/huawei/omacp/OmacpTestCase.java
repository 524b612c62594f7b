/*
 * Robolectric base class for the app tests. Before each test it closes and drops the ProvDBHelper
 * singleton, and puts the activity and list state fields, the OmacpConfig singleton and its flags
 * back to fixed values. It also sets up one ready SIM with a known IMSI and operator, plus
 * READ_PHONE_STATE. push sends a WAP push broadcast straight to Receiver, pushAndOpen then opens
 * the newest stored message in ProvMsgProcessActivity, and dialog, title and answer drive the
 * dialogs it shows.
 */
package com.huawei.omacp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Starts each test with the app's static state as a new process has it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OmacpTestCase {
    static final String WBXML = "application/vnd.wap.connectivity-wbxml";
    static final String XML = "text/vnd.wap.connectivity-xml";
    static final String SENDER = "+15550100";

    /**
     * NETWPIN MACs in the tests are keyed from this IMSI through imsiKey.
     */
    static final String IMSI = "310260123456789";

    Application app;
    ProvMsgProcessActivity activity;
    /** The sender of the next push. */
    String sender = SENDER;

    @Before
    public void resetProcessState() {
        app = RuntimeEnvironment.getApplication();
        // The old helper is closed before the fields are cleared, so the next getInstance opens a
        // fresh database in this test.
        ProvDBHelper previous = ReflectionHelpers.getStaticField(ProvDBHelper.class, "mInstance");
        if (previous != null) {
            previous.close();
        }
        ReflectionHelpers.setStaticField(ProvDBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ProvDBHelper.class, "mDb", null);
        // Static fields survive between tests in one JVM, so these are put back explicitly.
        ReflectionHelpers.setStaticField(ProvMsgProcessActivity.class, "processingStatus", 7);
        ReflectionHelpers.setStaticField(ProvMsgListActivity.class, "provMsgListState", 4);
        ReflectionHelpers.setStaticField(OmacpConfig.class, "mInstance", null);
        ReflectionHelpers.setStaticField(OmacpConfig.class, "mForceOverrideApn", false);
        ReflectionHelpers.setStaticField(OmacpConfig.class, "mOverrideDuplicateApn", false);
        shadowOf(TelephonyManager.getDefault()).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(TelephonyManager.getDefault()).setPhoneCount(1);
        shadowOf(TelephonyManager.getDefault()).setSubscriberId(IMSI);
        // InstallTest expects this to show up in APN rows as mcc 310 and mnc 260.
        shadowOf(TelephonyManager.getDefault()).setSimOperator("310260");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Delivers a WAP push to the Receiver as the phone's push dispatcher does. */
    void push(byte[] data, String mimeType, int sec, String mac) {
        Intent intent = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        intent.setDataAndType(null, mimeType);
        // The explicit component delivers the intent to Receiver alone.
        intent.setComponent(new ComponentName(app, Receiver.class));
        intent.putExtra("sec", sec);
        // The mac extra is left out when null; otherwise it is carried as the US-ASCII bytes of
        // the hex text.
        if (mac != null) {
            intent.putExtra("mac", mac.getBytes(StandardCharsets.US_ASCII));
        }
        intent.putExtra("data", data);
        intent.putExtra("sender", sender);
        app.sendBroadcast(intent);
        // Runs the main looper so the receiver's work is done before push returns.
        idle();
    }

    void push(byte[] data) {
        // sec 0 is Define.CP_AUTH_NETWPIN, and no MAC is attached.
        push(data, WBXML, 0, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Runs the main looper's tasks due in the next seconds. */
    static void settle() {
        // Unlike idle, this also runs tasks posted with a delay of up to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    long lastId() {
        Cursor c = ProvDBHelper.getInstance(app).fetchAllProvMessages();
        // Takes column 0 of the cursor's first row as the message id.
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Pushes a document and opens it as the list and the notification do. */
    void pushAndOpen(byte[] doc, int sec, String mac) {
        push(doc, WBXML, sec, mac);
        Intent open = new Intent(app, ProvMsgProcessActivity.class).putExtra("messageId", lastId());
        // setup() takes the activity through create, start and resume, so its first dialog exists
        // on return.
        activity = Robolectric.buildActivity(ProvMsgProcessActivity.class, open).setup().get();
    }

    static AlertDialog dialog() {
        // Returns the dialog most recently shown in the process.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    static void answer(int button) {
        // Settles after the click so the next dialog is already up when this returns.
        dialog().getButton(button).performClick();
        settle();
    }

    /** A browser (w2) through a proxy to a NAP, from the provider "Operator". */
    static byte[] browserDoc() {
        // BEARER token 0xAB is GSM-GPRS (ATTR_VALUE_0 index 38), and BOOTSTRAP names the provider
        // Operator.
        return new Wbxml()
                .c(Wbxml.NAPDEF).p(Wbxml.NAME, "Internet").p(Wbxml.NAPID, "NAP1")
                .p(Wbxml.BEARER, 0xAB).p(Wbxml.NAP_ADDRESS, "internet.example").end()
                .c(Wbxml.PXLOGICAL).p(Wbxml.PROXY_ID, "PROXY1")
                .p(Wbxml.STARTPAGE, "http://start.example/")
                .c(Wbxml.PXPHYSICAL).p(Wbxml.PXADDR, "10.0.0.1").p(Wbxml.TO_NAPID, "NAP1")
                .c(Wbxml.PORT).p(Wbxml.PORTNBR, "8080").end().end().end()
                .c(Wbxml.BOOTSTRAP).p(Wbxml.NAME, "Operator").end()
                .app("w2").p(Wbxml.TO_PROXY, "PROXY1").end()
                .bytes();
    }
}
