/*
 * Holds the bucket, directory and endpoint for an OSS upload.
 */
package app.oss

data class OSSUploadToken(
    val bucket: String,
    val dir: String,
    val endpoint: String,
)
