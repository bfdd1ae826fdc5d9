/*
 * Wraps a request's result code, message, text data and okhttp Call.
 */
package com.valrevio.cloudpn.bean;

import lombok.Data;
import okhttp3.Call;

@Data
public class ResultData {
    private int code;
    private String msg;
    private String data;
    private Call call;

    /**
     * msg and data start empty, not null.
     */
    public ResultData(int code) {
        this.code = code;
        this.msg = "";
        this.data = "";
    }
}
