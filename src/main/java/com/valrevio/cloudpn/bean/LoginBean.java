/*
 * Holds a login reply as raw fastjson values: a user object and two arrays.
 */
package com.valrevio.cloudpn.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lombok.Data;

@Data
public class LoginBean {
    private JSONObject user;
    private JSONArray gateways;
    private JSONArray sockss;
}
