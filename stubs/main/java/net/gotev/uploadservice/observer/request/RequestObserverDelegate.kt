// Stand-in for net.gotev:uploadservice v4: what an upload observer is told, on the main thread.
package net.gotev.uploadservice.observer.request

import android.content.Context
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

interface RequestObserverDelegate {
    fun onProgress(context: Context, uploadInfo: UploadInfo)
    fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse)
    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)
    /** After onSuccess or onError. */
    fun onCompleted(context: Context, uploadInfo: UploadInfo)
    /** An upload ended while this observer was not registered. */
    fun onCompletedWhileNotObserving()
}
