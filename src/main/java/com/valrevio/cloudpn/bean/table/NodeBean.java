/*
 * Holds one node's settings and traffic figures as a plain data record, with getters, setters,
 * equals, hashCode and toString generated by Lombok @Data. The nested Comparators class gives
 * ready-made orderings for sorting lists of nodes. The delay field alone has a hand-written
 * setter, which Lombok then leaves in place of its own.
 */
package com.valrevio.cloudpn.bean.table;

import java.util.Comparator;

import lombok.Data;

@Data
public class NodeBean {

    private int nid;
    private String nodeName;
    private String nodeIp;
    private int nodePort;
    private String nodeWsip;
    private String nodeWsDomain;
    private String nodeWspath;
    private int nodeWsPort;
    private String nodeWsid;
    private int nodeConnType;
    private String nodeDnsAddr;
    private int nodeDnsPort;
    private String nodeGroup;
    private String nodeGroupSub;
    private String imageId;
    private String nodeType;
    private String nodeLoginAddr;
    private String nodeUserAddr;
    private String nodeUserLimitAddr;
    private String nodeStatusAddr;
    private long nodeDateSize;
    private long nodeUseData;
    private long nodeHistoryData;
    private long nodeStdData;
    private String nodeBillDate;
    private int nodeCustomized;
    private int serviceType;
    private int enable;
    private int display;
    private int onlineCount;
    /**
     * Starts at -2 and keeps that value until setDelay is called.
     */
    private int delay = -2;
    private String delay2;
    private boolean select;
    private boolean enableDns;

    public static class Comparators {
        /**
         * Ascending by nodeName using String.compareTo; a node whose nodeName is null makes this
         * throw NullPointerException.
         */
        public static Comparator<NodeBean> nodeName = (first, second)-> first.nodeName.compareTo(second.nodeName);
        /**
         * Ascending by serviceType.
         */
        public static Comparator<NodeBean> serviceType = (first, second)-> Integer.compare(first.serviceType, second.serviceType);
    }

    /**
     * Because this method is declared here, Lombok does not generate setDelay. Writes lock on this
     * node instance.
     */
    public synchronized void setDelay(int delay){
        this.delay = delay;
    }

}
