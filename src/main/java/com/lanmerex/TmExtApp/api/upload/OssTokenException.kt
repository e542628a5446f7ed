/*
 * Upload error type for token failures, open for further subclassing.
 */
package com.lanmerex.TmExtApp.api.upload

open class OssTokenException(message: String) : UploadException(message)
