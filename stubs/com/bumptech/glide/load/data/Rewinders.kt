// Replaces the stream and file descriptor rewinders of an outside image loading library.
package com.bumptech.glide.load.data

import android.os.ParcelFileDescriptor
import bitmap.BufferedImageStream
import java.io.FileInputStream
import java.io.InputStream
import pool.ArrayPool

class h_2 {
    @JvmField
    var b: BufferedImageStream? = null
    private var descriptor: ParcelFileDescriptor? = null

    constructor(stream: InputStream, arrayPool: ArrayPool) {
        b = BufferedImageStream(stream, arrayPool)
    }

    constructor(descriptor: ParcelFileDescriptor) {
        this.descriptor = descriptor
    }

    /** The descriptor, seeked back to its start. */
    fun d(): ParcelFileDescriptor {
        val descriptor = this.descriptor!!
        // the stream is not closed: that would close the descriptor
        FileInputStream(descriptor.fileDescriptor).channel.position(0)
        return descriptor
    }
}
