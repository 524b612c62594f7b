/*
 * Builds an in-memory model of a provisioning document from a stream of element start and end
 * callbacks, as an event-driven parser might deliver them. startElement maps the element name and
 * its name attribute to integer codes through a shared table and hands them to whichever element
 * object sits on top of a parse stack. That object either stores a parm value in one of its fields
 * or, for a nested characteristic, creates a child, links it into a list and pushes it. endElement
 * pops one entry per characteristic or document end, so a start/end pair leaves the stack as it
 * was. Top-level results land in the public lists, which stay null until the first matching
 * characteristic appears.
 */
package com.huawei.omacp;

import android.util.Log;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds the parse results and the parser state. The element classes are inner, non-static classes,
 * so each element object shares this instance's stack, cursor and lists; a fresh PrsData is needed
 * per document because nothing here resets them.
 */
public class PrsData {
    /**
     * Log tag used by the per-element trace in startElement and endElement.
     */
    private static final String TAG = "PrsData";
    /**
     * Top-level results in document order. The base handler fills these for root characteristics
     * of type PXLOGICAL, NAPDEF, BOOTSTRAP, VENDORCONFIG and APPLICATION. Each list is created on
     * first use, so a document with no such characteristic leaves it null rather than empty.
     */
    public Vector<PxLogical> pxLogicalList;
    public Vector<NapDef> napDefList;
    public Vector<Bootstrap> bootstrapList;
    public Vector<VendorConfig> vendorConfigList;
    public Vector<Application> applicationList;
    public Vector<Group> groupList;
    /**
     * Shared cursor naming the element that the next parm should be written to. startElement
     * resets it to the top of parseStack before every dispatch, a handler that opens a child moves
     * it to that child, and every setter writes through it rather than through this. It starts as
     * a plain ProvElement that acts as the root handler.
     */
    private ProvElement stackTop = new ProvElement();
    /**
     * One entry per open characteristic, plus the root entry pushed by the constructor, which the
     * document's own end later pops. A null entry marks a characteristic whose parms and children
     * are to be ignored. Parms never push anything, so only characteristic and document ends may
     * pop.
     */
    private Stack<ProvElement> parseStack = new Stack<ProvElement>();
    /**
     * Static map from element names, characteristic types and parm names to the integer codes that
     * every handler switches on. It is filled once in the static block and only read afterwards.
     * Lookups go through getElementTag, which turns a missing key into 0, and 0 matches no case
     * anywhere.
     */
    private static Hashtable<String, Integer> OMA_CP_ATTR_TAGS = new Hashtable<String, Integer>(107);

