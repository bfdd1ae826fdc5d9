/*
 * Holds one service offer as a Lombok data bean, with two shared comparators for ordering offers
 * by name or by price.
 */
package com.valrevio.cloudpn.bean.table;

import java.util.Comparator;

import lombok.Data;

@Data
public class ServiceBean {
	private int sid;
	private String serviceName;
	private Double servicePrice;
	private String serviceCurrency;
	private Double serviceRatio;
	private int serviceType;
	private long serviceValue;
	private int serviceHot;
	private int enable;
	private String serviceNameZh;
	private int serviceDay;
	private int ipConnections;// 连通IP数量
	private String serviceDesc;
	private boolean select;

	public static class Comparators {
		/**
		 * Orders by the names' character codes; both beans need a non-null name, since
		 * String.compareTo throws otherwise.
		 */
		public static Comparator<ServiceBean> serviceName = (o1, o2) -> o1.serviceName.compareTo(o2.serviceName);

		/**
		 * Orders by numeric price, ascending; a null price throws.
		 */
		public static Comparator<ServiceBean> servicePrice = (o1, o2) -> o1.servicePrice.compareTo(o2.servicePrice);
	}
}
