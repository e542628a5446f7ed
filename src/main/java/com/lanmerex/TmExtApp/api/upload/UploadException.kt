/*
 * Open base exception that the upload error types here extend.
 */
package com.lanmerex.TmExtApp.api.upload

open class UploadException(message: String) : Exception(message)
