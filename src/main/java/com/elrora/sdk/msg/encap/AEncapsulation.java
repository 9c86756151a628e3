/*
 * Base for field framing strategies. pack wraps formatted bytes in their framing. unpack locates a
 * field inside buffer from offset for length bytes, writes its span into FieldData and returns the
 * bytes consumed. readStream lets subclasses fill a buffer with exactly length bytes from a
 * stream.
 */
package com.elrora.sdk.msg.encap;

import com.elrora.sdk.msg.FieldData;
import com.elrora.sdk.msg.XStreamFailure;

import java.io.IOException;
import java.io.InputStream;

public abstract class AEncapsulation {

  abstract public byte[] pack(byte[] value);

  abstract public int unpack(byte[] buffer, int offset, int length, FieldData field_data);

  protected void readStream(InputStream inputStream, byte[] field_buffer, int length) {
    int bytes_read = 0;
    try {
      while ( bytes_read < length ) {
        // Each read asks only for the bytes still missing and appends them after those already
        // read.
        int count = inputStream.read(field_buffer, bytes_read, length - bytes_read);
        if ( count < 0 ) {
          break;
        }
        bytes_read += count;
      }
    } catch (IOException exception) {
      throw new XStreamFailure("Failure while attempting to retrieve data from input stream", exception);
    }
    // Reads repeat until length bytes arrive; reaching end of stream first is a failure.
    if ( bytes_read < length ) {
      throw new XStreamFailure("In sufficient data available");
    }
  }
  
}
