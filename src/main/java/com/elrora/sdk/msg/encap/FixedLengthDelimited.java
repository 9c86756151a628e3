/*
 * Frames a field of fixed width followed by an optional delimiter, with an empty value allowed as
 * the delimiter alone. pack checks or resizes non-empty values to the width and appends the
 * delimiter. unpack calls getFieldBounds to find the span before the delimiter and the byte count,
 * then optionally strips pad units from that span. The consumed count includes the delimiter,
 * while the FieldData span excludes it.
 */
package com.elrora.sdk.msg.encap;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.util.Arrays;

public class FixedLengthDelimited extends AEncapsulation {

  private final int length;
  private final byte[] delimiter;
  private final boolean left_align;
  /**
   * Raw pad bytes; null means non-empty values must already match the width.
   */
  private final byte[] pad_bytes;
  private final boolean strip;

  public FixedLengthDelimited(int length,
                              byte[] delimiter) {
    this(length, true, null, false, delimiter);
  }

  public FixedLengthDelimited(int length,
                              boolean left_align,
                              byte[] pad_bytes,
                              boolean strip,
                              byte[] delimiter) {
    this.length = length;
    this.delimiter = delimiter;
    this.left_align = left_align;
    this.strip = strip;
    this.pad_bytes = pad_bytes;
  }

  
  @Override
  public byte[] pack(byte[] value) {
    // Without padding, a non-empty value of the wrong width cannot be fixed up and fails; an empty
    // value passes through.
    if ( this.pad_bytes == null ) {
      if ( value.length > 0 ) {
        if ( value.length != this.length ) {
          throw new XFormatFailure("Field value incorrect length [expected=" + this.length + " actual=" + value.length + "]");
        }
      }
    }

    // Empty values are never padded; others are padded or cut to the width, as in FixedLength.
    if ( value.length > 0 ) {
      if ( value.length != this.length ) {
        value = Buffer.resize(value, this.length, this.pad_bytes, this.left_align, true);
      }
    }

    // No delimiter means the fixed width alone frames the field.
    if ( this.delimiter == null ) {
       return value;
    }

    // Copies into a larger array and places the delimiter after the value, e.g. "ABCD" with "|"
    // gives "ABCD|".
    byte[] new_value = Arrays.copyOf(value, value.length + this.delimiter.length);
    System.arraycopy(this.delimiter, 0, new_value, value.length, this.delimiter.length);
    return new_value;
  }

  
  @Override
  public int unpack(byte[] buffer, int offset, int length, FieldData field_data) {
    int consumed = 0;

    FieldData tmp_field_data = new FieldData();
    // Bounds go into a scratch FieldData so the caller's object is written only once a field is
    // accepted.
    consumed = getFieldBounds(buffer, offset, length, tmp_field_data);
    
    // 0 from getFieldBounds means no delimiter was found in the window yet, so the field is
    // incomplete.
    if ( consumed > 0 ) {
      int new_offset = tmp_field_data.offset;
      int new_length = tmp_field_data.length;

      // This checks the span found before the delimiter, which may be empty.
      if ( tmp_field_data.length > 0 && tmp_field_data.length < this.length ) {
        return 0;
      }


      // Without stripping, the span is reported as found, e.g. "ABCD|" gives length 4 and consumed
      // 5.
      if ( ! this.strip ) {
        field_data.offset = tmp_field_data.offset;
        field_data.length = tmp_field_data.length;
        return consumed;
      }


      // Stripping matches FixedLength, over the bytes of the span from its start.
      if ( ! this.left_align ) {
        int buffer_offset = 0;
        int pad_offset;
        while ( buffer_offset < new_length ) {
          for ( pad_offset = 0 ; pad_offset < this.pad_bytes.length ; pad_offset++ ) {
            if ( buffer[tmp_field_data.offset+buffer_offset+pad_offset] != this.pad_bytes[pad_offset] ) {
              break;
            }
          }
          if ( pad_offset != this.pad_bytes.length ) {
            break;
          }
          buffer_offset += this.pad_bytes.length;
        }
        new_offset += buffer_offset;
        new_length -= buffer_offset;
      } else {
        // Left-aligned data loses trailing pad units; an empty span skips the loop and stays
        // empty.
        int pad_offset;
        while ( new_length > 0 ) {
          for ( pad_offset = 0 ; pad_offset < this.pad_bytes.length ; pad_offset++ ) {
            if ( buffer[tmp_field_data.offset+new_length-this.pad_bytes.length+pad_offset] != this.pad_bytes[pad_offset] ) {
              break;
            }
          }
          if ( pad_offset != this.pad_bytes.length ) {
            break;
          }
          new_length -= this.pad_bytes.length;
        }
      }
    
      field_data.offset = new_offset;
      field_data.length = new_length;
      // Consumed stays at the framed size, so stripping never changes how far the caller advances.
      return consumed;
    }
    return 0;
  }

  /**
   * Finds the field's span from offset within length bytes. It returns the bytes consumed
   * including the delimiter, or 0 when no delimiter is found. A non-empty span whose size differs
   * from the width throws XFormatFailure.
   */
  private int getFieldBounds(byte[] buffer, int offset, int length, FieldData field_data) {
    // Without a delimiter, the whole window is the field and must equal the width exactly.
    if ( this.delimiter == null ) {

      field_data.length = length;
      if ( field_data.length != this.length ) {
        throw new XFormatFailure("Data incorrect length for field");
      }
      field_data.offset = offset;
      return length;
    }

    // A one-byte delimiter is found by a direct scan, e.g. width 4 and "ABCD|" gives span length 4
    // and returns 5.
    if ( this.delimiter.length == 1 ) {
      for ( int i = offset ; i < offset + length ; i++ ) {
        if ( buffer[i] == this.delimiter[0] ) {
          field_data.length = i - offset;
          if ((field_data.length > 0) && (field_data.length != this.length)) {
            throw new XFormatFailure("Data incorrect length for field");
          }
          field_data.offset = offset;
          return field_data.length+1;
        }
      }
      return 0;
    } else {
      // The loop bound keeps every candidate delimiter fully inside the window, so a delimiter
      // split across the window end is not matched and 0 is returned.
      for ( int i = offset ; i + this.delimiter.length <= offset + length ; i++ ) {
        int j = 0;
        while ( j < this.delimiter.length ) {
          if ( buffer[i+j] != this.delimiter[j] ) {
            break;
          }
          j++;
        }
        if ( j == this.delimiter.length ) {
          field_data.length = i - offset;
          if ((field_data.length > 0) && (field_data.length != this.length)) {
            throw new XFormatFailure("Data incorrect length for field");
          }
          field_data.offset = offset;
          return field_data.length + this.delimiter.length;
        }
      }
    }
    return 0;
  }
  
}
