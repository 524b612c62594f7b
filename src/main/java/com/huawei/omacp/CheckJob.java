/*
 * Validates and prunes a parsed OMA client-provisioning document held in a PrsData object,
 * changing its lists in place. The public entry checkProvContent runs verifyParsedData, which
 * first cleans the network access points (bearers and duplicate ids). It then cleans proxy ports
 * and services, drops physical proxies that reach no access point, and drops logical proxies left
 * with no physical ones. Finally it filters applications, groups e-mail applications by provider,
 * and adds a default browsing application when none remains. Later steps depend on earlier ones
 * having removed dead entries, so the call order in verifyParsedData matters, and all steps share
 * the static lookup tables declared below.
 */
package com.huawei.omacp;

import android.os.SystemProperties;
import android.util.Log;

import com.huawei.omacp.PrsData.Application;
import com.huawei.omacp.PrsData.Group;
import com.huawei.omacp.PrsData.NapDef;
import com.huawei.omacp.PrsData.Port;
import com.huawei.omacp.PrsData.PxLogical;
import com.huawei.omacp.PrsData.PxPhysical;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds no instance fields; every method reads and writes only the PrsData passed to it.
 */
public class CheckJob {

	/**
	 * Bearer names a NAP may keep; verifyUnsupportedBearers matches them case-insensitively and
	 * removes any other bearer string.
	 */
	private static final String[] OMA_CP_BEARERS = {
		"GSM-GPRS",
		"GSM-CSD",
	};

	/**
	 * Read once when the class loads, and false when the system property is absent. It decides
	 * which app ids are accepted and whether checkLocationApp runs.
	 */
	private static final boolean FLAG_NII = SystemProperties.getBoolean("ro.huawei.flag.nii", false);
    /**
     * Maps the numeric codes returned by verifyIdentifyPortNumber to service names.
     * verifyIsValidService searches the names (the values), not the keys.
     */
    private static Hashtable<Integer, String> OMA_CP_SERVICES = new Hashtable<Integer, String>(10);
    static {
       OMA_CP_SERVICES.put(1, "CL-WSP");
       OMA_CP_SERVICES.put(2, "CO-WSP");
       OMA_CP_SERVICES.put(3, "CL-SEC-WSP");
       OMA_CP_SERVICES.put(4, "CO-SEC-WSP");
       OMA_CP_SERVICES.put(5, "CO-SEC-WTA");
       OMA_CP_SERVICES.put(6, "CL-SEC-WTA");
       OMA_CP_SERVICES.put(7, "OTA-HTTP-TO");
       OMA_CP_SERVICES.put(8, "OTA-HTTP-TLS-TO");
       OMA_CP_SERVICES.put(9, "OTA-HTTP-PO");
       OMA_CP_SERVICES.put(10, "OTA-HTTP-TLS-PO");
    }

    /**
     * Accepted application ids mapped to integer codes. removeInvalidApplications drops apps whose
     * id is not a key, and createApplicationGroups treats codes 6, 7 and 8 as e-mail. Lookups are
     * case-sensitive, so "W2" is not accepted.
     */
    public static final Hashtable<String, Integer> OMA_CP_APPID;
    static {
       OMA_CP_APPID = new Hashtable<String, Integer>(13);
       OMA_CP_APPID.put("w2", 1);
       OMA_CP_APPID.put("w4", 2);
       // With the flag set, the location key replaces "w5" and "w7", so applications with those
       // two ids are later dropped by removeInvalidApplications.
       if (FLAG_NII) {
           OMA_CP_APPID.put("huawei_appId_location", 14);  // location APP
       } else {
           OMA_CP_APPID.put("w5", 3);
           OMA_CP_APPID.put("w7", 4);
       }
       OMA_CP_APPID.put("wA", 5);
       OMA_CP_APPID.put("110", 6);
       OMA_CP_APPID.put("143", 7);
       OMA_CP_APPID.put("25", 8);
       OMA_CP_APPID.put("554", 9);
       OMA_CP_APPID.put("VLC", 10);
       OMA_CP_APPID.put("MPL", 11);
       OMA_CP_APPID.put("JDL", 12);
       OMA_CP_APPID.put("ap9227", 13);
    }

