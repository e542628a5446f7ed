package com.lanmerex.music

/**
 * A playlist's cache holds only the light list (its marker row says the full rows were never
 * stored), so a caller that needs full rows must fetch them from the server.
 */
class LightListException : Exception("only the light list is cached")
