package com.elrora.sdk.msg;

/**
 * Instances of this class mark a field definition as belonging to a bit-map.
 * The field can exist in more than one bit-map. For example it might belong
 * to a primary bit-map and a secondary bit-map (if chained bit-maps are used).
 */
public class BitmappedField implements IField {
    /**
     * Every IField call delegates to fieldDefinition, so values are keyed, packed and described
     * exactly as for the wrapped field.
     */
    protected int       bitmapFieldNumber;
    protected IField    fieldDefinition;
    
    /**
     * Construct a bitmapped field
     * 
     * @param bitmapFieldNumber
     *            The position in the bitmap for this field. This is different
     *            to the field number because this could be a subsequent bitmap
     *            such as a secondary bitmap.
     * @param fieldDefinition
     *            The definition for this field
     */
    public BitmappedField (final int bitmapFieldNumber, final IField fieldDefinition) {
        // The position within a given bitmap, which can differ from the field's overall number
        // when a later chained bitmap holds it.
        this.bitmapFieldNumber = bitmapFieldNumber;
        this.fieldDefinition = fieldDefinition;
    }

    public String getName() {
        return fieldDefinition.getName();
    }

    /** This just calls the field definitions functions. **/
    public byte[] pack(final FieldValues fields) {
        return fieldDefinition.pack(fields);
    }

    /** This just calls the field definitions functions. **/
    public int unpack(byte[] buff, int offset, int length, final FieldValues fields) {
        return fieldDefinition.unpack(buff, offset, length, fields);
    }

    /** This just calls the field definitions functions. **/
    public String describe(String indent, final FieldValues fields) {
        return fieldDefinition.describe(indent, fields);
    }
}