    /**
     * Removes each later NAP whose id matches an earlier one case-insensitively, so the first
     * occurrence wins. NAPs with a null id are never treated as duplicates. Example: ids "A", "a",
     * "B" leave "A", "B".
     */
    private void verifyRedundantNaps(PrsData prsData) {
        // NAP-ids, if same then remove duplicates

        Vector<NapDef> napDefList = prsData.napDefList;
        int numberOfNapDefs = (napDefList == null) ? 0 : napDefList.size();
        for (int i = 0; i < numberOfNapDefs; i++) {
            NapDef nap1 = napDefList.get(i);
            for (int j = i+1; j < numberOfNapDefs; j++) {
                NapDef nap2 = napDefList.get(j);
                if (nap2.napid != null && nap1.napid != null) {
                    if (nap2.napid.equalsIgnoreCase(nap1.napid)) {
                        // Removing index j shifts the next element into slot j, so j is stepped
                        // back and the bound shrunk to avoid skipping it; every removal loop below
                        // uses the same pattern.
                        napDefList.remove(j); j--; numberOfNapDefs--;
                    }
                }
            }
        }
    }

    /**
     * Appends "GSM-GPRS" to every NAP's bearer list, removes bearer strings not in OMA_CP_BEARERS,
     * then removes NAPs left with no bearer.
     */
    private void verifyUnsupportedBearers(PrsData prsData) {
        // Any nap-definitions with bearers that phone cannot
        // support should be removed from data list.
        //
        // Note that this method does not try to handle the
        // propriety settings.
        // It simply removes unsupported and/or unknown bearers.

        Vector<NapDef> napDefList = prsData.napDefList;
        int numberOfNapDefs = (napDefList == null) ? 0 : napDefList.size();

        // the default bearer is added to every nap
        for (int i = 0; i < numberOfNapDefs; i++) {
            NapDef nap = napDefList.get(i);
            if (nap.bearer == null)
                nap.bearer = new Vector<String>(1, 1);
            // The default is added before filtering, so it survives the filter; it is appended
            // even when the list already holds that bearer.
            nap.bearer.add("GSM-GPRS"); // default bearer handling
        }

        for (int i = 0; i < numberOfNapDefs; i++) {
            NapDef nap = napDefList.get(i);

            Vector<String> bearerList = nap.bearer;
            int numberOfBearers = (bearerList == null) ? 0 : bearerList.size();

            // Example: ["GSM-CSD","CDMA"] becomes ["GSM-CSD","CDMA","GSM-GPRS"] after the default
            // is added, then ["GSM-CSD","GSM-GPRS"] once "CDMA" fails the case-insensitive match.
            for (int j = 0; j < numberOfBearers; j++) {
                boolean found = false;

                // remove unsupported bearers
                for (int k = 0; k < OMA_CP_BEARERS.length; k++) {
                    if (bearerList.get(j).equalsIgnoreCase(OMA_CP_BEARERS[k])) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    bearerList.remove(j); j--; numberOfBearers--;
                }
            }
        }
        // Then remove all NAPs without remaining bearers from List.
        for (int i = 0; i < numberOfNapDefs; i++) {
            NapDef nap = napDefList.get(i);
            if (nap.bearer == null || nap.bearer.size() <= 0) {
                napDefList.remove(i); i--; numberOfNapDefs--;
            }
        }
    }

