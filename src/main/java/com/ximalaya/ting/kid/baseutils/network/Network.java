/*
 * Immutable value pairing a connection type with a mobile operator; the operator may be null, and
 * the single-argument constructor always leaves it null.
 */
package com.ximalaya.ting.kid.baseutils.network;

/**
 * 网络类，封装网络类型.
 */
public class Network {

    public final Type type;

    public final Operator operator;

    public enum Type {
        NONE,
        MOBILE,
        WIFI
    }

    public enum Operator {
        CMCC,
        UNICOM,
        TELECOM,
        OTHER
    }

    public Network(Type type, Operator operator) {
        this.type = type;
        this.operator = operator;
    }

    public Network(Type type) {
        this(type, null);
    }

    /**
     * Only MOBILE counts; WIFI and NONE both return false.
     */
    public boolean isMobile() {
        return (type == Type.MOBILE);
    }

    @Override
    public String toString() {
        return "Network{" +
                "type=" + type +
                ", operator=" + operator +
                '}';
    }
}
