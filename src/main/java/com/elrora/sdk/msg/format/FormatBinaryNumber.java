/*
 * Converts between decimal strings and unsigned big-endian integers of a fixed byte width set at
 * construction; pack and unpack both use that width, not the field's length.
 */
package com.elrora.sdk.msg.format;

import com.elrora.sdk.msg.FieldData;

public class FormatBinaryNumber implements IFormatter
{
	private final int length;
	
	public FormatBinaryNumber(int length)
	{
		this.length = length;
	}

	@Override
	public byte[] pack(String value)
	{
    	// Place the data in the array, as big endian
		byte[] data = new byte[this.length];

		long num = Long.parseLong(value);

		// Fills from the last byte backwards: with length 2, "300" (0x012C) gives data[1]=0x2C,
		// then data[0]=0x01; leading bytes stay zero.
		for (int i = 0; i < length; i++) {
			data[length - 1 - i] = (byte)(num & 0xff);

			num = num >> 8;

			if (num == 0) {
				break;
            }
        }
		
    	return data;
	}

	@Override
	public String unpack(byte[] data, FieldData field)
	{
		long value = 0;
		
		for (int i = field.offset; i < field.offset + this.length; i++)
		{
			// Masking keeps each byte unsigned, so 0xFF adds 255.
			int b = (int)data[i] & 0x00FF;
			value = (value << 8) + b;
		}
		
		return Long.toString(value);
	}
	
	public int getLength()
	{
		return this.length;
	}
	
	@Override
    public String toString(String value)
	{
		// Display the data with single quotes
		return "'" + value + "'";
	}
}
