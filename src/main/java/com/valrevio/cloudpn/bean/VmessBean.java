/*
 * Plain data holder for a VMess server entry; Lombok @Data generates accessors, equality and
 * toString for its eleven fields.
 */
package com.valrevio.cloudpn.bean;

import lombok.Data;

@Data
public class VmessBean {

    public static String invalidUUID = "7ba25139-67f9-3be5-a1d5-38052a8240a7";

    private String ps;
    private String v;
    private String add;
    private int port;
    private String net;
    private String host;
    private String path;
    private String id;
    private int aid;
    private String type;
    private String tls;
}
