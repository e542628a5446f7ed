/*
 * Holds two IntArrays as one data-class value; its generated equals compares the array references,
 * not their contents.
 */
package app.messagefilter

data class MessageShieldFilterResult(
    val evaluatedMasks: IntArray,
    val hitMasks: IntArray,
)
