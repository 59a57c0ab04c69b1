/*
 * Sends text written through the Writer API to the debug log under mTag, one entry per line.
 * Characters collect in mBuilder until a newline arrives, and flush or close logs whatever partial
 * line is left.
 */
package com.talreto.common.android.lib.util

import android.util.Log
import java.io.Writer

class LogWriter(private val mTag: String) : Writer() {

    private val mBuilder = StringBuilder(128)

    override fun close() {
        flushBuilder()
    }

    override fun flush() {
        flushBuilder()
    }

    override fun write(buf: CharArray, off: Int, len: Int) {
        for (i in 0 until len) {
            val c = buf[off + i]
            // The newline ends the entry and is not logged itself, so a carriage return before it
            // stays in the text.
            if (c == '\n') {
                flushBuilder()
            } else {
                mBuilder.append(c)
            }
        }
    }

    private fun flushBuilder() {
        // An empty buffer logs nothing, so blank lines and repeated flushes add no entries.
        if (mBuilder.isNotEmpty()) {
            Log.d(mTag, mBuilder.toString())
            mBuilder.delete(0, mBuilder.length)
        }
    }
}
