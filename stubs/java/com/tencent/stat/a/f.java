package com.tencent.stat.a;

/**
 * Stand-in for the QQ SDK's event types (com.tencent.stat.a.f): the types event e tells apart, each
 * with its code.
 */
public enum f {

    SESSION_ENV(1),
    NETWORK_DETECTOR(2);

    private final int code;

    f(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
