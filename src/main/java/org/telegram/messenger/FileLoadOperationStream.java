package org.telegram.messenger;

/**
 * Someone reading a file while it downloads (a player streaming a video): the loader tells it when
 * more bytes arrived, and passes on the server's error tokens (e.g. FILE_REFERENCE_EXPIRED or a
 * flood wait) for each failed part, each occurrence with its own positive id.
 */
public interface FileLoadOperationStream {
    void newDataAvailable();

    void onTelegramErrorToken(long occurrenceId, String token);
}
