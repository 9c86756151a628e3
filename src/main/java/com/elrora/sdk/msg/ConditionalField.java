package com.elrora.sdk.msg;

import com.elrora.sdk.msg.encap.AEncapsulation;
import com.elrora.sdk.msg.format.IFormatter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides a mechanism to change the packing/unpacking of a message
 * based on the value of another field which has been set or retrieved from the
 * data. The main use for this is where messages are encapsulated as a field of
 * another message, but the field itself contains a tag that helps identify what
 * type of message is contained in the value.
 */

public class ConditionalField implements IField {
    public final String name;
    protected final IFormatter formatter;
    protected final AEncapsulation encapsulation;
    protected final ConcurrentHashMap<String, Message> msg_lookup;
    protected final Message default_msg;

    /**
     * Constructor used by the packer.
     * 
     * @param _name
     *            Name of the field
     * @param value_formatter
     *            The formatter used on the data
     * @param value_encapsulation
     *            The encapsulation on the data
     * @param messageStringMap
     *            A mapping so if the data matches a given string, a certain
     *            message type unpacks the remaining data.
     * @param default_message
     *            The message used to unpack the data if there is no matching
     *            message in the map.
     */
    public ConditionalField(String _name, IFormatter value_formatter, AEncapsulation value_encapsulation,
            ConcurrentHashMap<String, Message> messageStringMap, Message default_message) {
        name = _name;
        formatter = value_formatter;
        encapsulation = value_encapsulation;
        msg_lookup = messageStringMap;
        default_msg = default_message;
    }

    public String getName() {
        return name;
    }

    /**
     * A missing value packs as an empty string. No lookup is made, but default_msg, if present, is
     * still packed after it.
     */
    public byte[] pack(FieldValues fv) {
        // pack the main value
        String tag = (String) fv.get(name);
        byte[] buff = (tag == null) ? formatter.pack("") : formatter.pack(tag);
        byte[] entity = encapsulation.pack(buff);

        // attempt to pack the entity for the value
        Message m = (tag == null) ? null : msg_lookup.get(tag);
        // Without a matching or default message, only the tag is written.
        if (m == null) {
            // try the default
            m = default_msg;
            if (m == null) {
                return entity;
            }
        }

        // The nested message reads the same FieldValues, so its field names share one namespace
        // with the outer message.
        byte[] value_result = m.pack(fv);

        // condense the array
        byte[] result = new byte[entity.length + value_result.length];
        System.arraycopy(entity, 0, result, 0, entity.length);
        System.arraycopy(value_result, 0, result, entity.length, value_result.length);

        return result;
    }

    public int unpack(byte[] buff, int offset, int length, FieldValues fv) {
        FieldData result = new FieldData();
        // size covers only the encapsulated tag; the nested message starts right after it.
        int size = encapsulation.unpack(buff, offset, length, result);

        if (size > 0) {
            String tag = formatter.unpack(buff, result);
            // If the formatter yields null, nothing is stored but the tag size is still returned.
            if (tag != null) {
                fv.put(name, tag);

                // attempt to unpack the entity for the value
                Message m = msg_lookup.get(tag);
                if (m == null) {
                    // fall back onto the default if supplied
                    m = default_msg;
                    if (m == null) {
                        return size;
                    }
                }

                int overflow = m.unpack(buff, offset + size, length - size, fv);
                // A nested failure (0) fails the whole field. Otherwise the nested bytes are added
                // to the tag size.
                if (overflow > 0) {
                    size += overflow;
                } else {
                    size = 0;
                }
            }
        }

        return size;
    }

    public String describe(String indent, FieldValues fv) {
        String tag = (String) fv.get(name);
        if (tag == null) {
            return null;
        }

        String value = formatter.toString(tag);

        // pad the name if neccessary
        String label = name;
        // Pads names to 12 characters, for example "tag" plus 9 spaces.
        if (label.length() < 12) {
            for (int i = 0; i < (12 - name.length()); i++) {
                label += " ";
            }
        }
        String entity = indent + label + " = " + value + "\n";

        // attempt to get the entity description for the value
        Message m = msg_lookup.get(tag);
        if (m == null) {
            m = default_msg;
            if (m == null) {
                return entity;
            }
        }

        return entity + m.toString(indent, fv);
    }
}
