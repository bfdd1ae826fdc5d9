/*
 * Groups a user's message list with a version number.
 */
package com.valrevio.cloudpn.bean;

import com.valrevio.cloudpn.bean.table.MessageItem;

import java.util.List;

import lombok.Data;

@Data
public class MessageBean {
    private String userName;
    private long msgVersion;
    private List<MessageItem> messages;
}
