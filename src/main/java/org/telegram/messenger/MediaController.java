package org.telegram.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

import org.telegram.tgnet.tl.TL_stories;
import org.telegram.utils.recorder.audio.AudioRecordingSession;

/**
 * Plays audio messages (voice notes and music) one at a time through Android's MediaPlayer, with
 * an optional playlist that advances when a track ends. The state changes are posted on the
 * playing message's account: messagePlayingDidStart (message, previous message),
 * messagePlayingPlayStateChanged (id), messagePlayingProgressDidChanged (id, progress) and
 * messagePlayingDidReset (id, stopped for good). Also saves media files to the public gallery.
 */
public class MediaController {

    private static volatile MediaController Instance;

    public static MediaController getInstance() {
        MediaController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    private static final long PROGRESS_INTERVAL = 200;

    private MediaPlayer audioPlayer;
    private MessageObject playingMessageObject;
    private boolean isPaused;
    /** True while the playing audio is read from a file still being downloaded; this player only plays complete files. */
    public boolean isStreamingCurrentAudio;

    private final ArrayList<MessageObject> playlist = new ArrayList<>();
    private int currentPlaylistNum = -1;
    private int playlistId;
    private FullPlayListSynReceipt playlistReceipt;

    private final Runnable progressTimer = new Runnable() {
        @Override
        public void run() {
            if (audioPlayer == null || playingMessageObject == null || isPaused) {
                return;
            }
            updateProgress();
            AndroidUtilities.runOnUIThread(this, PROGRESS_INTERVAL);
        }
    };

    public MessageObject getPlayingMessageObject() {
        return playingMessageObject;
    }

    /** Paused, or nothing playing at all. */
    public boolean isMessagePaused() {
        return isPaused || playingMessageObject == null;
    }

    /** Whether messageObject is the message being played (or paused): same dialog and id, or the same unsent object. */
    public boolean isPlayingMessage(MessageObject messageObject) {
        if (messageObject == null || playingMessageObject == null) {
            return false;
        }
        if (messageObject.getId() == 0 || playingMessageObject.getId() == 0) {
            return messageObject == playingMessageObject;
        }
        return playingMessageObject.getId() == messageObject.getId() && playingMessageObject.getDialogId() == messageObject.getDialogId();
    }

    /**
     * Starts playing messageObject from its local file, or resumes it when it is the paused one.
     * Returns false when it can't play: no such file yet (its download is then asked for) or the
     * player refused the file.
     */
    public boolean playMessage(MessageObject messageObject) {
        if (messageObject == null) {
            return false;
        }
        if (audioPlayer != null && isPlayingMessage(messageObject)) {
            if (isPaused) {
                audioPlayer.start();
                isPaused = false;
                postPlayState();
                AndroidUtilities.runOnUIThread(progressTimer, PROGRESS_INTERVAL);
            }
            return true;
        }
        File file = audioFile(messageObject);
        if (file == null) {
            TLRPC.Document document = messageObject.getDocument();
            if (document != null) {
                FileLoader.getInstance(messageObject.currentAccount).loadFile(document, messageObject, 1, 0);
            }
            return false;
        }
        MessageObject previous = playingMessageObject;
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            if (messageObject.audioProgress > 0 && messageObject.audioProgress < 1) {
                player.seekTo((int) (player.getDuration() * messageObject.audioProgress));
            }
            player.start();
        } catch (Exception e) {
            FileLog.e(e);
            player.release();
            if (previous != null) {
                playingMessageObject = null;
                isPaused = false;
                NotificationCenter.getInstance(previous.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidReset, previous.getId(), false);
            }
            return false;
        }
        player.setOnCompletionListener(mp -> AndroidUtilities.runOnUIThread(this::onTrackEnded));
        audioPlayer = player;
        playingMessageObject = messageObject;
        isPaused = false;
        isStreamingCurrentAudio = false;
        int index = indexInPlaylist(messageObject);
        if (index >= 0) {
            currentPlaylistNum = index;
        }
        NotificationCenter.getInstance(messageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidStart, messageObject, previous);
        AndroidUtilities.runOnUIThread(progressTimer, PROGRESS_INTERVAL);
        return true;
    }