    /**
     * Case-insensitive linear search of napDefList; a null id or a missing list yields false. It
     * checks both proxy-to-NAP and application-to-NAP links, so it must run against the already
     * pruned NAP list.
     */
    private boolean verifyIsValidNap(PrsData prsData, String toNapid) {
        // Returns true if NAPid means existing NAP-def.
        boolean found = false;

        Vector<NapDef> napDefList = prsData.napDefList;
        int numberOfNapDefs = (napDefList == null) ? 0 : napDefList.size();

        if (toNapid == null)
            return false;
        for (int i = 0; i < numberOfNapDefs; i++) {
            NapDef nap = napDefList.get(i);
            if (nap.napid != null) {
                if (nap.napid.equalsIgnoreCase(toNapid)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Case-insensitive linear search of pxLogicalList by proxyId; a null id or a missing list
     * yields false. removeInvalidApplications uses it to keep or strip toProxy references.
     */
    private boolean verifyIsValidPxLogical(PrsData prsData, String toProxyId) {
        // Returns true if ProxyId means existing PXLOGICAL-def.
        boolean found = false;

        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        int numberOfPxLogicals = (pxLogicalList == null) ? 0 : pxLogicalList.size();

        if (toProxyId == null)
            return false;
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);
            if (pxLog.proxyId != null) {
                if (pxLog.proxyId.equalsIgnoreCase(toProxyId)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * A physical proxy stays only if at least one of its toNapid entries names an existing NAP, so
     * one with a null or empty toNapid list is removed. Invalid ids inside a kept entry are left
     * in place. This runs after the NAP checks, so links to NAPs removed there count as broken.
     */
    private void verifyPxphysicalsWithoutValidNap(PrsData prsData) {
        // Remove all PXPHYSICAL-defs that do not
        // point to any valid NAP-definition.

        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        int numberOfPxLogicals = (pxLogicalList == null) ? 0 : pxLogicalList.size();
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);

            Vector<PxPhysical> pxPhysicalList = pxLog.pxPhysical;
            int numberOfPxPhysicals = (pxPhysicalList == null) ? 0 : pxPhysicalList.size();
            for (int j = 0; j < numberOfPxPhysicals; j++) {
                PxPhysical pxPhy = pxPhysicalList.get(j);

                boolean foundvalidNap = false;
                Vector<String> toNapList = pxPhy.toNapid;
                int numberOfToNapid = (toNapList == null) ? 0 : toNapList.size();
                for (int k = 0; k < numberOfToNapid; k++) {
                    String toNap = toNapList.get(k);
                    if (verifyIsValidNap(prsData, toNap) == true) {
                        foundvalidNap = true;
                        break;
                    }
                }

                if (foundvalidNap == false) {
                    pxPhysicalList.remove(j); j--; numberOfPxPhysicals--;
                }
            }
        }
    }

    /**
     * Removes logical proxies whose physical-proxy list is null or empty. After
     * verifyPxphysicalsWithoutValidNap, that covers proxies none of whose physical entries reached
     * a valid NAP.
     */
    private void verifyPxlogicalsWithoutValidPxphysical(PrsData prsData) {
        // Remove all PXLOGICAL-defs that do not
        // have PXPHYSICAL-def with *any* valid NAP-definition.

        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        int numberOfPxLogicals = (pxLogicalList == null) ? 0 : pxLogicalList.size();
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);

            // PXLOGICAL may not have any PXPHYSICAL-def..
            if (pxLog.pxPhysical == null || pxLog.pxPhysical.size() <= 0) {
                pxLogicalList.remove(i); i--; numberOfPxLogicals--;
            }
        }
    }

    /**
     * True only when the exact-case string is one of the OMA_CP_SERVICES names, because
     * Hashtable.contains compares against values. Example: "CO-WSP" passes and "co-wsp" does not.
     */
    private boolean verifyIsValidService(String service) {
        // we know only specific services
        //
        if (service == null)
            return false;
        return OMA_CP_SERVICES.contains(service);
    }

    /**
     * Filters the service names of every port, first on logical proxies and then on physical
     * proxies. Ports are kept even when their service list becomes empty, so
     * verifyAddServiceForPortNumber can refill them from the port number.
     */
    private void verifyRemoveUnsupportedProtocols(PrsData prsData) {
        // Remove unsupported service protocol types..

        // PXLOGICAL level
        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        int numberOfPxLogicals = (pxLogicalList == null) ? 0 : pxLogicalList.size();
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);

            Vector<Port> portList = pxLog.port;

            int numberOfPorts = (portList == null) ? 0 : portList.size();
            for (int j = 0; j < numberOfPorts; j++) {
                Port port = portList.get(j);

                Vector<String> serviceList = port.service;
                int numberOfServices = (serviceList == null) ? 0 : serviceList.size();
                for (int k = 0; k < numberOfServices; k++) {
                    String service = serviceList.get(k);
                    if (verifyIsValidService(service) == false) {
                        serviceList.remove(k); k--; numberOfServices--;
                    }
                }
            }
        }

        // PXPHYSICAL level
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);
            Vector<PxPhysical> pxPhysicalList = pxLog.pxPhysical;
            int numberOfPxPhysicals = (pxPhysicalList == null) ? 0 : pxPhysicalList.size();
            for (int j = 0; j < numberOfPxPhysicals; j++) {
                PxPhysical pxPhy = pxPhysicalList.get(j);

                Vector<Port> portList = pxPhy.port;
                int numberOfPorts = (portList == null) ? 0 : portList.size();
                for (int k = 0; k < numberOfPorts; k++) {
                    Port port = portList.get(k);

                    Vector<String> serviceList = port.service;
                    int numberOfServices = (serviceList == null) ? 0 : serviceList.size();
                    for (int l = 0; l < numberOfServices; l++) {
                        String service = serviceList.get(l);
                        if (verifyIsValidService(service) == false) {
                            serviceList.remove(l); l--; numberOfServices--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a decimal port string to an OMA_CP_SERVICES key. Example: "8080" gives 7, "9203" gives
     * 4, "21" gives 0, and "abc" logs an error and gives 0.
     */
    private int verifyIdentifyPortNumber(String portNbr) {
        // well known
        // http : 80, https : 443
        // wsp : 9200-9203
        // Returns the OMA_CP_SERVICES key of the detected port-number.
        // Otherwise, its type has remained unknown and 0 is returned.
        //
        int service = 0; // none
        if (portNbr != null) {
            try {
                // Non-numeric text throws NumberFormatException here; the catch below leaves the
                // result at 0.
                Integer portNumber = new Integer(portNbr);
                switch (portNumber.intValue()) {
                case 80:
                case 8080:
                case 8799:
                    service = 7; // OTA-HTTP-TO
                    break;
                case 443:
                    service = 8; // OTA-HTTP-TLS-TO
                    break;
                case 9201:
                    service = 2; // CO_WSP
                    break;
                case 9202:
                    service = 3; // CL_SEC_WSP
                    break;
                case 9203:
                    service = 4; // CO_SEC_WSP
                    break;
                case 9200:
                    service = 1; // CL-WSP
                    break;
                default:
                    // these could be anything and better not to fill-in undef port stuff
                    break;
                }
            } catch (NumberFormatException e) {
                Log.e("CheckJob", "Bad port number: " + e.toString());
            }
        }
        return service;
    }

    /**
     * Converts a port string to its service name, or null when the port is null or not recognised.
     * Example: "443" gives 8, which gives "OTA-HTTP-TLS-TO"; "21" gives 0, which is not a key, so
     * null.
     */
    private String verifyPortNumberToServiceString(String portNbr) {
        int iPort = verifyIdentifyPortNumber(portNbr);
        // Only few well-known port numbers exist (services at least)
        //
        return (portNbr != null && OMA_CP_SERVICES.containsKey(iPort)) ? OMA_CP_SERVICES.get(iPort) : null;
    }

    /**
     * For each port whose number parses and which has no service, adds the service name derived
     * from a recognised number; unrecognised numbers stay without a service. A port whose number
     * does not parse, including a null number, gets its number set to null and its services
     * cleared, but stays in the list.
     */
    private void verifyAddServiceForPortNumberHelper(Vector<Port> portList) {
        int numberOfPorts = (portList == null) ? 0 : portList.size();

        for (int i = 0; i < numberOfPorts; i++) {
            Port port = portList.get(i);
            try {
                // Used only as a parse check: its NumberFormatException, also thrown for a null
                // string, selects the catch branch.
                Integer.parseInt(port.portNbr);
                // build the possible service-item
                if (port.service == null || port.service.size() <= 0) {
                    // to detect a reasonable service for each port-number separately
                    if (verifyIdentifyPortNumber(port.portNbr) > 0) {
                        String serv = verifyPortNumberToServiceString(port.portNbr);
                        if (serv == null)
                            serv = "OTA-HTTP-TO"; // undefined port-nbr --> assign HTTP (default)
                        if (port.service == null)
                            port.service = new Vector<String>(1, 1);
                        port.service.add(serv);
                    }
                }
            } catch (NumberFormatException e) {
                // portNbr has invalid nbr, remove it and its possible services
                Log.e("CheckJob", "Bad port number: " + port.portNbr);
                port.portNbr = null;
                if (port.service != null && port.service.size() > 0) {
                    port.service.clear();
                }
            }
        }
    }

    /**
     * Runs the helper over the ports of logical proxies, then over those of physical proxies.
     * Because unsupported services were filtered just before, a port whose services were all
     * rejected gets one from its number: port "9201" with service "foo" ends up with "CO-WSP".
     */
    private void verifyAddServiceForPortNumber(PrsData prsData) {
        // Add a service to ports with a known port number but no service

        // PXLOGICAL level
        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        int numberOfPxLogicals = (pxLogicalList == null) ? 0 : pxLogicalList.size();
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);

            Vector<Port> portList = pxLog.port;
            verifyAddServiceForPortNumberHelper(portList);
        }

        // PXPHYSICAL level
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);
            Vector<PxPhysical> pxPhysicalList = pxLog.pxPhysical;

            int numberOfPxPhysicals = (pxPhysicalList == null) ? 0 : pxPhysicalList.size();
            for (int j = 0; j < numberOfPxPhysicals; j++) {
                PxPhysical pxPhy = pxPhysicalList.get(j);

                Vector<Port> portList = pxPhy.port;
                verifyAddServiceForPortNumberHelper(portList);
            }
        }
    }

