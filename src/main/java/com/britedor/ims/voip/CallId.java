/*
 * Mutable wrapper around a call number, 0 until setValue is called; toString prints the bare
 * number.
 */
package com.britedor.ims.voip;

/**
 * Id of one call session, as the VoIP engine numbers it.
 */
public class CallId {
    private int _value;

    public CallId() {
        _value = 0;
    }

    public void setValue(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
