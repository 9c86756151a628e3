package com.elrora.sdk.msg.format;

import com.elrora.sdk.msg.FieldData;

/** A formatter is used to expand the message data from storage format
 *  to the binary message data, and vice versa.
 *  
 *  The data is stored as strings in ISO-LATIN-1, which allows us
 *  to apply regular String methods to the storage model.  They can
 *  easily be converted to byte[] for storage or transmission, and
 *  converted back to Strings when read.
 */
public interface IFormatter
{

    /** Compact the data from its universal encoding (ISO Latin 1) into
     *  the required format.  For certain formatters, this expands the data
     *  in an intermediate format before compacting it further. e.g.,
     *  fields may be packed into BCD with a ASCII intermediate format.
     *  These data are not exposed, and treated as packed.
     */
    public byte[] pack(String value);

    /** Expand the packed data to its universal encoding (ISO Latin 1).
     *  For certain formatters, the data is compacted in an intermediate
     *  format before expanding further.  e.g., fields may be packed as
     *  BCD with ASCII intermediate format.  These data are not exposed,
     *  and treated as packed.
     */
    public String unpack(byte[] data, FieldData field);

    /** Generate a printable form of the field.
     */
    public String toString(String value);
}