    static {
        // Element-name codes. Handlers test the element code first, 0xa06 for a characteristic and
        // 0xa07 for a parm, and only then the name code. 0xa05 is tested only in endElement, where
        // the document's end pops the root entry.
        OMA_CP_ATTR_TAGS.put("wap-provisioningdoc", 0xa05);
        OMA_CP_ATTR_TAGS.put("characteristic", 0xa06);
        OMA_CP_ATTR_TAGS.put("parm", 0xa07);

        // Parm names, matched against the name argument of a parm element. Keys are matched
        // exactly, case included, so a name spelled differently maps to 0 and its value is dropped
        // without error.
        OMA_CP_ATTR_TAGS.put("NAME", 0x007);
        OMA_CP_ATTR_TAGS.put("NAP-ADDRESS", 0x008);
        OMA_CP_ATTR_TAGS.put("NAP-ADDRTYPE", 0x009);
        OMA_CP_ATTR_TAGS.put("CALLTYPE", 0x00a);
        OMA_CP_ATTR_TAGS.put("VALIDUNTIL", 0x00b);
        OMA_CP_ATTR_TAGS.put("AUTHTYPE", 0x00c);
        OMA_CP_ATTR_TAGS.put("AUTHNAME", 0x00d);
        OMA_CP_ATTR_TAGS.put("AUTHSECRET", 0x00e);
        OMA_CP_ATTR_TAGS.put("LINGER", 0x00f);
        OMA_CP_ATTR_TAGS.put("BEARER", 0x010);
        OMA_CP_ATTR_TAGS.put("NAPID", 0x011);
        OMA_CP_ATTR_TAGS.put("COUNTRY", 0x012);
        OMA_CP_ATTR_TAGS.put("NETWORK", 0x013);
        OMA_CP_ATTR_TAGS.put("INTERNET", 0x014);
        OMA_CP_ATTR_TAGS.put("PROXY-ID", 0x015);
        OMA_CP_ATTR_TAGS.put("PROXY-PROVIDER-ID", 0x016);
        OMA_CP_ATTR_TAGS.put("DOMAIN", 0x017);
        OMA_CP_ATTR_TAGS.put("PROVURL", 0x018);
        OMA_CP_ATTR_TAGS.put("PXAUTH-TYPE", 0x019);
        OMA_CP_ATTR_TAGS.put("PXAUTH-ID", 0x01a);
        OMA_CP_ATTR_TAGS.put("PXAUTH-PW", 0x01b);
        OMA_CP_ATTR_TAGS.put("STARTPAGE", 0x01c);
        OMA_CP_ATTR_TAGS.put("BASAUTH-ID", 0x01d);
        OMA_CP_ATTR_TAGS.put("BASAUTH-PW", 0x01e);
        OMA_CP_ATTR_TAGS.put("PUSHENABLED", 0x01f);
        OMA_CP_ATTR_TAGS.put("PXADDR", 0x020);
        OMA_CP_ATTR_TAGS.put("PXADDRTYPE", 0x021);
        OMA_CP_ATTR_TAGS.put("TO-NAPID", 0x022);
        OMA_CP_ATTR_TAGS.put("PORTNBR", 0x023);
        OMA_CP_ATTR_TAGS.put("SERVICE", 0x024);
        OMA_CP_ATTR_TAGS.put("LINKSPEED", 0x025);
        OMA_CP_ATTR_TAGS.put("DNLINKSPEED", 0x026);
        OMA_CP_ATTR_TAGS.put("LOCAL-ADDR", 0x027);
        OMA_CP_ATTR_TAGS.put("LOCAL-ADDRTYPE", 0x028);
        OMA_CP_ATTR_TAGS.put("CONTEXT-ALLOW", 0x029);
        OMA_CP_ATTR_TAGS.put("TRUST", 0x02a);
        OMA_CP_ATTR_TAGS.put("MASTER", 0x02b);
        OMA_CP_ATTR_TAGS.put("SID", 0x02c);
        OMA_CP_ATTR_TAGS.put("SOC", 0x02d);
        OMA_CP_ATTR_TAGS.put("WSP-VERSION", 0x02e);
        OMA_CP_ATTR_TAGS.put("PHYSICAL-PROXY-ID", 0x02f);
        OMA_CP_ATTR_TAGS.put("CLIENT-ID", 0x030);
        OMA_CP_ATTR_TAGS.put("DELIVERY-ERR-SDU", 0x031);
        OMA_CP_ATTR_TAGS.put("DELIVERY-ORDER", 0x032);
        OMA_CP_ATTR_TAGS.put("TRAFFIC-CLASS", 0x033);
        OMA_CP_ATTR_TAGS.put("MAX-SDU-SIZE", 0x034);
        OMA_CP_ATTR_TAGS.put("MAX-BITRATE-UPLINK", 0x035);
        OMA_CP_ATTR_TAGS.put("MAX-BITRATE-DNLINK", 0x036);
        OMA_CP_ATTR_TAGS.put("RESIDUAL-BER", 0x037);
        OMA_CP_ATTR_TAGS.put("SDU-ERROR-RATIO", 0x038);
        OMA_CP_ATTR_TAGS.put("TRAFFIC-HANDL-PRIO", 0x039);
        OMA_CP_ATTR_TAGS.put("TRANSFER-DELAY", 0x03a);
        OMA_CP_ATTR_TAGS.put("GUARANTEED-BITRATE-UPLINK", 0x03b);
        OMA_CP_ATTR_TAGS.put("GUARANTEED-BITRATE-DNLINK", 0x03c);
        OMA_CP_ATTR_TAGS.put("PXADDR-FQDN", 0x03d);
        OMA_CP_ATTR_TAGS.put("PROXY-PW", 0x03e);
        OMA_CP_ATTR_TAGS.put("PPGAUTH-TYPE", 0x03f);
        OMA_CP_ATTR_TAGS.put("1.0", 0x046);
        OMA_CP_ATTR_TAGS.put("PULLENABLED", 0x047);
        OMA_CP_ATTR_TAGS.put("DNS-ADDR", 0x048);
        OMA_CP_ATTR_TAGS.put("MAX-NUM-RETRY", 0x049);
        OMA_CP_ATTR_TAGS.put("FIRST-RETRY-TIMEOUT", 0x04a);
        OMA_CP_ATTR_TAGS.put("REREG-THRESHOLD", 0x04b);
        OMA_CP_ATTR_TAGS.put("T-BIT", 0x04c);
        OMA_CP_ATTR_TAGS.put("AUTH-ENTITY", 0x04e);
        OMA_CP_ATTR_TAGS.put("SPI", 0x04f);

        // Characteristic types. The handlers act on PXLOGICAL, PXPHYSICAL, PORT, NAPDEF,
        // BOOTSTRAP, VENDORCONFIG, PXAUTHINFO and NAPAUTHINFO; a type in this block that no
        // handler tests still gets a null pushed and is ignored along with its contents.
        OMA_CP_ATTR_TAGS.put("PXLOGICAL", 0x051);
        OMA_CP_ATTR_TAGS.put("PXPHYSICAL", 0x052);
        OMA_CP_ATTR_TAGS.put("PORT", 0x053);
        OMA_CP_ATTR_TAGS.put("VALIDITY", 0x054);
        OMA_CP_ATTR_TAGS.put("NAPDEF", 0x055);
        OMA_CP_ATTR_TAGS.put("BOOTSTRAP", 0x056);
        OMA_CP_ATTR_TAGS.put("VENDORCONFIG", 0x057);
        OMA_CP_ATTR_TAGS.put("CLIENTIDENTITY", 0x058);
        OMA_CP_ATTR_TAGS.put("PXAUTHINFO", 0x059);
        OMA_CP_ATTR_TAGS.put("NAPAUTHINFO", 0x05a);
        OMA_CP_ATTR_TAGS.put("ACCESS", 0x05b);
        // Names used by the application-level handlers: AppAuth, Resource, AppAddr and Application
        // test these codes as parm names.
        OMA_CP_ATTR_TAGS.put("AACCEPT", 0xb2e);
        OMA_CP_ATTR_TAGS.put("AAUTHDATA", 0xb2f);
        OMA_CP_ATTR_TAGS.put("AAUTHLEVEL", 0xb30);
        OMA_CP_ATTR_TAGS.put("AAUTHNAME", 0xb31);
        OMA_CP_ATTR_TAGS.put("AAUTHSECRET", 0xb32);
        OMA_CP_ATTR_TAGS.put("AAUTHTYPE", 0xb33);
        OMA_CP_ATTR_TAGS.put("ADDR", 0xb34);
        OMA_CP_ATTR_TAGS.put("ADDRTYPE", 0xb35);
        OMA_CP_ATTR_TAGS.put("APPID", 0xb36);
        OMA_CP_ATTR_TAGS.put("APROTOCOL", 0xb37);
        OMA_CP_ATTR_TAGS.put("PROVIDER-ID", 0xb38);
        OMA_CP_ATTR_TAGS.put("TO-PROXY", 0xb39);
        OMA_CP_ATTR_TAGS.put("URI", 0xb3a);

        // FROM is stored by Application; no handler shown here tests RULE.
        OMA_CP_ATTR_TAGS.put("RULE", 0xb3b);
        OMA_CP_ATTR_TAGS.put("FROM", 0xb3c);

        // APPLICATION opens a root Application, while APPADDR, APPAUTH and RESOURCE open children
        // inside one. These codes matter only as characteristic types.
        OMA_CP_ATTR_TAGS.put("APPLICATION", 0xb55);
        OMA_CP_ATTR_TAGS.put("APPADDR", 0xb56);
        OMA_CP_ATTR_TAGS.put("APPAUTH", 0xb57);
        OMA_CP_ATTR_TAGS.put("RESOURCE", 0xb59);
        
        // Parm names that only Application's handler tests; anywhere else they are dropped.
        OMA_CP_ATTR_TAGS.put("XCAP_AUID_DCS", 0xF01);
        OMA_CP_ATTR_TAGS.put("XCAP_AUID_PMS", 0xF02);
        OMA_CP_ATTR_TAGS.put("XCAP_AUID_CDMS", 0xF03);
        OMA_CP_ATTR_TAGS.put("XCAP_IMEI_HEADER", 0xF04);
        OMA_CP_ATTR_TAGS.put("XCAP_TID_HEADER", 0xF05);
        
        // ROAMING opens a Roaming child under Application, and the two SYNC names are the only
        // parms Roaming stores.
        OMA_CP_ATTR_TAGS.put("ROAMING", 0xF06);   
        OMA_CP_ATTR_TAGS.put("SYNC-ALLOWED", 0xF07);
        OMA_CP_ATTR_TAGS.put("SYNC-DEFAULT", 0xF08);
    }

