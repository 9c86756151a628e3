/*
 * Frames a value of up to max_length bytes ended by an optional delimiter. pack checks the length
 * and appends the delimiter. unpack scans the window for the delimiter and reports the span before
 * it. It returns the bytes consumed including the delimiter, or 0 if the delimiter is not yet
 * present.
 */
package com.elrora.sdk.msg.encap;

import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.util.Arrays;

public class VariableLengthDelimited extends AEncapsulation {

  private final int max_length;
  private final byte[] delimiter;

  public VariableLengthDelimited(int max_length,
                                 byte[] delimiter) {
    this.max_length = max_length;
    this.delimiter = delimiter;
  }

  
  @Override
  public byte[] pack(byte[] value) {
    byte[] new_value;

    if ( value.length > this.max_length ) {
      throw new XFormatFailure("Field value too long");
    }

    // No delimiter means the value is returned unchanged and its end must be known from elsewhere.
    if ( this.delimiter == null ) {
       return value;
    }

    new_value = Arrays.copyOf(value, value.length + this.delimiter.length);
    System.arraycopy(this.delimiter, 0, new_value, value.length, this.delimiter.length);
    return new_value;
  }

  
  @Override
  public int unpack(byte[] buffer, int offset, int length, FieldData field_data) {
    // Without a delimiter, the whole window is taken as the value, still subject to max_length.
    if ( this.delimiter == null ) {
      field_data.length = length;
      if ( field_data.length > this.max_length ) {
        throw new XFormatFailure("Data too long for field");
      }
      field_data.offset = offset;
      return length;
    }

    if ( this.delimiter.length == 1 ) {
      for ( int i = offset ; i < offset + length ; i++ ) {
        // The first occurrence ends the field, so an empty value is a delimiter at offset and
        // consumes 1 byte.
        if ( buffer[i] == this.delimiter[0] ) {
          field_data.length = i - offset;
          if ( field_data.length > this.max_length ) {
            throw new XFormatFailure("Data too long for field");
          }
          field_data.offset = offset;
          return field_data.length+1;
        }
      }
      return 0;
    } else {
      // Matching stops at the window end, so a delimiter cut off there is not accepted and the
      // scan ends with 0. E.g. with a two-byte delimiter, "AB" then the delimiter gives length 2
      // and consumes 4.
      for ( int i = offset ; i < offset + length ; i++ ) {
        int j = 0;
        while ( j < this.delimiter.length && i + j < offset + length ) {
          if ( buffer[i+j] != this.delimiter[j] ) {
            break;
          }
          j++;
        }
        if ( j == this.delimiter.length ) {
          field_data.length = i - offset;
          if ( field_data.length > this.max_length ) {
            throw new XFormatFailure("Data too long for field");
          }
          field_data.offset = offset;
          return field_data.length + this.delimiter.length;
        }
      }
    }
    return 0;
  }
  
}
