/*
 * Represents a device identity as two 64-bit local parts and a 64-bit global id. Its text form is
 * an optional CN= prefix, then SDV-, then 32 hex digits, a dash and 16 hex digits. Its binary form
 * is a version byte followed by the three longs. parse reverses toString, and the ByteBuffer
 * constructor reverses toBytes. Equality and hashing cover all three parts.
 */
package com.lanladex.device;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Random;

public class DeviceId {

    private static final byte VERSION = 0x01;

    public static final DeviceId LANLADEX = new DeviceId(1);

    /**
     * Size written by toBytes: one version byte plus three 8-byte longs, so 1 + 24 = 25.
     */
    public static final int LEN = 25;

    public static final long UNASSIGNED_GLOBAL = 0;
    private static final long UNKNOWN_LOCAL = 0;

    public static final String DEVICE_PREFIX = "SDV-";

    private long localidp1;
    private long localidp2;
    private long globalid;

    public DeviceId(long globalid) {
        this(UNKNOWN_LOCAL, UNKNOWN_LOCAL, globalid);
    }

    public DeviceId(long localidp1, long localidp2, long globalid) {
        this.localidp1 = localidp1;
        this.localidp2 = localidp2;
        this.globalid = globalid;
    }

    /**
     * Keeps both local parts and replaces only the global id, which widens from int, so a negative
     * argument stays negative.
     */
    public DeviceId globalize(int globalid) {
        return new DeviceId(this.localidp1, this.localidp2, globalid);
    }

    public long getGlobalId() {
        return globalid;
    }

    public long getLocalId1() {
        return localidp1;
    }

    public long getLocalId2() {
        return localidp2;
    }

    public boolean isUnassigned() {
        return globalid == UNASSIGNED_GLOBAL;
    }

    /**
     * True when part one is zero and part two is nonzero and fits in its low 48 bits, for example
     * 0x0000AABBCCDDEEFF, while 0x0001000000000000 fails.
     */
    public boolean isProbablyMacAddress() {
        boolean idp1Empty = localidp1 == 0;
        boolean idp2Half = (localidp2 & ~0xFFFFFFFFFFFFL) == 0;
        boolean idp2NonEmpty = localidp2 != 0;
        return idp1Empty && idp2Half && idp2NonEmpty;
    }

    public String toHexString() {
        return toHexString(localidp1) + toHexString(localidp2) + "-" + toHexString(globalid);
    }

    public static DeviceId parse(String _did) {
        if (_did.startsWith("CN=")) {
            _did = _did.substring(3);
        }
        if (_did.startsWith(DEVICE_PREFIX)) {
            _did = _did.substring(DEVICE_PREFIX.length());
        }

        // Offsets follow the toHexString layout: 0-15 and 16-31 are the local parts, 32 is the
        // dash, and 33 onward is the global id. A string of 33 characters or fewer throws, as do
        // non-hex digits.
        String _local1 = _did.substring(0, 16);
        String _local2 = _did.substring(16, 32);
        String _global = _did.substring(33, _did.length());

        // BigInteger accepts 16-digit values at or above 8000000000000000, which Long.parseLong
        // rejects, and longValue keeps the low 64 bits, so such values come back as negative
        // longs.
        long local1 = (new BigInteger(_local1, 16)).longValue();
        long local2 = (new BigInteger(_local2, 16)).longValue();
        long global = (new BigInteger(_global, 16)).longValue();

        return new DeviceId(local1, local2, global);
    }

    public String toString() {
        String did = toHexString();
        if (did == null || did.length() == 0) {
            return null;
        }
        return DEVICE_PREFIX + did;
    }

    /**
     * Long.toHexString drops leading zeros, so padding to 16 digits keeps parse offsets fixed:
     * 123123 becomes 000000000001e0f3.
     */
    private String toHexString(long val) {
        String _val = Long.toHexString(val);
        while (_val.length() < 16) {
            _val = "0" + _val;
        }
        return _val;

    }

    /**
     * Orders by global id only, in reverse: this 5 against other 7 returns 1.
     */
    public int compareGlobal(DeviceId other) {

        if (other.globalid > globalid) {
            return 1;
        }
        if (other.globalid == globalid) {
            return 0;
        }

        return -1;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(globalid).append(localidp1).append(localidp2).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceId) {
            DeviceId otherDid = (DeviceId) obj;
            return globalid == otherDid.globalid && localidp1 == otherDid.localidp1 && localidp2 == otherDid.localidp2;
        }
        return false;
    }

    public DeviceId(ByteBuffer in) {
        // The version byte is skipped unchecked, and the longs are read in toBytes order, so 25
        // bytes must remain.
        in.get(); // instead of version
        localidp1 = in.getLong();
        localidp2 = in.getLong();
        globalid = in.getLong();
    }

    public static DeviceId readFromBuffer(ByteBuffer in) {
        return new DeviceId(in);
    }

    public void toBytes(ByteBuffer bb) {
        bb.put(VERSION);
        bb.putLong(localidp1);
        bb.putLong(localidp2);
        bb.putLong(globalid);
    }

    /**
     * Reads the first 16 bytes big-endian as the local parts and leaves the global id unassigned,
     * and fewer bytes throw BufferUnderflowException.
     */
    public static DeviceId fromPUID(byte[] puid) {
        ByteBuffer bb = ByteBuffer.wrap(puid);
        return new DeviceId(bb.getLong(), bb.getLong(), 0);
    }

    public DeviceId(Random rnd) {
        this(maskForTest(rnd.nextLong()), rnd.nextLong(), rnd.nextInt());
    }

    private static long maskForTest(long base) {
        // Keeps the low 32 bits of the random value and forces a fixed upper half, so random ids
        // share the same top 32 bits.
        return (base & 0x00000000FFFFFFFFL) | 0x7465737400000000L;
    }

    public static void main(String[] args) {
        System.out.println((new DeviceId(123123)).toHexString());
        System.out.println(new DeviceId(2, 3, 5));
        System.out.println(new DeviceId(new Random()));
    }
}
