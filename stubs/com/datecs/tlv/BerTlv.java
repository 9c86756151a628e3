// Stand-in for the Datecs SDK's com.datecs.tlv.BerTlv (vendor SDK, not served): BER-TLV encoding and
// parsing done for real (multi-byte tags, short and long definite lengths).
package com.datecs.tlv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a tag and a value, with null turned into an empty array, and converts them to and from BER
 * bytes. toByteArray writes the tag, then either a single length byte below 0x80 or 0x8n followed
 * by the fewest big-endian length bytes, then the value. parse reads the same layout back and
 * moves pos past the object. A truncated or overlong object becomes an IllegalArgumentException.
 */
public class BerTlv {
    private final Tag tag;
    private final byte[] value;

    public BerTlv(Tag tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value;
    }

    public BerTlv(int tag, byte[] value) {
        this(new Tag(tag), value);
    }

    public BerTlv(int tag, String hexValue) {
        this(new Tag(tag), unhex(hexValue));
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public String getValueHexString() {
        return hex(value);
    }

    public int getValueInt() {
        int v = 0;
        for (byte b : value) v = (v << 8) | (b & 0xFF);
        return v;
    }

    public String getValueString() {
        return new String(value, StandardCharsets.US_ASCII);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] t = tag.getBytes();
        o.write(t, 0, t.length);
        int len = value.length;
        if (len < 0x80) {
            o.write(len);
        } else {
            int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            o.write(0x80 | n);
            for (int k = n - 1; k >= 0; k--) o.write(len >>> (8 * k));
        }
        o.write(value, 0, value.length);
        return o.toByteArray();
    }

    /** Parses one TLV at the start of data. */
    public static BerTlv create(byte[] data) {
        return parse(data, new int[]{0});
    }

    /** Parses a sequence of TLVs; padding bytes 0x00/0xFF between objects are skipped. */
    public static List<BerTlv> createList(byte[] data) {
        List<BerTlv> list = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            int b = data[pos[0]] & 0xFF;
            if (b == 0x00 || b == 0xFF) {
                pos[0]++;
                continue;
            }
            list.add(parse(data, pos));
        }
        return list;
    }

    /** The first top-level TLV with the tag, or null. */
    public static BerTlv find(byte[] data, int tag) {
        for (BerTlv t : createList(data)) {
            if (t.tag.toIntValue() == tag) return t;
        }
        return null;
    }

    public static byte[] listToByteArray(List<BerTlv> list) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (BerTlv t : list) {
            byte[] b = t.toByteArray();
            o.write(b, 0, b.length);
        }
        return o.toByteArray();
    }

    private static BerTlv parse(byte[] d, int[] pos) {
        try {
            int p = pos[0];
            int start = p;
            if ((d[p++] & 0x1F) == 0x1F) {
                while ((d[p++] & 0x80) != 0) { }
            }
            byte[] tag = new byte[p - start];
            System.arraycopy(d, start, tag, 0, tag.length);
            int len = d[p++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                if (n > 4) throw new IllegalArgumentException("Bad TLV length");
                len = 0;
                for (int k = 0; k < n; k++) len = (len << 8) | (d[p++] & 0xFF);
            } else if (len == 0x80) {
                throw new IllegalArgumentException("Indefinite TLV length");
            }
            if (len < 0 || p + len > d.length) throw new IllegalArgumentException("TLV length out of range");
            byte[] value = new byte[len];
            System.arraycopy(d, p, value, 0, len);
            pos[0] = p + len;
            return new BerTlv(new Tag(tag), value);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Truncated TLV");
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        String h = s.replace(" ", "");
        if (h.length() % 2 != 0) h = "0" + h;
        byte[] r = new byte[h.length() / 2];
        for (int k = 0; k < r.length; k++) r[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
        return r;
    }
}
