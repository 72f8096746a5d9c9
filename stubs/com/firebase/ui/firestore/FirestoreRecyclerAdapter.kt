// Stand-in for FirebaseUI's Firestore adapter (its POM can't be read here): a RecyclerView adapter that
// listens to a query while started and binds each document, converted to the model class.
package com.firebase.ui.firestore

import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

class FirestoreRecyclerOptions<T> private constructor(internal val query: Query, internal val modelClass: Class<T>) {
    class Builder<T> {
        private lateinit var query: Query
        private lateinit var modelClass: Class<T>

        fun setQuery(query: Query, modelClass: Class<T>) = apply {
            this.query = query
            this.modelClass = modelClass
        }

        fun build() = FirestoreRecyclerOptions(query, modelClass)
    }
}

abstract class FirestoreRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val options: FirestoreRecyclerOptions<T>) :
    RecyclerView.Adapter<VH>() {
    private var snapshots = emptyList<DocumentSnapshot>()
    private var registration: ListenerRegistration? = null

    fun startListening() {
        // Each snapshot replaces the whole list and calls notifyDataSetChanged, whereas FirebaseUI
        // reports each added, changed, moved or removed row.
        registration = options.query.addSnapshotListener {
            snapshots = it.documents
            notifyDataSetChanged()
        }
    }

    fun stopListening() {
        registration?.remove()
        registration = null
    }

    override fun getItemCount() = snapshots.size

    override fun onBindViewHolder(holder: VH, position: Int) =
        onBindViewHolder(holder, position, snapshots[position].toObject(options.modelClass)!!)

    protected abstract fun onBindViewHolder(holder: VH, position: Int, model: T)
}
