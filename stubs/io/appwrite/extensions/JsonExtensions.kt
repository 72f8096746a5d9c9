// Stand-in for the Appwrite Android SDK (not served here): its JSON helper.
package io.appwrite.extensions

import com.google.gson.Gson

/**
 * A plain function here, whereas the SDK declares toJson as an extension on Any.
 */
fun toJson(value: Any): String = Gson().toJson(value)
