/*
 * Declares a component exposing a SessionsFacade and a SessionsController, a chaining builder that
 * collects its inputs, and a companion of factory helpers. The helpers return default bindings and
 * create the DataStores for session configs and session data. Both stores are built through
 * OooO0o, which picks a multi-process DataStore when the native shared-counter library loads and a
 * single-process one otherwise. A corrupt file is logged and replaced by the serializer's default
 * value. Before DataStore opens either file, OooO makes sure its parent directory exists.
 */
package com.google.firebase.sessions

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.MultiProcessDataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import appcore.FirebaseAppInstance
import installations.InstallationsProvider
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import sessionconfig.SessionConfigsSerializer
import sessionconfig.StoredSessionConfigs
import sessioncore.AppDescriptor
import sessioncore.AppDescriptorFactory
import sessioncore.DefaultSessionsBinding
import sessioncore.DefaultSessionsHelper
import sessioncore.MusicObserver
import sessioncore.SessionsBinding
import sessioncore.SessionsController
import sessioncore.SessionsFacade
import sessioncore.SessionsHelper
import sessioncore.StoredSessionData
import sessionsettings.SettingsSource

interface OooO0O0_2 {

    fun OooO00o(): SessionsFacade

    fun OooO0O0(): SessionsController

    /**
     * Every setter returns the builder, so inputs can be chained before build().
     */
    interface OooO00o_2 {
        fun OooO0o(appContext: Context): OooO00o_2

        fun OooO00o(app: FirebaseAppInstance): OooO00o_2

        fun OooO0O0(sessionSettings: SettingsSource): OooO00o_2

        fun OooO0OO(firebaseInstallations: InstallationsProvider): OooO00o_2

        fun OooO0Oo(dispatcher: CoroutineContext): OooO00o_2

        fun OooO0o0(dispatcher: CoroutineContext): OooO00o_2

        fun build(): OooO0O0_2
    }

    interface OooO0O0_3 {

        companion object OooO00o_2 {

            fun OooO0o0(firebaseApp: FirebaseAppInstance): AppDescriptor {
                return AppDescriptorFactory.create(firebaseApp)
            }

            fun OooOOo0(): SessionsHelper {
                return DefaultSessionsHelper
            }

            fun OooOOOo(): SessionsBinding {
                return DefaultSessionsBinding
            }

            /**
             * The store file is firebaseSessions/sessionConfigsDataStore.data, and its scope runs
             * on the blocking dispatcher. The produceFile lambda prepares the parent directory
             * before returning the file, so the directory exists when DataStore first reads it.
             */
            fun OooOO0(
                    appContext: Context,
                    blockingDispatcher: CoroutineContext,
            ): DataStore<StoredSessionConfigs> {
                return OooO0o(
                        serializer = SessionConfigsSerializer,
                        handler = ReplaceFileCorruptionHandler {
                            // Returning the default value lets reads go on after corruption
                            // instead of failing every time.
                            Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", it)
                            SessionConfigsSerializer.defaultValue
                        },
                        scope = CoroutineScope(blockingDispatcher),
                        produceFile = {
                            appContext.dataStoreFile("firebaseSessions/sessionConfigsDataStore.data")
                                    .apply { OooO() }
                        },
                )
            }

            /**
             * Same pattern as the configs store, but with the caller's serializer and a separate
             * file, so the two stores never share a file.
             */
            fun OooOOO0(
                    appContext: Context,
                    blockingDispatcher: CoroutineContext,
                    sessionDataSerializer: MusicObserver,
            ): DataStore<StoredSessionData> {
                return OooO0o(
                        serializer = sessionDataSerializer,
                        handler = ReplaceFileCorruptionHandler {
                            Log.w("FirebaseSessions", "CorruptionException in session data DataStore", it)
                            sessionDataSerializer.defaultValue
                        },
                        scope = CoroutineScope(blockingDispatcher),
                        produceFile = {
                            appContext.dataStoreFile("firebaseSessions/sessionDataStore.data")
                                    .apply { OooO() }
                        },
                )
            }

            /**
             * A parent that is neither a directory nor creatable ends in an IOException, which
             * surfaces from produceFile when DataStore opens the file.
             */
            fun File.OooO() {
                // A file with no parent has no directory to prepare.
                val parent = parentFile ?: return

                // Only a regular file named firebaseSessions is deleted. A blocking file with any
                // other name stays, and the creation step below then throws.
                if (parent.exists() && !parent.isDirectory && parent.name == "firebaseSessions") {
                    if (!parent.delete()) {
                        throw IOException("Failed to delete conflicting file: $parent")
                    }
                }

                if (!parent.isDirectory) {
                    // Files.createDirectories creates missing ancestors and reports its failures
                    // as exceptions, which are wrapped here with their cause.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Files.createDirectories(parent.toPath())
                        } catch (e: Exception) {
                            throw IOException("Failed to create directory: $parent", e)
                        }
                    } else {
                        // mkdirs also returns false when the directory appeared meanwhile, for
                        // example from another process. The second isDirectory check treats that
                        // case as success.
                        if (!parent.mkdirs() && !parent.isDirectory) {
                            throw IOException("Failed to create directory: $parent")
                        }
                    }
                }
            }

            /**
             * Creates a [DataStore] instance, using the multi-process datastore if the native library
             * is available, and falling back to the single-process implementation otherwise.
             */
            fun <T> OooO0o(
                    serializer: Serializer<T>,
                    handler: ReplaceFileCorruptionHandler<T>,
                    migrations: List<DataMigration<T>> = emptyList(),
                    scope: CoroutineScope,
                    produceFile: () -> File,
            ): DataStore<T> {
                // The library check runs again on every call, so each store makes its own choice
                // between the two factories.
                return if (OooO0oo()) {
                    MultiProcessDataStoreFactory.create(
                        serializer = serializer,
                        corruptionHandler = handler,
                        migrations = migrations,
                        scope = scope,
                        produceFile = produceFile,
                    )
                } else {
                    DataStoreFactory.create(
                        serializer = serializer,
                        corruptionHandler = handler,
                        migrations = migrations,
                        scope = scope,
                        produceFile = produceFile,
                    )
                }
            }

            /** Tries to load the datastore_shared_counter library and returns whether it is available. */
            fun OooO0oo(): Boolean {
                return try {
                    // Loading a library already loaded by the same class loader is a no-op, so
                    // repeated calls return true.
                    System.loadLibrary("datastore_shared_counter")
                    true
                } catch (e: UnsatisfiedLinkError) {
                    false
                } catch (e: SecurityException) {
                    false
                }
            }
        }
    }
}
