/*
 * Holds saved login and startup preferences as public fields, with Lombok accessors.
 */
package com.valrevio.cloudpn.bean;

import lombok.Data;

@Data
public class ConfigBean {
    public String userName;
    public String userPwd;
    public String serverAddr;
    public boolean remember;
    public boolean autoLogin;
    public boolean startRun;
    public int autoConnId;
    public int proxyType;
    public int parserType;

    /**
     * Strings start empty rather than null, and proxyType starts at 1; the booleans stay false.
     */
    public ConfigBean() {
        userName = "";
        userPwd = "";
        serverAddr = "";
        autoConnId = 0;
        proxyType = 1;
        parserType = 0;
    }
}
