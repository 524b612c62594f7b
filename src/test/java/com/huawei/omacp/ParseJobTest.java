/*
 * Builds WBXML documents with the Wbxml helper and checks what ParseJob.parseData makes of them.
 * The first test walks one document through an application with nested APPADDR, PORT and RESOURCE,
 * a NAPDEF, and a PXLOGICAL with a physical proxy. Along the way it covers string-table references
 * and a switch back to attribute page 0. The second test checks that broken or unsupported input
 * gives null rather than a partial result.
 */
package com.huawei.omacp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ParseJobTest extends OmacpTestCase {

    private final ParseJob parse = new ParseJob();

    @Test
    public void wbxmlTablesPagesAndStrings() {
        // The string table holds NAP1 and PROXY1, and the NAPID and PROXY-ID parms below reach
        // them only by offset.
        byte[] doc = new Wbxml("NAP1\0PROXY1\0")
                .app("w5").p(Wbxml.TO_NAPID, "NAP1")
                .b(0x87, 0x33, 0x06, 0x91, 0x92, 0x01)              // AAUTHTYPE = "HTTP-" "BASIC"
                .b(0x87, 0x05).str("XCAP_AUID_DCS").b(0x06).str("dcs").b(0x01)
                .c(Wbxml.APPADDR).p(Wbxml.ADDR, "sync.example").c(Wbxml.PORT).p(Wbxml.PORTNBR, "443")
                .end().end()
                .c(Wbxml.RESOURCE).p(Wbxml.URI, "contacts").end()
                .end()
                .b(0xC6, 0x00, 0x00, Wbxml.NAPDEF, 0x01)            // back to attribute page 0
                .b(0x87, Wbxml.NAPID, 0x06, 0x83, 0x00, 0x01)       // string table offset 0
                .p(Wbxml.BEARER, 0xAB).end()
                .c(Wbxml.PXLOGICAL).b(0x87, Wbxml.PROXY_ID, 0x06, 0x83, 0x05, 0x01)
                .c(Wbxml.PXPHYSICAL).p(Wbxml.PXADDR, "10.0.0.1").c(Wbxml.PORT).p(Wbxml.PORTNBR, "9201")
                .p(Wbxml.SERVICE, 0xCB).end().end().end()
                .bytes();

        PrsData prs = parse.parseData(doc, WBXML);

        PrsData.Application app = prs.applicationList.get(0);
        assertEquals("w5", app.appId);
        assertEquals(Arrays.asList("NAP1"), app.toNapId);
        assertEquals("dcs", app.xcapAuidDcs);
        assertEquals("sync.example", app.appAddr.get(0).addr);
        assertEquals("443", app.appAddr.get(0).port.get(0).portNbr);
        assertEquals("contacts", app.resource.get(0).uri);
        PrsData.NapDef nap = prs.napDefList.get(0);
        assertEquals("NAP1", nap.napid);
        // BEARER and SERVICE were written as numeric values, so these asserts check that they come
        // back as names.
        assertEquals(Arrays.asList("GSM-GPRS"), nap.bearer);
        PrsData.PxLogical px = prs.pxLogicalList.get(0);
        assertEquals("PROXY1", px.proxyId);
        PrsData.Port port = px.pxPhysical.get(0).port.get(0);
        assertEquals("9201", port.portNbr);
        assertEquals(Arrays.asList("CO-WSP"), port.service);
        // PORT sat under PXPHYSICAL, so the logical proxy must not get a port of its own.
        assertNull(px.port);

        // An empty PORT inside PXAUTHINFO must not upset the nesting, so the NAPDEF after it is
        // still read with its NAPID.
        byte[] nested = new Wbxml().c(Wbxml.PXAUTHINFO).c(Wbxml.PORT).end().end()
                .c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP2").end().bytes();
        assertEquals("NAP2", parse.parseData(nested, WBXML).napDefList.get(0).napid);

        byte[] auth = new Wbxml().app("w7").c(Wbxml.APPAUTH).b(0x87, 0x33, 0x06, 0x91, 0x92, 0x01)
                .end().end().bytes();
        assertEquals("HTTP-BASIC", parse.parseData(auth, WBXML).applicationList.get(0).appAuth.get(0).aAuthType);
    }

    @Test
    public void unreadableDocumentsGiveNull() {
        byte[] doc = browserDoc();
        // Each of these gives null: a body cut short by ten bytes, bytes the parser cannot read,
        // unterminated XML, a content type that is neither WBXML nor XML, and a null body.
        assertNull(parse.parseData(Arrays.copyOf(doc, doc.length - 10), WBXML));
        assertNull(parse.parseData(new Wbxml().b(0xC6, 0x7F, 0x01).end().bytes(), WBXML));
        assertNull(parse.parseData("<wap-provisioningdoc><parm".getBytes(StandardCharsets.UTF_8), XML));
        assertNull(parse.parseData(doc, "application/vnd.wap.mms-message"));
        assertNull(parse.parseData(null, WBXML));
    }
}
