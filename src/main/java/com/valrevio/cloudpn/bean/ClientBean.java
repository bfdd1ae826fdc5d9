/*
 * Holds one user's account, session and service-plan values, with Lombok accessors; proxy settings
 * sit in a nested SetupBean.
 */
package com.valrevio.cloudpn.bean;

import lombok.Data;

@Data
public class ClientBean {
    private String userName;
    private int isAgent;
    private double userPoints;

    private String timeStamp;
    private int timeout;
    private String token;
    private String device;
    private String ip;
    private int random;

    private int serviceID;
    private String serviceName;
    private int serviceType;
    private String serviceEndDate;
    private long serviceData;
    private long useData;
    private boolean useVIP;

    private SetupBean userSetup;

    /**
     * 是否使用VIP
     */
    public boolean isUseVIP() {
        // Ignores the stored useVIP field: any nonzero serviceType, such as 1 or -1, reads as VIP.
        return (serviceType != 0);
    }


}
