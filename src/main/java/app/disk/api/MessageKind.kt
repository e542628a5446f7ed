/*
 * The kinds of message media that My Disk tells apart (MessageObject.getMediaType); UNKOWN ones
 * can't be saved to the disk.
 */
package app.disk.api

enum class MessageKind {
    MUSIC, VIDEO, IMAGE, FILE, LINK, UNKOWN
}
