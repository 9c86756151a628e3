/*
 * Shares one Bluetooth socket among reference-counted readers and writers. The first reference
 * starts a daemon worker. If canTryConnect allows, the worker connects the socket under the shared
 * connection lock, moves the state from none to connected, and copies incoming bytes into a round
 * buffer that each reader consumes through its own buffer reader. Writes go straight to the socket
 * output stream through the shared data writer. Readers and writers block until the state leaves
 * none. Dropping the last reference or calling close shuts the buffer, writer and socket, and the
 * worker sets the disconnected state when it ends.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothSocket
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.RoundBuffer
import com.zalsavel.payments.android.bluetooth.SharedDataWriter
import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ConnectionImpl(private val connectionLock: ConnectionLock,
                              private val deviceTag: String,
                              private val socket: BluetoothSocket,
                              private val connectionEstablished: () -> Unit,
                              private val connectionClosed: () -> Unit,
                              private val canTryConnect: () -> Boolean,
                              private val logger: Log) : Connection {
    /**
     * Starts at none and only the worker sets connected; both the worker's exit and close set
     * disconnected.
     */
    @Volatile
    private var state = STATE_NONE
    /**
     * Count of open readers and writers, changed only under the lock.
     */
    @Volatile
    private var users = 0

    private val lock = ReentrantLock()
    private val connected = lock.newCondition()
    private val buffer = RoundBuffer()
    private val writer = SharedDataWriter(this::onWriteData)

    // The first user starts the worker thread that connects and reads the socket
    private fun addReference() {
        // Incremented under the lock, so only one caller sees the count reach 1 and starts the
        // worker.
        val users = lock.withLock { ++users }

        if (users == 1) {
            MonitoredThreads
                .thread("bt-worker-$deviceTag", this::doRead)
                .apply { isDaemon = true }
                .start()
        }
    }

    private fun doRead() {
        logger.d("Starting thread, state: $state")
        if (canTryConnect()) {
            val throwable = try {
                // Waits up to one second for the shared lock. A timeout is thrown and handled like
                // any connect failure, ending in the disconnected state.
                if (!connectionLock.lock("Connection", 1, TimeUnit.SECONDS)) {
                    throw TimeoutException()
                }
                try {
                    // Skips connecting when close has already moved the state away from none.
                    if (STATE_NONE == state) {
                        socket.connect()
                        connectionEstablished()
                    }
                } finally {
                    connectionLock.unlock()
                }
                val notifyConnected = lock.withLock {
                    // Signals whatever the outcome. If close already set disconnected, the read
                    // loop below is skipped.
                    connected.signalAll()
                    if (state != STATE_NONE) {
                        false
                    } else {
                        state = STATE_CONNECTED
                        true
                    }
                }
                if (notifyConnected) {
                    socket.use {
                        val bytes = ByteArray(64)
                        var read = 0
                        // read returns -1 at end of stream, which ends the loop; a zero-byte read
                        // is not pushed.
                        while (read >= 0) {
                            read = socket.inputStream.read(bytes)
                            if (read > 0) {
                                buffer.push(bytes, 0, read)
                            }
                        }
                        buffer.close()
                    }
                }
                null
            } catch (e: Throwable) {
                logger.e("Reading error", e)
                e
            }

            throwable?.let { err ->
                buffer.error(err)
                writer.error(err)
            }
        } else {
            // When connecting is not allowed, buffer and writer close without an error; the state
            // still becomes disconnected below.
            buffer.close()
            writer.close()
        }

        lock.withLock {
            state = STATE_DISCONNECTED
            connected.signalAll()
        }

        // Runs after every worker exit, whether it connected, failed or never tried.
        connectionClosed()
        logger.d("Stopping thread")
    }

    /**
     * Sends the slice from fromIndex up to toIndex, so 2 and 6 send four bytes. On IOException the
     * error reaches writer and buffer and the socket is closed. True is returned in both cases.
     */
    private fun onWriteData(dataWriter: DataWriter, dataChunk: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        try {
            socket.outputStream.apply {
                write(dataChunk.copyOfRange(fromIndex, toIndex))
                flush()
            }

            logger.d("Device -> Peripheral $dataChunk")
        } catch (exc: IOException) {
            dataWriter.error(exc)
            buffer.error(exc)
            socket.close()
        }
        return true
    }

    private fun removeReference() {
        val users = lock.withLock {
            --users
        }
        if (users < 0) {
            throw AssertionError("Unexpected refs count $users")
        }

        if (users == 0) {
            buffer.close()
            writer.close()
            socket.close()
        }
    }

    /**
     * Ignores the reference count. It wakes any reader waiting in newReader, which then sees
     * disconnected and throws.
     */
    override fun close() {
        lock.withLock {
            state = STATE_DISCONNECTED
            connected.signalAll()
        }
        socket.close()
        buffer.close()
        writer.close()
    }

    /**
     * The reference is added before waiting, so the first reader starts the worker whose signal it
     * waits for.
     */
    override fun newReader(): CharacteristicValueReader {
        addReference()
        if (STATE_NONE == state) {
            lock.withLock {
                // Checked again under the lock: the worker may have signalled since the check above.
                while (STATE_NONE == state) {
                    connected.awaitUninterruptibly()
                }
            }

            if (STATE_DISCONNECTED == state) {
                // Gives back the reference taken above before failing.
                removeReference()
                throw IOException("Connection to $deviceTag can not be established")
            }
        }
        return Reader(buffer.newReader())
    }

    override fun newWriter(): CharacteristicValueWriter {
        // Unlike newReader this does not wait; waiting for the connection happens in write.
        return Writer(writer).also {
            addReference()
        }
    }

    inner class Reader(reader: BufferReader) : CharacteristicValueReader {
        private var reader: BufferReader? = reader

        /**
         * Once closed, reader is null and read returns null.
         */
        override fun read(): DataChunk? {
            return reader?.let { buffer.read(it) }?.also {
                logger.d("Device <- Peripheral $it")
            }
        }

        override fun close() {
            reader?.let {
                // The reference is released only when closeReader reports true; nulling reader
                // makes later closes no-ops.
                if (buffer.closeReader(it)) {
                    removeReference()
                }
            }
            reader = null
        }
    }

    inner class Writer(writer: DataWriter) : CharacteristicValueWriter {
        private var writer: DataWriter? = writer
        private val isClosed = AtomicBoolean()

        override fun write(data: DataChunk) {
            // Blocks until the worker connects or the connection becomes disconnected.
            if (STATE_NONE == state) {
                lock.withLock {
                    while (STATE_NONE == state) {
                        connected.awaitUninterruptibly()
                    }
                }
            }

            writer?.write(data, data.size)
        }

        override fun close() {
            // compareAndSet lets only one of several concurrent close calls release the reference.
            if (isClosed.compareAndSet(false, true)) {
                writer = null
                removeReference()
            }
        }
    }

    companion object {
        private const val STATE_NONE = 0
        private const val STATE_CONNECTED = 1
        private const val STATE_DISCONNECTED = 2
    }
}
