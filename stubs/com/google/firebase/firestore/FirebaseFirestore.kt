/*
 * Stand-in for Cloud Firestore, which no registry here serves: a small working document store, in
 * memory and one per process, with only what the app calls. Writing a document through this API
 * plays the part of whoever edits the console; its listeners run as Firestore's do.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier
import java.util.Date

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)

/** A value that the store replaces when it writes the document. */
class FieldValue private constructor() {
    companion object {
        /** Becomes the time of the write. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}

/** One document as it stood: no data when it does not exist. */
class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any>?) {
    fun exists(): Boolean = data != null
}

class FirebaseFirestore private constructor() {

    internal val documents = HashMap<String, Map<String, Any>>()
    internal val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(name: String): CollectionReference = CollectionReference(this, name)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val store: FirebaseFirestore, private val name: String) {
    fun document(id: String): DocumentReference = DocumentReference(store, name, id)
}

class DocumentReference internal constructor(private val store: FirebaseFirestore, collection: String, private val id: String) {

    private val path = "$collection/$id"

    private fun snapshot() = DocumentSnapshot(id, store.documents[path])

    /** Calls the listener at once with the current state, then after each set, until removed. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val list = store.listeners.getOrPut(path) { mutableListOf() }
        list.add(listener)
        listener.onEvent(snapshot(), null)
        return ListenerRegistration { list.remove(listener) }
    }

    /** Stores a map, or an object's fields; a FieldValue.serverTimestamp() becomes the time of the write. */
    fun set(data: Any): Task<Void> {
        val fields: Map<*, *> = data as? Map<*, *> ?: data.javaClass.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) }
            .associate { it.isAccessible = true; it.name to it.get(data) }
        val now = Date()
        @Suppress("UNCHECKED_CAST")
        store.documents[path] = fields.entries.associate { (key, value) ->
            key.toString() to (if (value is FieldValue) now else value)
        } as Map<String, Any>
        store.listeners[path]?.toList()?.forEach { it.onEvent(snapshot(), null) }
        return Tasks.forResult(null)
    }
}
