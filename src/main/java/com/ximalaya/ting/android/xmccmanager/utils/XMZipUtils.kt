/*
 * Extracts every entry of a zip archive into a target directory, streaming each file through one 4
 * KB buffer. Before writing, each entry's resolved path is checked against the target directory's
 * canonical path, and extraction stops with an IOException at the first entry that would land
 * outside it; entries already written stay on disk.
 */
package com.ximalaya.ting.android.xmccmanager.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object XMZipUtils {
    @Throws(IOException::class)
    fun unZip(zipFileString: String, outPathString: String) {
        val zipInputStream = ZipInputStream(FileInputStream(zipFileString))
        var zipEntry: ZipEntry?
        var szName: String
        var buffer = ByteArray(1024 * 4)
        val baseDir = File(outPathString + File.separator)

        zipInputStream.use { zis ->
            zipEntry = zis.nextEntry
            while (zipEntry != null) {
                val entry = zipEntry!!
                szName = entry.name
                val folder = File(outPathString + File.separator + szName)
                if (!isInside(baseDir, folder)) {
                    throw IOException("Zip entry is outside of the target dir: $szName")
                }
                if (entry.isDirectory) {
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                } else {
                    if (!folder.exists()) {
                        folder.parentFile?.mkdirs()
                    }
                    FileOutputStream(folder).use { fos ->
                        var len = 0
                        // Reads the current entry only; read returns -1 at the entry's end, ending
                        // this loop without touching the next entry.
                        while ((zis.read(buffer)).let { len = it; it > 0 }) {
                            fos.write(buffer, 0, len)
                        }
                    }
                }
                zipEntry = zis.nextEntry
            }
        }
    }

    @Throws(IOException::class)
    private fun isInside(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // The trailing separator stops a sibling such as /data/out2 from matching the base
        // /data/out by plain prefix.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }
}
