/*
 * Fills each tile of a list of call participants from the session IDs in sessionsIDs. A row
 * position is mapped to a session ID, the session is fetched from CallManager.meeting, and
 * setupCommonViews fills the holder's renderer, status icons and avatar. The adapter records the
 * video track each holder was last bound to, so a rebind first detaches the holder's renderer from
 * that track. Both bind overloads go through setupViewHolder.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Models.Call.VideoCallChangesPayload
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.realm.Realm

import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * getItemCount and elementAt read sessionsIDs directly, so any change to it must be followed by a
 * notify call; positions follow its iteration order.
 */
class VideoCallSecondaryAdapter(
        val context: Context,
        private val sessionsIDs: MutableCollection<String>,
        val listener: VideoCallAdapterInterface,
        val realm: Realm
) : RecyclerView.Adapter<VideoCallSecondaryAdapter.ViewHolder>() {
    val TAG = "ConversationsListAdapter"
    /**
     * Holds the on-screen track recorded at each holder's last bind, so the holder's next bind can
     * remove its renderer from that track.
     */
    private val viewHolderMap = mutableMapOf<ViewHolder, VideoTrack>()


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var surfaceViewRenderer: SurfaceViewRenderer = itemView.findViewById(R.id.secondary_surface_view_render)
        var informationContainer: LinearLayout = itemView.findViewById(R.id.secondary_information_container)
        var disabledMicrophoneIcon: ImageView = itemView.findViewById(R.id.secondary_mic_off_icon)
        var disabledVideoIcon: ImageView = itemView.findViewById(R.id.secondary_video_off_icon)
        var enabledScreenSharingIcon: ImageView = itemView.findViewById(R.id.secondary_screen_sharing_on_icon)
        var talkingView: View = itemView.findViewById(R.id.secondary_isTalking_view)
        var userDataContainer: LinearLayout = itemView.findViewById(R.id.secondary_user_data_container)
        var userJalretiaAvatarView: JalretiaAvatarView = itemView.findViewById(R.id.secondary_user_avatar_initials)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_call_secondary, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setupViewHolder(holder, position, VideoCallChangesPayload())
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is read; no payload, or one of another type, falls back to a
        // fresh VideoCallChangesPayload.
        setupViewHolder(holder, position, payloads.firstOrNull() as? VideoCallChangesPayload ?: VideoCallChangesPayload())
    }

    private fun setupViewHolder(holder: ViewHolder, position: Int, payload: VideoCallChangesPayload) {
        // For position 2 the third ID in iteration order is taken; if the meeting has no session
        // for it, the bind returns and the holder is left as it was.
        val id = sessionsIDs.elementAt(position)
        val session = CallManager.meeting.getSession(id) ?: return
        if (viewHolderMap.containsKey(holder))
            // Removing the renderer as a sink stops a recycled tile from still getting the old
            // track's frames.
            viewHolderMap[holder]?.removeSink(holder.surfaceViewRenderer)
        setupCommonViews(
                context = context,
                realm = realm,
                meetingSession = session,
                surfaceView = holder.surfaceViewRenderer,
                userDataContainer = holder.userDataContainer,
                userName = null,
                mutedGroup = holder.informationContainer,
                mutedMic = holder.disabledMicrophoneIcon,
                disabledVideo = holder.disabledVideoIcon,
                sharingScreen = holder.enabledScreenSharingIcon,
                talkAnimation = holder.talkingView,
                connectingState = null,
                userAvatar = holder.userJalretiaAvatarView
        )

        // An exception from initialization is swallowed, so scaling and the click handler are
        // still set.
        try {
            CallManager.initSurfaceView(holder.surfaceViewRenderer, false)
        } catch (_: Exception) {
        }

        holder.surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        holder.itemView.setOnClickListener {
            listener.showUserOptions(session.sessionID, VideoCallFragment.RecyclerViewType.SECONDARY)
        }
        // Only a non-null track is recorded; when there is none, the elvis return skips the
        // assignment.
        viewHolderMap[holder] = session.getOnScreenVideoTrack() ?: return
    }

    override fun getItemCount(): Int {
        return sessionsIDs.size
    }
}
