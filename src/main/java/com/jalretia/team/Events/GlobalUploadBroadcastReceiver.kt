package com.jalretia.team.Events

import android.content.Context
import android.util.Log
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.utils.Enums
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

/**
 * Observes every file upload of the app. The upload id is the temporary message's uuid
 * (NetworkManager.uploadBinary), so progress and outcome land on that message in Realm, where the
 * message bubble reads them.
 */
class GlobalUploadBroadcastReceiver : RequestObserverDelegate {

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        RealmManager.updateMessageUploadStatus(uploadInfo.uploadId, Enums.UploadStatus.IN_PROGRESS)
        RealmManager.updateMessageUploadProgress(uploadInfo.uploadId, uploadInfo.progressPercent)
    }

    override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        RealmManager.updateMessageUploadProgress(uploadInfo.uploadId, 100)
        RealmManager.updateMessageUploadStatus(uploadInfo.uploadId, Enums.UploadStatus.COMPLETED)
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
        Log.e(TAG, "Upload ${uploadInfo.uploadId} failed", exception)
        RealmManager.updateMessageUploadStatus(uploadInfo.uploadId, Enums.UploadStatus.FAILED)
    }

    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
    }

    override fun onCompletedWhileNotObserving() {
    }

    companion object {
        private const val TAG = "GlobalUploadReceiver"
    }
}