    private void verifyRemoveUnknownPortsWithoutService(PrsData prsData) {
        // unknown ports are kept as they are
    }

    /**
     * Acts only on logical proxies with no port. Each of their physical proxies that also lacks a
     * port gets one port "8080" with service "OTA-HTTP-TO". Physical proxies under a logical proxy
     * that has ports are left unchanged, and nothing is removed.
     */
    private void verifyRemovePxphysicalWithoutPorts(PrsData prsData) {
        // Port entry and service inside pxphysical are mandatory

        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        int numberOfPxLogicals = (pxLogicalList == null) ? 0 : pxLogicalList.size();
        for (int i = 0; i < numberOfPxLogicals; i++) {
            PxLogical pxLog = pxLogicalList.get(i);

            // PXLOGICAL without port: its PXPHYSICAL children might still be useful,
            // so those PXPHYSICALs without port (and its service) get the default one
            if (pxLog.port == null || pxLog.port.size() <= 0) {
                Vector<PxPhysical> pxPhysicalList = pxLog.pxPhysical;
                int numberOfPhysicals = (pxPhysicalList == null) ? 0 : pxPhysicalList.size();
                for (int j = 0; j < numberOfPhysicals; j++) {
                    PxPhysical pxPhy = pxPhysicalList.get(j);

                    // PXPHYSICAL without port
                    if (pxPhy.port == null || pxPhy.port.size() <= 0) {
                        if (pxPhy.port == null)
                            pxPhy.port = new Vector<Port>(1, 1);
                        Port port = prsData.new Port();
                        port.portNbr = new String("8080");

                        port.service = new Vector<String>(1, 1);
                        port.service.add("OTA-HTTP-TO");

                        pxPhy.port.add(port);
                    }
                }
            }
        }
    }

