package ru.galtatra.connector.lib;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * Parameters of one message exchanged with the POS terminal. On the wire each present parameter is
 * its tag (1 byte, ID value), its length (2 bytes, little endian, as Utils.BinToInt reads) and its
 * bytes; parameters follow each other in ID order.
 */
public class SAParam
{
	public enum ID
	{
		SAF_OPER_ID(1),
		SAF_02_NOT_USED(2),
		SAF_CMD_MODE2(3),
		SAF_PAN(4),
		SAF_EXP_DATE(5),
		SAF_CVV2_DATA(6),
		SAF_TRACK1_DATA(7),
		SAF_TRACK2_DATA(8),
		SAF_TRACK3_DATA(9),
		SAF_EMV_DATA(10),
		SAF_PIN_DATA(11),
		SAF_MAC(12);

		private final int value;
		ID(int val) { value = val; }
		public int getValue() { return value; }
	}

	private static final Charset CHARSET = Charset.forName("windows-1251");
	private final Map<ID, byte[]> params = new EnumMap<>(ID.class);

	public boolean isEmpty() { return params.isEmpty(); }

	public boolean isEmpty(ID id) { return !params.containsKey(id); }

	/** Bytes taken by all parameters on the wire. */
	public int getSize()
	{
		int size = 0;
		for (byte[] value : params.values()) size += 3 + value.length;
		return size;
	}

	/** Writes all parameters to dst from off on. */
	public void getBytes(byte[] dst, int off)
	{
		for (Map.Entry<ID, byte[]> p : params.entrySet()) {
			byte[] value = p.getValue();
			dst[off] = (byte) p.getKey().getValue();
			dst[off + 1] = (byte) (value.length & 0xFF);
			dst[off + 2] = (byte) (value.length >> 8 & 0xFF);
			System.arraycopy(value, 0, dst, off + 3, value.length);
			off += 3 + value.length;
		}
	}

	/** The parameter's bytes, or null when it is absent. */
	public byte[] getBytes(ID id) { return params.get(id); }

	/** The parameter as text, or null when it is absent. */
	public String getString(ID id)
	{
		byte[] value = params.get(id);
		return value == null ? null : new String(value, CHARSET);
	}

	/** Replaces the parameters with those read from src; throws on an unknown tag or a cut parameter. */
	public void init(byte[] src, int off, int len)
	{
		params.clear();
		for (int end = off + len; off < end; ) {
			if (off + 3 > end) throw new IllegalArgumentException("parameter header cut at " + off);
			ID id = null;
			for (ID cur : ID.values()) if (cur.getValue() == (src[off] & 0xFF)) id = cur;
			if (id == null) throw new IllegalArgumentException("unknown parameter " + (src[off] & 0xFF));
			int size = Utils.BinToInt(src, off + 1, 2);
			if (off + 3 + size > end) throw new IllegalArgumentException(id + " cut");
			byte[] value = new byte[size];
			System.arraycopy(src, off + 3, value, 0, size);
			params.put(id, value);
			off += 3 + size;
		}
	}
}
