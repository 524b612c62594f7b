package com.huawei.omacp;

/**
 * OMA client-provisioning SEC values: the authentication type a push names.
 */
public class Define {
    public static final int CP_AUTH_NETWPIN = 0;
    public static final int CP_AUTH_USERPIN = 1;
    public static final int CP_AUTH_USERNETWPIN = 2;
    public static final int CP_AUTH_USERPINMAC = 3;
}
