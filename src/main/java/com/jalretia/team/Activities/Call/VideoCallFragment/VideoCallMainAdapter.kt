/*
 * Shows one row per call session in a RecyclerView, each row rendering that session's video in a
 * SurfaceViewRenderer beside its name, avatar and status icons. Each bind looks the row's session
 * up in CallManager.meeting and fills the shared views through setupCommonViews. It then
 * initializes the renderer on CallManager's shared EGL context and records which video track feeds
 * the holder in viewHolderMap. On the next bind that record is used to detach the old track first.
 * Taps on the row and on its actions area are passed to the listener.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Models.Call.VideoCallChangesPayload
import com.jalretia.team.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.realm.Realm

import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Row positions follow the iteration order of sessionsIDs, so that collection's order decides the
 * order of rows on screen.
 */
class VideoCallMainAdapter(
    val context: Context,
    private val sessionsIDs: Collection<String>,
    val listener: VideoCallAdapterInterface,
    val realm: Realm
) :
    RecyclerView.Adapter<VideoCallMainAdapter.ViewHolder>() {
    val TAG = "ConversationsListAdapter"

    /**
     * Holds, for each holder, the video track recorded at its last bind, so the track's sink on
     * the holder's renderer can be removed when the holder is rebound.
     */
    private val viewHolderMap = linkedMapOf<ViewHolder, VideoTrack>()

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var surfaceViewRenderer: SurfaceViewRenderer = itemView.findViewById(R.id.main_surface_view_render)
        var informationContainer: LinearLayout = itemView.findViewById(R.id.main_information_container)
        var userDataContainer: LinearLayout = itemView.findViewById(R.id.main_user_data_container)
        var disabledMicrophoneIcon: ImageView = itemView.findViewById(R.id.main_mic_off_icon)
        var disabledVideoIcon: ImageView = itemView.findViewById(R.id.main_video_off_icon)
        var enabledScreenSharingIcon: ImageView = itemView.findViewById(R.id.main_screen_sharing_on_icon)
        var userJalretiaAvatarView: JalretiaAvatarView = itemView.findViewById(R.id.main_user_avatar_initials)
        var talkingView: View = itemView.findViewById(R.id.main_isTalking_view)
        var userNameTextView: TextView = itemView.findViewById(R.id.main_user_name_textView)
        var connectingStateTextView: TextView = itemView.findViewById(R.id.main_connecting_state_textView)
        var actionsContainer: LinearLayout = itemView.findViewById(R.id.main_actions_container)
        // Set on every bind and read later by the frame-resolution callback, so the callback
        // checks the session the recycled holder shows now rather than the one it was created for.
        var sessionID: String? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)

        val contactView = inflater.inflate(R.layout.item_video_call_main, parent, false)

        return ViewHolder(contactView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setupViewHolder(holder, position, VideoCallChangesPayload())
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is used. A missing payload, or one of another type, falls back to
        // a default VideoCallChangesPayload, as in a full bind.
        val payload = payloads.firstOrNull()
        setupViewHolder(holder, position, payload as? VideoCallChangesPayload ?: VideoCallChangesPayload())
    }

    private fun setupViewHolder(holder: ViewHolder, position: Int, payload: VideoCallChangesPayload) {
        // Position must be below sessionsIDs.size. If the meeting no longer knows the session, the
        // bind stops here and the holder keeps whatever it showed before.
        val session = CallManager.meeting.getSession(sessionsIDs.elementAt(position)) ?: return
        holder.sessionID = session.sessionID
        // Detaching the previous track stops a recycled renderer from still drawing frames from
        // the session it showed last.
        if (viewHolderMap.containsKey(holder)) {
            viewHolderMap[holder]?.removeSink(holder.surfaceViewRenderer)
        }
        setupCommonViews(
            context,
            realm,
            session,
            holder.surfaceViewRenderer,
            holder.userDataContainer,
            holder.userJalretiaAvatarView,
            holder.userNameTextView,
            holder.informationContainer,
            holder.disabledMicrophoneIcon,
            holder.disabledVideoIcon,
            holder.enabledScreenSharingIcon,
            holder.talkingView,
            holder.connectingStateTextView
        )
        // Any exception while configuring or initializing the renderer is swallowed, so the click
        // listeners and track record below are still set.
        try {
            with(holder.surfaceViewRenderer) {
                this.setMirror(false)
                this.setEnableHardwareScaler(true)
                this.init(CallManager.rootEglBase.eglBaseContext, object : RendererCommon.RendererEvents {
                    override fun onFirstFrameRendered() {}
                    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                        // With aspect-fill scaling the renderer keeps its layout, and the video is
                        // cropped to fill it.
                        if(holder.sessionID?.let { CallManager.meeting.getSession(it) }?.scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) return
                        // Size the renderer to keep the video's aspect ratio
                        TeamApplication.currentActivity?.runOnUiThread {
                            // Portrait video keeps the current height and derives the width: a
                            // 720x1280 frame with a 1000 px tall view gives 1000*720/1280 = 562
                            // px. Square or landscape frames keep the width instead: 1280x720 at
                            // 1080 px wide gives a height of 607 px.
                            if(videoHeight > videoWidth){
                                holder.surfaceViewRenderer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                                holder.surfaceViewRenderer.layoutParams.width =
                                    (holder.surfaceViewRenderer.height.toFloat()*(videoWidth.toFloat()/videoHeight)).toInt()
                            }else{
                                holder.surfaceViewRenderer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                                holder.surfaceViewRenderer.layoutParams.height =
                                    (holder.surfaceViewRenderer.width.toFloat()*(videoHeight.toFloat()/videoWidth)).toInt()
                            }
                        }
                    }
                })
            }
        } catch (e: Exception) {}
        // Undoes any earlier size fixed by the resolution callback, letting the view span the
        // width again, and reapplies the session's scaling type when one is set.
        if(payload.reloadAspectRatio) {
            val layoutParams = holder.surfaceViewRenderer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            session.scalingType?.let {
                holder.surfaceViewRenderer.setScalingType(it)
            }
        }
        holder.itemView.setOnClickListener {
            listener.showCallButtons()
        }
        holder.actionsContainer.setOnClickListener {
            listener.showUserOptions(session.sessionID, VideoCallFragment.RecyclerViewType.MAIN)
        }
        // The track is recorded only when the session has an on-screen track; otherwise the bind
        // ends without updating the map.
        viewHolderMap[holder] = session.getOnScreenVideoTrack() ?: return
    }

    override fun getItemCount(): Int {
        return sessionsIDs.size
    }

}