    /** Pauses messageObject if it is the one playing; false otherwise. */
    public boolean pauseMessage(MessageObject messageObject) {
        if ((audioPlayer == null && videoPlayer == null) || !isPlayingMessage(messageObject) || isPaused) {
            return false;
        }
        try {
            if (audioPlayer != null) {
                audioPlayer.pause();
            } else {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
        if (audioPlayer != null) {
            updateProgress();
        }
        isPaused = true;
        AndroidUtilities.cancelRunOnUIThread(progressTimer);
        postPlayState();
        return true;
    }

    /** Moves the playing messageObject to progress (0..1 of its length). False when it is not the one playing. */
    public boolean seekToProgress(MessageObject messageObject, float progress) {
        if (audioPlayer == null || !isPlayingMessage(messageObject)) {
            return false;
        }
        progress = Math.max(0, Math.min(1, progress));
        try {
            int duration = audioPlayer.getDuration();
            audioPlayer.seekTo((int) (duration * progress));
            playingMessageObject.audioProgress = progress;
            playingMessageObject.audioProgressSec = (int) (duration * progress / 1000);
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
        NotificationCenter.getInstance(playingMessageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingProgressDidChanged, playingMessageObject.getId(), progress);
        return true;
    }

    /**
     * Stops and frees the player. notify posts messagePlayingDidReset for the message that was
     * playing; stopService also forgets the playlist, so nothing plays next.
     */
    public void cleanupPlayer(boolean notify, boolean stopService) {
        MessageObject stopped = playingMessageObject;
        releasePlayer();
        playingMessageObject = null;
        isPaused = false;
        isStreamingCurrentAudio = false;
        if (stopService) {
            playlist.clear();
            currentPlaylistNum = -1;
            playlistId = 0;
            playlistReceipt = null;
        }
        if (stopped != null) {
            stopped.audioProgress = 0;
            stopped.audioProgressSec = 0;
            if (notify) {
                NotificationCenter.getInstance(stopped.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidReset, stopped.getId(), stopService);
            }
        }
    }

    /**
     * Makes messageObjects the playlist (reportPageId names the list it was taken from) and plays
     * current from it. A receipt, if given, may later hand over the complete list
     * (FullPlayListSynReceipt.setFullPlayList) while this playlist is still the one playing.
     */
    public boolean setPlaylistWithReportPage(ArrayList<MessageObject> messageObjects, MessageObject current, FullPlayListSynReceipt receipt, int reportPageId) {
        if (playlistReceipt != null) {
            playlistReceipt.controller = null;
        }
        playlist.clear();
        if (messageObjects != null) {
            playlist.addAll(messageObjects);
        }
        playlistId = reportPageId;
        playlistReceipt = receipt;
        if (receipt != null) {
            receipt.controller = this;
        }
        currentPlaylistNum = indexInPlaylist(current);
        if (currentPlaylistNum < 0 && current != null) {
            playlist.add(current);
            currentPlaylistNum = playlist.size() - 1;
        }
        if (isPlayingMessage(current)) {
            return isPaused ? playMessage(current) : true;
        }
        return playMessage(current);
    }

    public ArrayList<MessageObject> getPlaylist() {
        return playlist;
    }

    private int indexInPlaylist(MessageObject messageObject) {
        if (messageObject == null) {
            return -1;
        }
        for (int i = 0; i < playlist.size(); i++) {
            MessageObject m = playlist.get(i);
            if (m == messageObject || (m.getId() != 0 && m.getId() == messageObject.getId() && m.getDialogId() == messageObject.getDialogId())) {
                return i;
            }
        }
        return -1;
    }

    private void onTrackEnded() {
        MessageObject ended = playingMessageObject;
        if (ended == null) {
            return;
        }
        int next = currentPlaylistNum + 1;
        if (currentPlaylistNum >= 0 && next < playlist.size()) {
            cleanupPlayer(true, false);
            currentPlaylistNum = next;
            playMessage(playlist.get(next));
        } else {
            cleanupPlayer(true, true);
        }
    }

    private void updateProgress() {
        try {
            int duration = audioPlayer.getDuration();
            int position = audioPlayer.getCurrentPosition();
            if (duration > 0) {
                playingMessageObject.audioProgress = position / (float) duration;
                playingMessageObject.audioProgressSec = position / 1000;
            }
        } catch (Exception e) {
            FileLog.e(e);
            return;
        }
        NotificationCenter.getInstance(playingMessageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingProgressDidChanged, playingMessageObject.getId(), playingMessageObject.audioProgress);
    }

    private void postPlayState() {
        NotificationCenter.getInstance(playingMessageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingPlayStateChanged, playingMessageObject.getId());
    }

    private void releasePlayer() {
        AndroidUtilities.cancelRunOnUIThread(progressTimer);
        if (audioPlayer != null) {
            try {
                audioPlayer.stop();
            } catch (Exception ignore) {
                // not started or already stopped
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        if (videoPlayer != null) {
            videoPlayer.releasePlayer(false);
            videoPlayer = null;
        }
    }

    /** The message's audio on disk, or null while it is not there. */
    private static File audioFile(MessageObject messageObject) {
        if (messageObject.messageOwner == null) {
            return null;
        }
        File file = FileLoader.getInstance(messageObject.currentAccount).getPathToMessage(messageObject.messageOwner);
        if (file != null && file.exists() && file.length() > 0) {
            return file;
        }
        TLRPC.Document document = messageObject.getDocument();
        if (document != null && !TextUtils.isEmpty(document.localPath)) {
            File local = new File(document.localPath);
            if (local.exists()) {
                return local;
            }
        }
        return null;
    }

    /**
     * Handed over with a partial playlist: once the complete list is known, setFullPlayList puts
     * it in place (keeping the track that plays) as long as that playlist is still the current one
     * and no complete list was applied yet.
     */
    public static class FullPlayListSynReceipt {
        private MediaController controller;
        private boolean applied;

        public boolean allow() {
            return !applied && controller != null && controller.playlistReceipt == this;
        }

        public void setFullPlayList(ArrayList<MessageObject> full) {
            if (!allow() || full == null) {
                return;
            }
            applied = true;
            MessageObject playing = controller.playingMessageObject;
            controller.playlist.clear();
            controller.playlist.addAll(full);
            controller.currentPlaylistNum = controller.indexInPlaylist(playing);
        }
    }

    /** A photo or video of the device's gallery, as pickers and previews pass it around. */
    public static class PhotoEntry {
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        public int orientation;
        public int duration;
        public boolean isVideo;
        public int width;
        public int height;
        public long size;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientationOrDuration, boolean isVideo, int width, int height, long size) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.width = width;
            this.height = height;
            this.size = size;
            if (isVideo) {
                duration = orientationOrDuration;
            } else {
                orientation = orientationOrDuration;
            }
            this.isVideo = isVideo;
        }
    }

    /**
     * Copies the file at path into the shared gallery on a background thread: type 0 photos
     * (Pictures), 1 videos (Movies), 2 other files (Download), 3 music (Music). name is the file
     * name to use (the source's when null), mime its type (guessed from the name when null).
     * onSaved gets the new item's Uri on the UI thread, or null when it failed.
     */
    public static void saveFile(String path, Context context, int type, String name, String mime, Utilities.Callback<Uri> onSaved) {
        if (path == null || context == null) {
            if (onSaved != null) {
                onSaved.run(null);
            }
            return;
        }
        File source = new File(path);
        String fileName = !TextUtils.isEmpty(name) ? name : source.getName();
        String mimeType = mime;
        if (TextUtils.isEmpty(mimeType)) {
            int dot = fileName.lastIndexOf('.');
            mimeType = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase()) : null;
            if (mimeType == null) {
                mimeType = type == 0 ? "image/jpeg" : type == 1 ? "video/mp4" : type == 3 ? "audio/mpeg" : "application/octet-stream";
            }
        }
        String finalMime = mimeType;
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            Uri result = null;
            try {
                if (source.exists()) {
                    result = Build.VERSION.SDK_INT >= 29 ? saveToMediaStore(appContext, source, type, fileName, finalMime) : saveToPublicFolder(source, type, fileName);
                }
            } catch (Exception e) {
                FileLog.e(e);
                result = null;
            }
            Uri saved = result;
            if (onSaved != null) {
                AndroidUtilities.runOnUIThread(() -> onSaved.run(saved));
            }
        }, "saveFile").start();
    }

