// Stand-in for net.gotev:uploadservice v4: global settings of the upload replacement and the threads its uploads run on.
package net.gotev.uploadservice

import android.app.Application
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object UploadServiceConfig {

    internal var application: Application? = null
        private set

    /** Notification channel of upload notifications whose config names none. */
    var defaultNotificationChannel: String? = null
        private set

    private var isDebug: Boolean = false

    /** Uploads run here, one thread each. */
    internal val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /** Observer delegates are called here. */
    internal val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        application = context
        this.defaultNotificationChannel = defaultNotificationChannel
        isDebug = debug
    }
}
