/*
 * Carries one payment gateway's configuration, with display names, fee ratio, flags and currency,
 * as a plain mutable bean.
 */
package com.valrevio.cloudpn.bean.table;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from all fields.
 */
@Data
public class GatewayBean {
    private int pid;
    private String payName;
    private int payRole;
    private String payDisplayName;
    private String payDisplayNameEN;
    private int payProcessType;
    private int payNeedEncode;//是否需要加密
    private String payEncodeString;//支付的加密方式
    private double payRatio;//支付的费率
    private int suportDevice;
    private int defaultMethod;//默认支付方式
    private int enable;// 是否开启支持
    private String payFactory;
    private String payCurrency;//货币

}