    private static Uri saveToMediaStore(Context context, File source, int type, String fileName, String mime) throws Exception {
        Uri collection;
        String folder;
        if (type == 0) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_PICTURES;
        } else if (type == 1) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_MOVIES;
        } else if (type == 3) {
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_MUSIC;
        } else {
            collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_DOWNLOADS;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) {
            return null;
        }
        boolean copied = false;
        try (InputStream in = new FileInputStream(source); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return null;
            }
            copy(in, out);
            copied = true;
        } finally {
            if (!copied) {
                context.getContentResolver().delete(uri, null, null);
            }
        }
        return uri;
    }

    private static Uri saveToPublicFolder(File source, int type, String fileName) throws Exception {
        String folder = type == 0 ? Environment.DIRECTORY_PICTURES : type == 1 ? Environment.DIRECTORY_MOVIES : type == 3 ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_DOWNLOADS;
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, fileName);
        for (int i = 1; target.exists(); i++) {
            int dot = fileName.lastIndexOf('.');
            target = new File(dir, dot > 0 ? fileName.substring(0, dot) + " (" + i + ")" + fileName.substring(dot) : fileName + " (" + i + ")");
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
        return Uri.fromFile(target);
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Length of the playing track in milliseconds (0 when nothing plays). */
    public long getDuration() {
        return audioPlayer == null ? 0 : audioPlayer.getDuration();
    }

    /** Play position in the playing track in milliseconds (0 when nothing plays). */
    public long getCurrentPosition() {
        return audioPlayer == null ? 0 : audioPlayer.getCurrentPosition();
    }

    private AudioRecordingSession recordingSession;
    private int recordingAccount;
    private int recordingGuid;

    /**
     * Starts recording a voice message for a dialog through AudioRecordingSession, into the cache
     * folder "voice". The recording comes back with audioDidSent (guid, document, path) once it is
     * stopped; a recording still running is cancelled first. Must be called on the main thread.
     */
    public void startRecording(int currentAccount, long dialogId, MessageObject replyToMsg, MessageObject replyToTopMsg,
                               TL_stories.StoryItem storyItem, int guid, boolean manual, String quickShortcut, int quickShortcutId) {
        if (recordingSession != null) {
            recordingSession.release();
        }
        recordingAccount = currentAccount;
        recordingGuid = guid;
        recordingDialogId = dialogId;
        recordingReplyTo = replyToMsg;
        recordingTopMsg = replyToTopMsg;
        recordingSend = 0;
        File directory = new File(ApplicationLoader.applicationContext.getCacheDir(), "voice");
        AudioRecordingSession[] holder = new AudioRecordingSession[1];
        holder[0] = new AudioRecordingSession.Builder(ApplicationLoader.applicationContext)
                .setOutputDirectory(directory)
                .setOutputListener(new AudioRecordingSession.OutputListener() {
                    @Override
                    public void onOutputStarted(long outputId, File file) {
                    }

                    @Override
                    public void onBytesAvailable(long outputId, File file, long fromBytes, long byteCount) {
                    }

                    @Override
                    public void onOutputCompleted(long outputId, File file, long totalBytes, long durationMs) {
                        FileLog.d("voice recording " + file.getName() + ": " + totalBytes + " bytes, " + durationMs + " ms");
                    }

                    @Override
                    public void onOutputInvalidated(long outputId, AudioRecordingSession.OutputInvalidationReason reason) {
                    }

                    @Override
                    public void onOutputError(long outputId, Exception error) {
                        FileLog.e(error);
                    }
                })
                .setListener(new AudioRecordingSession.Listener() {
                    @Override
                    public void onStateChanged(AudioRecordingSession.StateInfo state) {
                    }

                    @Override
                    public void onRecordingProgress(long durationMs, double waveformAmplitude) {
                    }

                    @Override
                    public void onMaximumDurationReached() {
                    }

                    @Override
                    public void onRecordingTooShort(long durationMs) {
                        FileLog.d("voice recording too short: " + durationMs + " ms");
                        dropRecording(holder[0]);
                    }

                    @Override
                    public void onPreviewReady(long durationMs, long trimStartMs, long trimEndMs, byte[] waveform) {
                        handPausedRecording(holder[0], durationMs, waveform);
                    }

                    @Override
                    public void onPreviewProgress(long positionMs, long durationMs) {
                    }

                    @Override
                    public void onPreviewPlaybackChanged(boolean playing) {
                    }

                    @Override
                    public void onCompleted(AudioRecordingSession.Result result) {
                        TLRPC.TL_document document = voiceDocument(result);
                        String path = result.getFile().getAbsolutePath();
                        int account = recordingAccount;
                        int sentGuid = recordingGuid;
                        holder[0].release();
                        dropRecording(holder[0]);
                        if (recordingSend == 1) {
                            sendRecordedVoice(account, document, path);
                        }
                        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.audioDidSent, sentGuid, document, path);
                    }

                    @Override
                    public void onError(Exception error) {
                        FileLog.e(error);
                        dropRecording(holder[0]);
                    }
                })
                .build();
        recordingSession = holder[0];
        if (!recordingSession.start()) {
            dropRecording(recordingSession);
        }
    }

    /** Pauses a running recording into its preview, or records on from the preview. */
    public void toggleRecordingPause(boolean voiceOnce) {
        if (recordingSession == null) {
            return;
        }
        AudioRecordingSession.StateInfo info = recordingSession.getStateInfo();
        if (info.canPauseRecording()) {
            recordingSession.pauseRecording();
        } else if (info.canResumeRecording()) {
            recordingSession.resumeRecording();
            if (pausedRecording != null) {
                // Recording on makes the handed copy stale; the next pause or the finish hands a new one.
                pausedRecording.delete();
                pausedRecording = null;
            }
        }
    }

    /**
     * Ends the recording: send 0 cancels it and deletes its files; 1 (send) and 2 (keep) finish it,
     * and the voice document is handed to the recording screen with audioDidSent.
     */
    public void stopRecording(int send, boolean notify, int scheduleDate, boolean once) {
        AudioRecordingSession session = recordingSession;
        if (session == null) {
            return;
        }
        recordingSend = send;
        recordingNotify = notify;
        recordingScheduleDate = scheduleDate;
        recordingOnce = once;
        if (send == 0 || !session.getStateInfo().canFinish()) {
            session.cancel();
            dropRecording(session);
        } else {
            session.finish();
        }
    }

    private void dropRecording(AudioRecordingSession session) {
        if (recordingSession == session) {
            recordingSession = null;
        }
    }

    private static TLRPC.TL_document voiceDocument(AudioRecordingSession.Result result) {
        return voiceDocument(result.getFile(), result.getDurationMs(), result.getWaveform());
    }

    private org.telegram.ui.Components.VideoPlayer videoPlayer;

    /** The player of the round video started by playRoundVideoFrom, or null when none plays. */
    public org.telegram.ui.Components.VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Plays a round video message from its local file (muted or with sound); entry names the screen
     * that started it. Starting it stops the audio player. Returns false when messageObject is no
     * round video or its file is not on disk yet (its download is then asked for).
     */
    public boolean playRoundVideoFrom(MessageObject messageObject, boolean muted, String entry) {
        if (messageObject == null || !messageObject.isRoundVideo()) {
            return false;
        }
        if (videoPlayer != null && isPlayingMessage(messageObject)) {
            if (isPaused) {
                videoPlayer.play();
                isPaused = false;
                postPlayState();
            }
            return true;
        }
        File file = audioFile(messageObject);
        if (file == null) {
            TLRPC.Document document = messageObject.getDocument();
            if (document != null) {
                FileLoader.getInstance(messageObject.currentAccount).loadFile(document, messageObject, 1, 0);
            }
            return false;
        }
        MessageObject previous = playingMessageObject;
        cleanupPlayer(false, false);
        if (videoPlayer != null) {
            videoPlayer.releasePlayer(false);
        }
        org.telegram.ui.Components.VideoPlayer player = new org.telegram.ui.Components.VideoPlayer();
        try {
            player.preparePlayer(Uri.fromFile(file), "other", 0);
            player.setVolume(muted ? 0f : 1f);
            player.play();
        } catch (Exception e) {
            FileLog.e(e);
            player.releasePlayer(false);
            return false;
        }
        videoPlayer = player;
        playingMessageObject = messageObject;
        isPaused = false;
        NotificationCenter.getInstance(messageObject.currentAccount).postNotificationName(NotificationCenter.messagePlayingDidStart, messageObject, previous);
        return true;
    }

    /** The waveform (5-bit samples, packed) of a recorded voice file, or null when it can't be read. */
    public static byte[] getWaveform(String path) {
        if (path == null) {
            return null;
        }
        return org.telegram.utils.recorder.audio.VoiceWaveform.read(path);
    }

    // What the running recording is for and how stopRecording ended it (1: send it, 2: keep it).
    private long recordingDialogId;
    private MessageObject recordingReplyTo;
    private MessageObject recordingTopMsg;
    private int recordingSend;
    private boolean recordingNotify;
    private int recordingScheduleDate;
    private boolean recordingOnce;

    /** A recording stopped with send 1 goes out as a voice message to its dialog (view-once when asked). */
    private void sendRecordedVoice(int account, TLRPC.TL_document document, String path) {
        recordedDocument = document;
        recordedPath = path;
        int seconds = 0;
        for (TLRPC.DocumentAttribute attribute : document.attributes) {
            if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                seconds = (int) attribute.duration;
            }
        }
        new MediaDeliveryRunnable(this, account, seconds, recordingDialogId, recordingTopMsg != null ? recordingTopMsg.getId() : 0, null,
                recordingReplyTo, recordingTopMsg, null, null, 0).run();
    }

    /**
     * saveFile with a spinner shown over context (an activity) while the copy runs when
     * showProgress is set; it closes before onSaved runs.
     */
    public static void saveFile(String path, Context context, int type, String name, String mime, Utilities.Callback<Uri> onSaved, boolean showProgress) {
        final org.telegram.ui.ActionBar.AlertDialog progress;
        if (showProgress && context instanceof android.app.Activity) {
            progress = new org.telegram.ui.ActionBar.AlertDialog(context, org.telegram.ui.ActionBar.AlertDialog.ALERT_TYPE_SPINNER);
            progress.show();
        } else {
            progress = null;
        }
        saveFile(path, context, type, name, mime, uri -> {
            if (progress != null) {
                progress.dismiss();
            }
            if (onSaved != null) {
                onSaved.run(uri);
            }
        });
    }

    /** The finished recording that sendRecordedAudio sends next (its voice document and file). */
    private TLRPC.TL_document recordedDocument;
    private String recordedPath;

    /**
     * Sends the controller's finished recording as a voice message to dialogId (replying to
     * replyToMessage, in the thread of replyToTopMessage), with the recording's sound, schedule and
     * view-once choices; the recording is then handed over and not sent twice.
     */
    public static void sendRecordedAudio(MediaController controller, int account, int duration, long dialogId, long threadId, MessageSuggestionParams suggestionParams,
                                         MessageObject replyToMessage, MessageObject replyToTopMessage, TL_stories.StoryItem storyItem, String quickReplyShortcut, int quickReplyShortcutId) {
        TLRPC.TL_document document = controller.recordedDocument;
        String path = controller.recordedPath;
        controller.recordedDocument = null;
        controller.recordedPath = null;
        if (document == null || path == null) {
            return;
        }
        SendMessagesHelper.getInstance(account).sendMessage(SendMessagesHelper.SendMessageParams.of(document, null, path,
                dialogId, replyToMessage, replyToTopMessage, null, null, null, null, controller.recordingNotify,
                controller.recordingScheduleDate, controller.recordingOnce ? Integer.MAX_VALUE : 0, null, null, false));
    }

    private static TLRPC.TL_document voiceDocument(File file, long durationMs, byte[] waveform) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.mime_type = AudioRecordingSession.MIME_TYPE;
        document.size = file.length();
        document.date = (int) (System.currentTimeMillis() / 1000);
        document.localPath = file.getAbsolutePath();
        document.file_name = file.getName();
        TLRPC.TL_documentAttributeAudio attribute = new TLRPC.TL_documentAttributeAudio();
        attribute.voice = true;
        attribute.duration = durationMs / 1000.0;
        attribute.waveform = waveform;
        document.attributes.add(attribute);
        return document;
    }

    /**
     * A paused recording (toggleRecordingPause): the recording so far goes to the recording screen
     * with audioDidSent, as a copy the screen owns (to preview, send, transcribe or delete), while
     * the session keeps its own file to record on after a resume.
     */
    private void handPausedRecording(AudioRecordingSession session, long durationMs, byte[] waveform) {
        File preview = session.getPreviewFile();
        if (preview == null || recordingSession != session) {
            return;
        }
        File paused = new File(preview.getParentFile(), "paused_" + preview.getName());
        try {
            java.nio.file.Files.copy(preview.toPath(), paused.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            FileLog.e(e);
            return;
        }
        pausedRecording = paused;
        NotificationCenter.getInstance(recordingAccount).postNotificationName(NotificationCenter.audioDidSent, recordingGuid,
                voiceDocument(paused, durationMs, waveform), paused.getAbsolutePath());
    }

    private File pausedRecording;
}
