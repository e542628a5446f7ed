/*
 * Captures the generic type LinkedHashMap<Int, String> so Gson can deserialize into it.
 */
package org.telegram.messenger

import com.google.gson.reflect.TypeToken
import java.util.LinkedHashMap

class LoadTranslatedTextsType : TypeToken<LinkedHashMap<Int, String>>()
