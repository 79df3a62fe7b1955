// Stand-in for net.gotev:uploadservice v4: hands every upload's events to a delegate while registered, until its lifecycle owner is destroyed.
package net.gotev.uploadservice.observer.request

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.UploadServiceConfig

class RequestObserver(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val delegate: RequestObserverDelegate
) {
    /** An upload ended while this observer was unregistered. */
    private var missedCompletion = false

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) unregister()
    }

    fun register() {
        if (observers.contains(this)) return
        observers.add(this)
        if (!known.contains(this)) known.add(this)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        if (missedCompletion) {
            missedCompletion = false
            delegate.onCompletedWhileNotObserving()
        }
    }

    fun unregister() {
        observers.remove(this)
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    companion object {
        private val observers = ArrayList<RequestObserver>()
        private val known = ArrayList<RequestObserver>()

        /** Runs [event] on the main thread for every registered observer. */
        internal fun dispatch(completed: Boolean, event: RequestObserverDelegate.(Context) -> Unit) {
            UploadServiceConfig.mainHandler.post {
                for (observer in observers.toList()) observer.delegate.event(observer.context)
                if (completed) known.filter { !observers.contains(it) }.forEach { it.missedCompletion = true }
            }
        }
    }
}
