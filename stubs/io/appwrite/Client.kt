// Stand-in for the Appwrite Android SDK and its server (neither is served here): the client of the
// in-memory replacement in io.appwrite.services. It keeps no connection and dials no address;
// its calls fail while the device has no network.
package io.appwrite

import android.content.Context

class Client(internal val context: Context) {
    /**
     * Ignores its argument; the real client sends its requests there.
     */
    fun setEndpoint(endpoint: String) = this
    fun setProject(value: String) = this
    fun setSelfSigned(status: Boolean) = this
}

// Queries of listDocuments, read back by Databases
object Query {
    fun orderDesc(attribute: String) = "orderDesc:$attribute"
    fun limit(limit: Int) = "limit:$limit"
}
