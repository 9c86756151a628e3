package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A reader's position in a shared buffer.
 */
interface BufferReader

/**
 * Values pushed into it reach every reader open at that moment.
 */
interface DataBuffer {
    fun newReader(): BufferReader

    @Throws(IOException::class)
    fun read(reader: BufferReader): DataChunk

    /**
     * True when the reader was open and is closed now.
     */
    fun closeReader(reader: BufferReader): Boolean
    fun close()
    fun error(error: Throwable)
    fun push(value: ByteArray)
}

/**
 * Writes a chunk in pieces of at most chunkSize bytes, one writer at a time.
 */
interface DataWriter {
    @Throws(IOException::class)
    fun write(data: DataChunk, chunkSize: Int)

    /**
     * Confirms that the piece handed to the write function last has been written.
     */
    fun verify()
    fun error(error: Throwable)
    fun close()
}

interface BuffersFactory {
    /**
     * fetch is called when a reader finds nothing to read, to ask the peripheral for a value.
     */
    fun sharedBuffer(fetch: (DataBuffer) -> Unit, repeatLast: Boolean = false): DataBuffer

    /**
     * write sends data[fromIndex, toIndex) and returns true when that is done, or false when
     * [DataWriter.verify] will confirm it later.
     */
    fun sharedWriter(write: (DataWriter, DataChunk, Int, Int) -> Boolean): DataWriter
}

class BuffersFactoryImpl : BuffersFactory {
    override fun sharedBuffer(fetch: (DataBuffer) -> Unit, repeatLast: Boolean): DataBuffer =
        SharedDataBuffer(fetch, repeatLast)

    override fun sharedWriter(write: (DataWriter, DataChunk, Int, Int) -> Boolean): DataWriter =
        SharedDataWriter(write)
}

/**
 * Every reader has its own queue of the chunks pushed since it was opened; read blocks until a
 * chunk, an error or the end comes. With repeatLast a new reader starts with the last chunk.
 */
class RoundBuffer(private val repeatLast: Boolean = false, private val fetch: (() -> Unit)? = null) {
    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private val readers = mutableListOf<Reader>()
    private var last: DataChunk? = null
    private var isClosed = false
    private var error: Throwable? = null

    private class Reader : BufferReader {
        val chunks = ArrayDeque<DataChunk>()
    }

    fun newReader(): BufferReader = lock.withLock {
        Reader().also { reader ->
            if (repeatLast) last?.let { reader.chunks.add(it) }
            readers.add(reader)
        }
    }

    fun push(data: ByteArray, offset: Int = 0, size: Int = data.size - offset) {
        val chunk = DataChunk.wrap(data.copyOfRange(offset, offset + size))
        lock.withLock {
            last = chunk
            readers.forEach { it.chunks.add(chunk) }
            changed.signalAll()
        }
    }

    /**
     * Null once the buffer or this reader is closed and nothing is left to read.
     */
    @Throws(IOException::class)
    fun read(reader: BufferReader): DataChunk? {
        val r = reader as Reader
        var fetched = false
        lock.withLock {
            while (true) {
                r.chunks.pollFirst()?.let { return it }
                error?.let { throw IOException("Reading failed", it) }
                if (isClosed || !readers.contains(r)) return null
                val fetch = fetch
                if (fetch != null && !fetched) {
                    fetched = true
                    lock.unlock()
                    try {
                        fetch()
                    } finally {
                        lock.lock()
                    }
                } else {
                    changed.await()
                }
            }
        }
    }

    fun closeReader(reader: BufferReader): Boolean = lock.withLock {
        readers.remove(reader).also { changed.signalAll() }
    }

    fun close() = lock.withLock {
        isClosed = true
        changed.signalAll()
    }

    fun error(error: Throwable) = lock.withLock {
        if (this.error == null) this.error = error
        changed.signalAll()
    }
}

internal class SharedDataBuffer(fetch: (DataBuffer) -> Unit, repeatLast: Boolean) : DataBuffer {
    private val buffer = RoundBuffer(repeatLast) { fetch(this) }

    override fun newReader() = buffer.newReader()

    override fun read(reader: BufferReader): DataChunk = buffer.read(reader) ?: throw IOException("Buffer is closed")

    override fun closeReader(reader: BufferReader) = buffer.closeReader(reader)

    override fun close() = buffer.close()

    override fun error(error: Throwable) = buffer.error(error)

    override fun push(value: ByteArray) = buffer.push(value)
}

/**
 * Shared by all writers of one characteristic or socket: whole chunks are written one at a time
 * and each piece waits for its confirmation, an error or the close.
 */
class SharedDataWriter(private val write: (DataWriter, DataChunk, Int, Int) -> Boolean) : DataWriter {
    private val writing = ReentrantLock()
    private val lock = ReentrantLock()
    private val written = lock.newCondition()
    private var isPending = false
    private var isClosed = false
    private var error: Throwable? = null

    private fun check() {
        error?.let { throw IOException("Writing failed", it) }
        if (isClosed) throw IOException("Writer is closed")
    }

    @Throws(IOException::class)
    override fun write(data: DataChunk, chunkSize: Int) {
        require(chunkSize > 0)
        writing.withLock {
            var from = 0
            while (from < data.size) {
                val to = minOf(data.size, from + chunkSize)
                lock.withLock {
                    check()
                    isPending = true
                }
                val isDone = write(this, data, from, to)
                lock.withLock {
                    if (isDone) isPending = false
                    while (isPending) {
                        check()
                        if (!written.await(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                            throw IOException("Write timeout")
                        }
                    }
                    check()
                }
                from = to
            }
        }
    }

    override fun verify() = lock.withLock {
        isPending = false
        written.signalAll()
    }

    override fun error(error: Throwable) = lock.withLock {
        if (this.error == null) this.error = error
        written.signalAll()
    }

    override fun close() = lock.withLock {
        isClosed = true
        written.signalAll()
    }

    private companion object {
        const val WRITE_TIMEOUT_SECONDS = 10L
    }
}
