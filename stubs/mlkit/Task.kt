// Stands in for Play services' Task, which Google ML Kit's process() returns (ML Kit's AARs carry
// Android-only native code and need Play services). The stand-in's work is over when process()
// returns, so a listener runs as soon as it is added, on the thread that adds it.
package com.google.android.gms.tasks

/**
 * Only success and failure listeners exist here, while Play services' Task also offers completion
 * listeners, getResult, isSuccessful and continuations.
 */
class Task<T> private constructor(private val outcome: Result<T>) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply { outcome.onSuccess(listener) }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> =
        apply { outcome.onFailure { listener(it as Exception) } }

    internal companion object {
        fun <T> of(work: () -> T): Task<T> =
            Task(try { Result.success(work()) } catch (e: Exception) { Result.failure(e) })
    }
}