    /**
     * Services are filtered before being derived from port numbers, so derived names are never
     * filtered out. Default ports are added only after both port passes have run.
     */
    private void verifyPxphysicalsForUnsupportedProtocols(PrsData prsData) {
        verifyRemoveUnsupportedProtocols(prsData);
        verifyAddServiceForPortNumber(prsData);
        verifyRemoveUnknownPortsWithoutService(prsData);
        verifyRemovePxphysicalWithoutPorts(prsData);
    }

    /**
     * When at least one logical proxy exists and no application remains, adds a "w2" application
     * pointing at the first proxy's id. It uses that proxy's start page as its address and its
     * name, or "Browser", as the app name. This runs last in verifyParsedData, so the new
     * application skips removeInvalidApplications and the e-mail grouping.
     */
    private void verifyCreateWapApplicationIfValidPxlogical(PrsData prsData) {
        // make sure that WAP-browsing works..
        Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
        Vector<Application> appList = prsData.applicationList;

        PxLogical pxLog = (pxLogicalList != null && pxLogicalList.size() > 0) ? pxLogicalList.get(0) : null;
        Application app = (appList != null && appList.size() > 0) ? appList.get(0) : null;

        if (pxLog == null)
            return; // nothing to do!
        // Only the first element is checked: a non-null but empty list passes and receives the new
        // application.
        if (app != null)
            return; // applications already exist

        // A fresh list is needed only when applicationList was null; either way the list is stored
        // back into prsData at the end.
        if (appList == null) {
            appList = new Vector<Application>(1, 1);
        }
        // new wap application
        Application newApp = prsData.new Application();
        newApp.appId = new String("w2");

        if (pxLog.proxyId != null) {
            newApp.toProxy = new Vector<String>(1, 1);
            newApp.toProxy.add(pxLog.proxyId);
        }
        if (pxLog.startPage != null) {
            newApp.addr = new Vector<String>(1, 1);
            newApp.addr.add(pxLog.startPage);
        }
        if (pxLog.name != null) {
            newApp.name = pxLog.name;
        } else {
            newApp.name = "Browser";
        }
        appList.add(newApp);
        prsData.applicationList = appList;
    }

    /**
     * Exact-case key lookup in OMA_CP_APPID, so which ids pass depends on FLAG_NII.
     */
    private boolean verifyIsSupportedApp(String appId) {
        // we have only some application hard-coded, others are not possible.
        //
        if (appId == null)
            return false;
        return OMA_CP_APPID.containsKey(appId);
    }

