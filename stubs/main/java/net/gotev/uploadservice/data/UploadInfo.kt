// Stand-in for net.gotev:uploadservice v4: the state of one upload, as its observers are told it.
package net.gotev.uploadservice.data

data class UploadInfo(
    val uploadId: String,
    val startTime: Long = 0,
    val uploadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val numberOfRetries: Int = 0
) {
    /** Milliseconds since the upload started. */
    val elapsedTime: Long
        get() = System.currentTimeMillis() - startTime

    /** 0 to 100. */
    val progressPercent: Int
        get() = if (totalBytes > 0) (uploadedBytes * 100 / totalBytes).toInt() else 0
}
