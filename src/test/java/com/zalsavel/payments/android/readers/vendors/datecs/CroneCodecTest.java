/*
 * Checks the Datecs frame and container codec on its own, with no reader or Bluetooth involved.
 * Frames are built with CommandBuilder through the frame helper and inspected as raw bytes. The
 * tests pin down the byte layout and the XOR check, event detection, and the fix-up applied to
 * gratuity answers. They also cover cutting a chunked stream back into frames, wrapping frames in
 * plain or AES-encrypted response containers, the line break placed in display text, and parsing
 * device info from tagged data. Most checks also feed in damaged or mismatched input and expect it
 * to be rejected.
 */
package com.zalsavel.payments.android.readers.vendors.datecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader;
import com.zalsavel.payments.android.core.DataChunk;
import com.zalsavel.payments.android.readers.core.ReaderBatteryState;
import com.zalsavel.payments.android.readers.storage.ChannelEncryptionImpl;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DatecsDeviceInfo;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.EncryptedResponseContainer;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.Known_commandsKt;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PlainResponseContainer;
import com.zalsavel.payments.android.readers.vendors.datecs.crone.ResponseContainer;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** The readers' frame and container codec: layout, checks, stream cutting, encryption, info tags. */
public class CroneCodecTest {
    /**
     * Builds a frame from the given sequence, command and whole data array; the sequence is
     * narrowed to a short.
     */
    private static CroneCommand frame(int sequence, int command, byte[] data) {
        return new CommandBuilder((short) sequence, command).data(data, 0).build();
    }

    @Test
    public void frameHasHeaderDataAndXorCheck() throws IOException {
        CroneCommand frame = frame(7, Known_commandsKt.COMMAND_DEVICE_INFO, new byte[]{1, 2, 3});
        // The check is the XOR of every byte before it. The zero length byte drops out, and
        // 7^1^1^3^1^2^3 works out to 4.
        byte check = (byte) (7 ^ 1 ^ 1 ^ 3 ^ 1 ^ 2 ^ 3);
        // Layout: a sequence byte, two command bytes, a two-byte length of 3, the data, then the
        // check byte.
        assertArrayEquals(new byte[]{7, 0x01, 0x01, 0, 3, 1, 2, 3, check}, frame.rawData());
        assertTrue(frame.isValid());
        assertFalse(frame.isEvent());

        byte[] corrupted = frame.rawData();
        // Index 6 is the second data byte. Changing it from 2 to 9 leaves the check stale, so the
        // wrapped frame must be invalid.
        corrupted[6] = 9;
        assertFalse(CroneCommand.Companion.wrap(corrupted).isValid());
    }

    @Test
    public void readerEventsAndTheGratuityAnswerFix() throws IOException {
        // Card insertion is recognised as a reader event from its command; this frame carries no
        // data.
        assertTrue(frame(0, Known_commandsKt.COMMAND_CARD_INSERTED, new byte[0]).isEvent());

        // An answer to a gratuity capture with sequence 5 comes back with sequence 0 and is still
        // valid, so the check byte is worked out again after the sequence changes.
        CroneCommand answer = Known_commandsKt.fixReaderResponse(frame(5, Known_commandsKt.COMMAND_CAPTURE_GRATUITY, new byte[]{0}));
        assertEquals(0, answer.getSequence());
        assertTrue(answer.isValid());
    }

    @Test
    public void streamIsCutIntoFramesWhereverItIsSplit() throws IOException {
        // With the layout above, the first frame is 8 bytes (two of them data) and the second is
        // 6, making a 14-byte stream.
        byte[] first = frame(1, Known_commandsKt.COMMAND_DEVICE_INFO, new byte[]{10, 20}).rawData();
        byte[] second = frame(0, Known_commandsKt.COMMAND_CARD_INSERTED, new byte[0]).rawData();
        byte[] stream = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, stream, first.length, second.length);
        // Splitting at 3 and 10 breaks the first frame's header, and the middle chunk holds the
        // end of the first frame and the start of the second. The reader must therefore keep
        // leftover bytes between reads.
        ArrayDeque<byte[]> chunks = new ArrayDeque<>(Arrays.asList(
                Arrays.copyOfRange(stream, 0, 3), Arrays.copyOfRange(stream, 3, 10), Arrays.copyOfRange(stream, 10, stream.length)));
        CroneCommandReaderV1 reader = new CroneCommandReaderV1(new CharacteristicValueReader() {
            // Hands out one chunk per call and null once they run out, which the frame reader
            // passes on as its own null.
            @Override public DataChunk read() {
                byte[] chunk = chunks.poll();
                return chunk == null ? null : DataChunk.Companion.wrap(chunk, 0, chunk.length);
            }

            @Override public void close() { }
        });

