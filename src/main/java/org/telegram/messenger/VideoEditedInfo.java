package org.telegram.messenger;

/**
 * How a video is to be cut before it is sent: the file it comes from and the part of it that is
 * kept (start and end in microseconds, -1 for the file's own start or end).
 */
public class VideoEditedInfo {
    public long startTime = -1;
    public long endTime = -1;
    public String originalPath;
}
