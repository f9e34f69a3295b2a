package com.jaltano.basecompose.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A ParameterizedType built at runtime, e.g. BaseResponse&lt;T&gt; for Gson; the owner is null.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    /**
     * The class does not override equals or hashCode, so two instances with the same arguments are
     * not equal.
     */
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so a caller cannot change the stored arguments.
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
