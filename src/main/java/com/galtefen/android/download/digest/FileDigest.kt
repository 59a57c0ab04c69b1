/*
 * Provides two helpers: a floor-rounded percentage worked out with BigDecimal, and the MD5 of a
 * file read in 8 KB chunks, returned as lowercase hex through HexEncoder.
 */
@file:JvmName("FileDigest")

package com.galtefen.android.download.digest

import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal
import java.security.MessageDigest

/**
 * Percentage of [part] in [total] with two decimals, rounded down; 0.0 when [total] is not positive.
 */
fun calculatePercent(part: Long, total: Long): Double {
    if (total <= 0L) return 0.0
    val numerator = (part.toDouble() * 100).toString()
    // Example: part 1 and total 3 give the numerator "100.0", and dividing by 3 at scale 2 with
    // floor gives 33.33.
    val fraction = BigDecimal(numerator).divide(
        BigDecimal.valueOf(total),
        2,
        BigDecimal.ROUND_FLOOR
    )
    return fraction.toDouble()
}

fun File.computeMd5(): String {
    val digest = MessageDigest.getInstance("MD5")
    FileInputStream(this).use { input ->
        val buffer = ByteArray(8192)
        var count: Int
        // read returns -1 at end of stream. Only count bytes are fed, so a short last read adds no
        // stale buffer bytes.
        while (input.read(buffer).also { count = it } != -1) {
            digest.update(buffer, 0, count)
        }
    }
    val bytes = digest.digest()
    return HexEncoder.encode(bytes).concatToString()
}
