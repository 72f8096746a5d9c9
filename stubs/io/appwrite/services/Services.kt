// Stand-in for the Appwrite Android SDK and its server (neither is served here): a small in-memory
// replacement of the calls the app makes. Documents live by database, collection and id for as long as
// the process; data goes through JSON as over the network (numbers come back as Double). Each suspending
// call suspends its caller and resumes it from a background thread, as the network client does,
// and fails while the device has no network.
// Subscribers of databases.<db>.collections.<collection>.documents.<id> are told of each change of that document.
package io.appwrite.services

import android.net.ConnectivityManager
import com.google.gson.Gson
import io.appwrite.Client
import io.appwrite.exceptions.AppwriteException
import io.appwrite.models.Document
import io.appwrite.models.DocumentList
import io.appwrite.models.RealtimeResponseEvent
import io.appwrite.models.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

private val documents = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
private val subscribers = HashMap<String, MutableList<(RealtimeResponseEvent<Any>) -> Unit>>()

// Runs the call on Dispatchers.IO; the caller always suspends, even when the call is done first.
// Without a network the call fails with an IOException, as the network client's calls do.
@Suppress("DEPRECATION")
private suspend fun <T> network(client: Client, call: () -> T): T = suspendCoroutineUninterceptedOrReturn { caller ->
    Dispatchers.IO.asExecutor().execute {
        caller.intercepted().resumeWith(runCatching {
            val connectivity = client.context.getSystemService(ConnectivityManager::class.java)
            if (connectivity.activeNetworkInfo?.isConnected != true) throw IOException("No network")
            call()
        })
    }
    COROUTINE_SUSPENDED
}

class Account(private val client: Client) {
    /**
     * Every call makes a new user here, while Appwrite refuses a new session when one is already
     * active.
     */
    suspend fun createAnonymousSession(): Session = network(client) {
        Session(UUID.randomUUID().toString())
    }
}

class Databases(private val client: Client) {
    suspend fun getDocument(databaseId: String, collectionId: String, documentId: String): Document =
        network(client) {
            val data = synchronized(documents) { documents["$databaseId/$collectionId"]?.get(documentId) }
                ?: throw AppwriteException("Document with the requested ID could not be found.")
            Document(documentId, data)
        }

    suspend fun listDocuments(databaseId: String, collectionId: String, queries: List<String>? = null): DocumentList =
        network(client) {
            var list = synchronized(documents) {
                documents["$databaseId/$collectionId"].orEmpty().map { Document(it.key, it.value) }
            }
            // Order first, then limit, whatever order the queries come in
            for (query in queries.orEmpty().sortedBy { it.startsWith("limit") }) {
                val (method, value) = query.split(":", limit = 2)
                list = when (method) {
                    "orderDesc" -> list.sortedByDescending { (it.data[value] as? Number)?.toDouble() }
                    "limit" -> list.take(value.toInt())
                    else -> throw AppwriteException("Invalid query: $query")
                }
            }
            // The total here counts only the documents left after the limit, while Appwrite's
            // total counts every matching document regardless of limit.
            DocumentList(list.size, list)
        }

    suspend fun createDocument(databaseId: String, collectionId: String, documentId: String, data: Any): Document =
        network(client) {
            write(databaseId, collectionId, documentId) { old ->
                if (old != null) throw AppwriteException("Document with the requested ID already exists.")
                fields(data)
            }
        }

    suspend fun updateDocument(databaseId: String, collectionId: String, documentId: String, data: Any): Document =
        network(client) {
            write(databaseId, collectionId, documentId) { old ->
                (old ?: throw AppwriteException("Document with the requested ID could not be found.")) + fields(data)
            }
        }

    private fun write(databaseId: String, collectionId: String, documentId: String,
                      change: (Map<String, Any?>?) -> Map<String, Any?>): Document {
        val channel = "databases.$databaseId.collections.$collectionId.documents.$documentId"
        val (data, told) = synchronized(documents) {
            val collection = documents.getOrPut("$databaseId/$collectionId") { LinkedHashMap() }
            val data = change(collection[documentId])
            collection[documentId] = data
            data to subscribers[channel].orEmpty().toList()
        }
        told.forEach { it(RealtimeResponseEvent(listOf(channel), data)) }
        return Document(documentId, data)
    }

    @Suppress("UNCHECKED_CAST")
    private fun fields(data: Any): Map<String, Any?> =
        Gson().run { fromJson(toJson(data), Map::class.java) as Map<String, Any?> }
}

class Realtime(client: Client) {
    /**
     * Returns nothing here, so a callback stays subscribed for the life of the process; the SDK
     * returns a RealtimeSubscription that can be closed.
     */
    fun subscribe(vararg channels: String, callback: (RealtimeResponseEvent<Any>) -> Unit) {
        synchronized(documents) {
            channels.forEach { subscribers.getOrPut(it) { ArrayList() }.add(callback) }
        }
    }
}
