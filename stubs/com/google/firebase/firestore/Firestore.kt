// Stand-in for Cloud Firestore (its SDK and server are not served here): a small in-memory replacement
// of the calls the app makes. Collections and sub-collections live by path for as long as the process;
// model objects are stored as the fields their getters give (Dates stay Dates) and set back field by field;
// the listeners of a query are told of each change of its collection on the main thread.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseFirestore private constructor() {
    internal val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    internal val listeners = HashMap<String, MutableList<() -> Unit>>()
    internal val mainThread = Handler(Looper.getMainLooper())

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun write(collectionPath: String, id: String, data: Map<String, Any?>) {
        val told = synchronized(this) {
            collections.getOrPut(collectionPath) { LinkedHashMap() }[id] = data
            listeners[collectionPath].orEmpty().toList()
        }
        told.forEach { mainThread.post(it) }
    }

    companion object {
        private val shared = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = shared
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val field: String? = null,
    private val direction: Direction = Direction.ASCENDING,
) {
    enum class Direction { ASCENDING, DESCENDING }

    /**
     * A second orderBy replaces the first here; Firestore adds it as a tie-breaker.
     */
    fun orderBy(field: String, direction: Direction) = Query(firestore, path, field, direction)

    /**
     * Completes at once with the current documents; the real get() reads asynchronously.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    /**
     * Takes a one-argument listener; the real listener also receives a FirebaseFirestoreException,
     * null on success.
     */
    fun addSnapshotListener(listener: (QuerySnapshot) -> Unit): ListenerRegistration {
        val tell = { listener(snapshot()) }
        synchronized(firestore) { firestore.listeners.getOrPut(path) { ArrayList() }.add(tell) }
        firestore.mainThread.post(tell)
        return ListenerRegistration { synchronized(firestore) { firestore.listeners[path]?.remove(tell) } }
    }

    private fun snapshot(): QuerySnapshot {
        var documents = synchronized(firestore) {
            firestore.collections[path].orEmpty().map { DocumentSnapshot(it.key, it.value) }
        }
        if (field != null) {
            documents = documents.filter { it.data!!.containsKey(field) }
                .sortedWith(compareBy { it.data!![field] as Comparable<*>? })
            if (direction == Direction.DESCENDING) documents = documents.reversed()
        }
        return QuerySnapshot(documents)
    }
}

fun interface ListenerRegistration {
    fun remove()
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")

    fun add(data: Any): Task<DocumentReference> {
        val reference = document(UUID.randomUUID().toString().replace("-", "").take(20))
        reference.set(data)
        return Tasks.forResult(reference)
    }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun set(data: Any): Task<Void?> {
        firestore.write(path.substringBeforeLast('/'), id, fields(data))
        return Tasks.forResult(null)
    }

    private fun fields(data: Any): Map<String, Any?> =
        if (data is Map<*, *>) data.entries.associate { it.key.toString() to it.value }
        else data.javaClass.methods
            .filter { it.name.startsWith("get") && it.name != "getClass" && it.parameterCount == 0 }
            .associate { it.name.substring(3).replaceFirstChar(Char::lowercaseChar) to it.invoke(data) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
}

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    /**
     * Writes stored values straight into fields of the same name, with no setters and no type
     * conversion, unlike Firestore's mapper.
     */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { fields ->
        valueType.getDeclaredConstructor().newInstance().also { model ->
            for (field in valueType.declaredFields) if (fields.containsKey(field.name)) {
                field.isAccessible = true
                field.set(model, fields[field.name])
            }
        }
    }
}
