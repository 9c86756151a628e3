package com.elrora.sdk.msg;

import com.elrora.sdk.msg.format.IFormatter;

import java.util.ArrayList;

/**
 * A list of Message entries, optionally preceded by a count. Each entry packs from its own
 * field_values, not from the outer map.
 */
public class RepeatingField implements IField {
    protected final String name;
    private int count_length;
    private IFormatter count_formatter;
    private Class<? extends Message> field_template;
    private final int max_length;
    private final int max_count;

    /**
     * Constructor used by the packer.
     * 
     * @param _name
     * @param _max_count
     *            The maximum number of repeated entities the field may have.
     * @param _field_type
     *            The class that is used to pack/unpack each instance.
     * @param _max_length
     */
    public RepeatingField(String _name, int _count_length,
            IFormatter _count_formatter, int _max_count,
            Class<? extends Message> _field_type, int _max_length) {
        name = _name;
        count_length = _count_length;
        count_formatter = _count_formatter;
        field_template = _field_type;
        max_length = _max_length;
        max_count = _max_count;
    }

    public String getName() {
        return name;
    }

    public byte[] pack(FieldValues fv) {
        ArrayList<? extends Message> values;

        try {
            // Get the relevant repeating array from the hashmap.
            // If it does not exist make a new empty array.
            values = (ArrayList<? extends Message>) fv.get(name);
            if (values == null) {
                values = new ArrayList<Message>();
            }
        } catch (ClassCastException e) {
            throw new XFormatFailure("Attempting to pack invalid data", e);
        }

        // Do we have more fields than the maximum - yes then throw an exception
        if (values.size() > max_count) {
            throw new XFormatFailure("Attempting to pack too many repeating fields");
        }

        // create and initialise byte array to "max_length" size and fill with
        // NUL bytes.
        byte[] buff = new byte[max_length];
        int pos = 0;

        // The count is written only when count_formatter is set, while unpack reads it only when
        // count_length > 0, so the two must be configured together.
        if (count_formatter != null) {
            // encode the amount of repeating fields
            byte[] ret = count_formatter.pack(Integer.toString(values.size()));
            System.arraycopy(ret, 0, buff, 0, ret.length);
            pos += ret.length;
        }

        // pack each of the repeating entities.
        for (Message data : values) {
            byte[] ret = data.pack();
            System.arraycopy(ret, 0, buff, pos, ret.length);
            pos += ret.length;
        }

        // Copy the buffer so we are only storing the data and not the extra
        // padding
        // on the end.
        byte[] packed = new byte[pos];
        System.arraycopy(buff, 0, packed, 0, pos);

        return packed;
    }

    public int unpack(byte[] buff, int offset, int length, FieldValues fv) {
        // Without a count prefix, up to max_count entries are read.
        int count = max_count;

        // get the field count
        if (count_length > 0) {
            FieldData field = new FieldData();
            field.offset = offset;
            // The count is read as exactly count_length bytes at offset, with no encapsulation.
            field.length = count_length;
            String s = count_formatter.unpack(buff, field);
            if (s != null) {
                // Non-numeric text throws NumberFormatException rather than returning 0.
                count = Integer.parseInt(s);
            } else {
                return 0;
            }
        }
        if (count < 0 || count > max_count) {
            return 0;
        }
        int pos = count_length;
        // A zero count stores no list, so the field stays unset.
        if (count == 0) {
            return pos;
        }

        ArrayList<Message> list = new ArrayList<Message>();
        for (int i = 0; i < count; i++) {
            Message m;
            try {
                // Needs an accessible no-argument constructor; otherwise unpack fails with 0.
                m = field_template.newInstance();
            } catch (InstantiationException e) {
                // XXX unpack exception needed
                e.printStackTrace();
                return 0;
            } catch (IllegalAccessException e) {
                // XXX unpack exception needed
                e.printStackTrace();
                return 0;
            }
            int size = m.unpack(buff, offset + pos, length - pos);
            if (size == 0) {
                return 0; // means unpack error
            }
            pos += size;
            list.add(m);

            // If no length bit and we're at the end of the message, break
            // out.
            if (count_length == 0 && length == pos) {
                break;
            }
        }
        fv.put(name, list);
        return pos;
    }

    public String describe(String indent, FieldValues fv) {
        ArrayList<? extends Message> values;

        try {
            // Get the relevant repeating array from the hashmap.
            // If it does not exist make a new empty array.
            values = (ArrayList<? extends Message>) fv.get(name);
            if (values == null) {
                values = new ArrayList<Message>();
            }
        } catch (ClassCastException e) {
            throw new XFormatFailure("Attempting to print invalid data", e);
        }

        StringBuffer buff = new StringBuffer();
        buff.append(indent + name + ":\n    Count = " + values.size() + "\n");

        int i = 0; // represents the count of the field
        for (Message data : values) {
            // Add the index and surround the entry with square brackets
            buff.append(indent + "    [" + i + ":");
            // Pads single-digit indices so entries line up.
            if (i < 10) {
                buff.append(" ");
            }
            buff.append(data.toString(indent + "        ").trim());
            buff.append(indent + "    ]\n");
            i++;
        }
        return buff.toString();
    }
}
