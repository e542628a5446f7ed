/*
 * Outcome of speech-to-text: text, success flag and optional failure reason.
 */
package com.lanmerex.record

data class Voice2TextResult(val resultText: String, val success: Boolean, val errorMsg: Voice2TextErrorMsg?)
