/*
 * Runs the video-call screen. It registers as a CallManager listener, loads the conversation from
 * Realm and checks camera and microphone permissions before it starts or rejoins the meeting and
 * builds the UI. Two RecyclerViews show the key sets of CallManager.mainSessions and
 * secondarySessions. Each CallManager callback is posted to the UI thread and becomes an
 * item-level notification or a debounced full refresh. One main-looper handler runs a countdown
 * that hides the call controls only while the meeting has active sessions and is not reconnecting.
 * The adapters exist only after setupView has run from onPermissionsGranted.
 */
package com.jalretia.team.Activities.Call.VideoCallFragment

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.team.Activities.Base.TeamBaseFragment
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.BottomSheets.Meetings.MeetingUserActionsBottomSheetFragment
import com.jalretia.team.BottomSheets.Meetings.SelectAudioOutputBottomSheetFragment
import com.jalretia.team.BottomSheets.Meetings.SelectVideoOutput.SelectVideoOutputBottomSheetFragment
import com.jalretia.team.BottomSheets.Meetings.WaitingUsers.WaitingUsersBottomSheetFragment
import com.jalretia.team.Components.RoundedIconButton
import com.jalretia.team.Extend.ViewExtension.animateVisibility
import com.jalretia.team.Extend.ViewExtension.setMarginTop
import com.jalretia.team.Extend.ViewExtension.startBlinkAnimation
import com.jalretia.team.Extend.setup
import com.jalretia.team.Managers.Call.CallAudioManager
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Call.MeetingCall
import com.jalretia.team.Models.Call.VideoCallChangesPayload
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView

import io.github.hyuwah.draggableviewlib.DraggableUtils
import io.github.hyuwah.draggableviewlib.DraggableView

import org.webrtc.SurfaceViewRenderer

/**
 * Implements both the adapter callback interface (showCallButtons, showUserOptions) and the
 * CallManager listener interface, so the lists and the call engine both push events into this
 * fragment.
 */
class VideoCallFragment : TeamBaseFragment(), VideoCallAdapterInterface, CallManager.Interface {

    /**
     * Scoped to the host activity, so conversationUUID and the loaded conversation are shared with
     * the activity rather than owned by this fragment.
     */
    private val viewModel: VideoCallViewModel by activityViewModels()

    /**
     * Wraps the local preview card. It is built at the end of setupView with STICKY_X mode, so the
     * card is draggable and snaps horizontally.
     */
    private var someDraggableView: DraggableView<CardView>? = null

    /**
     * Both adapters are lateinit and assigned only in setupMainRecycler and
     * setupSecondaryRecycler. Any notify call that runs before setupView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainAdapter : VideoCallMainAdapter
    private lateinit var secondaryAdapter : VideoCallSecondaryAdapter
    /**
     * Debounces onSessionsChanged. The no-argument Handler binds to the looper of the thread that
     * constructs the fragment.
     */
    private var adapterDataChangedHandler = Handler()
    private var adapterDataChangedRunnable = Runnable {
        updateRecyclerViews()
    }

    /**
     * Shared countdown for hiding the controls. Every removeCallbacksAndMessages(null) on it also
     * cancels a pending fadeOut.
     */
    private val fadeHandler = Handler(Looper.getMainLooper())

