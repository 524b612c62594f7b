/*
 * Delivers WAP pushes to Receiver and checks both the message rows stored through ProvDBHelper,
 * read by column index, and the notifications posted. It covers WBXML and XML bodies, an
 * unreadable body, and actions and content types that must be ignored. The last test covers the
 * summary text built from a comma-separated application id list.
 */
package com.huawei.omacp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ReceiverTest extends OmacpTestCase {

    /**
     * Moves to the first row so single-row tests can read columns at once; callers close the
     * cursor.
     */
    private Cursor messages() {
        Cursor c = ProvDBHelper.getInstance(app).fetchAllProvMessages();
        c.moveToFirst();
        return c;
    }

    private static Intent tapped(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushIsStoredAndNotified() {
        long before = System.currentTimeMillis();
        byte[] doc = browserDoc();
        // Security type 1 with a hex MAC; the row below keeps both.
        push(doc, WBXML, 1, "00112233445566778899AABBCCDDEEFF00112233");

        Cursor c = messages();
        assertEquals(1, c.getCount());
        assertEquals(1, c.getInt(1));
        // The MAC is stored as the ASCII bytes of its hex text, not as decoded binary.
        assertArrayEquals("00112233445566778899AABBCCDDEEFF00112233".getBytes(StandardCharsets.US_ASCII), c.getBlob(2));
        assertArrayEquals(doc, c.getBlob(3));
        assertEquals(1, c.getInt(4));
        assertEquals(1, c.getInt(5));
        assertEquals(SENDER, c.getString(6));
        assertEquals("Operator", c.getString(7));
        assertEquals("w2", c.getString(8));
        // The date comes from the clock at receipt, so it is no earlier than the time read before
        // the push.
        assertTrue(c.getLong(10) >= before);
        assertEquals(WBXML, c.getString(11));
        long id = c.getLong(0);
        c.close();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Intent open = tapped(posted.get(0));
        assertEquals(ProvMsgProcessActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("messageId", -1));

        // A second unread push replaces the single notification: it now opens the list and shows
        // the unread count, here 2.
        push(browserDoc());
        posted = notifications();
        assertEquals(1, posted.size());
        assertEquals(ProvMsgListActivity.class.getName(), tapped(posted.get(0)).getComponent().getClassName());
        assertEquals("2 " + app.getString(R.string.unread_messages_notify),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void xmlPushIsStoredTheSameWay() {
        String xml = "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.0\">"
                + "<characteristic type=\"NAPDEF\"><parm name=\"NAPID\" value=\"NAP1\"/>"
                + "<parm name=\"NAP-ADDRESS\" value=\"internet.example\"/></characteristic>"
                + "<characteristic type=\"BOOTSTRAP\"><parm name=\"NAME\" value=\"Operator\"/></characteristic>"
                + "<characteristic type=\"APPLICATION\"><parm name=\"APPID\" value=\"w4\"/>"
                + "<parm name=\"TO-NAPID\" value=\"NAP1\"/><parm name=\"ADDR\" value=\"http://mmsc.example\"/>"
                + "</characteristic></wap-provisioningdoc>";
        push(xml.getBytes(StandardCharsets.UTF_8), XML, 0, null);

        Cursor c = messages();
        assertEquals(1, c.getCount());
        assertEquals(1, c.getInt(5));
        assertEquals("Operator", c.getString(7));
        assertEquals("w4", c.getString(8));
        assertEquals(XML, c.getString(11));
        c.close();
        assertEquals(1, notifications().size());
    }

    @Test
    public void unreadableBodyIsStoredInvalid() {
        // A body that fails to parse is still stored, flagged 0 in column 5 and with no
        // application ids.
        push(new byte[] { 0x03, 0x0B, 0x6A, 0x00, (byte) 0xC5, 0x46 });

        Cursor c = messages();
        assertEquals(1, c.getCount());
        assertEquals(0, c.getInt(5));
        assertNull(c.getString(8));
        c.close();
    }

    @Test
    public void otherActionsAndTypesAreIgnored() {
        // Ignored, each with nothing stored or posted: an MMS content type, a WAP_PUSH_DELIVER
        // action even with a WBXML body, and a WAP_PUSH_RECEIVED intent with no type or data.
        push(browserDoc(), "application/vnd.wap.mms-message", 0, null);
        Intent other = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER");
        other.setDataAndType(null, WBXML);
        other.putExtra("data", browserDoc());
        new Receiver().onReceive(app, other);
        new Receiver().onReceive(app, new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED"));

        Cursor c = messages();
        assertEquals(0, c.getCount());
        c.close();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void summaryLabelsKnownApplicationsInOrder() {
        // Known ids are labelled in input order, and the unknown x is skipped.
        assertEquals("Settings for Browser, MMS, Data synchronisation, Device management, E-mail, Community",
                Receiver.getSummary(app, "w2,w4,w5,w7,x,25,ap9227"));
        String invalid = app.getString(R.string.invalid_message_text);
        // A blank or null list, or one with no known id, gives the invalid text; matching is
        // case-sensitive, so W2 is not recognised.
        assertEquals(invalid, Receiver.getSummary(app, " "));
        assertEquals(invalid, Receiver.getSummary(app, null));
        assertEquals(invalid, Receiver.getSummary(app, "110,W2"));
    }
}
