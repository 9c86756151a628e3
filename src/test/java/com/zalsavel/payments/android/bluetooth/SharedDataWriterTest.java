/*
 * Tests SharedDataWriter with a lambda in place of the transport: the lambda receives the writer,
 * the data and a [from, to) range, and returns a boolean. The first test writes on another thread
 * and confirms each piece with verify from the test thread. The second reports an error from
 * inside the lambda and expects write to throw.
 */
package com.zalsavel.payments.android.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsavel.payments.android.core.DataChunk;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Writes to a characteristic: MTU-sized pieces, each confirmed before the next; a failure ends the write. */
public class SharedDataWriterTest {
    private final LinkedBlockingQueue<byte[]> pieces = new LinkedBlockingQueue<>();

    @Test
    public void writesPiecesOfAtMostTheMtuOneAfterAnotherConfirmation() throws Exception {
        SharedDataWriter writer = new SharedDataWriter((w, data, from, to) -> {
            // Each piece is copied out of the range [from, to) into the queue, so the test sees
            // exactly what was handed over.
            pieces.add(data.copyOfRange(from, to));
            return false;
        });
        // 45 bytes with an MTU of 20 give the pieces 0 to 20, 20 to 40 and 40 to 45. Filling each
        // byte with its index makes any misplaced range fail the array comparison.
        byte[] data = new byte[45];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;

        // write blocks until its pieces are confirmed, so it runs on its own thread while this one
        // calls verify.
        Future<?> write = Executors.newSingleThreadExecutor().submit(() -> {
            writer.write(DataChunk.Companion.wrap(data, 0, data.length), 20);
            return null;
        });
        List<byte[]> written = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            byte[] piece = pieces.poll(5, TimeUnit.SECONDS);
            written.add(piece);
            // The next piece waits for this one's confirmation.
            assertEquals(null, pieces.poll(100, TimeUnit.MILLISECONDS));
            // verify confirms the current piece and lets the next one go out. After the third
            // confirmation, write returns and the get below completes.
            writer.verify();
        }
        write.get(5, TimeUnit.SECONDS);
        assertArrayEquals(Arrays.copyOfRange(data, 0, 20), written.get(0));
        assertArrayEquals(Arrays.copyOfRange(data, 20, 40), written.get(1));
        assertArrayEquals(Arrays.copyOfRange(data, 40, 45), written.get(2));
    }

    @Test
    public void aFailedPieceFailsTheWrite() throws Exception {
        SharedDataWriter writer = new SharedDataWriter((w, data, from, to) -> {
            // The lambda reports an IOException through w.error and returns true. write runs on
            // the test thread here, so it must end by throwing an IOException whose cause carries
            // "link lost".
            w.error(new IOException("link lost"));
            return true;
        });
        try {
            writer.write(DataChunk.Companion.wrap(new byte[3], 0, 3), 20);
            fail("The write went through");
        } catch (IOException expected) {
            assertTrue(expected.getCause().getMessage().contains("link lost"));
        }
    }
}
