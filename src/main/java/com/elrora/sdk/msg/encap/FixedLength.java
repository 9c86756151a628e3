/*
 * Frames a field as exactly a set number of bytes. pack pads or cuts the value to that width with
 * the pad character, or demands an exact width when no pad is given. unpack claims that many bytes
 * and, when stripping, narrows the reported span by removing whole pad units from the aligned
 * side.
 */
package com.elrora.sdk.msg.encap;

import com.elrora.sdk.data.Buffer;
import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XFormatFailure;

import java.io.UnsupportedEncodingException;

public class FixedLength extends AEncapsulation {

  
  private final int length;
  private final boolean left_align;
  /**
   * Pad character encoded in the constructor's encoding; null means values must already be the
   * exact width.
   */
  private final byte[] pad_bytes;
  private final boolean strip;
  private final String encoding;

  public FixedLength(int length,
                     boolean left_align,
                     Character pad_char,
                     boolean strip,
                     String encoding) throws UnsupportedEncodingException {
    this.length = length;
    this.left_align = left_align;
    this.strip = strip;
    this.encoding = encoding;
    if ( pad_char != null ) {
      this.pad_bytes = (pad_char.toString()).getBytes(encoding);
    } else {
      this.pad_bytes = null;
    }
  }

  public FixedLength(int length) throws UnsupportedEncodingException {
    this(length, true, null, false, null);
  }

  
  @Override
  public byte[] pack(byte[] value) {
    if ( this.pad_bytes == null ) {
      if ( value.length != this.length ) {
        throw new XFormatFailure("Data to be sent does not match expected length. " + value.length + " != " + this.length);
      }
      return value;
    }

    return Buffer.resize(value, this.length, this.pad_bytes, this.left_align, true);
  }

  
  @Override
  public int unpack(byte[] buffer, int offset, int length, FieldData field_data) {
    int new_offset = offset;
    int new_length = this.length;

    // Fewer bytes than the width means the field is incomplete, so 0 is returned and FieldData is
    // left untouched.
    if ( length < this.length ) {
      return 0;
    }

    // Stripping compares against the pad bytes, so it relies on a pad character having been given.
    if ( ! this.strip ) {
      field_data.offset = offset;
      field_data.length = this.length;
      return this.length;
    }

    // Right-aligned values carry padding in front, so whole pad units are skipped from the start;
    // left-aligned values carry it at the end, so pad units are dropped from the tail. E.g. width
    // 5, pad space, left-aligned "AB   " shrinks the length from 5 to 2.
    if ( ! this.left_align ) {
      int buffer_offset = 0;
      while ( buffer_offset < this.length ) {
        int pad_offset;
        for ( pad_offset = 0 ; pad_offset < this.pad_bytes.length ; pad_offset++ ) {
          if ( buffer[offset+buffer_offset+pad_offset] != this.pad_bytes[pad_offset] ) {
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
      int pad_offset;
      while ( new_length > 0 ) {
        for ( pad_offset = 0 ; pad_offset < this.pad_bytes.length ; pad_offset++ ) {
          if ( buffer[offset+new_length-this.pad_bytes.length+pad_offset] != this.pad_bytes[pad_offset] ) {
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
    
    // The full width is reported as consumed whatever was stripped, so the caller always advances
    // by the width.
    return this.length;
  }
  
}
