package com.elrora.sdk.msg;

import com.elrora.sdk.msg.encap.AEncapsulation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * A message of a type field followed by fields whose index in field_definitions is their bitmap
 * position. Only fields flagged in the bitmaps are written or read.
 */
public class BitmapMessage {

	/** The fields of the message */
	protected final IField[] field_definitions;

	/** The primary bitmap of the message */
	protected final BitmapField primaryBitmap;

	protected final IField msgType;

	/** The encapsulation to apply to the entire message */
	private final AEncapsulation msgEncapsulation;

	/** The maximum number of bytes to expect when packing (performance thing) */
	protected final int max_length;

	/** The fields stored in the message */
	protected FieldValues field_values = new FieldValues();

	/**
	 * Basic constructor - Use only in derived classes
	 * 
	 * @param max_length
	 *            Maximum number of bytes this message can contain
	 * @param msgEncapsulation
	 *            Encapsulation for the entire message
	 * @param primaryBitmap
	 *            The primary field bitmap
	 * @param msgType
	 *            The message type
	 * @param field_definitions
	 *            The message definition
	 */
	public BitmapMessage(int max_length, AEncapsulation msgEncapsulation,
			BitmapField primaryBitmap, IField msgType,
			IField[] field_definitions) {
		this.max_length = max_length;
		this.msgEncapsulation = msgEncapsulation;
		this.primaryBitmap = primaryBitmap;
		this.msgType = msgType;
		this.field_definitions = field_definitions;
	}

	/**
	 * Copy constructor - nothing needs to be copied but this could be a
	 * convenient way to make new messages from old messages
	 */
	public BitmapMessage(final BitmapMessage other) {
		// Definitions and bitmaps are shared with the source; field_values is a new empty map for
		// each instance.
		max_length = other.max_length;
		msgEncapsulation = other.msgEncapsulation;
		primaryBitmap = other.primaryBitmap;
		msgType = other.msgType;
		field_definitions = other.field_definitions;
	}

	/**
	 * Set the implicit message's field with a string
	 * 
	 * @param key
	 *            The name of the field
	 * @param value
	 *            The value of the field to be set in the message. Or null for
	 *            clearing.
	 */
	public void setField(final String key, final String value) {
		if (value == null) {
			field_values.remove(key);
		} else {
			field_values.put(key, value);
		}
	}

	/**
	 * Set a repeating field
	 * 
	 * @param key
	 *            The name of the field
	 * @param value
	 *            The list of messages
	 */
	public void setRepeatField(final String key,
			final ArrayList<? extends BitmapMessage> value) {
		if (value == null) {
			field_values.remove(key);
		} else {
			field_values.put(key, value);
		}
	}

	/**
	 * Set the implicit message's field with a byte array by copying the data
	 * to a string using a charset of ISO-8859-1 (we did not use UTF8 because
	 * this is used for binary data and UTF8 string encoding can alter the
	 * content of the string) - that is the character count of the string will
	 * match the byte count of the array.
	 * 
	 * @param key
	 *            The name of the field
	 * @param value
	 *            The value of the field to be set in the message. Or null for
	 *            clearing.
	 */
	public void setRawField(final String key, final byte[] value) {
		if (value == null) {
			field_values.remove(key);
		} else {
			try {
				// ISO-8859-1 maps every byte to one char, so getRawField returns the same bytes.
				field_values.put(key, new String(value, "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				throw new XFormatFailure(
						"Unsupported encoding when setting raw field", e);
			}
		}
	}

	/**
	 * Get the implicit message's field
	 * 
	 * @return null if the field is not set
	 */
	public String getField(final String key) {
		return (String) field_values.get(key);
	}

	/**
	 * Get the implicit message's field
	 * 
	 * @return null if the field is not set
	 */
	public byte[] getRawField(final String key) {
		String s = (String) field_values.get(key);
		if (s == null) {
			return null;
		}
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new XFormatFailure(
					"Unsupported encoding when getting raw field", e);
		}
	}

