/*
 * The transcription API under the name the service holder uses: it is the backend's
 * speech-recognition interface that VoiceTranscriber takes.
 */
package app.transcribe

typealias MsgTranscribeApi = transcribeapi.TranscribeApi
