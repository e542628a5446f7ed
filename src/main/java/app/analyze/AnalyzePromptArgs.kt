/*
 * Holds the values put into analysis prompts and onto the parsed result.
 */
package app.analyze

data class AnalyzePromptArgs(val language: String, val messages: String, val msgCount: Int, val totalMsgCount: Int, val userCount: Int)
