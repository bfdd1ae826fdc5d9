/*
 * Carries one user's account, balance, service, usage and mobile fields as a Lombok data bean,
 * with a setup bean and a message bean attached.
 */
package com.valrevio.cloudpn.bean.table;

import com.valrevio.cloudpn.bean.MessageBean;
import com.valrevio.cloudpn.bean.SetupBean;

import lombok.Data;

/**
 * Generated equals and hashCode cover every field, so two users are equal only if their nested
 * setup and message beans are equal too.
 */
@Data
public class UserBean {
	private int uid;
	private String userName;
	private String userPwd;
	private String userEmail;
	private String userPhone;
	private int userPaySwitch;
	private double userBalance;
	private double userCommission;
	private double userPoints;
	private String userToken;
	private int clientNum;
	private int isAgent;
	private String createDate;
	private int status;
	private int serviceType;
	private int serviceId;
	private String serviceName;
	private String serviceEndDate;
	private long serviceData;
	private long useData;
	private long sumData;
	private String mobileIp;
	private String mobileToken;
	private String mobileDate;
	private String customizedNode;// 客户定制节点
	private String signDate;
	private String prizeDate;
	private int prizeCount;
	private String watchDate;
	private int watchCount;
	private String userAdCode;
	private long serviceEndDateLong;
	private String countDown;
	private SetupBean userSetup;
	private MessageBean userMessage;
}
