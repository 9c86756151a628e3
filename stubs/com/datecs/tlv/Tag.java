// Stand-in for the Datecs SDK's com.datecs.tlv.Tag (vendor SDK, not served): a BER-TLV tag.
package com.datecs.tlv;

public class Tag {
    private final byte[] bytes;

    public Tag(int value) {
        int n = value > 0xFFFFFF ? 4 : value > 0xFFFF ? 3 : value > 0xFF ? 2 : 1;
        bytes = new byte[n];
        for (int k = 0; k < n; k++) bytes[k] = (byte) (value >>> (8 * (n - 1 - k)));
    }

    public Tag(String hex) {
        this(Integer.parseInt(hex.trim(), 16));
    }

    Tag(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isConstructed() {
        return (bytes[0] & 0x20) != 0;
    }

    public int toIntValue() {
        int v = 0;
        for (byte b : bytes) v = (v << 8) | (b & 0xFF);
        return v;
    }

    public String toHexValue() {
        return BerTlv.hex(bytes);
    }

    byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).toIntValue() == toIntValue();
    }

    @Override
    public int hashCode() {
        return toIntValue();
    }
}
