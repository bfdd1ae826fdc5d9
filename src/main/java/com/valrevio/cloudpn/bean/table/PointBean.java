/*
 * Holds one points item record with Lombok @Data accessors. It also offers a comparator that
 * orders items by pointsValue, highest first.
 */
package com.valrevio.cloudpn.bean.table;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

import lombok.Data;

@Data
public class PointBean {
    private int pid;
    private String pointsItem;
    private String pointsItemEN;
    private String ItemRemarks;
    private int ItemType;
    private double pointsValue;
    private JSONObject randRule;
    private int randSwitch;
    private int dayNumber;

    public static class Comparators {
        // Descending by points value
        public static Comparator<PointBean> pointsValue = (first, second)-> Double.compare(second.getPointsValue(), first.getPointsValue());
    }
}
