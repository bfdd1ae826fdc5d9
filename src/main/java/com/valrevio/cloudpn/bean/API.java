/*
 * Holds the client's device settings, a host address and a set of endpoint strings for the
 * service, with accessors, equals, hashCode and toString generated by Lombok. The hand-written
 * setHostDomain takes the place of Lombok's generated setter for that field.
 */
package com.valrevio.cloudpn.bean;

import com.valrevio.cloudpn.util.G;

import java.net.InetAddress;

import lombok.Data;

@Data
public class API {
    private String clientType;
    private String device;
    private String host;
    private String recordDomain;
    private String hostDomain;
    private InetAddress hostAddr;
    private String userLogin;
    private String keepOnline;
    private String checkUserName;

    private String getRegisterCode;
    private String registerUser;
    private String getForgetCode;
    private String resetUserPwd;
    private String setUserPwd;
    private String buyService;
    private String checkUserConnect;

    private String nodesAndServices;
    private String pointPlan;
    private String point;
    private String deviceInfo;
    private String exchange;
    private String performance;
    private String giveData;
    private String orderRelateDetail;
    private String SubscribeInfo;
    private String refreshNodes;
    private String donateConfig;
    private String donate;
    private String donateData;
    private String ip;

    // Falls back to a host URL built from the domain when no host is set
    public void setHostDomain(String hostDomain) {
        this.hostDomain = hostDomain;
        if (G.isEmptyOrNull(this.host)){
            this.host = "http://"+hostDomain+"/";
        }
    }
}
