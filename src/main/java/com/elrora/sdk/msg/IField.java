package com.elrora.sdk.msg;

/**
 * unpack returns the bytes consumed, and 0 means failure, so callers abort. describe returns null
 * for an absent value so callers can leave it out.
 */
public interface IField {
    /**
     * Get the name of the field.
     * 
     * @return String containing the field name.
     */
    public String getName();

    /**
     * Pack this field's data from a hashmap into a byte array.
     */
    public byte[] pack(FieldValues fv);

    /**
     * Unpack the fields data from a byte array into a hashmap.
     * 
     * @param buff
     *            The byte array to unpack from.
     * @param fv
     *            The hashmap to put it into.
     * @return Size of packed data. A return value of zero indicates an unpack
     *         error.
     */
    public int unpack(byte[] buff, int offset, int length, FieldValues fv);

    /**
     * Generate a string description of this field and its data from a
     * hashmap.
     * 
     * @param indent
     *            A string consisting of all whitespace used to indent the
     *            output.
     * @param fv
     *            The hashmap to read field data from.
     * @return String A dump of the fields data.
     */
    public String describe(String indent, FieldValues fv);
}
