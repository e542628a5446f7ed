/*
 * Identifies the vendor ROM and its version from a phone brand string and caches the result in
 * three shared mutable fields. Each getter calls detectRom only while romName is empty, so the
 * first successful call's brand decides the cached values and later brands are ignored. detectRom
 * reads versions through getSystemProperty and uses isHarmonyOs to separate HarmonyOS from EMUI or
 * MagicUI.
 */
package app.tree

import android.os.Build

object RomDetector {
    /**
     * An empty romName means detection has not yet produced a name, which is what makes the
     * getters retry.
     */
    var romName = ""
    var romVersion = ""
    var romDescription = ""

    fun normalizeBrand(phoneBrand: String): String {
        // Spaces are removed and letters upper-cased without locale rules, so " red mi" becomes
        // "REDMI" and matches a branch in detectRom.
        if (phoneBrand.isEmpty()) return ""
        return phoneBrand.replace(" ", "").uppercase()
    }

    fun getRomName(phoneBrand: String): String {
        // The same lazy check is used by all three getters; if detection leaves romName empty, for
        // example a NUBIA device without its name property, every call detects again.
        if (romName.isEmpty()) detectRom(phoneBrand)
        return romName
    }

    fun getRomVersion(phoneBrand: String): String {
        if (romName.isEmpty()) detectRom(phoneBrand)
        return romVersion
    }

    fun getRomDescription(phoneBrand: String): String {
        if (romName.isEmpty()) detectRom(phoneBrand)
        return romDescription
    }

    fun isHarmonyOs(): Boolean {
        return try {
            // The BuildEx class and its getOsBrand method are reached by reflection; a missing
            // class or method, or a non-String result, throws and yields false.
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass) as String
            osBrand.isNotEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getSystemProperty(key: String): String? {
        return try {
            // The android.os.SystemProperties.get(String) method is called by reflection; any
            // failure is printed and becomes null, which detectRom turns into an empty version.
            val systemProperties = Class.forName("android.os.SystemProperties")
            val method = systemProperties.getDeclaredMethod("get", String::class.java)
            method.invoke(systemProperties, key) as String
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun detectRom(phoneBrand: String) {
        try {
            val normalizedBrand = normalizeBrand(phoneBrand)
            when (normalizedBrand) {
                "XIAOMI", "REDMI" -> {
                    romName = "MIUI"
                    romVersion = getSystemProperty("ro.miui.ui.version.name") ?: ""
                    romDescription = "$romName $romVersion"
                }

                "HUAWEI" -> {
                    if (isHarmonyOs()) {
                        romName = "HarmonyOS"
                        romVersion = getSystemProperty("hw_sc.build.platform.version") ?: ""
                        romDescription = "$romName $romVersion"
                    } else {
                        romName = "EMUI"
                        romVersion = getSystemProperty("ro.build.version.emui") ?: ""
                        romDescription = "$romName $romVersion"
                    }
                }

                "HONOR" -> {
                    if (isHarmonyOs()) {
                        romName = "HarmonyOS"
                        romVersion = getSystemProperty("hw_sc.build.platform.version") ?: ""
                        romDescription = "$romName $romVersion"
                    } else if (!getSystemProperty("ro.build.version.magic").isNullOrEmpty()) {
                        romName = "MagicUI"
                        romVersion = getSystemProperty("ro.build.version.magic") ?: ""
                        romDescription = "$romName $romVersion"
                    } else {
                        romName = "EMUI"
                        romVersion = getSystemProperty("ro.build.version.emui") ?: ""
                        romDescription = "$romName $romVersion"
                    }
                }

                "OPPO", "REALME" -> {
                    romName = "ColorOS"
                    romVersion = getSystemProperty("ro.build.version.opporom") ?: ""
                    romDescription = "$romName $romVersion"
                }

                "VIVO" -> {
                    romName = "Funtouch"
                    romVersion = getSystemProperty("ro.vivo.os.version") ?: ""
                    romDescription = "$romName $romVersion"
                }

                "ONEPLUS" -> {
                    romName = "HydrogenOS"
                    romVersion = getSystemProperty("ro.rom.version") ?: ""
                    romDescription = "$romName $romVersion"
                }

                "NUBIA" -> {
                    romName = getSystemProperty("ro.build.nubia.rom.name") ?: ""
                    romVersion = getSystemProperty("ro.build.nubia.rom.code") ?: ""
                    romDescription = "$romName $romVersion"
                }

                "MEIZU" -> {
                    romName = "Flyme"
                    romVersion = getSystemProperty("ro.build.display.id") ?: ""
                    romDescription = "$romName $romVersion"
                }

                else -> {
                    // Unlisted brands report Android with Build.VERSION.RELEASE; an empty brand
                    // gives a description that starts with a space.
                    romName = "Android"
                    romVersion = Build.VERSION.RELEASE
                    romDescription = "$normalizedBrand Android ${Build.VERSION.RELEASE}"
                }
            }
        } catch (e: Exception) {
            // The exception is swallowed, leaving the fields as far as they were set; an empty
            // romName makes the next getter retry.
            e.printStackTrace()
        }
    }

}
