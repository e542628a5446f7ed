/*
 * The AI translation quota is used up: the backend's stream answered remainCount -1.
 */
package com.lanmerex.gpt

class MelroDexToLimitException : Exception("AI translation limit reached")
