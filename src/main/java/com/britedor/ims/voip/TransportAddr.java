/*
 * Plain holder with no logic; all fields start at Java defaults, AddrV6 as null.
 */
package com.britedor.ims.voip;

/**
 * A media address. InetVersion 4 uses AddrV4, whose low byte holds the first octet; any other
 * version uses the bytes of AddrV6.
 */
public class TransportAddr {
    public int InetVersion;
    public int AddrV4;
    public byte[] AddrV6;
}
