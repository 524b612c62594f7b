/*
 * Checks the SHA1_Arithm and HMAC_Arithm code against the JDK's SHA-1 and
 * ProvMsgProcessActivityTest.hmac, then CpAuth's MAC check for network-PIN and user-PIN documents.
 * Data goes into these classes as char arrays that hold one byte value each, and lengths are
 * passed to the SHA-1 append in bits.
 */
package com.huawei.omacp;

import static com.huawei.omacp.ProvMsgProcessActivityTest.ascii;
import static com.huawei.omacp.ProvMsgProcessActivityTest.hex;
import static com.huawei.omacp.ProvMsgProcessActivityTest.hmac;
import static com.huawei.omacp.ProvMsgProcessActivityTest.imsiKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.junit.Test;

import java.security.MessageDigest;

public class CpAuthTest extends OmacpTestCase {

    /**
     * i * 7 + 200 wraps on the cast: i = 0 gives 200, stored as -56, and i = 8 gives 256, stored
     * as 0.
     */
    private static byte[] bytes(int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (i * 7 + 200);
        }
        return b;
    }

    private static char[] chars(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            // Masking keeps each value in 0 to 255, so -56 becomes char 200 instead of a
            // sign-extended 0xFFC8.
            c[i] = (char) (b[i] & 0xff);
        }
        return c;
    }

    private static byte[] digest(long[] d) {
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            // The digest is made from the low eight bits of each of the first 20 entries.
            out[i] = (byte) d[i];
        }
        return out;
    }

    @Test
    public void sha1EndsRightAtEveryPaddingBoundary() throws Exception {
        SHA1_Arithm sha = new SHA1_Arithm();
        // The length argument is in bits, so three bytes give 24.
        sha.hash_append_sha(chars(ascii("abc")), 24, sha);
        sha.hash_finish_sha(sha);
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", hex(digest(sha.BytDigest)));

        // Lengths from 0 to 200 cross the 55/56 and 119/120 byte points where SHA-1 padding needs
        // another block. Reusing one instance also requires each finish to leave it ready for the
        // next message.
        for (int length = 0; length <= 200; length++) {
            byte[] message = bytes(length);
            sha.hash_append_sha(chars(message), length * 8L, sha);
            sha.hash_finish_sha(sha);
            assertArrayEquals("length " + length, MessageDigest.getInstance("SHA-1").digest(message),
                    digest(sha.BytDigest));
        }
    }

    @Test
    public void hmacMatchesForShortAndLongKeys() {
        // Keys shorter than, equal to and longer than a 64-byte block are tried against message
        // lengths on both sides of the padding points.
        for (int keyLength : new int[] { 1, 20, 64, 65, 100 }) {
            for (int length : new int[] { 0, 1, 55, 56, 63, 64, 119, 120, 300 }) {
                byte[] key = bytes(keyLength);
                byte[] message = bytes(length);
                HMAC_Arithm mac = new HMAC_Arithm(chars(key), keyLength, 64);
                assertTrue(mac.HMAC_Init());
                assertTrue(mac.HMAC_Append(chars(message), length, mac.Sha1One));
                assertTrue(mac.HMAC_finish());
                // The finished MAC is read from Sha1Two.
                assertArrayEquals(keyLength + "/" + length, hmac(key, message), digest(mac.Sha1Two.BytDigest));
            }
        }
    }

    @Test
    public void keysFromImsiAndPin() {
        byte[] data = bytes(90);
        String imsi = "2080112345678";
        // CpAuth reads the subscriber id for NETWPIN, so it is set to the IMSI that the expected
        // MAC was keyed with.
        shadowOf(TelephonyManager.getDefault()).setSubscriberId(imsi);
        assertEquals((byte) 0x29, imsiKey(imsi)[0]);
        assertTrue(auth(Define.CP_AUTH_NETWPIN, hmac(imsiKey(imsi), data), null, data));
        // An IMSI that differs in its last digit gives another key, so the check fails.
        assertFalse(auth(Define.CP_AUTH_NETWPIN, hmac(imsiKey("2080112345679"), data), null, data));

        assertTrue(auth(Define.CP_AUTH_USERPIN, hmac(ascii("0042"), data), "0042", data));
        // A PIN containing a non-digit fails even though the MAC was made with that same PIN.
        assertFalse("digits only", auth(Define.CP_AUTH_USERPIN, hmac(ascii("00A2"), data), "00A2", data));
    }

    private static boolean auth(int sec, byte[] mac, String pin, byte[] data) {
        // The MAC goes in as ASCII hex text, the same form in which OmacpTestCase.push delivers
        // the mac extra.
        CpAuth auth = new CpAuth(sec, ascii(hex(mac)), pin == null ? null : pin.toCharArray(), data);
        auth.Cp_calc_mac();
        return auth.Cp_GetAuthResult();
    }
}
