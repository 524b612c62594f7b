/*
 * Turns an OMA client-provisioning push body into a PrsData by walking its elements with a pull
 * parser. For the WBXML MIME type, a kXML WbxmlParser gets string tables for code pages 0 and 1;
 * the page-1 attribute start table is filled once in the static block. For the textual XML type
 * the platform pull parser is used, and any other type yields null. Each start tag reaches
 * PrsData.startElement with its tag, its type or name attribute and its value attribute, and each
 * end tag reaches endElement, so PrsData sees the nesting in document order. Parse and I/O errors
 * are logged and turn into null.
 */
package com.huawei.omacp;

import android.util.Log;
import android.util.Xml;

import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads an OMA client-provisioning document, WBXML or XML, and feeds its start and end tags to a
 * new PrsData in document order.
 */
public class ParseJob {

    /** WBXML tag tokens from 0x05, the same on both code pages. */
    private static final String[] TAGS = { "wap-provisioningdoc", "characteristic", "parm" };

    /** Attribute start tokens of code page 0, from 0x05. */
    private static final String[] ATTR_START_0 = {
        "name", "value", "name=NAME", "name=NAP-ADDRESS", "name=NAP-ADDRTYPE", "name=CALLTYPE",
        "name=VALIDUNTIL", "name=AUTHTYPE", "name=AUTHNAME", "name=AUTHSECRET", "name=LINGER",
        "name=BEARER", "name=NAPID", "name=COUNTRY", "name=NETWORK", "name=INTERNET",
        "name=PROXY-ID", "name=PROXY-PROVIDER-ID", "name=DOMAIN", "name=PROVURL",
        "name=PXAUTH-TYPE", "name=PXAUTH-ID", "name=PXAUTH-PW", "name=STARTPAGE",
        "name=BASAUTH-ID", "name=BASAUTH-PW", "name=PUSHENABLED", "name=PXADDR",
        "name=PXADDRTYPE", "name=TO-NAPID", "name=PORTNBR", "name=SERVICE", "name=LINKSPEED",
        "name=DNLINKSPEED", "name=LOCAL-ADDR", "name=LOCAL-ADDRTYPE", "name=CONTEXT-ALLOW",
        "name=TRUST", "name=MASTER", "name=SID", "name=SOC", "name=WSP-VERSION",
        "name=PHYSICAL-PROXY-ID", "name=CLIENT-ID", "name=DELIVERY-ERR-SDU",
        "name=DELIVERY-ORDER", "name=TRAFFIC-CLASS", "name=MAX-SDU-SIZE",
        "name=MAX-BITRATE-UPLINK", "name=MAX-BITRATE-DNLINK", "name=RESIDUAL-BER",
        "name=SDU-ERROR-RATIO", "name=TRAFFIC-HANDL-PRIO", "name=TRANSFER-DELAY",
        "name=GUARANTEED-BITRATE-UPLINK", "name=GUARANTEED-BITRATE-DNLINK", "name=PXADDR-FQDN",
        "name=PROXY-PW", "name=PPGAUTH-TYPE", null, null, null, null, null, "version",
        "version=1.0", "name=PULLENABLED", "name=DNS-ADDR", "name=MAX-NUM-RETRY",
        "name=FIRST-RETRY-TIMEOUT", "name=REREG-THRESHOLD", "name=T-BIT", null,
        "name=AUTH-ENTITY", "name=SPI", "type", "type=PXLOGICAL", "type=PXPHYSICAL", "type=PORT",
        "type=VALIDITY", "type=NAPDEF", "type=BOOTSTRAP", "type=VENDORCONFIG",
        "type=CLIENTIDENTITY", "type=PXAUTHINFO", "type=NAPAUTHINFO", "type=ACCESS",
    };

    /** Attribute start tokens of code page 1 (applications), from 0x05. */
    private static final String[] ATTR_START_1 = new String[0x5a - 5];

    static {
        // Each pair is a hex token and its string, and tokens not listed leave their slot null.
        // Token t goes to index t - 0x05, so "2E" (46) lands at 41 and "59" (89) at 84, the last
        // slot of the 0x5a - 5 = 85 entry array.
        String[][] page1 = {
            { "05", "name" }, { "06", "value" }, { "07", "name=NAME" }, { "14", "name=INTERNET" },
            { "1C", "name=STARTPAGE" }, { "22", "name=TO-NAPID" }, { "23", "name=PORTNBR" },
            { "24", "name=SERVICE" }, { "2E", "name=AACCEPT" }, { "2F", "name=AAUTHDATA" },
            { "30", "name=AAUTHLEVEL" }, { "31", "name=AAUTHNAME" }, { "32", "name=AAUTHSECRET" },
            { "33", "name=AAUTHTYPE" }, { "34", "name=ADDR" }, { "35", "name=ADDRTYPE" },
            { "36", "name=APPID" }, { "37", "name=APROTOCOL" }, { "38", "name=PROVIDER-ID" },
            { "39", "name=TO-PROXY" }, { "3A", "name=URI" }, { "3B", "name=RULE" },
            { "3C", "name=FROM" }, { "50", "type" }, { "53", "type=PORT" },
            { "55", "type=APPLICATION" }, { "56", "type=APPADDR" }, { "57", "type=APPAUTH" },
            { "58", "type=CLIENTIDENTITY" }, { "59", "type=RESOURCE" },
        };
        for (String[] token : page1) {
            // parseInt with radix 16 reads the pair's hex text. A token below 0x05 or above 0x59
            // would fall outside the array.
            ATTR_START_1[Integer.parseInt(token[0], 16) - 5] = token[1];
        }
    }