    /**
     * For each application, drops unsupported ids, then strips toNapId and toProxy entries that
     * name no existing NAP or logical proxy. If no valid reference remains, the app points at the
     * first logical proxy if it has an id, else the first NAP if it has an id, else it is removed.
     * Example: with no proxies and NAPs ["N1"], toNapId ["X"] becomes ["N1"].
     */
    private void removeInvalidApplications(PrsData prsData) {
        Vector<Application> appList = prsData.applicationList;
        int numberOfApps = (appList == null) ? 0 : appList.size();
        for (int i = 0; i < numberOfApps; i++) {
            Application app = appList.get(i);

            // We're dropping them for now.
            if (verifyIsSupportedApp(app.appId) == false) {
                appList.remove(i); i--; numberOfApps--;
                // After the removal, index i holds the next application, and the loop increment
                // brings i back to it.
                continue;
            }

            // check for toNaps, related pxlogicals etc
            boolean foundNapOrProxy = false;
            Vector<String> toNapList = app.toNapId;
            int numberOfToNapid = (toNapList == null) ? 0 : toNapList.size();
            for (int k = 0; k < numberOfToNapid; k++) {
                String toNap = toNapList.get(k);
                // Accepted case-insensitively without consulting napDefList.
                if (toNap.equalsIgnoreCase("internet") == true) {
                    foundNapOrProxy = true; // accept as default NAP "always exists..."
                } else if (verifyIsValidNap(prsData, toNap) == true) {
                    foundNapOrProxy = true;
                } else { // NAP-ID does not exists, remove from the app-list
                    toNapList.remove(k); k--; numberOfToNapid--;
                }
            }
            // check other possible references
            Vector<String> toProxyList = app.toProxy;
            int numberOfToProxyIds = (toProxyList == null) ? 0 : toProxyList.size();
            for (int k = 0; k < numberOfToProxyIds; k++) {
                String toPxy = toProxyList.get(k);

                if (verifyIsValidPxLogical(prsData, toPxy) == true) {
                    foundNapOrProxy = true;
                } else {
                    toProxyList.remove(k); k--; numberOfToProxyIds--;
                }
            }

            if (foundNapOrProxy == false) {
                // No valid reference left:
                // 1. is there any PXLOGICAL -> use the one with lowest index
                // 2. is there any NAP -> use the one with lowest index
                // 3. otherwise drop the application
                Vector<PxLogical> pxLogicalList = prsData.pxLogicalList;
                Vector<NapDef> napDefList = prsData.napDefList;

                PxLogical pxLog = (pxLogicalList != null && pxLogicalList.size() > 0) ? pxLogicalList.get(0) : null;
                NapDef napDef = (napDefList != null && napDefList.size() > 0) ? napDefList.get(0) : null;

                if (pxLog != null && pxLog.proxyId != null) {
                    if (app.toProxy == null)
                        app.toProxy = new Vector<String>(1, 1);

                    app.toProxy.add(pxLog.proxyId);
                } else if (napDef != null && napDef.napid != null) {
                    if (app.toNapId == null)
                        app.toNapId = new Vector<String>(1, 1);

                    app.toNapId.add(napDef.napid);
                } else {
                    appList.remove(i); i--; numberOfApps--;
                }
            }
        }
    }

    /**
     * Keeps the first of any applications sharing both appId and providerId, compared
     * case-insensitively; an app missing either id is never treated as a duplicate. It runs before
     * grouping, so a provider's e-mail group does not receive a repeated entry.
     */
    private void removeDuplicateApplications(PrsData prsData) {
        Vector<Application> appList = prsData.applicationList;
        int numberOfApps = (appList == null) ? 0 : appList.size();
        for (int i = 0; i < numberOfApps; i++) {
            Application app1 = appList.get(i);

            for (int j = i+1; j < numberOfApps; j++) {
                Application app2 = appList.get(j);

                // remove same applications
                if (app2.appId != null && app1.appId != null && app1.providerId != null && app2.providerId != null) {
                    if (app2.appId.equalsIgnoreCase(app1.appId) == true && app2.providerId.equalsIgnoreCase(app1.providerId) == true) {
                        appList.remove(j); j--; numberOfApps--;
                    }
                }
            }
        }
    }

    /**
     * Returns the first group whose providerId matches case-insensitively; a null providerId
     * matches only a group whose providerId is also null.
     */
    private Group findApplicationGroup(PrsData prsData, String providerId) {
        // returns null in case Group is missing
        //
        Vector<Group> groupList = prsData.groupList;
        int numberOfGroups = (groupList == null) ? 0 : groupList.size();
        for (int j = 0; j < numberOfGroups; j++) {
            Group grp = groupList.get(j);

            // case-insensitive comparison, null provider ids match each other
            if ((providerId == null && grp.providerId == null)
                    || (grp.providerId != null && grp.providerId.equalsIgnoreCase(providerId) == true)) {
                return grp;
            }
        }
        return null;
    }