    /**
     * Returns the code for a name, or 0 for null or a name not in the table. The containsKey check
     * matters because Hashtable.get returns null for a missing key, and unboxing that into the int
     * would throw NullPointerException. Example: "characteristic" gives 0xa06, while "napdef"
     * gives 0 because the keys are upper case.
     */
    private int getElementTag(String elementTag) {
        int elementValue = 0;
        if ((elementTag != null) && OMA_CP_ATTR_TAGS.containsKey(elementTag)) {
            elementValue = OMA_CP_ATTR_TAGS.get(elementTag);
        }
        return elementValue;
    }

    /**
     * Root handler and common base. The constructor's initial stackTop is a plain ProvElement, and
     * its handleElement reacts only to characteristic starts, so parms placed directly under the
     * document reach no field.
     */
    public class ProvElement {

        /**
         * Contract shared by every subclass: elementTag is the element name, elementName its type
         * or parm name, elementValue the parm value. Because endElement pops once for every
         * characteristic end, a handler that receives a characteristic start has to push exactly
         * one entry, either the new child or null.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            // A parm (0xa07) or an unknown element (0) falls to default and pushes nothing, which
            // keeps the stack balanced since parm ends do not pop.
            switch (iElementTag) {
                case 0xa06:
                    switch (iElementName) {
                        case 0x051: /* PXLOGICAL */
                            // The list is created lazily with capacity 1 growing by 1, so a list
                            // that is present holds at least one element.
                            if (pxLogicalList == null) {
                                pxLogicalList = new Vector<PxLogical>(1, 1);
                            }
                            // The new object becomes the cursor, goes into the list and is pushed.
                            // Parms that follow are written through stackTop to this same object,
                            // so the entry in the list sees them.
                            stackTop = new PxLogical();
                            pxLogicalList.add((PxLogical)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0x055: /* NAPDEF */
                            if (napDefList == null) {
                                napDefList = new Vector<NapDef>(1, 1);
                            }
                            stackTop = new NapDef();
                            napDefList.add((NapDef)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0x056: /* BOOTSTRAP */
                            if (bootstrapList == null) {
                                bootstrapList = new Vector<Bootstrap>(1, 1);
                            }
                            stackTop = new Bootstrap();
                            bootstrapList.add((Bootstrap)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0x057: /* VENDORCONFIG */
                            if (vendorConfigList == null) {
                                vendorConfigList = new Vector<VendorConfig>(1, 1);
                            }
                            stackTop = new VendorConfig();
                            vendorConfigList.add((VendorConfig)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0xb55: /* APPLICATION */
                            if (applicationList == null) {
                                applicationList = new Vector<Application>(1, 1);
                            }
                            stackTop = new Application();
                            applicationList.add((Application)stackTop);
                            parseStack.push(stackTop);
                            break;
                        // Any other type at the root, for example PORT, which is handled only
                        // inside PxLogical, PxPhysical or AppAddr, pushes null. startElement then
                        // drops its parms and pushes null for its nested characteristics until its
                        // end pops it.
                        default:
                            parseStack.push(null);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Leaf element opened under a PxLogical. It keeps three strings; when a parm repeats, the
     * later value overwrites the earlier one.
     */
    public class PxAuthInfo extends ProvElement {
        public String pxAuthType;
        public String pxAuthId;
        public String pxAuthPw;

        /**
         * Known parm names go to the setters and other parm names are ignored. A characteristic
         * nested here is never modelled, so a null is pushed to mark it ignored and to give its
         * end something to pop. 0x00A06 is the same value as 0xa06.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0xA07:
                    switch (iElementName) {
                        case 0x019: /* PXAUTH-TYPE */
                            pxAuthInfoSetType(elementValue);
                            break;
                        case 0x01A: /* PXAUTH-ID */
                            pxAuthInfoSetId(elementValue);
                            break;
                        case 0x01B: /* PXAUTH-PW */
                            pxAuthInfoSetPw(elementValue);
                            break;
                    }
                    break;
                case 0x00A06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * startElement sets stackTop to the object whose handler is running, so in the normal flow
         * the guard passes and the write lands on this element. If the cursor is null or of
         * another type, the value is dropped silently instead of throwing ClassCastException.
         */
        private void pxAuthInfoSetType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxAuthInfo)) {
                return;
            }

            ((PxAuthInfo)stackTop).pxAuthType = elementValue;
        }

        /**
         * Same guard as the type setter; a repeated PXAUTH-ID replaces the earlier one.
         */
        private void pxAuthInfoSetId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxAuthInfo)) {
                return;
            }

