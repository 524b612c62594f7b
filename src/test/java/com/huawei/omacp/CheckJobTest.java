/*
 * Runs CheckJob.checkProvContent on WBXML documents built with the Wbxml helper and asserts what
 * stays in PrsData's lists afterwards. The cases cover NAP bearers, NAP ids that differ only by
 * case, proxies whose physical proxies name unknown NAPs, port numbers and services, the routing
 * of applications, and the grouping of email applications by provider.
 */
package com.huawei.omacp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckJobTest extends OmacpTestCase {

    /**
     * Shared with ConvertJobTest. It parses with the WBXML MIME type, lets CheckJob change the
     * PrsData in place and returns that same object.
     */
    static PrsData checked(Wbxml doc) {
        PrsData prs = new ParseJob().parseData(doc.bytes(), WBXML);
        new CheckJob().checkProvContent(prs);
        return prs;
    }

    private static Wbxml physical(Wbxml doc, String toNap) {
        // The address is 10.0.0. plus the NAP id's length, so both "NAP1" and "NOPE" give
        // 10.0.0.4. The PXPHYSICAL characteristic is left open for ports, and callers close it
        // with end().
        return doc.c(Wbxml.PXPHYSICAL).p(Wbxml.PXADDR, "10.0.0." + toNap.length()).p(Wbxml.TO_NAPID, toNap);
    }

    private static List<String> appIds(PrsData prs) {
        List<String> ids = new ArrayList<String>();
        // Renders each kept application as appId>toNapId toProxy. For example, "w2>[][P1]" has no
        // NAP ids and proxy P1, and "w5>[nap1]null" has no proxy list.
        for (PrsData.Application app : prs.applicationList) {
            ids.add(app.appId + ">" + app.toNapId + app.toProxy);
        }
        return ids;
    }

    @Test
    public void bearersAndDuplicateNaps() {
        // NAP1 has the token 0xAA and the string CDMA as bearers, the second NAPDEF repeats NAP1
        // in lower case, and the third has no bearer.
        PrsData prs = checked(new Wbxml()
                .c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP1").p(Wbxml.BEARER, 0xAA).p(Wbxml.BEARER, "CDMA").end()
                .c(Wbxml.NAPDEF).p(Wbxml.NAPID, "nap1").p(Wbxml.NAP_ADDRESS, "dup").end()
                .c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP2").end());
        // The lower-case duplicate is expected to go without its NAP-ADDRESS ending up on NAP1,
        // and NAP2, which has no bearer, gets GSM-GPRS.
        assertEquals(2, prs.napDefList.size());
        assertEquals(Arrays.asList("GSM-CSD", "GSM-GPRS"), prs.napDefList.get(0).bearer);
        assertNull(prs.napDefList.get(0).napAddress);
        assertEquals("NAP2", prs.napDefList.get(1).napid);
        assertEquals(Arrays.asList("GSM-GPRS"), prs.napDefList.get(1).bearer);
    }

    @Test
    public void proxiesNeedAValidNapAndPortsGetServices() {
        Wbxml doc = new Wbxml().c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP1").end()
                .c(Wbxml.PXLOGICAL).p(Wbxml.PROXY_ID, "P1");
        // P1's first physical proxy carries four ports: a plain one, one with an unknown service,
        // one with a non-numeric number and the CL-WSP token 0xCA, and one with no service.
        physical(doc, "NAP1").c(Wbxml.PORT).p(Wbxml.PORTNBR, "9203").end()
                .c(Wbxml.PORT).p(Wbxml.PORTNBR, "80").p(Wbxml.SERVICE, "bogus").end()
                .c(Wbxml.PORT).p(Wbxml.PORTNBR, "abc").p(Wbxml.SERVICE, 0xCA).end()
                .c(Wbxml.PORT).p(Wbxml.PORTNBR, "1234").end().end();
        // P1's second physical proxy points to an unknown NAP and its third, without ports, back
        // to NAP1. P2's only physical proxy also points to NOPE.
        physical(doc, "NOPE").end();
        physical(doc, "NAP1").end().end();
        doc.c(Wbxml.PXLOGICAL).p(Wbxml.PROXY_ID, "P2");
        physical(doc, "NOPE").end().end();
        PrsData prs = checked(doc);

        // P2 is expected to vanish along with its only physical proxy, and P1 keeps two of its
        // three.
        assertEquals(1, prs.pxLogicalList.size());
        List<PrsData.PxPhysical> physicals = prs.pxLogicalList.get(0).pxPhysical;
        assertEquals(2, physicals.size());
        List<String> ports = new ArrayList<String>();
        for (PrsData.PxPhysical phy : physicals) {
            for (PrsData.Port port : phy.port) {
                ports.add(port.portNbr + "=" + port.service);
            }
        }
        // Expected results: 9203 gains CO-SEC-WSP, the unknown service becomes OTA-HTTP-TO, and
        // the bad number is cleared together with its service. 1234 keeps no service list, and the
        // portless physical proxy gets port 8080 with OTA-HTTP-TO.
        assertEquals(Arrays.asList("9203=[CO-SEC-WSP]", "80=[OTA-HTTP-TO]", "null=[]", "1234=null",
                "8080=[OTA-HTTP-TO]"), ports);
    }

    @Test
    public void applicationsAreRoutedOrDropped() {
        Wbxml doc = new Wbxml().c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP1").end()
                .c(Wbxml.PXLOGICAL).p(Wbxml.PROXY_ID, "P1");
        // The application cases are an unknown w9; w2 from provider A to an unknown NAP; w2 from
        // provider a to NAP1; w4 to Internet with an unknown proxy; and w5 naming nap1 in lower
        // case.
        physical(doc, "NAP1").end().end()
                .app("w9").p(Wbxml.TO_NAPID, "NAP1").end()
                .app("w2").p(Wbxml.PROVIDER_ID, "A").p(Wbxml.TO_NAPID, "NOPE").end()
                .app("w2").p(Wbxml.PROVIDER_ID, "a").p(Wbxml.TO_NAPID, "NAP1").end()
                .app("w4").p(Wbxml.TO_NAPID, "Internet").p(Wbxml.TO_PROXY, "P9").end()
                .app("w5").p(Wbxml.TO_NAPID, "nap1").end();
        // Only one w2 stays, moved from NAP1 to proxy P1. w4 keeps Internet and loses P9, and w5
        // keeps its lower-case NAP id.
        assertEquals(Arrays.asList("w2>[][P1]", "w4>[Internet][]", "w5>[nap1]null"), appIds(checked(doc)));

        // With no NAPDEF and no proxy at all, a w2 aimed at NAP1 is removed.
        PrsData unroutable = checked(new Wbxml().app("w2").p(Wbxml.TO_NAPID, "NAP1").end());
        assertEquals(0, unroutable.applicationList.size());
    }

    @Test
    public void emailGroupsNeedExactlyTwo() {
        Wbxml doc = new Wbxml().c(Wbxml.NAPDEF).p(Wbxml.NAPID, "NAP1").end();
        // Provider A gets 143, 110 and 25, provider B only 110, and provider C 143 and 25, each
        // with a FROM address.
        for (String[] app : new String[][] { { "143", "A" }, { "110", "A" }, { "25", "A" }, { "110", "B" },
                { "143", "C" }, { "25", "C" } }) {
            doc.app(app[0]).p(Wbxml.PROVIDER_ID, app[1]).p(Wbxml.FROM, app[1] + "@example").end();
        }
        PrsData prs = checked(doc);
        List<String> groups = new ArrayList<String>();
        for (PrsData.Group grp : prs.groupList) {
            StringBuilder g = new StringBuilder(grp.providerId + ":" + grp.from);
            for (PrsData.Application app : grp.applications) {
                g.append(' ').append(app.appId);
            }
            groups.add(g.toString());
        }
        // The expected groups keep only the 143 and 25 applications of A and of C. B's lone 110
        // forms no group.
        assertEquals(Arrays.asList("A:A@example 143 25", "C:C@example 143 25"), groups);
        // The four grouped applications all end up routed to NAP1, although none of them named a
        // NAP.
        assertEquals("[143>[NAP1]null, 25>[NAP1]null, 143>[NAP1]null, 25>[NAP1]null]", appIds(prs).toString());
    }
}