    /**
     * Hides the controls only when they are shown, at least one session is active and no
     * reconnection is running. In an empty room or during reconnection the controls therefore stay
     * on screen.
     */
    private val fadeOut = Runnable {
        activity?.runOnUiThread {
            val buttons = requireView().findViewById<RelativeLayout>(R.id.buttons_main_container)
            if (buttons.isVisible && !CallManager.meeting.activeSessions.isEmpty() && !CallManager.isReconnecting)
                manageButtonsVisibility(false)
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is started. The result maps each permission to its grant state, and a single
     * false counts as a denial.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){ isGranted ->
        if ( isGranted.containsValue(false) )
            onPermissionsNotGranted()
        else
            onPermissionsGranted()
    }

    /**
     * Tells the user-actions sheet which session list the tapped participant belongs to.
     */
    enum class RecyclerViewType {
        MAIN,
        SECONDARY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is added before the rest of setup and removed only in onDestroy, so
        // callbacks can arrive while permissions are still pending.
        CallManager.addListener(this)

        // Keeps the back button below the status bar with an extra 8dp, and moves the local stream
        // container down by the top inset. In landscape it also pads the secondary list. The
        // insets are consumed so child views do not apply them again. If the host container is
        // missing, the method returns at once and the conversation and permissions are never set
        // up.
        activity?.findViewById<View>(R.id.video_call_host_container)?.let { rootView ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
                requireView().findViewById<LinearLayout>(R.id.back_to_chat_button).setMarginTop(insets.systemWindowInsetTop + Utils.dpAsPixels(8))
                requireView().findViewById<ConstraintLayout>(R.id.input_stream_container).setMarginTop(insets.systemWindowInsetTop)

                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).setPadding(0, insets.systemWindowInsetTop, 0, 0)
                }
                insets.consumeSystemWindowInsets()
            }
        } ?: return

        // The conversation must exist in Realm before anything else. Otherwise the user sees an
        // error toast and the activity finishes. The queuedMembers listener refreshes the
        // waiting-room button, and isValid guards against a conversation deleted from Realm.
        val conversation = RealmManager.getConversation(viewModel.conversationUUID, realm)
        if (conversation != null) {
            viewModel.conversation = conversation
            viewModel.conversation.queuedMembers.addChangeListener { _, _ ->
                if (viewModel.conversation.isValid) setupWaitingRoomButton()
            }
        } else {
            Toast.makeText(context, R.string.error_entering_meeting, Toast.LENGTH_LONG).show()
            closeActivity()
            return
        }
        // Runs after viewModel.conversation is assigned, because setupView, reached on grant,
        // reads it.
        checkPermissions()
    }

    override fun onDestroy() {
        viewModel.conversation.removeAllChangeListeners()
        viewModel.conversation.queuedMembers.removeAllChangeListeners()
        CallManager.removeListener(this)
        // Clears both handlers so no pending fadeOut or refresh calls requireView after the
        // fragment is destroyed.
        fadeHandler.removeCallbacksAndMessages(null)
        adapterDataChangedHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // onPause releases the surfaces, so on resume an active call reconnects the local surface
        // and redraws both lists.
        if (CallManager.isActive) {
            updateRecyclerViews()
            CallManager.connectLocalSurface()
        }
    }

    override fun onPause() {
        super.onPause()
        CallManager.releaseSurfaces()
    }

    private fun setupView() {

        // Puts the local preview SurfaceView on top of the other SurfaceViews used for remote
        // participants.
        requireView().findViewById<SurfaceViewRenderer>(R.id.local_render_view).setZOrderMediaOverlay(true)

        val conversationContactsView: JalretiaAvatarView = requireView().findViewById(R.id.conversation_avatarInitials)
        conversationContactsView.setup(viewModel.conversation)
        val titleTextView: TextView = requireView().findViewById(R.id.conversation_title_textView)
        titleTextView.text = viewModel.conversation.getConversationTitle()


        val callStatusTextView: TextView = requireView().findViewById<TextView>(R.id.call_status_textView)
        callStatusTextView.text = getString(R.string.call_in_progress).capitalize()
        val reconnectingView = requireView().findViewById<View>(R.id.meeting_reconnecting_view)
        // Shows the current reconnection state. Later changes come through
        // onReconnectionStatusChanged.
        reconnectingView.isVisible = CallManager.isReconnecting

        initButtons()

        setupLocalRenderOverlayView()
        setupMainRecycler()
        setupSecondaryRecycler()
        // Runs after both adapters are assigned. It also starts the fade countdown or pins the
        // controls, depending on active sessions.
        updateRecyclerViewsVisibility()

        someDraggableView =
            DraggableUtils.setupDraggable(requireView().findViewById<CardView>(R.id.input_stream_view))
                .setStickyMode(DraggableView.Mode.STICKY_X)
                .setAnimated(true)
                .build()
    }

    private fun setupLocalRenderOverlayView() {
        // Each track counts as on only when it exists and is enabled. Example: audio on and video
        // off hides the renderer, shows the overlay and shows only the video-disabled icon.
        val audioTrackIsOn =  CallManager.localAudioTrack != null && CallManager.localAudioTrack!!.enabled()
        val videoTrackIsOn =  CallManager.localVideoTrack != null && CallManager.localVideoTrack!!.enabled()

        requireView().findViewById<SurfaceViewRenderer>(R.id.local_render_view).isVisible = videoTrackIsOn
        requireView().findViewById<RelativeLayout>(R.id.local_render_informations_overlay).isVisible = !(audioTrackIsOn && videoTrackIsOn)
        requireView().findViewById<ImageView>(R.id.local_render_audio_muted_icon).isVisible = !audioTrackIsOn
        requireView().findViewById<ImageView>(R.id.local_render_video_disabled_icon).isVisible = !videoTrackIsOn
    }

    private fun initButtons() {
        setupVideoButton()
        setupMicrophoneButton()
        setupAudioOutputButton()
        setupWaitingRoomButton()
        setupRecordingIcon()

        // Restarts the countdown that hides the call buttons
        val resetButtonsDisappear = {
            fadeHandler.let { _ ->
                fadeHandler.removeCallbacksAndMessages(null)
                fadeHandler.postDelayed(fadeOut, fadeDelay)
            }
        }

        val closeCallButton = requireView().findViewById<RoundedIconButton>(R.id.closeCallButton)
        // Does not finish here. The screen closes when CallManager reports onCallEnded.
        closeCallButton.setOnClickListener {
            CallManager.closeCall()
        }

        val audioButton = requireView().findViewById<RoundedIconButton>(R.id.toggleMicButton)
        audioButton.setOnClickListener {
            // Only asks CallManager to toggle. The icon and colours change later, in
            // onLocalAudioTrackChanged.
            toggleMicButton()
            resetButtonsDisappear()
        }

        val videoButton = requireView().findViewById<RoundedIconButton>(R.id.toggleCameraButton)
        videoButton.setOnClickListener {
            toggleVideoButton()
            resetButtonsDisappear()
        }

        val audioSourceButton = requireView().findViewById<RoundedIconButton>(R.id.audioSourceButton)
        audioSourceButton.setOnClickListener {
            SelectAudioOutputBottomSheetFragment().run {
                show(this@VideoCallFragment.parentFragmentManager, this.tag)
            }
            resetButtonsDisappear()
        }

        val switchCameraButton = requireView().findViewById<RoundedIconButton>(R.id.switchCameraButton)
        switchCameraButton.setOnClickListener {
            CallManager.switchCamera()
            resetButtonsDisappear()
        }

        val goBackToChat = requireView().findViewById<LinearLayout>(R.id.back_to_chat_button)
        goBackToChat.setOnClickListener {
            // The back-to-chat button only forwards to the activity's back handling.
            activity?.onBackPressed()
        }

        val waitingRoomButton = requireView().findViewById<ConstraintLayout>(R.id.waiting_room_button)
        waitingRoomButton.setOnClickListener {
            WaitingUsersBottomSheetFragment.newInstance(viewModel.conversationUUID).run {
                show(this@VideoCallFragment.parentFragmentManager, this.tag)
            }
        }

        val inputStreamSettingsButton = requireView().findViewById<CardView>(R.id.input_stream_view)
        inputStreamSettingsButton.setOnClickListener {
            SelectVideoOutputBottomSheetFragment().run {
                show(this@VideoCallFragment.parentFragmentManager, this.tag)
            }
        }
    }

    /**
     * Animates the control bar and the input-settings button together. Pending fades are always
     * cancelled, and a new countdown is armed only when the controls are shown, so hiding them
     * stops the timer.
     */
    private fun manageButtonsVisibility(isVisible: Boolean) {
        val buttons = requireView().findViewById<RelativeLayout>(R.id.buttons_main_container)
        buttons.animateVisibility(isVisible)

        val goToInputSettingsButton = requireView().findViewById<LinearLayout>(R.id.input_stream_settings_button)
        goToInputSettingsButton.animateVisibility(isVisible)

        fadeHandler.removeCallbacksAndMessages(null)
        if(isVisible) fadeHandler.postDelayed(fadeOut, fadeDelay)
    }

    /**
     * Green with the video icon when the local video track is enabled, red with the video-off icon
     * otherwise. If the fragment is detached, each `activity ?: return` leaves the button as it
     * is.
     */
    private fun setupVideoButton() {
        val isVideoEnabled = CallManager.localVideoTrack != null && CallManager.localVideoTrack!!.enabled()
        val videoButton = requireView().findViewById<RoundedIconButton>(R.id.toggleCameraButton)
        if (isVideoEnabled) {
            videoButton.setButtonIcon(ContextCompat.getDrawable(activity ?: return, R.drawable.ic_eva_video_outline))
            videoButton.setButtonIconColor(ContextCompat.getColor(activity ?: return, R.color.videocall_green_color))
            videoButton.setButtonBorderColor(ContextCompat.getColor(activity ?: return, R.color.videocall_green_color))
        } else {
            videoButton.setButtonIcon(ContextCompat.getDrawable(activity ?: return, R.drawable.ic_eva_video_off_outline))
            videoButton.setButtonIconColor(ContextCompat.getColor(activity ?: return, R.color.red))
            videoButton.setButtonBorderColor(ContextCompat.getColor(activity ?: return, R.color.red))
        }
    }

    /**
     * Same pattern as the video button, but blue when the microphone is enabled.
     */
    private fun setupMicrophoneButton() {
        val isAudioEnabled = CallManager.localAudioTrack != null && CallManager.localAudioTrack!!.enabled()
        val audioButton = requireView().findViewById<RoundedIconButton>(R.id.toggleMicButton)
        if (isAudioEnabled) {
            audioButton.setButtonIcon(ContextCompat.getDrawable(activity ?: return, R.drawable.ic_eva_mic_outline))
            audioButton.setButtonIconColor(ContextCompat.getColor(activity ?: return, R.color.videocall_blue_color))
            audioButton.setButtonBorderColor(ContextCompat.getColor(activity ?: return, R.color.videocall_blue_color))
        } else {
            audioButton.setButtonIcon(ContextCompat.getDrawable(activity ?: return, R.drawable.ic_eva_mic_off_outline))
            audioButton.setButtonIconColor(ContextCompat.getColor(activity ?: return, R.color.red))
            audioButton.setButtonBorderColor(ContextCompat.getColor(activity ?: return, R.color.red))
        }
    }

    private fun setupAudioOutputButton() {
        val audioDevice = CallAudioManager.selectedAudioDevice

        // The when is used as an expression with no else, so it must cover every AudioDevice
        // value. Adding a device breaks compilation until an icon is mapped here.
        val audioOutputIcon = when(audioDevice) {
            CallAudioManager.AudioDevice.SPEAKER_PHONE -> R.drawable.ic_eva_volume_up_outline
            CallAudioManager.AudioDevice.EARPIECE -> R.drawable.ic_eva_phone_outline
            CallAudioManager.AudioDevice.WIRED_HEADSET -> R.drawable.ic_eva_headphones_outline
            CallAudioManager.AudioDevice.BLUETOOTH_HEADSET -> R.drawable.ic_eva_bluetooth
        }

        val audioSourceButton = requireView().findViewById<RoundedIconButton>(R.id.audioSourceButton)
        audioSourceButton.setButtonIcon(
            ContextCompat.getDrawable(context ?: return, audioOutputIcon)
        )
    }

    private fun setupWaitingRoomButton() {

        val waitingRoomButton = requireView().findViewById<ConstraintLayout>(R.id.waiting_room_button)

        // Shown only when the meeting tab preference is on, the conversation is an instant meeting
        // or a user room, and the current user owns it.
        waitingRoomButton.isVisible = PreferencesManager.meetingTabVisible()
                && (viewModel.conversation.type == Enums.ConversationTypes.INSTANT_MEETING.value
                || viewModel.conversation.type == Enums.ConversationTypes.USER_ROOM.value)
                && viewModel.conversation.isOwner(PreferencesManager.userUUID)


        // The badge depends on the button's visibility just set above, so a non-owner never sees a
        // badge even when members are queued.
        requireView().findViewById<View>(R.id.waiting_room_badge).isVisible =
            waitingRoomButton.isVisible && viewModel.conversation.queuedMembers.isNotEmpty()
    }

    private fun setupRecordingIcon() {
        // Uses CallManager's conversation UUID rather than the view model's. If that conversation
        // is missing, the icon is left untouched.
        val conversation = RealmManager.getConversation(CallManager.conversationUUID, realm) ?: return

        if (conversation.meeting?.recorded == true) {
            requireView().findViewById<ConstraintLayout>(R.id.recording_icon_container).isVisible = true

            // Blinks the recording dot with a 1000 ms period.
            requireView().findViewById<View>(R.id.recording_blink_view).startBlinkAnimation(1000L)

            requireView().findViewById<ConstraintLayout>(R.id.recording_icon_container).setOnClickListener {
                Utils.showRecordingMeetingAlert(activity)
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.recording_icon_container).isVisible = false
        }
    }

    private fun toggleVideoButton() {
        CallManager.toggleVideoTrack()
    }

    private fun toggleMicButton() {
        CallManager.toggleAudioTrack()
    }

    private fun closeActivity() {
        CallManager.releaseSurfaces()
        activity?.finish()
    }

    private fun checkPermissions() {
        // Falls back to the application context when the fragment is detached, so the permission
        // check can still run.
        val context = context ?: TeamApplication.teamContext

        if (
            ContextCompat.checkSelfPermission(context, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, RECORD_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED
        )
            onPermissionsGranted()
        else if (!shouldShowRequestPermissionRationale(CAMERA_PERMISSION)
            && !shouldShowRequestPermissionRationale(RECORD_AUDIO_PERMISSION)
        ) {
            requestPermissionLauncher.launch(arrayOf(CAMERA_PERMISSION,RECORD_AUDIO_PERMISSION))
        } else
            onPermissionsNotGranted()
    }

    private fun onPermissionsGranted() {
        val localRenderSurface: SurfaceViewRenderer = requireView().findViewById(R.id.local_render_view)
        // Binds the local renderer first. A meeting is started only when none is active, so
        // returning to a running call reuses it. The view is built before the local surface is
        // connected.
        CallManager.initialize(localRenderSurface,true)

        if (!CallManager.isActive)
            CallManager.startMeeting(viewModel.conversationUUID)

        setupView()
        CallManager.connectLocalSurface()
    }

    private fun onPermissionsNotGranted() {
        // Shows the missing-permissions toast and finishes the activity, on the UI thread.
        activity?.runOnUiThread {
            Toast.makeText(activity, R.string.missing_permissions, Toast.LENGTH_LONG)
                .show()
            closeActivity()
        }
    }

    private fun setupMainRecycler() {
        val activity = activity ?: return
        // Adapter positions are the iteration order of mainSessions.keys. Every index passed to
        // notify calls below is computed from that same key set.
        mainAdapter = VideoCallMainAdapter(activity,CallManager.mainSessions.keys, this@VideoCallFragment, realm)
        val layoutManager = object : GridLayoutManager(activity, 2) {}
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Two columns. With 1 or 2 items each item takes the full width, so they stack. With 3
            // items, positions 0 and 1 share a row and position 2 spans both columns. With 4 or
            // more, every item takes one column, so a fifth item sits alone in a half-width cell.
            override fun getSpanSize(position: Int): Int {
                val itemsSize = mainAdapter.itemCount
                return if (itemsSize == 1)
                    2
                else if (itemsSize == 2)
                    2
                else if (itemsSize == 3 && position == 2)
                    2
                else
                    1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.video_call_main_recycler).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.video_call_main_recycler).adapter = mainAdapter
        requireView().findViewById<RecyclerView>(R.id.video_call_main_recycler).setHasFixedSize(true)
    }

    private fun setupSecondaryRecycler() {
        val activity = activity ?: return
        secondaryAdapter = VideoCallSecondaryAdapter(activity,CallManager.secondarySessions.keys, this@VideoCallFragment, realm)
        requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).adapter = secondaryAdapter
        requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).invalidateItemDecorations()
        // Adds an 8dp margin decoration whose layout depends on whether the screen is in
        // landscape.
        requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).addItemDecoration(MarginItemDecoration(Utils.dpAsPixels(8), 0, resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE))

        requireView().findViewById<LinearLayout>(R.id.secondary_stream_collapser).setOnClickListener {

            // Flips the secondary list, stores the choice in CallManager.secondarySessionsVisible
            // so later refreshes keep it, and removes child views when collapsed. The arrow sits
            // at 0 degrees when open and 180 when collapsed.
            requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).isVisible = !requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).isVisible
            CallManager.secondarySessionsVisible = requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).isVisible

            if(!requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).isVisible) requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).removeAllViews()

            requireView().findViewById<ImageView>(R.id.secondary_stream_collapser_icon).animate().rotation(if(CallManager.secondarySessionsVisible) 0f else 180f)
        }
    }

    private fun updateRecyclerViews() {
        // Full refresh, used by the debounce runnable and by onResume.
        mainAdapter.notifyDataSetChanged()
        secondaryAdapter.notifyDataSetChanged()
        updateRecyclerViewsVisibility()
    }

    private fun updateRecyclerViewsVisibility() {
        // The secondary list is shown only when it has sessions and the user has not collapsed it.
        // The collapser is shown whenever there are secondary sessions.
        requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).isVisible = !CallManager.secondarySessions.isEmpty() && CallManager.secondarySessionsVisible
        requireView().findViewById<LinearLayout>(R.id.secondary_stream_collapser).isVisible = !CallManager.secondarySessions.isEmpty()
        requireView().findViewById<ImageView>(R.id.secondary_stream_collapser_icon).rotation = if(CallManager.secondarySessionsVisible) 0f else 180f

        if(!requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).isVisible) requireView().findViewById<RecyclerView>(R.id.video_call_secondary_recycler).removeAllViews()

        // With active sessions the fade countdown restarts and the conversation header is hidden.
        // With none, the controls and the header are shown, and the armed fadeOut will not hide
        // them while the room is empty.
        if(!CallManager.meeting.activeSessions.isEmpty()) {
            fadeHandler.removeCallbacksAndMessages(null)
            fadeHandler.postDelayed(fadeOut, fadeDelay)
            requireView().findViewById<LinearLayout>(R.id.conversation_information_container).isVisible = false
        }
        else {
            manageButtonsVisibility(true)
            requireView().findViewById<LinearLayout>(R.id.conversation_information_container).isVisible = true
        }
    }

    private fun addRecyclerViewItem(sessionId: String) {
        // The index is looked up after CallManager has inserted the session. An id found in
        // neither map triggers no item notification, but visibility is still updated.
        if(CallManager.mainSessions.containsKey(sessionId))
            mainAdapter.notifyItemInserted(CallManager.mainSessions.keys.indexOf(sessionId))
        else if(CallManager.secondarySessions.containsKey(sessionId))
            secondaryAdapter.notifyItemInserted(CallManager.secondarySessions.keys.indexOf(sessionId))
        updateRecyclerViewsVisibility()
    }

    private fun removeRecyclerViewItem(isMainAdapter: Boolean, sessionIndex: Int) {
        if(isMainAdapter)
            // The removed session is already gone from the map, so CallManager supplies its former
            // index and list.
            mainAdapter.notifyItemRemoved(sessionIndex)
        else
            secondaryAdapter.notifyItemRemoved(sessionIndex)
        updateRecyclerViewsVisibility()
    }

    private fun updateRecyclerViewItem(sessionId: String, changesPayload: VideoCallChangesPayload) {
        if(CallManager.mainSessions.containsKey(sessionId))
            // The payload lets the adapter apply a partial change, such as an aspect-ratio reload,
            // instead of rebinding the whole item. Unknown ids are ignored.
            mainAdapter.notifyItemChanged(CallManager.mainSessions.keys.indexOf(sessionId), changesPayload)
        else if(CallManager.secondarySessions.containsKey(sessionId))
            secondaryAdapter.notifyItemChanged(CallManager.secondarySessions.keys.indexOf(sessionId), changesPayload)
    }

    override fun showCallButtons() {
        // Toggles the controls on tap, except during reconnection, when they are held visible.
        if (!CallManager.isReconnecting) {
            manageButtonsVisibility(!requireView().findViewById<RelativeLayout>(R.id.buttons_main_container).isVisible)
        }
    }

    override fun showUserOptions(sessionID : String, recyclerViewType: RecyclerViewType) {
        super.showUserOptions(sessionID, recyclerViewType)

        // Opens the participant actions sheet for the session and its list type.
        MeetingUserActionsBottomSheetFragment(sessionID, recyclerViewType, realm).run {
            show(this@VideoCallFragment.parentFragmentManager, this.tag)
        }
    }

    /** CallManager.Interface Implementation **/

    override fun onSessionsAdded(sessionIds: List<String>) {
        // Each id is notified separately in the given order, so every insertion index reflects the
        // map after that session was added.
        activity?.runOnUiThread {
            sessionIds.forEach { sessionId ->
                addRecyclerViewItem(sessionId)
            }
        }
    }

    override fun onSessionRemoved(sessionId: String, isMainAdapter : Boolean, sessionIndex : Int) {
        // Forwards the removal to the UI thread with the index CallManager provided.
        activity?.runOnUiThread {
            removeRecyclerViewItem(isMainAdapter, sessionIndex)
        }
    }

    override fun onSessionChanged(sessionId: String, reloadAspectRatio : Boolean) {
        activity?.runOnUiThread {
            // Wraps the aspect-ratio flag in a payload and forwards the change to the UI thread.
            updateRecyclerViewItem(sessionId, VideoCallChangesPayload(reloadAspectRatio))
        }
    }

    override fun onSessionsChanged() {
        activity?.runOnUiThread {
            // Debounce: calls within 500 ms of each other collapse into one full refresh. Calls at
            // 0, 200 and 400 ms give a single refresh at 900 ms.
            adapterDataChangedHandler.removeCallbacksAndMessages(null)
            adapterDataChangedHandler.postDelayed(adapterDataChangedRunnable, handlerDelay)
        }
    }

    override fun onLocalIsTalkingStatusChanged(isTalking: Boolean) {
        activity?.runOnUiThread {

             // The talking indicator stays hidden while the microphone is off, even when
             // CallManager reports talking.
             val isMicEnabled = CallManager.localAudioTrack != null && CallManager.localAudioTrack!!.enabled()

            requireView().findViewById<View>(R.id.local_isTalking_view).animateVisibility(isMicEnabled && isTalking)
        }
    }

    override fun onLocalAudioTrackChanged() {
        activity?.runOnUiThread {
            // Refreshes the microphone button and the local overlay together so they always agree.
            setupMicrophoneButton()
            setupLocalRenderOverlayView()
        }
    }

    override fun onLocalVideoTrackChanged() {
        activity?.runOnUiThread {
            // Refreshes the video button and the local overlay together so they always agree.
            setupVideoButton()
            setupLocalRenderOverlayView()
        }
    }

    override fun onAudioSourceChanged() {
        activity?.runOnUiThread {
            // Updates the output icon to the newly selected audio device.
            setupAudioOutputButton()
        }
    }

    override fun onCallEnded() {
        activity?.runOnUiThread {
            // Releases the surfaces and finishes the activity.
            closeActivity()
        }
    }

    override fun recordingStateChanged(isRecording: Boolean) {
        activity?.runOnUiThread {
            // Re-reads the meeting from Realm to decide whether to show the recording indicator,
            // ignoring the isRecording argument.
            setupRecordingIcon()
        }
    }

    override fun meetingJoined(
        meeting: MeetingCall,
        temporaryMeetingID: String
    ) {
        activity?.runOnUiThread {
            viewModel.conversation
            // Shows the controls on join and arms the hide countdown.
            manageButtonsVisibility(true)
        }
    }

    override fun onReconnectionStatusChanged(isReconnecting: Boolean) {
        activity?.runOnUiThread {
            // The reconnect overlay animates in and out with the state. While reconnecting, the
            // controls are forced visible, and fadeOut will not hide them until reconnection ends.
            requireView().findViewById<View>(R.id.meeting_reconnecting_view)?.animateVisibility(isReconnecting)

            if (isReconnecting)
                manageButtonsVisibility(true)
        }
    }

    companion object {
        private const val TAG = "VideoCallFragment"

        private const val CAMERA_PERMISSION = Manifest.permission.CAMERA

        private const val RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO

        /**
         * handlerDelay is the debounce window for full list refreshes, and fadeDelay is how long
         * the controls stay visible without interaction.
         */
        private const val handlerDelay = 500L
        private const val fadeDelay = 3000L
    }
}