            ((PxAuthInfo)stackTop).pxAuthId = elementValue;
        }

        /**
         * Same guard; a repeated PXAUTH-PW replaces the earlier one.
         */
        private void pxAuthInfoSetPw(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxAuthInfo)) {
                return;
            }

            ((PxAuthInfo)stackTop).pxAuthPw = elementValue;
        }

    }

    /**
     * Port element, which PxLogical, PxPhysical and AppAddr can each open; it goes into the port
     * list of whichever element opened it. It has one port number and a list of services.
     */
    public class Port extends ProvElement {
        public String portNbr;
        public Vector<String> service;

        /**
         * Has no child characteristics of its own: every nested characteristic is pushed as null
         * and skipped.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0xA07:
                    switch (iElementName) {
                        case 0x023: /* PORTNBR */
                            portSetPortNbr(elementValue);
                            break;
                        case 0x024: /* SERVICE */
                            portSetService(elementValue);
                            break;
                    }
                    break;
                case 0x00A06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Scalar field, so the last PORTNBR wins.
         */
        private void portSetPortNbr(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Port)) {
                return;
            }

            ((Port)stackTop).portNbr = elementValue;
        }

        /**
         * Services accumulate in document order: parms SERVICE=a then SERVICE=b give a two-element
         * vector [a, b]. The vector is created by the first SERVICE, so a Port without one keeps
         * service null.
         */
        private void portSetService(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Port)) {
                return;
            }

            if (((Port)stackTop).service == null) {
                ((Port)stackTop).service = new Vector<String>(1, 1);
            }
            ((Port)stackTop).service.add(elementValue);
        }

    }

    /**
     * Physical proxy element opened under a PxLogical. It holds three strings, a list of TO-NAPID
     * values and its own list of Port children.
     */
    public class PxPhysical extends ProvElement {
        public String physicalProxyId;
        public String pxAddrType;
        public String pxAddr;
        public Vector<String> toNapid;
        public Vector<Port> port;

        /**
         * Parms fill the fields; a PORT characteristic creates a child, and any other nested
         * characteristic is pushed as null.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0xA07:
                    switch (iElementName) {
                        case 0x02f: /* PHYSICAL-PROXY-ID */
                            pxPhysicalSetProxyId(elementValue);
                            break;
                        case 0x021: /* PXADDRTYPE */
                            pxPhysicalSetPxAddrType(elementValue);
                            break;
                        case 0x020: /* PXADDR */
                            pxPhysicalSetPxAddr(elementValue);
                            break;
                        case 0x022: /* TO-NAPID */
                            pxPhysicalSetToNapId(elementValue);
                            break;
                    }
                    break;
                case 0x00A06:
                    switch(iElementName) {
                        // port here is this PxPhysical's own list, so a PORT nested in a
                        // PxPhysical is kept apart from PORTs placed directly in the enclosing
                        // PxLogical.
                        case 0x053: /* PORT */
                            stackTop = new Port();
                            if (port == null) {
                                port = new Vector<Port>(1, 1);
                            }
                            port.add((Port)stackTop);
                            parseStack.push(stackTop);
                            break;
                        default:
                            parseStack.push(null);
                            break;
                    }
                    break;
            }
        }

        /**
         * Last PHYSICAL-PROXY-ID wins; dropped if the cursor is not a PxPhysical.
         */
        private void pxPhysicalSetProxyId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxPhysical)) {
                return;
            }

            ((PxPhysical)stackTop).physicalProxyId = elementValue;
        }

        /**
         * Last PXADDR wins.
         */
        private void pxPhysicalSetPxAddr(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxPhysical)) {
                return;
            }

            ((PxPhysical)stackTop).pxAddr = elementValue;
        }

        /**
         * Last PXADDRTYPE wins.
         */
        private void pxPhysicalSetPxAddrType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxPhysical)) {
                return;
            }

            ((PxPhysical)stackTop).pxAddrType = elementValue;
        }

        /**
         * TO-NAPID values accumulate in order, in a vector created by the first one.
         */
        private void pxPhysicalSetToNapId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxPhysical)) {
                return;
            }

            if (((PxPhysical)stackTop).toNapid == null) {
                ((PxPhysical)stackTop).toNapid = new Vector<String>(1, 1);
            }
            ((PxPhysical)stackTop).toNapid.add(elementValue);
        }

    }

    /**
     * Root proxy element. It has three scalar parms and three child lists: authentication info,
     * physical proxies and ports.
     */
    public class PxLogical extends ProvElement {
        public String proxyId;
        public String startPage;
        public String name;
        public Vector<PxAuthInfo> pxAuthInfo;
        public Vector<PxPhysical> pxPhysical;
        public Vector<Port> port;

        /**
         * Child lists are created lazily in the characteristic branch, so any of them may be null
         * when the document had no such child.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0xA07:
                    switch (iElementName) {
                        case 0x015: /* PROXY-ID*/
                            pxLogicalSetProxyId(elementValue);
                            break;
                        case 0x01c: /* STARTPAGE */
                            pxLogicalSetStartPage(elementValue);
                            break;
                        case 0x007: /* NAME */
                            pxLogicalSetName(elementValue);
                            break;
                    }
                    break;
                // The cursor moves to the new child before it is added and pushed, so the parms
                // that follow go to the child, and the next startElement after the child ends
                // finds this PxLogical on top again.
                case 0x00A06:
                    switch (iElementName) {
                        case 0x059: /* PXAUTHINFO */
                            stackTop = new PxAuthInfo();
                            if (pxAuthInfo == null) {
                                pxAuthInfo = new Vector<PxAuthInfo>(1, 1);
                            }
                            pxAuthInfo.add((PxAuthInfo)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0x052: /* PXPHYSICAL */
                            stackTop = new PxPhysical();
                            if (pxPhysical == null) {
                                pxPhysical = new Vector<PxPhysical>(1, 1);
                            }
                            pxPhysical.add((PxPhysical)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0x053: /* PORT */
                            stackTop = new Port();
                            if (port == null) {
                                port = new Vector<Port>(1, 1);
                            }
                            port.add((Port)stackTop);
                            parseStack.push(stackTop);
                            break;
                        // A characteristic type this element does not model, for example VALIDITY,
                        // is pushed as null and skipped with all its contents.
                        default:
                            parseStack.push(null);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Last PROXY-ID wins; dropped if the cursor is not a PxLogical.
         */
        private void pxLogicalSetProxyId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxLogical)) {
                return;
            }

            ((PxLogical)stackTop).proxyId = elementValue;
        }

        /**
         * Last NAME wins.
         */
        private void pxLogicalSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxLogical)) {
                return;
            }

            ((PxLogical)stackTop).name = elementValue;
        }

        /**
         * Last STARTPAGE value wins, stored as text, unlike Resource, which keeps only a flag.
         */
        private void pxLogicalSetStartPage(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof PxLogical)) {
                return;
            }

            ((PxLogical)stackTop).startPage = elementValue;
        }

    }

    /**
     * Authentication element opened under a NapDef. It holds three strings, and a repeated parm
     * overwrites the earlier value.
     */
    public class NapAuthinfo extends ProvElement {
        public String authType;
        public String authName;
        public String authSecret;

        /**
         * Nested characteristics are not modelled and are pushed as null; parm names outside the
         * three cases are ignored.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0xA07:
                    switch (iElementName) {
                        case 0x00c: /* AUTHTYPE */
                            napAuthinfoSetType(elementValue);
                            break;
                        case 0x00d: /* AUTHNAME */
                            napAuthinfoSetName(elementValue);
                            break;
                        case 0x00e: /* AUTHSECRET */
                            napAuthinfoSetSecret(elementValue);
                            break;
                    }
                    break;
                case 0xA06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Writes AUTHTYPE through the cursor; dropped if the cursor is not a NapAuthinfo.
         */
        private void napAuthinfoSetType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapAuthinfo)) {
                return;
            }

            ((NapAuthinfo)stackTop).authType = elementValue;
        }

        /**
         * Writes AUTHNAME; later values replace earlier ones.
         */
        private void napAuthinfoSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapAuthinfo)) {
                return;
            }

            ((NapAuthinfo)stackTop).authName = elementValue;
        }

        /**
         * Writes AUTHSECRET; later values replace earlier ones.
         */
        private void napAuthinfoSetSecret(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapAuthinfo)) {
                return;
            }

            ((NapAuthinfo)stackTop).authSecret = elementValue;
        }

    }

    /**
     * Root network access point element. BEARER and DNS-ADDR may repeat and are kept as lists;
     * NAME, NAPID and the address parms are scalars where the last value wins. NAPAUTHINFO is its
     * only modelled child.
     */
    public class NapDef extends ProvElement {
        public String name;
        public String napAddrType;
        public String napAddress;
        public Vector<String> bearer;
        public String napid;
        public Vector<NapAuthinfo> napAuthinfo;
        public Vector<String> dnsAddr;

        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            // The characteristic branch comes first here but behaves exactly as in the other
            // classes, because the switch is on distinct codes.
            switch (iElementTag) {
                case 0x00a06:
                    switch (iElementName) {
                        // Creates the child, records it in this NapDef's list and pushes it so
                        // that its parms reach it.
                        case 0x05a: /* NAPAUTHINFO */
                            stackTop = new NapAuthinfo();

                            if (napAuthinfo == null) {
                                napAuthinfo = new Vector<NapAuthinfo>(1, 1);
                            }
                            napAuthinfo.add((NapAuthinfo)stackTop);
                            parseStack.push(stackTop);
                            break;
                        default:
                            parseStack.push(null);
                            break;
                    }
                    break;
                case 0x00a07:
                    switch (iElementName) {
                        case 0x011: /* NAPID */
                            napDefSetNapId(elementValue);
                            break;
                        case 0x010: /* BEARER */
                            napDefSetBearer(elementValue);
                            break;
                        case 0x008: /* NAP-ADDRESS */
                            napDefSetAddress(elementValue);
                            break;
                        case 0x009: /* NAP-ADDRTYPE */
                            napDefSetAddressType(elementValue);
                            break;
                        case 0x048: /* DNS-ADDR */
                            napDefSetDnsAddr(elementValue);
                            break;
                        case 0x007: /* NAME */
                            napDefSetName(elementValue);
                            break;
                    }
                    break;
            }
        }

        /**
         * Last NAP-ADDRESS wins.
         */
        private void napDefSetAddress(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapDef)) {
                return;
            }

            ((NapDef)stackTop).napAddress = elementValue;
        }

        /**
         * Last NAP-ADDRTYPE wins.
         */
        private void napDefSetAddressType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapDef)) {
                return;
            }

            ((NapDef)stackTop).napAddrType = elementValue;
        }

        /**
         * Last NAPID wins.
         */
        private void napDefSetNapId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapDef)) {
                return;
            }

            ((NapDef)stackTop).napid = elementValue;
        }

        /**
         * Bearers accumulate in order: BEARER=a, BEARER=b gives [a, b]. The vector stays null
         * until the first BEARER.
         */
        private void napDefSetBearer(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapDef)) {
                return;
            }

            if (((NapDef)stackTop).bearer == null) {
                ((NapDef)stackTop).bearer = new Vector<String>(1, 1);
            }
            ((NapDef)stackTop).bearer.add(elementValue);
        }

        /**
         * Last NAME wins.
         */
        private void napDefSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapDef)) {
                return;
            }

            ((NapDef)stackTop).name = elementValue;
        }

        /**
         * DNS addresses accumulate in order, in a vector created by the first one.
         */
        private void napDefSetDnsAddr(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof NapDef)) {
                return;
            }

            if (((NapDef)stackTop).dnsAddr == null) {
                ((NapDef)stackTop).dnsAddr = new Vector<String>(1, 1);
            }
            ((NapDef)stackTop).dnsAddr.add(elementValue);
        }
    }

    /**
     * Root bootstrap element with no modelled children. PROXY-ID may repeat and is kept as a list;
     * the other parms are scalars.
     */
    public class Bootstrap extends ProvElement {
        public String name;
        public String provUrl;
        public Vector<String> proxyId;
        public String contextAllow;

        /**
         * Any nested characteristic is pushed as null so that its end stays balanced and its
         * contents are skipped.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00a07:
                    switch (iElementName) {
                        case 0x029: /* CONTEXT-ALLOW */
                            bootstrapSetCxAllow(elementValue);
                            break;
                        case 0x015: /* PROXY-ID */
                            bootstrapSetProxyId(elementValue);
                            break;
                        case 0x018: /* PROVURL */
                            bootstrapSetProvUrl(elementValue);
                            break;
                        case 0x007: /* NAME */
                            bootstrapSetName(elementValue);
                            break;
                    }
                    break;
                case 0x00a06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Last NAME wins; dropped if the cursor is not a Bootstrap.
         */
        private void bootstrapSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Bootstrap)) {
                return;
            }

            ((Bootstrap)stackTop).name = elementValue;
        }

        /**
         * Last PROVURL wins.
         */
        private void bootstrapSetProvUrl(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Bootstrap)) {
                return;
            }

            ((Bootstrap)stackTop).provUrl = elementValue;
        }

        /**
         * Last CONTEXT-ALLOW wins, stored as the raw string.
         */
        private void bootstrapSetCxAllow(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Bootstrap)) {
                return;
            }

            ((Bootstrap)stackTop).contextAllow = elementValue;
        }

        /**
         * PROXY-ID values accumulate in document order, in a vector created on the first one.
         */
        private void bootstrapSetProxyId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Bootstrap)) {
                return;
            }

            if (((Bootstrap)stackTop).proxyId == null) {
                ((Bootstrap)stackTop).proxyId = new Vector<String>(1, 1);
            }
            ((Bootstrap)stackTop).proxyId.add(elementValue);
        }

    }

    /**
     * Root element whose handler stores only NAME; every other parm inside it is ignored and
     * nested characteristics are pushed as null.
     */
    public class VendorConfig extends ProvElement {
        public String name;

        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00a07:
                    switch (iElementName) {
                        case 0x007: /* NAME */
                            vendorConfigSetName(elementValue);
                            break;
                    }
                    break;
                case 0x00a06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Last NAME wins; dropped if the cursor is not a VendorConfig.
         */
        private void vendorConfigSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof VendorConfig)) {
                return;
            }

            ((VendorConfig)stackTop).name = elementValue;
        }

    }

    /**
     * Application address element opened under an Application. It has a scalar address and address
     * type and a list of Port children.
     */
    public class AppAddr extends ProvElement {
        public String addr;
        public String addrType;
        public Vector<Port> port;

        /**
         * A PORT nested here goes into this AppAddr's own port list, separate from the port lists
         * of PxLogical and PxPhysical.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00a06:
                    switch (iElementName) {
                        case 0x053: /* PORT */
                            stackTop = new Port();
                            if (port == null) {
                                port = new Vector<Port>(1, 1);
                            }
                            port.add((Port)stackTop);
                            parseStack.push(stackTop);
                            break;
                        default:
                            parseStack.push(null);
                            break;
                    }
                    break;
                case 0x00a07:
                    switch (iElementName) {
                        case 0xb34: /* ADDR */
                            appAddrSetAddr(elementValue);
                            break;
                        case 0xb35: /* ADDRTYPE */
                            appAddrSetAddrType(elementValue);
                            break;
                    }
                    break;
            }
        }

        /**
         * Last ADDR wins. This is the AppAddr field, distinct from the repeating ADDR list kept
         * directly on Application.
         */
        private void appAddrSetAddr(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAddr)) {
                return;
            }

            ((AppAddr)stackTop).addr = elementValue;
        }

        /**
         * Last ADDRTYPE wins.
         */
        private void appAddrSetAddrType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAddr)) {
                return;
            }

            ((AppAddr)stackTop).addrType = elementValue;
        }

    }

    /**
     * Application authentication element opened under an Application. It has five scalar strings
     * and no children.
     */
    public class AppAuth extends ProvElement {
        public String aAuthType;
        public String aAuthName;
        public String aAuthSecret;
        public String aAuthData;
        public String aAuthLevel;

        /**
         * Nested characteristics are pushed as null; parm names outside the five cases are
         * ignored.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00a07:
                    switch (iElementName) {
                        case 0xb30: /* AAUTHLEVEL */
                            appAuthSetLevel(elementValue);
                            break;
                        case 0xb2f: /* AAUTHDATA */
                            appAuthSetData(elementValue);
                            break;
                        case 0xb32: /* AAUTHSECRET */
                            appAuthSetSecret(elementValue);
                            break;
                        case 0xb31: /* AAUTHNAME */
                            appAuthSetName(elementValue);
                            break;
                        case 0xb33: /* AAUTHTYPE */
                            appAuthSetType(elementValue);
                            break;
                    }
                    break;
                case 0x00a06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Last AAUTHTYPE wins; dropped if the cursor is not an AppAuth.
         */
        private void appAuthSetType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAuth)) {
                return;
            }

            ((AppAuth)stackTop).aAuthType = elementValue;
        }

        /**
         * Last AAUTHNAME wins.
         */
        private void appAuthSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAuth)) {
                return;
            }

            ((AppAuth)stackTop).aAuthName = elementValue;
        }

        /**
         * Last AAUTHSECRET wins.
         */
        private void appAuthSetSecret(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAuth)) {
                return;
            }

            ((AppAuth)stackTop).aAuthSecret = elementValue;
        }

        /**
         * Last AAUTHDATA wins.
         */
        private void appAuthSetData(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAuth)) {
                return;
            }

            ((AppAuth)stackTop).aAuthData = elementValue;
        }

        /**
         * Last AAUTHLEVEL wins, kept as the raw string.
         */
        private void appAuthSetLevel(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof AppAuth)) {
                return;
            }

            ((AppAuth)stackTop).aAuthLevel = elementValue;
        }

    }

    /**
     * Resource element opened under an Application. It has scalar strings plus a start-page flag,
     * and no children.
     */
    public class Resource extends ProvElement {
        public String uri;
        public boolean startPage; /* set when a STARTPAGE parm is present */
        public String name;
        public String aAccept;
        public String aAuthType;
        public String aAuthName;
        public String aAuthSecret;
        public String aAuthData;

        /**
         * Nested characteristics are pushed as null; only the eight parm names below are stored.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00a07:
                    switch (iElementName) {
                        case 0xb2f: /* AAUTHDATA */
                            resourceSetAuthData(elementValue);
                            break;
                        case 0xb32: /* AAUTHSECRET */
                            resourceSetAuthSecret(elementValue);
                            break;
                        case 0xb31: /* AAUTHNAME */
                            resourceSetAuthName(elementValue);
                            break;
                        case 0xb33: /* AAUTHTYPE */
                            resourceSetAuthType(elementValue);
                            break;
                        case 0xb2e: /* AACCEPT */
                            resourceSetAccept(elementValue);
                            break;
                        case 0xb3a: /* URI */
                            resourceSetUri(elementValue);
                            break;
                        case 0x007: /* NAME */
                            resourceSetName(elementValue);
                            break;
                        // The parm's value is ignored and only its presence counts, so the flag
                        // can be turned on but never back off by the document, and a Resource
                        // without STARTPAGE keeps the default false.
                        case 0x01c: /* STARTPAGE */
                            resourceSetStartPage(true);
                            break;
                    }
                    break;
                case 0x00a06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Last URI wins; dropped if the cursor is not a Resource.
         */
        private void resourceSetUri(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).uri = elementValue;
        }

        /**
         * Last NAME wins.
         */
        private void resourceSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).name = elementValue;
        }
        
        /**
         * Last AACCEPT wins.
         */
        private void resourceSetAccept(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).aAccept = elementValue;
        }

        /**
         * Last AAUTHTYPE wins, on the Resource rather than on any AppAuth.
         */
        private void resourceSetAuthType(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).aAuthType = elementValue;
        }

        /**
         * Last AAUTHNAME wins.
         */
        private void resourceSetAuthName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).aAuthName = elementValue;
        }

        /**
         * Last AAUTHSECRET wins.
         */
        private void resourceSetAuthSecret(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).aAuthSecret = elementValue;
        }

        /**
         * Last AAUTHDATA wins.
         */
        private void resourceSetAuthData(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).aAuthData = elementValue;
        }

        /**
         * Takes a boolean rather than the parm text; the only caller passes true.
         */
        private void resourceSetStartPage(boolean value) {
            if ((stackTop == null) || !(stackTop instanceof Resource)) {
                return;
            }

            ((Resource)stackTop).startPage = value;
        }

    }

    /**
     * Root application element and the widest one. ADDR, TO-PROXY and TO-NAPID repeat into string
     * lists, while APPADDR, APPAUTH and RESOURCE become child lists. Roaming is a single child
     * rather than a list, and the remaining parms are scalars where the last value wins.
     */
    public class Application extends ProvElement {
        public String appId;
        public String providerId;
        public Vector<String> addr;
        public Vector<AppAddr> appAddr;
        public Vector<AppAuth> appAuth;
        public Vector<String> toProxy;
        public Vector<String> toNapId;
        public String aProtocol;
        public String aAccept;
        public Vector<Resource> resource;
        public String name;
        public String from;
        public String xcapAuidDcs;
        public String xcapAuidPms;
        public String xcapAuidCdms;
        public String xcapImeiHeader;
        public String xcapTidHeader;
        public Roaming roaming;

        /**
         * Parm names route to setters that write through the cursor. Characteristic types create
         * and push children, and unknown types push null.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00a07:
                    switch (iElementName) {
                        case 0xb34: /* ADDR */
                            appSetAddr(elementValue);
                            break;
                        case 0x022: /* TO-NAPID */
                            appSetToNapId(elementValue);
                            break;
                        case 0xb36: /* APPID */
                            appSetAppId(elementValue);
                            break;
                        case 0xb2e: /* AACCEPT */
                            appSetAccept(elementValue);
                            break;
                        // Stores the FROM parm in the from field.
                        case 0xb3c: /* FROM */
                            setEmailFromAddr(elementValue);
                            break;
                        case 0xb37: /* APROTOCOL */
                            appSetProtocol(elementValue);
                            break;
                        case 0xb38: /* PROVIDER-ID */
                            appSetProviderId(elementValue);
                            break;
                        case 0xb39: /* TO-PROXY */
                            appSetToProxy(elementValue);
                            break;
                        case 0x007: /* NAME */
                            appSetName(elementValue);
                            break;
                        case 0xF01: /* XCAP_AUID_DCS */
                            setXcapAuidDcs(elementValue);
                            break;
                        case 0xF02: /* XCAP_AUID_PMS */
                            setXcapAuidPms(elementValue);
                            break;
                        case 0xF03: /* XCAP_AUID_CDMS */
                            setXcapAuidCdms(elementValue);
                            break;
                        case 0xF04: /* XCAP_IMEI_HEADER */
                            setXcapImeiHeader(elementValue);
                            break;
                        case 0xF05: /* XCAP_TID_HEADER */
                            setXcapTidHeader(elementValue);
                            break;
                    }
                    break;
                case 0x00a06:
                    switch (iElementName) {
                        case 0xb56: /* APPADDR */
                            // As with the other children, the cursor is moved to the new AppAddr
                            // before it is listed and pushed, so its parms land on it.
                            stackTop = new AppAddr();
                            if (appAddr == null) {
                                appAddr = new Vector<AppAddr>(1, 1);
                            }
                            appAddr.add((AppAddr)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0xb57: /* APPAUTH */
                            stackTop = new AppAuth();
                            if (appAuth == null) {
                                appAuth = new Vector<AppAuth>(1, 1);
                            }
                            appAuth.add((AppAuth)stackTop);
                            parseStack.push(stackTop);
                            break;
                        case 0xb59: /* RESOURCE */
                            stackTop = new Resource();
                            if (resource == null) {
                                resource = new Vector<Resource>(1, 1);
                            }
                            resource.add((Resource)stackTop);
                            parseStack.push(stackTop);
                            break;
                        // roaming is a single reference, so a second ROAMING characteristic
                        // replaces the first and only the last one's values remain reachable. The
                        // field is set before the push, so the parms that follow fill the object
                        // this Application keeps.
                        case 0xF06: /* ROAMING */
                            roaming = new Roaming();
                            stackTop = roaming;
                            parseStack.push(stackTop);
                            break;
                        default:
                            parseStack.push(null);
                            break;
                    }
                    break;
            }
        }

        /**
         * Last NAME wins; dropped if the cursor is not an Application.
         */
        private void appSetName(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).name = elementValue;
        }

        /**
         * Last APPID wins.
         */
        private void appSetAppId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).appId = elementValue;
        }

        /**
         * Last PROVIDER-ID wins.
         */
        private void appSetProviderId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).providerId = elementValue;
        }

        /**
         * TO-PROXY values accumulate in order, in a vector created by the first one.
         */
        private void appSetToProxy(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            if (((Application)stackTop).toProxy == null) {
                ((Application)stackTop).toProxy = new Vector<String>(1, 1);
            }
            ((Application)stackTop).toProxy.add(elementValue);
        }

        /**
         * TO-NAPID values accumulate in order.
         */
        private void appSetToNapId(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            if (((Application)stackTop).toNapId == null) {
                ((Application)stackTop).toNapId = new Vector<String>(1, 1);
            }
            ((Application)stackTop).toNapId.add(elementValue);
        }

        /**
         * ADDR values accumulate in order; this list is separate from the addresses held in
         * AppAddr children.
         */
        private void appSetAddr(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            if (((Application)stackTop).addr == null) {
                ((Application)stackTop).addr = new Vector<String>(1, 1);
            }
            ((Application)stackTop).addr.add(elementValue);
        }

        /**
         * Last APROTOCOL wins.
         */
        private void appSetProtocol(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).aProtocol = elementValue;
        }

        /**
         * Last AACCEPT wins.
         */
        private void appSetAccept(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).aAccept = elementValue;
        }

        /**
         * Last XCAP_AUID_DCS wins; these XCAP setters are reached only from Application's handler.
         */
        private void setXcapAuidDcs(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).xcapAuidDcs = elementValue;
        }

        /**
         * Last XCAP_AUID_PMS wins.
         */
        private void setXcapAuidPms(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).xcapAuidPms = elementValue;
        }

        /**
         * Last XCAP_AUID_CDMS wins.
         */
        private void setXcapAuidCdms(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).xcapAuidCdms = elementValue;
        }

        /**
         * Last XCAP_IMEI_HEADER wins.
         */
        private void setXcapImeiHeader(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).xcapImeiHeader = elementValue;
        }

        /**
         * Last XCAP_TID_HEADER wins.
         */
        private void setXcapTidHeader(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }

            ((Application)stackTop).xcapTidHeader = elementValue;
        }

        /**
         * Writes the FROM parm into from; the last one wins.
         */
        private void setEmailFromAddr(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Application)) {
                return;
            }
            ((Application)stackTop).from = elementValue;
        }

    }

    public class Group extends ProvElement {
        public int type;
        public String providerId;
        public Vector<Application> applications;
        public String from;

        public void handleElement(String elementTag, String elementName, String elementValue) {
        }
    }

    /**
     * Roaming element opened under an Application. It keeps two strings and no children.
     */
    public class Roaming extends ProvElement {
        public String syncAllowed;
        public String syncDefault;

        /**
         * Nested characteristics are pushed as null; only SYNC-ALLOWED and SYNC-DEFAULT are
         * stored.
         */
        public void handleElement(String elementTag, String elementName, String elementValue) {
            int iElementTag = getElementTag(elementTag);
            int iElementName = getElementTag(elementName);

            switch (iElementTag) {
                case 0x00A07:
                    switch (iElementName) {
                        case 0xF07: /* SYNC-ALLOWED */
                            setSyncAllowed(elementValue);
                            break;
                        case 0xF08: /* SYNC-DEFAULT */
                            setSyncDefault(elementValue);
                            break;
                    }
                    break;
                case 0x00A06:
                    parseStack.push(null);
                    break;
            }
        }

        /**
         * Last SYNC-ALLOWED wins; dropped if the cursor is not a Roaming.
         */
        private void setSyncAllowed(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Roaming)) {
                return;
            }

            ((Roaming)stackTop).syncAllowed= elementValue;
        }

        /**
         * Last SYNC-DEFAULT wins.
         */
        private void setSyncDefault(String elementValue) {
            if ((stackTop == null) || !(stackTop instanceof Roaming)) {
                return;
            }

            ((Roaming)stackTop).syncDefault = elementValue;
        }
    }

    /**
     * Pushes the root handler so that the first characteristic finds something to dispatch to.
     * Trace: a provisioning doc holding one NAPDEF with NAME=x goes from [root] to [root] on the
     * doc start, since nothing is pushed, then to [root, NapDef] on the characteristic start. The
     * NAME parm sets NapDef.name, the characteristic end pops back to [root], and the doc end pops
     * to an empty stack and clears stackTop.
     */
    public PrsData() {
        parseStack.push(stackTop);
    }

    /**
     * Entry point for every element start, including the document element and parms. It reads the
     * current top and lets that element's handler decide whether to store a value or push a child.
     */
    public void startElement(String tag, String eName, String eValue) {
        // The value is left out of the log since it may hold credentials.
        Log.i(TAG, " STACK DEPTH=" + parseStack.size() + " TAG=" + tag +
                " NAME=" + eName);

        // An empty stack means the document end has already popped the root entry, so later starts
        // are ignored.
        if (!parseStack.empty()) {
            // Peeking rather than popping leaves the entry for endElement, and refreshing the
            // cursor here is what lets the setters, which write through stackTop, reach the
            // element whose handler runs.
            stackTop = parseStack.peek();
            // A null top means the enclosing characteristic is ignored, so its parms are dropped
            // here without reaching any handler; a nested characteristic is ignored too, and its
            // null is pushed so that its end pops it.
            if (stackTop != null) {
                stackTop.handleElement(tag, eName, eValue);
            } else if (getElementTag(tag) == 0xa06) {
                parseStack.push(null);
            }
        } else {
            // With nothing open, the cursor is cleared so that no setter can write to a stale
            // element.
            stackTop = null;
        }
    }

    /**
     * Pops only for characteristic and document ends. Parm ends and unknown names do nothing,
     * matching the fact that no start of those kinds pushes.
     */
    public void endElement(String tag) {
        int iTag = getElementTag(tag);

        Log.i(TAG, " STACK DEPTH=" + parseStack.size() + " TAG=" + tag);

        switch (iTag) {
            case 0xa05: /* WAP-PROVISIONINGDOC */
            case 0xa06: /* CHARACTERISTIC */
                // The emptiness check keeps a stray extra end from throwing EmptyStackException.
                if (!parseStack.empty())
                    parseStack.pop();
                // Once the root has been popped, the cursor is cleared, so nothing further is
                // written until a new PrsData is built.
                if (parseStack.empty()) {
                    stackTop = null;
                }
                break;
        }
    }

}
