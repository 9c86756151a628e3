package com.elrora.sdk.msg;

/**
 * Temporary storage for data passed to/from an encapsulation. This is a bit
 * dirty, but it avoids the need to allocate a buffer and copy data between
 * buffers.
 */
public final class FieldData {
    // The offset in the source data where this field starts.
	public int offset;
	
	// The length of data in this field.
	public int length;
}
