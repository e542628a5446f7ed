/*
 * Persists a plain or encrypted keyset as a text-encoded preference value under one key. The
 * constructor picks the preferences file and opens an editor, and each write serializes the
 * message, encodes the bytes with BytesEncoder and commits. Both writes use the same key, so the
 * latest one replaces any earlier keyset.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import app.keyset.KeysetWriter;

import app.proto.KeysetMessage;
import app.proto.EncryptedKeysetMessage;

import app.encoding.BytesEncoder;

/** A {@link KeysetWriter} storing a keyset in shared preferences. */
public final class SharedPrefsKeysetWriter implements KeysetWriter {
	public final String keysetName;
	/**
	 * A single editor is created per writer and reused, so each commit also flushes any other
	 * edits pending on it.
	 */
	public final SharedPreferences.Editor editor;

	/**
	 * Constructor.
	 *
	 * @param context Context used for acquiring SharedPreferences
	 * @param keysetName The name of the preference key storing the keyset, must not be {@code null}
	 * @param sharedPrefsFileName The name of the file the shared preferences use, uses the
	 *     application's default if {@code null}
	 */
	public SharedPrefsKeysetWriter(Context context, String keysetName,
			String sharedPrefsFileName) {

		if (keysetName == null) {
			throw new IllegalArgumentException("keysetName cannot be null");
		}
		this.keysetName = keysetName;

		// The application context is used, so the writer never keeps the passed-in context itself.
		Context appContext = context.getApplicationContext();
		if (sharedPrefsFileName == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		} else {
			editor = appContext.getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE)
					.edit();
		}
	}

	@Override
	public void writeKeyset(KeysetMessage keyset)
			throws IOException {

		// commit() writes synchronously and returns false on failure, and that result is turned
		// into the IOException below.
		if (!editor.putString(keysetName, BytesEncoder.encode(keyset.toByteArray())).commit()) {
			throw new IOException("Failed to write to SharedPreferences");
		}
	}

	@Override
	public void writeEncryptedKeyset(EncryptedKeysetMessage encryptedKeyset)
			throws IOException {

		if (!editor.putString(
				keysetName, BytesEncoder.encode(encryptedKeyset.toByteArray())).commit()) {
			throw new IOException("Failed to write to SharedPreferences");
		}
	}
}
