/*
 * Tests ConvertJob.convertAndFillAppData on documents first parsed and checked through
 * CheckJobTest.checked. Every document starts from the same NAP and proxy, and the tests assert
 * the browser home page chosen, how APN entries merge, and email port defaults.
 */
package com.huawei.omacp;

import static com.huawei.omacp.CheckJobTest.checked;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertJobTest extends OmacpTestCase {

    private static Wbxml network() {
        return new Wbxml().c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP1").p(Wbxml.NAP_ADDRESS, "apn.example").end()
                .c(Wbxml.PXLOGICAL).p(Wbxml.PROXY_ID, "P1").p(Wbxml.STARTPAGE, "http://proxy-start/")
                .c(Wbxml.PXPHYSICAL).p(Wbxml.PXADDR, "10.0.0.1").p(Wbxml.TO_NAPID, "NAP1").end().end();
    }

    private static AppData convert(Wbxml doc) {
        return new ConvertJob().convertAndFillAppData(checked(doc));
    }

    @Test
    public void addressesAreLookedUpInOrder() {
        // Four browsers go via P1: one with APPADDR plus ADDR, one with ADDR plus a bookmark and a
        // start-page resource, one with only a start-page resource, and one with nothing. A w5
        // follows with only a start-page resource.
        AppData data = convert(network()
                .app("w2").p(Wbxml.TO_PROXY, "P1").p(Wbxml.ADDR, "http://addr/")
                .c(Wbxml.APPADDR).p(Wbxml.ADDR, "http://appaddr/").end().end()
                .app("w2").p(Wbxml.TO_PROXY, "P1").c(Wbxml.RESOURCE).p(Wbxml.URI, "http://bookmark/").end()
                .c(Wbxml.RESOURCE).p(Wbxml.URI, "http://resource-start/").p(Wbxml.STARTPAGE, "1").end()
                .p(Wbxml.ADDR, "http://addr2/").end()
                .app("w2").p(Wbxml.TO_PROXY, "P1").c(Wbxml.RESOURCE).p(Wbxml.URI, "http://resource-start/")
                .p(Wbxml.STARTPAGE, "1").end().end()
                .app("w2").p(Wbxml.TO_PROXY, "P1").end()
                .app("w5").p(Wbxml.TO_PROXY, "P1").c(Wbxml.RESOURCE).p(Wbxml.URI, "http://resource-start/")
                .p(Wbxml.STARTPAGE, "1").end().end());
        List<String> homepages = new ArrayList<String>();
        for (AppData.BrowserData brs : data.brsDataList) {
            homepages.add(brs.homepage);
        }
        // The results show the home page order: APPADDR before ADDR, ADDR before a resource marked
        // STARTPAGE, and the proxy's start page when the application gives none.
        assertEquals(Arrays.asList("http://appaddr/", "http://addr2/", "http://resource-start/",
                "http://proxy-start/"), homepages);
        // The w5 resource URI is not taken as its address.
        assertEquals(null, data.syncDataList.get(0).addr);
    }

    @Test
    public void apnsOfTheSameNapAndProxyMerge() {
        // Two applications go via P1, two go directly to NAP1, and a w4 from another provider goes
        // to NAP1 with its own MMSC.
        AppData data = convert(network()
                .app("w2").p(Wbxml.TO_PROXY, "P1").end()
                .app("w4").p(Wbxml.TO_PROXY, "P1").p(Wbxml.ADDR, "http://mmsc/").end()
                .app("w5").p(Wbxml.TO_NAPID, "NAP1").end()
                .app("w7").p(Wbxml.TO_NAPID, "NAP1").end()
                .app("w4").p(Wbxml.PROVIDER_ID, "x").p(Wbxml.TO_NAPID, "NAP1").p(Wbxml.ADDR, "http://mmsc2/").end());
        List<String> apns = new ArrayList<String>();
        for (AppData.APNData apn : data.apnDataList) {
            apns.add(apn.type + " " + apn.proxy + " " + apn.mmsProxy + " " + apn.mmsc);
        }
        // Only two APN entries are expected. P1's browser and MMS merge into one that uses the
        // physical address as both proxy and MMS proxy, and the direct NAP1 routes form one
        // without a proxy.
        assertEquals(Arrays.asList("default,mms 10.0.0.1 10.0.0.1 http://mmsc/", "default,mms null null http://mmsc2/"),
                apns);
    }

    @Test
    public void emailPortsDefault() {
        AppData data = convert(network()
                .app("143").p(Wbxml.PROVIDER_ID, "m").p(Wbxml.TO_NAPID, "NAP1").end()
                .app("25").p(Wbxml.PROVIDER_ID, "m").p(Wbxml.TO_NAPID, "NAP1").end());
        // With no ports given, 143 becomes an IMAP account on port 143 with outgoing port 25.
        AppData.EmailData email = data.emailDataList.get(0);
        assertEquals("imap 143 25", email.inServerType + " " + email.inPort + " " + email.outPort);
    }
}