	/**
	 * Retrieve a repeating field.
	 * 
	 * @param key
	 *            The fieldname.
	 * @return An array.
	 */
	public <T extends BitmapMessage> ArrayList<T> getRepeatField(
			final String key, Class<T> clazz) {
		Object retval = field_values.get(key);
		if (retval == null) {
			return null;
		}
		if (!(retval instanceof ArrayList<?>)) {
			throw new XFormatFailure("The content of field '" + key
					+ "' is not a repeating field");
		}
		@SuppressWarnings("unchecked")
		ArrayList<T> alRet = (ArrayList<T>) retval;
		return alRet;
	}

	/**
	 * Retrieve a set of all field names and all field values currently set. If
	 * no fields are currently set then you will get an empty set.
	 * 
	 * @return The list of entry objects. Because an entry is made to a map from
	 *         a hash it is possible that some entries may be flagged as deleted
	 *         because a key/value has been changed in the map.
	 */
	public Set<Map.Entry<String, Object>> getFields() {
		// This is a live view of the map, so changes to the message show through it.
		return field_values.entrySet();
	}

	/**
	 * Copies a field from one message to the other if the field is set. Will
	 * not set a field if the other message does not have the field set.
	 * 
	 * @param key
	 *            The field name.
	 * @param source
	 *            The message to copy from.
	 */
	public void copyField(final String key, final BitmapMessage source) {
		// If the source lacks the field, null is passed, so the field is removed here.
		setField(key, source.getField(key));
	}

	/**
	 * A simple method to remove a field. This is the same as setting the value
	 * null, but provided as a convenience method with a more relevant method
	 * name.
	 * 
	 * @param key
	 */
	public void clearField(final String key) {
		field_values.remove(key);
	}

	/** Removes all the data from all the user fields */
	public void clearAllFields() {
		field_values.clear();
	}

	/**
	 * Find out if a field is set.
	 * 
	 * @return True if the field exists in the map of values. This does not mean
	 *         the user set the field - the message data might have been
	 *         unpacked from an outside source with the field included but all
	 *         blank spaces.
	 */
	public boolean isFieldSet(final String key) {
		return field_values.containsKey(key);
	}

	// ********************* PROGRAMMATIC FUNCTIONS *********************

	/**
	 * Pack the message. (Flatten into a byte array)
	 */
	public byte[] pack(FieldValues fv) {
		/**
		 * Step 1 - Create and initialise byte array to "max_length" size and
		 * fill with NUL bytes
		 */
		byte[] buff = new byte[max_length];

		/**
		 * Pack message if msgType is available
		 */
		if (!fv.containsKey(msgType.getName())) {
			// The type is always written first, so packing fails without it.
			throw new XFormatFailure("Message type is required");
		}

		byte[] msgTypeData = msgType.pack(fv);
		// Anything written past max_length makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(msgTypeData, 0, buff, 0, msgTypeData.length);

		int pos = 0 + msgTypeData.length;

		/**
		 * Clear Bitmap
		 */
		primaryBitmap.clearBitmap(fv);

		/**
		 * Step 2 - Iterate through each defined field and mark the fields
		 * that have a value in the primary bitmap.
		 */
		for (int i = 0; i < field_definitions.length; ++i) {
			IField field = field_definitions[i];
			// Index i is passed as the bitmap position. A set field at an index below the primary
			// offset throws, and indexes past count go to chained bitmaps. Bitmap fields are
			// skipped so they do not flag themselves.
			if (field != null && !(field instanceof BitmapField)
					&& fv.containsKey(field.getName())) {
				/**
				 * The field is set in the field value so set the value in the
				 * primary bitmap
				 */
				primaryBitmap.setField(i, fv);
			}
		}

		// This must run before the packing loop: it stores the hex values the bitmap fields then
		// pack, and it drops unused chained bitmaps so containsKey skips them.
		primaryBitmap.packBitmap(fv);

		/**
		 * pack each field
		 */
		for (IField field : field_definitions) {
			// Fields are written in definition order, and bitmap fields are written inline at
			// their own index.
			if (field != null && fv.containsKey(field.getName())) {
				byte[] ret = field.pack(fv);
				System.arraycopy(ret, 0, buff, pos, ret.length);
				pos += ret.length;
			}
		}

		/**
		 * Step 3 - copy the buffer so we are only storing the data and not the
		 * extra padding on the end
		 */
		byte[] packed = new byte[pos];
		System.arraycopy(buff, 0, packed, 0, pos);

		// The encapsulation wraps only the trimmed bytes, not the max_length buffer.
		return msgEncapsulation.pack(packed);
	}

