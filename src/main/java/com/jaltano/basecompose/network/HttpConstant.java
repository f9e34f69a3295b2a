/*
 * Shared code -1 for network failures and failed response handling.
 */
package com.jaltano.basecompose.network;

public interface HttpConstant {

    public static final int REQUEST_ERROR = -1;

}
