/*
 * Streams a file's contents into a SHA-1 digest, and guesses whether a file is an image or a video
 * from its extension alone, ignoring case.
 */
package io.pushnode.apiclient.internal.extension

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Reads the file in 1024-byte chunks, so memory use does not grow with file size, and returns the
 * 20-byte digest. It throws if the file cannot be opened.
 */
internal fun createSha1(file: File): ByteArray {
    val digest = MessageDigest.getInstance("SHA-1")
    FileInputStream(file).use { fis ->
        val buffer = ByteArray(1024)
        var n = 0
        // n starts at 0, so the first pass only reads. Zero-length reads are skipped, and the loop
        // stops once read returns -1 at end of stream.
        while (n != -1) {
            if (n > 0) digest.update(buffer, 0, n)
            n = fis.read(buffer)
        }
    }
    return digest.digest()
}

/**
 * The file's contents are never opened. A name with no dot has an empty extension and yields
 * false.
 */
internal val File.isProbablyImage: Boolean
    get() = try {
        extension.equals("png", ignoreCase = true) || extension.equals("jpg", ignoreCase = true) ||
                extension.equals("jpeg", ignoreCase = true) || extension.equals("bmp", ignoreCase = true) ||
                extension.equals("webp", ignoreCase = true)
    } catch (e: Exception) {
        false
    }

internal val File.isProbablyVideo: Boolean
    get() = try {
        extension.equals("mov", ignoreCase = true) || extension.equals("avi", ignoreCase = true) ||
                extension.equals("wmv", ignoreCase = true) || extension.equals("mkv", ignoreCase = true) ||
                extension.equals("webm", ignoreCase = true) || extension.equals("flv", ignoreCase = true) ||
                extension.equals("webm", ignoreCase = true) || extension.equals("mp4", ignoreCase = true) ||
                extension.equals("webm", ignoreCase = true)
    } catch (e: Exception) {
        false
    }
