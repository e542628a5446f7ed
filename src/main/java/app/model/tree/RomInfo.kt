/*
 * Works out the vendor ROM name and version from a phone brand and caches them in three fields.
 * Each getter runs detectRom only while romName is empty, so the brand passed on the first
 * successful call decides the result and later brands are ignored. detectRom matches the
 * normalised brand and reads the version from a system property via reflection. It builds the
 * display string as name, a space, then version. Brands not listed fall back to Android and the
 * platform release.
 */
package app.model.tree

import android.os.Build

/**
 * ROM 信息检测器
 *
 * 根据品牌和系统属性识别国内主流 ROM，其余品牌按原生 Android 处理
 */
object RomInfo {
    /**
     * Empty means not yet detected. If detection leaves it empty, every getter call runs detection
     * again. That happens when the nubia name property is missing, or when an exception is thrown
     * before a name is set.
     */
    private var romName: String = ""
    private var romVersion: String = ""
    private var romDisplay: String = ""

    fun getRomName(phoneBrand: String): String {
        if (romName.isEmpty()) {
            detectRom(phoneBrand)
        }
        return romName
    }

    fun getRomVersion(phoneBrand: String): String {
        if (romName.isEmpty()) {
            detectRom(phoneBrand)
        }
        return romVersion
    }

    fun getRomDisplay(phoneBrand: String): String {
        if (romName.isEmpty()) {
            detectRom(phoneBrand)
        }
        return romDisplay
    }

    private fun detectRom(context: String) {
        try {
            // Any exception is only logged. Fields assigned before it keep their new values, and
            // the rest keep their old ones.
            val brand = normalizeBrand(context)
            when (brand) {
                "XIAOMI", "REDMI" -> {
                    romName = "MIUI"
                    // A null lookup becomes an empty version, so romDisplay is then the name
                    // followed by a trailing space.
                    romVersion = getSystemProperty("ro.miui.ui.version.name") ?: ""
                    romDisplay = "$romName $romVersion"
                }
                "REALME", "OPPO" -> {
                    romName = "ColorOS"
                    romVersion = getSystemProperty("ro.build.version.opporom") ?: ""
                    romDisplay = "$romName $romVersion"
                }
                "VIVO" -> {
                    romName = "Funtouch"
                    romVersion = getSystemProperty("ro.vivo.os.version") ?: ""
                    romDisplay = "$romName $romVersion"
                }
                "HONOR" -> {
                    // Order matters here. A device where BuildEx reports a brand is taken as
                    // HarmonyOS even if the magic property is set. Only then is MagicUI tried,
                    // with EMUI as the last resort.
                    when {
                        // HarmonyOS
                        hasHuaweiBuildEx() -> {
                            romName = "HarmonyOS"
                            romVersion = getSystemProperty("hw_sc.build.platform.version") ?: ""
                            romDisplay = "$romName $romVersion"
                        }
                        // MagicUI
                        !getSystemProperty("ro.build.version.magic").isNullOrEmpty() -> {
                            romName = "MagicUI"
                            romVersion = getSystemProperty("ro.build.version.magic") ?: ""
                            romDisplay = "$romName $romVersion"
                        }
                        // EMUI
                        else -> {
                            romName = "EMUI"
                            romVersion = getSystemProperty("ro.build.version.emui") ?: ""
                            romDisplay = "$romName $romVersion"
                        }
                    }
                }
                "HUAWEI" -> {
                    // Unlike HONOR, no MagicUI check is made here.
                    when {
                        // HarmonyOS
                        hasHuaweiBuildEx() -> {
                            romName = "HarmonyOS"
                            romVersion = getSystemProperty("hw_sc.build.platform.version") ?: ""
                            romDisplay = "$romName $romVersion"
                        }
                        else -> {
                            romName = "EMUI"
                            romVersion = getSystemProperty("ro.build.version.emui") ?: ""
                            romDisplay = "$romName $romVersion"
                        }
                    }
                }
                "ONEPLUS" -> {
                    romName = "HydrogenOS"
                    romVersion = getSystemProperty("ro.rom.version") ?: ""
                    romDisplay = "$romName $romVersion"
                }
                "MEIZU" -> {
                    romName = "Flyme"
                    romVersion = getSystemProperty("ro.build.display.id") ?: ""
                    romDisplay = "$romName $romVersion"
                }
                "NUBIA" -> {
                    romName = getSystemProperty("ro.build.nubia.rom.name") ?: ""
                    romVersion = getSystemProperty("ro.build.nubia.rom.code") ?: ""
                    romDisplay = "$romName $romVersion"
                }
                else -> {
                    // 其他品牌按原生 Android 处理
                    romName = "Android"
                    romVersion = Build.VERSION.RELEASE
                    // Uses the normalised brand, so "Samsung" yields "SAMSUNG Android " followed
                    // by the release.
                    romDisplay = "$brand Android ${Build.VERSION.RELEASE}"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes spaces and uppercases, so "One Plus" becomes "ONEPLUS" and reaches its branch.
     */
    fun normalizeBrand(str: String): String {
        return if (str.isEmpty()) "" else str
            .replace(" ", "")
            .uppercase()
    }

    /** 通过 com.huawei.system.BuildEx 判断是否为 HarmonyOS */
    private fun hasHuaweiBuildEx(): Boolean {
        // True only if the class loads and getOsBrand, invoked with the class as receiver, returns
        // a non-empty string. If the lookup throws, the result is false.
        return try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass) as String
            osBrand.isNotEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads android.os.SystemProperties.get(key) reflectively. Any failure gives null, including a
     * null result failing the String cast.
     */
    private fun getSystemProperty(key: String): String? {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java)
            method.invoke(clazz, key) as String
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