    /**
     * Public and static; returns the integer code for an exact-case app id, or 0 when the id is
     * null or unknown. Example: "25" gives 8 and "W2" gives 0.
     */
    public static int verifyAppIdStringToInt(String appId) {
        // we know only specific applications, others have been already removed
        //
        return (appId != null && OMA_CP_APPID.containsKey(appId)) ? OMA_CP_APPID.get(appId).intValue() : 0;
    }

    /**
     * Existing members with code 0 are skipped. Example: for a group holding code 6, adding 8
     * passes because one side is 8, adding 7 fails because neither is 8, and adding another 6
     * fails as equal. A group therefore holds at most one app coded 8 and one other app; a null
     * group or app returns true.
     */
    private boolean verifyIsEmailGroupApplicationUnique(Group grp, Application app) {
        // returns false if the group already holds an application of the same type,
        // or if neither the new nor the existing application is of type 8
        if (grp == null || app == null)
            return true;

        Vector<Application> groupApplicationList = grp.applications;
        int numberOfApplications = (groupApplicationList == null) ? 0 : groupApplicationList.size();

        int appid = CheckJob.verifyAppIdStringToInt(app.appId);

        for (int k = 0; k < numberOfApplications; k++) {
            Application a = groupApplicationList.get(k);

            int appidOther = CheckJob.verifyAppIdStringToInt(a.appId);
            if (appidOther != 0) {
                if (appid == appidOther) {
                    return false;
                }
                if (appidOther != 8 && appid != 8) {
                    return false;
                }
            }
        }
        return true; // No duplicate, ok
    }

    /**
     * Groups applications coded 6, 7 or 8 by providerId, creating a type-1 group for each new
     * provider. Apps rejected by verifyIsEmailGroupApplicationUnique are removed from
     * applicationList, and apps with any other code stay ungrouped. Groups reference the same
     * Application objects as the top-level list, and a group's from value comes from its code-8
     * member.
     */
    private void createApplicationGroups(PrsData prsData) {
        Vector<Application> appList = prsData.applicationList;
        int numberOfApps = (appList == null) ? 0 : appList.size();
        for (int i = 0; i < numberOfApps; i++) {
            Application app = appList.get(i);

            // Support groups for E-mails

            int appid = verifyAppIdStringToInt(app.appId);
            switch (appid) {
            case 6:
            case 7:
            case 8:
                // e-mail applications are grouped by provider id

                Group grp = CheckJob.this.findApplicationGroup(prsData, app.providerId);
                // A provider seen for the first time gets a new group; groupList is created on
                // demand because it may be null.
                if (grp == null) {
                    if (prsData.groupList == null)
                        prsData.groupList = new Vector<Group>(1, 1);
                    grp = prsData.new Group();

                    grp.providerId = app.providerId;
                    grp.type = 1; // email
                    prsData.groupList.add(grp);
                }

                // is this email-item unique
                if (this.verifyIsEmailGroupApplicationUnique(grp, app) == true) {
                    // the group takes its sender from application type 8
                    if (8 == appid)
                        grp.from = app.from;
                    if (grp.applications == null)
                        grp.applications = new Vector<Application>(1, 1);
                    grp.applications.add(app);
                } else {
                    appList.remove(i); i--; numberOfApps--;
                }
                break;
            case 0:
            default:
                // other, keep
                break;
            }
        }
    }

    /**
     * Removes every group whose application count is not exactly 2; a null group counts as 0. For
     * each member of such a group, every application in applicationList with the same appId
     * (case-insensitive) is removed, whatever its provider. Example: a group holding only "110"
     * removes all "110" entries from the top-level list.
     */
    private void removeInvalidEmailGroups(PrsData prsData) {
        Vector<Group> groupList = prsData.groupList;
        int numberOfGroups = (groupList == null) ? 0 : groupList.size();
        for (int i = 0; i < numberOfGroups; i++) {
            Group grp = groupList.get(i);
            Vector<Application> groupApplicationList = (grp == null) ? null : grp.applications;
            int numberOfApplications = (groupApplicationList == null) ? 0 : groupApplicationList.size();
            if (numberOfApplications != 2) { // an e-mail group needs exactly two applications
                for (int j = 0; j < numberOfApplications; j++) {
                    Application app = groupApplicationList.get(j);

                    { // remove possible entries with the same app-id from same appLIST
                        Vector<Application> appList = prsData.applicationList;
                        int numberOfApps = (appList == null) ? 0 : appList.size();
                        for (int k = 0; k < numberOfApps; k++) {
                            Application a = appList.get(k);

                            // remove same applications
                            if (a.appId != null && app.appId != null) {
                                if (a.appId.equalsIgnoreCase(app.appId) == true) {
                                    appList.remove(k); k--; numberOfApps--;
                                }
                            }
                        }
                    }
                    groupApplicationList.remove(j); j--; numberOfApplications--;
                }

                // Done after emptying the member list, so each removed group leaves no
                // applications behind in the top-level list.
                groupList.remove(i); i--; numberOfGroups--;
            }
        }
    }

