/*
 * Callback receiving either a ResultData response or an exception; both may throw IOException.
 */
package com.valrevio.cloudpn.bean;

import java.io.IOException;

public interface WebCall {

    void onResponse(ResultData data) throws IOException;

    void onError(Exception e) throws IOException;
}
