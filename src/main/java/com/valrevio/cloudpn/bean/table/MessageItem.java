/*
 * Holds one user-targeted message with timestamps, a version and read/show flags, plus a shared
 * comparator for sorting such items.
 */
package com.valrevio.cloudpn.bean.table;

import java.util.Comparator;

import lombok.Data;

@Data
public class MessageItem {

    private int mid;
    private int msgType;
    private String msgTitle;
    private String msgContent;
    private String createTime;
    private String expiredTime;
    private int uid;
    private long msgVersion;
    private int read;
    private int show;

    /**
     * The comparator swaps its arguments to reverse String order, and a null createTime on either
     * item throws NullPointerException.
     */
    public static class Comparators {
        // newest createTime first
        public static Comparator<MessageItem> createTime = (item,item1)-> item1.createTime.compareTo(item.createTime);
    }
}
