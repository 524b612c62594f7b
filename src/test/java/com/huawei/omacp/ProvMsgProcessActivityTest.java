/*
 * Tests ProvMsgProcessActivity, which opens a stored push by its messageId and leads the user
 * through dialogs. The flows are a no-SIM failure, the new-settings prompt, and authentication by
 * NETWPIN, USERPIN, USERNETWPIN and USERPINMAC. The static helpers rebuild the MAC each security
 * type expects: an HMAC-SHA1 over the document, keyed by the semi-octet IMSI, the PIN, or the two
 * joined. This lets each test push a document whose MAC matches or not. Every finished flow ends
 * on a result dialog whose confirmation finishes the activity and leaves processing status 7.
 */
package com.huawei.omacp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ProvMsgProcessActivityTest extends OmacpTestCase {
    /** A SyncML (w5) application on the default NAP, from "Operator". */
    static byte[] syncDoc() {
        return new Wbxml().c(Wbxml.BOOTSTRAP).p(Wbxml.NAME, "Operator").end()
                .app("w5").p(Wbxml.TO_NAPID, "INTERNET").p(Wbxml.ADDR, "http://sync.example").end()
                .bytes();
    }

    /** The semi-octet IMSI key: the first digit with the odd-length nibble 9, then digit pairs swapped. */
    static byte[] imsiKey(String imsi) {
        // Written for odd-length IMSIs, where every digit is used. For "310260123456780" the key
        // is 8 bytes: 0x39, then 0x01 (digits 2 and 1), then 0x62 (digits 4 and 3), and so on.
        byte[] key = new byte[(imsi.length() + 1) / 2];
        key[0] = (byte) ((imsi.charAt(0) - '0') << 4 | 9);
        for (int i = 1; i < key.length; i++) {
            key[i] = (byte) ((imsi.charAt(2 * i) - '0') << 4 | (imsi.charAt(2 * i - 1) - '0'));
        }
        return key;
    }

    /**
     * Checked exceptions become an AssertionError, so a missing algorithm fails the test.
     */
    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Upper-case two-digit hex; masking with 0xff stops negative bytes from printing
     * sign-extended.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** USERPINMAC's PIN: the PIN, then one decimal digit of the MAC per PIN digit. */
    static String pinWithMac(String pin, byte[] data) {
        // Each PIN digit adds one MAC byte taken unsigned modulo 10, so a 4-digit PIN gives 8
        // characters.
        byte[] mac = hmac(ascii(pin), data);
        StringBuilder sb = new StringBuilder(pin);
        for (int i = 0; i < pin.length(); i++) {
            sb.append((mac[i] & 0xff) % 10);
        }
        return sb.toString();
    }

    /**
     * Types the PIN into the dialog's field, then confirms.
     */
    private void enterPin(String pin) {
        ((EditText) dialog().findViewById(R.id.enter_pin)).setText(pin);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Confirming the result dialog must finish the activity and leave status 7.
     */
    private void assertFinishedWith(String dialogTitle) {
        assertEquals(dialogTitle, title());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(7, ProvMsgProcessActivity.getProcessingStatus());
    }

    private String s(int id) {
        return app.getString(id);
    }

    @Test
    public void noSimShowsConfigurationFailedUnlessMultiSim() {
        // With the SIM absent, the failure message joins the no-SIM text and the general failure
        // text.
        shadowOf(TelephonyManager.getDefault()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        pushAndOpen(syncDoc(), 0, null);
        assertEquals(s(R.string.configuration_failed_nosimcard) + " " + s(R.string.configuration_failed_text),
                shadowOf(dialog()).getMessage().toString());
        assertFinishedWith(s(R.string.configuration_failed_title));

        // The SIM is still absent, but with two phones the check is skipped and the new-settings
        // prompt appears.
        shadowOf(TelephonyManager.getDefault()).setPhoneCount(2);
        pushAndOpen(syncDoc(), 0, null);
        assertEquals(s(R.string.new_settings_title), title());
    }

    @Test
    public void newSettingsDialogShowsProviderAndSummaryAndNoFinishes() {
        pushAndOpen(syncDoc(), 0, null);
        assertEquals(s(R.string.new_settings_title), title());
        // The provider comes from the BOOTSTRAP NAME, and w5 shows as Data synchronisation.
        assertEquals("New settings from Operator, Settings for Data synchronisation. \n\n"
                + s(R.string.new_settings_text2), shadowOf(dialog()).getMessage().toString());
        // Showing the prompt has already marked the message read.
        Cursor c = ProvDBHelper.getInstance(app).fetchUnreadProvMessage();
        assertEquals(0, c.getCount());
        c.close();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(7, ProvMsgProcessActivity.getProcessingStatus());

        // Without BOOTSTRAP, the default provider text fills the same slot.
        push(new Wbxml().app("w5").p(Wbxml.TO_NAPID, "INTERNET").end().bytes());
        activity = Robolectric.buildActivity(ProvMsgProcessActivity.class,
                new Intent(app, ProvMsgProcessActivity.class).putExtra("messageId", lastId())).setup().get();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(
                "New settings from " + s(R.string.new_settings_provider) + ","));
        // Cancelling finishes the activity once the main looper runs.
        dialog().cancel();
        idle();
        assertTrue(activity.isFinishing());

        // Every earlier message was read on opening, so the new push is the only unread one and
        // its notification targets it by id.
        push(syncDoc());
        Notification n = notifications().get(0);
        assertEquals(lastId(), shadowOf(n.contentIntent).getSavedIntent().getLongExtra("messageId", -1));
    }

    @Test
    public void netwpinAuthenticatesWithTheImsiKey() {
        byte[] doc = syncDoc();
        // doc is used only for the MAC; a fresh syncDoc() is pushed, and it must give the same
        // bytes for the MAC to match. The first positive answer accepts the new-settings prompt.
        pushAndOpen(syncDoc(), Define.CP_AUTH_NETWPIN, hex(hmac(imsiKey(IMSI), doc)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFinishedWith(s(R.string.configuration_successful_title));

        // A key from a different IMSI fails authentication.
        pushAndOpen(syncDoc(), Define.CP_AUTH_NETWPIN, hex(hmac(imsiKey("310260123456780"), doc)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFinishedWith(s(R.string.auth_failed_title));

        // A missing MAC also fails.
        pushAndOpen(syncDoc(), Define.CP_AUTH_NETWPIN, null);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFinishedWith(s(R.string.auth_failed_title));
    }

    @Test
    public void userpinGivesThreeAttempts() {
        // The MAC is keyed by the ASCII PIN 1234; the prompt title counts attempts out of 3.
        pushAndOpen(syncDoc(), Define.CP_AUTH_USERPIN, hex(hmac(ascii("1234"), syncDoc())));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.enter_pin_text) + " 1/3", title());
        enterPin("1111");
        // A wrong PIN shows an incorrect-PIN dialog, and dismissing it moves to the next attempt.
        assertEquals(s(R.string.incorrect_pin_title), title());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.enter_pin_text) + " 2/3", title());
        enterPin("1234");
        assertFinishedWith(s(R.string.configuration_successful_title));

        pushAndOpen(syncDoc(), Define.CP_AUTH_USERPIN, hex(hmac(ascii("1234"), syncDoc())));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Two wrong PINs, each followed by dismissing the incorrect-PIN dialog. A third wrong PIN
        // goes straight to the auth-failed result.
        for (int attempt = 1; attempt < 3; attempt++) {
            enterPin("0000");
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(s(R.string.enter_pin_text) + " 3/3", title());
        enterPin("0000");
        assertFinishedWith(s(R.string.auth_failed_title));
    }

    @Test
    public void usernetwpinKeysWithImsiAndPin() {
        byte[] doc = syncDoc();
        // The key is the IMSI key bytes followed by the PIN's ASCII bytes.
        pushAndOpen(syncDoc(), Define.CP_AUTH_USERNETWPIN, hex(hmac(concat(imsiKey(IMSI), ascii("2468")), doc)));
        answer(DialogInterface.BUTTON_POSITIVE);
        enterPin("2468");
        assertFinishedWith(s(R.string.configuration_successful_title));
    }

    @Test
    public void userpinmacComparesTheMacDigits() {
        byte[] doc = syncDoc();
        String pin = pinWithMac("1357", doc);
        pushAndOpen(syncDoc(), Define.CP_AUTH_USERPINMAC, hex(hmac(ascii("1357"), doc)));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Changing only the last MAC digit, such as 7 to 8 or 9 to 0, must fail; the full
        // PIN-plus-MAC then passes.
        char last = pin.charAt(7);
        enterPin(pin.substring(0, 7) + (char) ('0' + (last - '0' + 1) % 10));
        assertEquals(s(R.string.incorrect_pin_title), title());
        answer(DialogInterface.BUTTON_POSITIVE);
        enterPin(pin);
        assertFinishedWith(s(R.string.configuration_successful_title));
    }

    @Test
    public void pinTypesThatAreTurnedOffAreUnsupported() {
        // Turning off the USERPIN and USERPINMAC preferences makes both types unsupported, and the
        // message names the type.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("checkbox_userpin", false).putBoolean("checkbox_userpinmac", false).commit();
        pushAndOpen(syncDoc(), Define.CP_AUTH_USERPIN, hex(hmac(ascii("1234"), syncDoc())));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("USERPIN " + s(R.string.unsupported_auth_type_text), shadowOf(dialog()).getMessage().toString());
        assertFinishedWith(s(R.string.unsupported_auth_type_title));

        pushAndOpen(syncDoc(), Define.CP_AUTH_USERPINMAC, hex(hmac(ascii("1234"), syncDoc())));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFinishedWith(s(R.string.unsupported_auth_type_title));

        // USERNETWPIN has no such preference here and still prompts for a PIN.
        pushAndOpen(syncDoc(), Define.CP_AUTH_USERNETWPIN, hex(hmac(concat(imsiKey(IMSI), ascii("2468")), syncDoc())));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.enter_pin_text) + " 1/3", title());
    }

    @Test
    public void arabicAndFarsiDigitsAreThePin() {
        // Under each locale, the Arabic-Indic or Eastern Arabic-Indic digits one to four must
        // count as the PIN 1234.
        String[][] locales = { { "ar", "\u0661\u0662\u0663\u0664" }, { "fa", "\u06F1\u06F2\u06F3\u06F4" } };
        for (String[] locale : locales) {
            RuntimeEnvironment.setQualifiers(locale[0]);
            pushAndOpen(syncDoc(), Define.CP_AUTH_USERPIN, hex(hmac(ascii("1234"), syncDoc())));
            answer(DialogInterface.BUTTON_POSITIVE);
            enterPin(locale[1]);
            assertFinishedWith(s(R.string.configuration_successful_title));
        }
    }
}