	/**
	 * Runs only when FLAG_NII is set, and before removeInvalidApplications, so a renamed app is
	 * checked against a key set that includes the location id. Every "w2" app whose name contains
	 * "location" receives the location app id; apps with no name are skipped.
	 */
	private void checkLocationApp(PrsData prsData){
		Log.i("CheckJob", "enter checkLocationApp");
		Vector<Application> appList = prsData.applicationList;
		int numberOfApps = (appList == null) ? 0 : appList.size();
		Log.i("CheckJob", "appCount = " + numberOfApps);
		for (int i = 0; i < numberOfApps; i++) {
			Application app = appList.get(i);
			if (app != null && app.name != null){
				// The default locale is only logged; the match uses Locale.ROOT, so it does not
				// depend on the device locale.
				Locale locale = Locale.getDefault();
				Log.i("CheckJob", "locale = " + locale);
				// Only "w2" applications whose name, lowercased in the root locale, contains
				// "location" are renamed. The app-id test is exact-case.
				if (app.name.toLowerCase(Locale.ROOT).contains("location") && "w2".equals(app.appId)) {
					Log.i("CheckJob", "changed the location application id");
					app.appId = "huawei_appId_location";
				}
			}
		}
		Log.i("CheckJob", "exit checkLocationApp");
	}

    /**
     * NAPs are pruned first because proxy validation looks them up. Proxy ports are cleaned before
     * verifyPxphysicalsWithoutValidNap, whose removals in turn feed
     * verifyPxlogicalsWithoutValidPxphysical. Applications come last, since their references and
     * fallbacks read the final NAP and proxy lists.
     */
    private void verifyParsedData(PrsData prsData) {

        this.verifyUnsupportedBearers(prsData);
        Log.i("CheckJob", "verifyUnsupportedBearers OK.");

        this.verifyRedundantNaps(prsData);
        Log.i("CheckJob", "verifyRedundantNaps OK.");

        this.verifyPxphysicalsForUnsupportedProtocols(prsData);
        Log.i("CheckJob", "verifyPxphysicalsForUnsupportedProtocols OK.");

        this.verifyPxphysicalsWithoutValidNap(prsData);
        Log.i("CheckJob", "verifyPxphysicalsWithoutValidNap OK.");
        this.verifyPxlogicalsWithoutValidPxphysical(prsData);
        Log.i("CheckJob", "verifyPxlogicalsWithoutValidPxphysical OK.");

        if(FLAG_NII){
            this.checkLocationApp(prsData);
        }

        this.removeInvalidApplications(prsData);
        Log.i("CheckJob", "removeInvalidApplications OK.");

        this.removeDuplicateApplications(prsData);
        Log.i("CheckJob", "removeDuplicateApplications OK.");
        // Grouping follows duplicate removal and precedes the group-size check, which needs final
        // membership.
        this.createApplicationGroups(prsData);
        Log.i("CheckJob", "createApplicationGroups OK.");
        this.removeInvalidEmailGroups(prsData);
        Log.i("CheckJob", "removeInvalidEmailGroups OK.");
        this.verifyCreateWapApplicationIfValidPxlogical(prsData);
        Log.i("CheckJob", "verifyCreateWapApplicationIfValidPxlogical OK.");
    }

    /**
     * Public entry point; it changes prsData in place and returns nothing, and a null argument is
     * ignored. No step reports failure, so the caller sees only what remains in the lists.
     */
    public void checkProvContent(PrsData prsData) {
    	Log.i("CheckJob", "checkProvContent start...");

        if (prsData != null) {
            this.verifyParsedData(prsData);
            Log.i("CheckJob", "checkProvContent complete.");
        }
    }
}
