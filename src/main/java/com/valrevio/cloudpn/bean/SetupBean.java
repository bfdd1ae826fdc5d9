/*
 * Holds a user's proxy settings; proxyMinute defaults to 60.
 */
package com.valrevio.cloudpn.bean;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

@Data
public class SetupBean {
    private String userName;
    private int proxyModel;
    private int proxyMinute = 60;
    private int proxyByPass;
    private JSONArray proxyApps;
}
