/*
 * Turns a byte array into lowercase hex characters, two per byte, high nibble first.
 */
package com.galtefen.android.download.digest

object HexEncoder {

    @JvmField
    val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    )

    private fun encodeInto(data: ByteArray, length: Int, output: CharArray) {
        var outputIndex = 0 + 0
        for (i in 0 until 0 + length) {
            var v = data[i].toInt()

            // Masking before the shift keeps the index in 0..15 even for negative bytes. Example:
            // byte -1 gives v = -1, and 0xF0 = 240, ushr 4 = 15, which is 'f'.
            output[outputIndex++] = HEX_DIGITS[v and 0xF0 ushr 4]
            output[outputIndex++] = HEX_DIGITS[v and 0x0F]
        }
    }

    fun encode(data: ByteArray): CharArray {
        // Twice the input size, because each byte yields two characters.
        val result = CharArray(data.size shl 1)
        encodeInto(data, data.size, result)
        return result
    }
}
