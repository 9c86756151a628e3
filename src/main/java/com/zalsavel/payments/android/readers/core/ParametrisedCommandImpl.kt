/*
 * Models a device command as an ordered list of literal byte blocks and named placeholders with
 * fixed byte widths. A command comes from a plain hex string, from a JSON definition whose HEX
 * text marks placeholders in brackets, or from the binary form that serialize writes and
 * deserialize reads. To get bytes, a caller takes a Builder, assigns a value to every placeholder
 * name and calls build, which lays the blocks end to end in an array of the precomputed size.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class ParametrisedCommandImpl private constructor(
    private val blocks: List<CommandBlock>,
    override val hasChecksum: Boolean
) : ParametrisedCommand {

    /**
     * Total length in bytes, fixed at construction: literal lengths plus placeholder widths.
     * Example: 01, a 2-byte [amt], then FF sum to 4.
     */
    private val size = blocks.map {
        when(it) {
            is HexCommandBlock -> it.data.size
            is PlaceholderCommandBlock -> it.size
            else -> throw AssertionError("Unsupported command block ${it::class.java.simpleName}")
        }
    }.sum()

    /**
     * Inner so it reads the outer command's blocks and size. Each builder() call starts with an
     * empty parameter map.
     */
    inner class Builder(override val hasChecksum: Boolean) : ParametrisedCommand.Builder {
        // Values by placeholder name. Assigning a name again overwrites it, and build ignores
        // names that no placeholder uses.
        private val params = mutableMapOf<String, Any>()

        override fun build(): ByteArray {
            // Starts zero-filled, so slot bytes that a value doesn't reach stay 0x00.
            val result = ByteArray(size)
            var offset = 0
            blocks.forEach {
                // Each branch yields the bytes the block occupies, so offset moves past a
                // placeholder by its declared width, whatever the value wrote.
                val size = when(it) {
                    is HexCommandBlock -> {
                        System.arraycopy(it.data, 0, result, offset, it.data.size); it.data.size
                    }
                    is PlaceholderCommandBlock -> encodeParameter(it.name, result, offset, it.size)
                    else -> throw AssertionError("Unsupported command block ${it::class.java.simpleName}")
                }
                offset += size
            }
            return result
        }

        // Each overload stores the value and returns the builder for chaining. The stored type
        // picks the encoding in encodeParameter.
        override fun param(name: String, value: Byte): ParametrisedCommandImpl.Builder {
            params[name] = value
            return this
        }

        override fun param(name: String, value: Int): ParametrisedCommandImpl.Builder {
            params[name] = value
            return this
        }

        override fun param(name: String, value: Long): ParametrisedCommandImpl.Builder {
            params[name] = value
            return this
        }

        override fun param(name: String, value: NumericSequence): ParametrisedCommandImpl.Builder {
            params[name] = value
            return this
        }

        private fun encodeParameter(name: String, array: ByteArray, offset: Int, size: Int): Int {
            // A placeholder with no assigned value makes build fail with IOException.
            val param = params[name] ?: throw IOException("Value for $name parameter was not assigned")

            when(param) {
                is Byte -> encodeParameterValue(param, array, offset)
                is Int -> encodeParameterValue(param, array, offset, size)
                is Long -> encodeParameterValue(param, array, offset, size)
                is NumericSequence -> param.encode(array, offset, size)
                else -> throw AssertionError("Unsupported type ${param::class.java.simpleName} for parameter value")
            }
            // Returns the declared slot width, not the count of bytes written.
            return size
        }

        private fun encodeParameterValue(param: Byte, array: ByteArray, offset: Int) {
            // Writes one byte at offset and ignores the slot width.
            array[offset] = param
        }

        // Big-endian, right-aligned in the slot, at most 4 bytes written
        private fun encodeParameterValue(param: Int, array: ByteArray, offset: Int, size: Int) {
            var value = param
            // Example: 0x1234 in a 2-byte slot at offset 1 writes 0x34 at 2, then 0x12 at 1. A
            // narrower slot keeps only the low bytes, and a wider slot leaves its leading bytes
            // zero.
            for (i in offset + size - 1 downTo maxOf(offset, offset + size - 4)) {
                array[i] = (value and 0xFF).toByte()
                value = value shr 8
            }
        }

        // Big-endian, right-aligned in the slot, at most 8 bytes written
        private fun encodeParameterValue(param: Long, array: ByteArray, offset: Int, size: Int) {
            var value = param
            // Example: 0x0102030405 in a 3-byte slot keeps 0x03 0x04 0x05.
            for (i in offset + size - 1 downTo maxOf(offset, offset + size - 8)) {
                array[i] = (value and 0xFF).toByte()
                value = value shr 8
            }
        }

    }

    override fun builder(): ParametrisedCommand.Builder {
        return Builder(hasChecksum)
    }

    internal class HexCommandBlock(val data: ByteArray) : CommandBlock

    internal class PlaceholderCommandBlock(val name: String, val size: Int) : CommandBlock

    @Throws(IOException::class)
    override fun serialize(out: DataOutputStream) {
        // The layout is a checksum flag, then a one-byte block count, then for each block a tag
        // byte and its body. deserialize reads back in the same order.
        out.writeBoolean(hasChecksum)
        out.writeByte(blocks.size)
        blocks.forEach {
            when(it) {
                is HexCommandBlock -> {
                    out.writeByte(COMMAND_BLOCK_TAG_HEX)
                    out.writeShort(it.data.size)
                    out.write(it.data)
                }

                is PlaceholderCommandBlock -> {
                    out.writeByte(COMMAND_BLOCK_TAG_PARAMETER)
                    // The name is written with a length prefix as modified UTF-8, and the width as
                    // a four-byte int.
                    out.writeUTF(it.name)
                    out.writeInt(it.size)
                }

                else -> throw AssertionError("Unsupported command block ${it::class.java.simpleName}")
            }
        }
    }

    companion object {
        @Throws(IOException::class)
        fun deserialize(input: DataInputStream): ParametrisedCommandImpl {
            val hasChecksum = input.readBoolean()

            val blocks = mutableListOf<CommandBlock>()
            var count = input.readUnsignedByte()
            // Pre-decrement runs the body exactly count times, for a count from 0 to 255.
            while(--count >= 0) {
                val type = input.readUnsignedByte()
                when (type) {
                    COMMAND_BLOCK_TAG_HEX -> {
                        val size = input.readUnsignedShort()
                        val data = ByteArray(size)
                        input.readFully(data)
                        blocks.add(HexCommandBlock(data))
                    }
                    COMMAND_BLOCK_TAG_PARAMETER -> {
                        val name = input.readUTF()
                        val size = input.readInt()
                        blocks.add(PlaceholderCommandBlock(name, size))
                    }
                    else -> {
                        // Stops on an unknown tag, because the length of the data that follows
                        // can't be known.
                        throw IOException("Unsupported command tag $type")
                    }
                }
            }
            return ParametrisedCommandImpl(blocks, hasChecksum)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parse(hex: String, hasChecksum: Boolean): ParametrisedCommandImpl {
            // The whole string becomes one literal block, so the builder needs no params.
            return ParametrisedCommandImpl(listOf(HexCommandBlock(parseByteArrayString(hex))), hasChecksum)
        }

        // HEX is a hex string where "[name]" marks a parameter placeholder
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun parse(command: JSONObject): ParametrisedCommand {
            // Only HEX is mandatory. HAS_CHECKSUM defaults to false.
            if (!command.has(COMMAND_HEX) || command.isNull(COMMAND_HEX)) {
                throw IOException("Mandatory field $COMMAND_HEX does not exist in the command block")
            }
            val blocks = mutableListOf<CommandBlock>()
            val hex = command.getString(COMMAND_HEX)
            val parameters = command.optJSONObject(COMMAND_PARAMETERS)
            val hasChecksum = command.optBoolean(COMMAND_HAS_CHECKSUM, false)
            var startIndex = 0
            // In byte state, characters accumulate until '['. In parameter state, they form the
            // name until ']'. startIndex marks where the pending run began. Example: "01[amt]FF"
            // yields literal 01, placeholder amt and literal FF.
            var state = COMMAND_PARSER_STATE_BYTE
            var index = 0
            while (index < hex.length) {
                when (state) {
                    COMMAND_PARSER_STATE_BYTE -> {
                        // Characters other than '[' aren't checked here. parseByteArrayString
                        // rejects a non-hex or odd-length run when it is flushed.
                        when (hex[index]) {
                            '[' -> {
                                // Adjacent placeholders such as "[a][b]" leave no empty literal
                                // block between them.
                                if (startIndex < index) {
                                    blocks.add(HexCommandBlock(parseByteArrayString(hex, startIndex, index - startIndex)))
                                }
                                startIndex = index + 1
                                state = (COMMAND_PARSER_STATE_PARAMETER)
                            }
                        }
                    }
                    COMMAND_PARSER_STATE_PARAMETER -> {
                        when (hex[index]) {
                            ']' -> {
                                // "[]" has no name.
                                if (startIndex >= index) {
                                    throw IOException("Syntax error in parametrized command")
                                }

                                val name = hex.substring(startIndex, index)
                                startIndex = index + 1
                                // FIXED_LENGTH counts hex digits. A missing PARAMETERS object,
                                // entry or key gives 0.
                                val size = parameters?.optJSONObject(name)?.optInt(COMMAND_PARAM_LENGTH) ?: 0
                                // Example: FIXED_LENGTH 4 gives a 2-byte slot, and an odd count
                                // rounds down.
                                blocks.add(PlaceholderCommandBlock(name, size / 2))
                                state = (COMMAND_PARSER_STATE_BYTE)
                            }
                        }
                    }
                }
                index++
            }

            // Flushes the hex after the last placeholder, or the whole string when there are no
            // placeholders.
            if (state == COMMAND_PARSER_STATE_BYTE && startIndex < index) {
                blocks.add(HexCommandBlock(parseByteArrayString(hex, startIndex, index - startIndex)))
            }
            return ParametrisedCommandImpl(blocks, hasChecksum)
        }
    }

    internal interface CommandBlock
}
