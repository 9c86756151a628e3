package com.elrora.sdk.msg;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fields are packed and unpacked strictly in definition order, with no bitmap: every definition is
 * always visited.
 */
public class Message {
    protected FieldValues field_values = new FieldValues();
    protected CopyOnWriteArrayList<IField> field_definitions;
    protected final int max_length;

    /**
     * Basic constructor. Use only in derived classes.
     * 
     * @param max
     *            Maximum number of bytes this message can contain.
     */
    public Message(int max) {
        max_length = max;
        field_definitions = new CopyOnWriteArrayList<IField>();
    }

    /**
     * Copy constructor - nothing needs to be copied but this could be a
     * convenient way to make new messages from old messages.
     * 
     * @param source
     */
    public Message(final Message source) {
        max_length = source.max_length;
        // The copy shares the same definition list, so addField on either message changes both.
        // Values start empty.
        field_definitions = source.field_definitions;
    }

    /**
     * Set the implicit message's field with a string.
     * 
     * @param key
     *            The name of the field.
     * @param value
     *            The value of the field to be set in the message. Or null for
     *            clearing.
     */
    public void setField(final String key, final String value) {
        // Null is mapped to removal because FieldValues cannot hold null.
        if (value == null) {
            field_values.remove(key);
        } else {
            field_values.put(key, value);
        }
    }

    /**
     * Set a repeating field.
     * 
     * @param key
     *            The name of the field.
     * @param value
     *            The list of messages.
     */
    public void setRepeatField(final String key,
            final ArrayList<? extends Message> value) {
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
     *            The name of the field.
     * @param value
     *            The value of the field to be set in the message. Or null for
     *            clearing.
     */
    public void setRawField(final String key, final byte[] value) {
        if (value == null) {
            field_values.remove(key);
        } else {
            try {
                // ISO-8859-1 keeps one char per byte, so raw bytes round-trip.
                field_values.put(key, new String(value, "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                throw new XFormatFailure(
                        "Unsupported encoding when setting raw field", e);
            }
        }
    }

    /**
     * Get the implicit message's field.
     * 
     * @return null if the field is not set.
     */
    public String getField(final String key) {
        return (String) field_values.get(key);
    }

    /**
     * Get the implicit message's field.
     * 
     * @return null if the field is not set.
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

    @SuppressWarnings("unchecked")
    public <T extends Message> ArrayList<T> getRepeatField(final String key,
            Class<T> clazz) {
        Object retval = field_values.get(key);
        if (retval == null) {
            return null;
        }
        if (!(retval instanceof ArrayList<?>)) {
            throw new XFormatFailure("The content of field '" + key
                    + "' is not a repeating field");
        }
        return (ArrayList<T>) retval;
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
    public void copyField(final String key, final Message source) {
        // If the source lacks the field, it is removed here.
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

    /** Removes all the data from all the user fields. */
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

    /**
     * Add a field to the message definition.
     * 
     * @param _field
     *            The field to add to this message definition.
     */
    public void addField(IField _field) {
        // Order of addition is wire order for pack and unpack.
        field_definitions.add(_field);
    }

    /**
     * Pack the message. (Flatten into a byte array.)
     */
    public byte[] pack(FieldValues fv) {
        // Output longer than max_length makes arraycopy throw IndexOutOfBoundsException.
        byte[] buff = new byte[max_length];
        int pos = 0;

        // pack each field.
        for (IField field : field_definitions) {
            // Fields without a value are still packed; each field decides what it emits when
            // absent.
            byte[] ret = field.pack(fv);
            System.arraycopy(ret, 0, buff, pos, ret.length);
            pos += ret.length;
        }

        // Copy the buffer so we are only storing the data and not the extra
        // padding on the end.
        byte[] packed = new byte[pos];
        System.arraycopy(buff, 0, packed, 0, pos);

        return packed;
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

    public int unpack(byte[] buff, int offset, int length, FieldValues fv) {
        int pos = 0;
        for (IField field : field_definitions) {
            // Each field receives only the bytes remaining after the ones before it.
            int size = field.unpack(buff, offset + pos, length - pos, fv);
            // Values unpacked before the failure stay in fv.
            if (size == 0) {
                return 0; // means unpack error
            }
            pos += size;
        }
        // Returns the bytes consumed, which may be less than length.
        return pos;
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
        for (IField f : field_definitions) {
            // Null descriptions (absent values) are left out of the dump.
            String s = f.describe(indent, fv);
            if (s != null) {
                buff.append(s);
            }
        }
        return buff.toString();
    }
}
