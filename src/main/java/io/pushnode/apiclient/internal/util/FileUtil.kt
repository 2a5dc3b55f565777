/*
 * Copies bytes from an open stream or from a source file into a target file through a 1 KB buffer.
 * Both ends are closed whether the copy succeeds or throws. Both overloads run the same read-write
 * loop. The stream overload also closes the stream it is given, so the caller cannot read from it
 * afterwards.
 */
package io.pushnode.apiclient.internal.util

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * [FileUtil] provides file handling utilities.
 */
internal object FileUtil {
    @Throws(FileNotFoundException::class, IOException::class)
    fun copyFile(input: InputStream, targetLocation: File?) {
        var output: OutputStream? = null

        try {
            // Opening the target truncates any existing file there. A target that cannot be opened
            // throws FileNotFoundException before anything is read.
            output = FileOutputStream(targetLocation)
            val buf = ByteArray(1024)
            var len: Int=0
            // read returns -1 at end of stream, which ends the loop, and len holds the count just
            // read; e.g. a 2500-byte source gives writes of 1024, 1024 and 452 bytes.
            while ((input.read(buf)).also { len = it } > 0) {
                output.write(buf, 0, len)
            }
            input.close()
            output.close()
        } catch (e: Exception) {
            // errors reach the caller, as the Throws declaration says
            throw e
        } finally {
            // Runs after both success and failure. output is null only if opening the target
            // threw.
            input.close()
            output?.close()
            output = null
        }
    }

    @Throws(FileNotFoundException::class, IOException::class)
    fun copyFile(sourceLocation: File?, targetLocation: File?) {
        var input: InputStream? = null
        var output: OutputStream? = null

        try {
            // A missing source throws here, before the target file is created or truncated.
            input = FileInputStream(sourceLocation)
            output = FileOutputStream(targetLocation)
            val buf = ByteArray(1024)
            var len: Int=0
            while ((input.read(buf)).also { len = it } > 0) {
                output.write(buf, 0, len)
            }
            input.close()
            output.close()
        } catch (e: Exception) {
            // errors reach the caller, as the Throws declaration says
            throw e
        } finally {
            // Null checks are needed because either open may have thrown before the variable was
            // set.
            input?.close()
            output?.close()
            input = null
            output = null
        }
    }
}
