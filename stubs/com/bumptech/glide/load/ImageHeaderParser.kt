// Replaces the image type enum of an outside image loading library.
package com.bumptech.glide.load

interface ImageHeaderParser {
    /**
     * Glide's enum also has alpha and animated forms such as PNG_A and ANIMATED_WEBP.
     */
    enum class ImageType {
        GIF,
        JPEG,
        PNG,
        WEBP,
        UNKNOWN
    }
}
