// Replaces the stream and file descriptor rewinders of an outside image loading library.
package com.bumptech.glide.load.data

import android.os.ParcelFileDescriptor
import bitmap.BufferedImageStream
import java.io.FileInputStream
import java.io.InputStream
import pool.ArrayPool

/** Rewinds a buffered stream, or a file descriptor, to its start. */
class DataRewinder {
    @JvmField
    var bufferedStream: BufferedImageStream? = null
    private var descriptor: ParcelFileDescriptor? = null

    constructor(stream: InputStream, arrayPool: ArrayPool) {
        bufferedStream = BufferedImageStream(stream, arrayPool)
    }

    constructor(descriptor: ParcelFileDescriptor) {
        this.descriptor = descriptor
    }

    /** The descriptor, seeked back to its start. */
    fun rewindAndGet(): ParcelFileDescriptor {
        val descriptor = this.descriptor!!
        // the stream is not closed: that would close the descriptor
        FileInputStream(descriptor.fileDescriptor).channel.position(0)
        return descriptor
    }
}
