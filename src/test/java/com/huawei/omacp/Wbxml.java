package com.huawei.omacp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes OMA CP WBXML documents for tests, token by token. */
final class Wbxml {
    static final int NAME = 0x07, NAP_ADDRTYPE = 0x09, NAP_ADDRESS = 0x08, AUTHTYPE = 0x0C, AUTHNAME = 0x0D,
            AUTHSECRET = 0x0E, BEARER = 0x10, NAPID = 0x11, PROXY_ID = 0x15, STARTPAGE = 0x1C,
            PXADDR = 0x20, TO_NAPID = 0x22, PORTNBR = 0x23, SERVICE = 0x24;
    static final int PXLOGICAL = 0x51, PXPHYSICAL = 0x52, PORT = 0x53, NAPDEF = 0x55,
            BOOTSTRAP = 0x56, PXAUTHINFO = 0x59, NAPAUTHINFO = 0x5A;
    /** Code page 1. */
    static final int AAUTHNAME = 0x31, AAUTHSECRET = 0x32, ADDR = 0x34, APPID = 0x36,
            PROVIDER_ID = 0x38, TO_PROXY = 0x39, URI = 0x3A, FROM = 0x3C, APPLICATION = 0x55,
            APPADDR = 0x56, APPAUTH = 0x57, RESOURCE = 0x59;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Header (WBXML 1.3, OMA CP public id, UTF-8), the string table and the document start. */
    Wbxml(String stringTable) {
        byte[] table = stringTable.getBytes(StandardCharsets.UTF_8);
        b(0x03, 0x0B, 0x6A, table.length);
        out.write(table, 0, table.length);
        b(0xC5, 0x46, 0x01);
    }

    Wbxml() {
        this("");
    }

    Wbxml b(int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
        return this;
    }

    /** An inline string. */
    Wbxml str(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.write(0x03);
        out.write(bytes, 0, bytes.length);
        out.write(0);
        return this;
    }

    /** A characteristic of a code-page-0 type, with content. */
    Wbxml c(int type) {
        return b(0xC6, type, 0x01);
    }

    /** An APPLICATION characteristic, switching attributes to code page 1 for good. */
    Wbxml app(String appId) {
        return b(0xC6, 0x00, 0x01, APPLICATION, 0x01).p(APPID, appId);
    }

    /** A parm with an inline string value. */
    Wbxml p(int name, String value) {
        return b(0x87, name, 0x06).str(value).b(0x01);
    }

    /** A parm with an attribute value token. */
    Wbxml p(int name, int valueToken) {
        return b(0x87, name, 0x06, valueToken, 0x01);
    }

    /** A parm whose name is in no token table. */
    Wbxml p(String name, String value) {
        return b(0x87, 0x05).str(name).b(0x06).str(value).b(0x01);
    }

    /** A characteristic whose type is in no token table. */
    Wbxml c(String type) {
        return b(0xC6, 0x50).str(type).b(0x01);
    }

    Wbxml end() {
        return b(0x01);
    }

    /** Closes the document. */
    byte[] bytes() {
        b(0x01);
        return out.toByteArray();
    }
}
