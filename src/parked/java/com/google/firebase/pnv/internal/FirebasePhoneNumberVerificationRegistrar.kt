/*
 * Supplies the component framework with one definition that builds an FpnvVerificationClient once
 * its required FirebaseAppInstance is available. The factory reads the app's application context,
 * application ID and API key, and passes them into OooO00o_2 together with a new
 * InternalFpnvClient, a CredentialManager and a TestSessionManager.
 */
package com.google.firebase.pnv.internal

import androidx.annotation.Keep
import androidx.credentials.CredentialManager
import appcore.FirebaseAppInstance
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.pnv.OooO00o_2
import componentkit.ComponentDefinition
import componentkit.ComponentDependency
import app.lantetra.internal.FpnvVerificationClient
import app.lantetra.internal.InternalFpnvClient
import app.lantetra.internal.TestSessionManager

/** Registers Firebase Phone Number Verification components. */
@Keep
class FirebasePhoneNumberVerificationRegistrar : ComponentRegistrar {

  override fun getComponents(): List<ComponentDefinition<*>> {
    return listOf(
      ComponentDefinition.builder(FpnvVerificationClient::class.java)
        .add(ComponentDependency.required(FirebaseAppInstance::class.java))
        .factory { container ->
          val firebaseApp = container[FirebaseAppInstance::class.java]
          // The InternalFpnvClient and TestSessionManager are created inside the factory, so each
          // factory call builds fresh ones instead of sharing them.
          OooO00o_2(
            firebaseApp.applicationContext,
            InternalFpnvClient(firebaseApp.applicationContext),
            CredentialManager.create(firebaseApp.applicationContext),
            TestSessionManager(),
            firebaseApp.options.applicationId,
            firebaseApp.options.apiKey,
          )
        }
        .build(),
    )
  }
}
