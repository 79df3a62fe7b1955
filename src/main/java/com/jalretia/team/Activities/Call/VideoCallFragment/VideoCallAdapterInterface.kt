/*
 * Callbacks a video call adapter can invoke; both do nothing by default.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

interface VideoCallAdapterInterface {

    fun showUserOptions(sessionID: String, recyclerViewType: VideoCallFragment.RecyclerViewType) {}
    fun showCallButtons() {}

}