	public byte[] pack() {
		return pack(field_values);
	}

	/**
	 * Unpack the message data from a byte array.
	 */
	public int unpack(byte[] buff, int offset, int length) {
		return unpack(buff, offset, length, field_values);
	}

	/**
	 * Returns chompSize, the bytes consumed including the encapsulation, rather than pos.
	 */
	public int unpack(byte[] buff, int offset, int length, FieldValues fv) {
		FieldData result = new FieldData();

		// unpack the encapsulation
		int chompSize = msgEncapsulation.unpack(buff, offset, length, result);

		// adjust offset and length to just the message
		offset = result.offset;
		length = result.length;

		int msgTypeSize = msgType.unpack(buff, offset + 0, length - 0, fv);
		if (msgTypeSize == 0) {
			return 0;
		}

		int pos = msgTypeSize + 0;

		for (int i = 0; i < field_definitions.length; ++i) {
			IField field = field_definitions[i];
			// Index 0 is never checked against the bitmap, so a null slot there is allowed.
			if (i > 0 && field == null
					&& primaryBitmap.isFieldSet(i, fv)) {
				throw new XFormatFailure("Undefined field at position " + i);
			}
			// Bitmap fields are always read when reached. They must sit in the array before every
			// field they govern, because isFieldSet reads the array that unpackBitmap stores.
			if (field != null
					&& (field instanceof BitmapField || primaryBitmap
							.isFieldSet(i, fv))) {
				// unpack the field
				int size = field.unpack(buff, offset + pos, length - pos, fv);
				if (size == 0) {
					return 0; // means unpack error
				}
				
				// unpackBitmap reads the hex string that field.unpack has just stored, so this
				// order is required.
				if (field instanceof BitmapField) {
					((BitmapField)field).unpackBitmap(fv);
				}
				pos += size;
			}
		}

		return chompSize;
	}

	@Override
	public String toString() {
		return toString("", field_values);
	}

	public String toString(String indent) {
		return toString(indent, field_values);
	}

	public String toString(FieldValues fv) {
		return toString("", fv);
	}

	public String toString(String indent, FieldValues fv) {
		StringBuffer buff = new StringBuffer();

		String s = msgType.describe(indent, fv);
		
		// A throwaway map is used so the real values never gain a placeholder type.
		if (s == null) {
			// The message type is optional. If it is not set by user this will return null
			// in that case set the "<Not Set>" and return that.
			FieldValues fvFake = new FieldValues();			
			fvFake.put(msgType.getName(), "<Not Set>");			
			s = msgType.describe(indent, fvFake);
		}
		
		/**Append MsgType into buffer*/
		buff.append(s);
		
		for (int i = 0; i < field_definitions.length; ++i) {
			IField field = field_definitions[i];
			if (field != null) {
				s = field.describe(indent, fv);
				if (s == null) {
					/** If field is not packed continue */
					continue;
				}

				// Pads the index to three characters for alignment: "[  7] ", "[ 42] ", "[123] ".
				if (i < 10) {
					buff.append("[  " + i + "] ");
				} else if (i < 100) {
					buff.append("[ " + i + "] ");
				} else {
					buff.append("[" + i + "] ");
				}
				buff.append(s);
			}
		}
		
		return buff.toString();
	}

}