    /** Attribute value tokens of code page 0, from 0x85. */
    private static final String[] ATTR_VALUE_0 = {
        "IPV4", "IPV6", "E164", "ALPHA", "APN", "SCODE", "TETRA-ITSI", "MAN", null, null, null,
        "ANALOG-MODEM", "V.120", "V.110", "X.31", "BIT-TRANSPARENT",
        "DIRECT-ASYNCHRONOUS-DATA-SERVICE", null, null, null, null, "PAP", "CHAP", "HTTP-BASIC",
        "HTTP-DIGEST", "WTLS-SS", "MD5", null, null, "GSM-USSD", "GSM-SMS", "ANSI-136-GUTS",
        "IS-95-CDMA-SMS", "IS-95-CDMA-CSD", "IS-95-CDMA-PACKET", "ANSI-136-CSD", "ANSI-136-GPRS",
        "GSM-CSD", "GSM-GPRS", "AMPS-CDPD", "PDC-CSD", "PDC-PACKET", "IDEN-SMS", "IDEN-CSD",
        "IDEN-PACKET", "FLEX/REFLEX", "PHS-SMS", "PHS-CSD", "TETRA-SDS", "TETRA-PACKET",
        "ANSI-136-GHOST", "MOBITEX-MPAK", "CDMA2000-1X-SIMPLE-IP", "CDMA2000-1X-MOBILE-IP", null,
        null, null, null, null, null, null, null, null, null, "AUTOBAUDING", null, null, null,
        null, "CL-WSP", "CO-WSP", "CL-SEC-WSP", "CO-SEC-WSP", "CL-SEC-WTA", "CO-SEC-WTA",
        "OTA-HTTP-TO", "OTA-HTTP-TLS-TO", "OTA-HTTP-PO", "OTA-HTTP-TLS-PO", null, null, null, null,
        null, null, null, null, null, null, null, null, "AAA", "HA",
    };

    /** Attribute value tokens of code page 1, from 0x85. */
    private static final String[] ATTR_VALUE_1 = {
        null, "IPV6", "E164", "ALPHA", null, null, null, null, "APPSRV", "OBEX", null, ",",
        "HTTP-", "BASIC", "DIGEST",
    };

    /**
     * @return the document's elements, or null when the MIME type is neither OMA CP type or the
     *         document can't be read
     */
    public PrsData parseData(byte[] data, String mimeType) {
        // A null body gives null before any parser is made.
        if (data == null) {
            return null;
        }

        try {
            XmlPullParser parser;
            // The MIME type chooses the parser. Matching is exact and case-sensitive, and since
            // equals is called on the literal, a null mimeType simply matches neither branch.
            if ("application/vnd.wap.connectivity-wbxml".equals(mimeType)) {
                WbxmlParser wbxml = new WbxmlParser();
                // The same three tags are set on both pages, so characteristic and parm still
                // decode after the document switches to page 1 for application settings.
                for (int page = 0; page < 2; page++) {
                    wbxml.setTagTable(page, TAGS);
                }
                // Each table is indexed from the first token of its range. An attribute value
                // token such as 0xAA is looked up at 0xAA - 0x85 = 37 in ATTR_VALUE_0, which holds
                // GSM-CSD, and 0xAB at 38 gives GSM-GPRS.
                wbxml.setAttrStartTable(0, ATTR_START_0);
                wbxml.setAttrStartTable(1, ATTR_START_1);
                wbxml.setAttrValueTable(0, ATTR_VALUE_0);
                wbxml.setAttrValueTable(1, ATTR_VALUE_1);
                parser = wbxml;
            } else if ("text/vnd.wap.connectivity-xml".equals(mimeType)) {
                parser = Xml.newPullParser();
            } else {
                return null;
            }
            // A null encoding leaves the choice of charset to the parser.
            parser.setInput(new ByteArrayInputStream(data), null);

            // The PrsData is created only after the parser is ready, and on an exception below it
            // is dropped, so callers never get a half-filled PrsData.
            PrsData prsData = new PrsData();
            // The first event is START_DOCUMENT and text events also pass through this loop, but
            // only start and end tags are acted on.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // A characteristic names its kind in its type attribute, as with type=NAPDEF,
                    // while parm and wap-provisioningdoc are keyed by name. A missing attribute
                    // comes back as null.
                    String name = parser.getAttributeValue(null,
                            "characteristic".equals(tag) ? "type" : "name");
                    // The value attribute is null for characteristics and for a parm that has
                    // none.
                    prsData.startElement(tag, name, parser.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.END_TAG) {
                    prsData.endElement(parser.getName());
                }
            }
            return prsData;
        } catch (XmlPullParserException | IOException e) {
            Log.e("ParseJob", "parseData: " + e);
        }
        return null;
    }
}