        assertArrayEquals(first, reader.read().rawData());
        assertArrayEquals(second, reader.read().rawData());
        assertNull(reader.read());
    }

    @Test
    public void containersCarryTheFramePlainOrEncrypted() throws IOException {
        CroneCommand frame = frame(3, Known_commandsKt.COMMAND_DEVICE_INFO, new byte[]{1});
        // Encrypting with a null key gives a plain container whose command has the same bytes as
        // the frame.
        PlainResponseContainer plain = (PlainResponseContainer) ResponseContainer.Companion.wrap(frame.encrypt(null, 0).rawData());
        assertTrue(plain.isValid());
        assertArrayEquals(frame.rawData(), plain.toCommand().rawData());

        byte[] corrupted = frame.encrypt(null, 0).rawData();
        // Bumping byte 5 of the plain container must fail the container's own validity check.
        corrupted[5]++;
        assertFalse(ResponseContainer.Companion.wrap(corrupted).isValid());

        // Two different 256-bit AES keys: one seals and opens the container, the other shows that
        // opening with the wrong key fails.
        byte[] keyBytes = new byte[32];
        for (int i = 0; i < keyBytes.length; i++) keyBytes[i] = (byte) i;
        ChannelEncryptionImpl key = new ChannelEncryptionImpl(new SecretKeySpec(keyBytes, "AES"));
        ChannelEncryptionImpl other = new ChannelEncryptionImpl(new SecretKeySpec(new byte[32], "AES"));
        EncryptedResponseContainer sealed = (EncryptedResponseContainer) ResponseContainer.Companion.wrap(frame.encrypt(key, 0).rawData());
        assertArrayEquals(frame.rawData(), sealed.decrypt(key).toCommand().rawData());
        // Both calls are inside the try, so an IOException from either one passes, while returning
        // normally fails the test.
        try {
            sealed.decrypt(other).toCommand();
            fail("Decrypted with a wrong key");
        } catch (IOException expected) {
        }
    }

    @Test
    public void displayTextWithALongFirstWordBreaksAtItsFirstSpace() {
        // The first word is kept whole, and the line breaks at the first space, with the rest
        // moved to the next line.
        assertEquals("Authorisation-in-progress\nplease", Known_commandsKt.prepareText("Authorisation-in-progress please"));
    }

    @Test
    public void deviceInfoIsReadFromItsTags() throws IOException {
        // The serial, versions, battery and capabilities expected below are all read from these
        // tags.
        byte[] tlv = {
                (byte) 0xC3, 4, 0, 0x12, (byte) 0xD6, (byte) 0x87,
                (byte) 0xC1, 4, 1, 0, 8, 2,
                (byte) 0xC9, 4, 2, 1, 0, 0,
                (byte) 0xC7, 2, 55, 1,
                (byte) 0xCC, 2, 0, 0x10
        };
        DatecsDeviceInfo info = Known_commandsKt.toDeviceInfo(frame(1, Known_commandsKt.COMMAND_DEVICE_INFO, tlv));

        assertEquals("0001234567", info.getSerialNumber());
        assertEquals("1.0.8.2", info.getReaderSoftwareInfo().getSoftwareVersionName());
        assertEquals(0x01000802L, info.getReaderSoftwareInfo().getSoftwareVersionCode());
        assertEquals("2.1.0.0", info.getReaderSoftwareInfo().getFirmwareVersion());
        assertEquals(55, ((ReaderBatteryState.Charging) info.getBatteryState()).getLevel());
        assertTrue(info.getCapabilities().getContact());
        assertFalse(info.getCapabilities().getContactless());

        // Dropping the last byte cuts the final tag short. The catch accepts only an IOException,
        // so any other exception type fails the assertion.
        try {
            Known_commandsKt.toDeviceInfo(frame(1, Known_commandsKt.COMMAND_DEVICE_INFO, Arrays.copyOf(tlv, tlv.length - 1)));
            fail("Read a truncated tag");
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
        }
    }
}
