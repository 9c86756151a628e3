/*
 * Packs and unpacks one named value by chaining a formatter, which turns the string into bytes and
 * back, with an encapsulation, which frames those bytes with a prefix, padding or delimiter. pack
 * reads the name from FieldValues, formats the value, then frames it. unpack first lets the
 * encapsulation find the span in the buffer, then hands that span to the formatter and stores the
 * string under the name. describe renders the stored value as one aligned text line.
 */
package com.elrora.sdk.msg;

import com.elrora.sdk.msg.encap.AEncapsulation;
import com.elrora.sdk.msg.format.IFormatter;

public class SimpleField implements IField {

  final public String name;
  protected final IFormatter formatter;
  protected final AEncapsulation encapsulation;

  
  public SimpleField(String name,
                     IFormatter formatter,
                     AEncapsulation encapsulation) {
    this.name = name;
    this.formatter = formatter;
    this.encapsulation = encapsulation;
  }

  
  public byte[] pack(FieldValues field_values) {
    String value = (String) field_values.get(this.name);
    byte[] packed_value;
    // Any exception from either stage, including the encapsulation's length checks, is rethrown as
    // XFormatFailure naming the field.
    try {
      // A missing value is packed as the empty string rather than failing.
      if ( value == null ) {
        packed_value = this.formatter.pack("");
      } else {
        packed_value = this.formatter.pack(value);
      }
      return this.encapsulation.pack(packed_value);
    } catch ( Exception exception ) {
      throw new XFormatFailure("Error packing field [" + this.name + "]", exception);
    }
  }

  
  public int unpack(byte[] buffer, int offset, int length, FieldValues field_values) {
    FieldData field_data = new FieldData();

    int consumed;
    try {
      consumed = this.encapsulation.unpack(buffer, offset, length, field_data);
    } catch ( Exception exception ) {
      throw new XFormatFailure("Error unpacking field [" + this.name + "]", exception);
    }
    // Zero consumed means the encapsulation found no complete field yet, so nothing is decoded or
    // stored and 0 is returned.
    if ( consumed > 0 ) {
      String value;
      value = this.formatter.unpack(buffer, field_data);
      if ( value != null ) {
        field_values.put(this.name, value);
      }
    }

    return consumed;
  }

  
  public String describe(String prefix, FieldValues field_values) {
    String value = (String) field_values.get(this.name);
    if ( value == null ) {
      return null;
    }

    value = this.formatter.toString(value);

    String name = this.name;
    // Names shorter than 12 characters are space-padded so values line up, e.g. "amt" gets 9
    // spaces; longer names are kept whole.
    if ( name.length() < 12 ) {
      int i;
      for ( i = 0 ; i < 12 - this.name.length() ; i++ ) {
        name += " ";
      }
    }
    prefix += name + " = " + value + "\n";
    return prefix;
  }

  
  public String getName() {
    return this.name;
  }
  
}
