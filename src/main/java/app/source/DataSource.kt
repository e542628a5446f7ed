/*
 * Process-wide data NetworkProbeManager keeps: the country resolver, refreshed whenever the app
 * comes to the foreground.
 */
package app.source

import android.content.Context
import android.telephony.TelephonyManager
import org.telegram.messenger.ApplicationLoader
import java.util.Locale

class DataSource {

    val countryResolver = CountryResolver()

    /**
     * The device's country as an upper-case ISO code: the mobile network's country, else the SIM's,
     * else the locale's. Empty until the first refresh.
     */
    class CountryResolver {
        @Volatile
        var country: String = ""
            private set

        fun refresh() {
            val context = ApplicationLoader.applicationContext
            val telephony = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val candidates = listOf(
                runCatching { telephony?.networkCountryIso }.getOrNull(),
                runCatching { telephony?.simCountryIso }.getOrNull(),
                Locale.getDefault().country
            )
            country = candidates.firstOrNull { !it.isNullOrEmpty() }?.uppercase(Locale.US) ?: ""
        }
    }
}
