// Stand-in for the Appwrite Android SDK (not served here): the models its calls return.
package io.appwrite.models

class Session(val userId: String)

/**
 * Holds only id and data; the SDK's Document also carries collection, database, timestamps and
 * permissions.
 */
class Document(val id: String, val data: Map<String, Any?>)

class DocumentList(val total: Int, val documents: List<Document>)

class RealtimeResponseEvent<T>(val channels: List<String>, val payload: T)
