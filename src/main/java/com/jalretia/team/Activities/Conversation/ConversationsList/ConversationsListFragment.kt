/*
 * Shows one of several lists picked by the FragmentType argument: conversations or instant
 * meetings, spaces, or sectioned meetings, each backed by Realm queries on the fragment's realm.
 * For every type except meetings it also fills a second, sectioned search list, with local Realm
 * matches in one section and contacts from a network search in another; filterConversationsList
 * drives that search. Taps on either list are routed by actionType: SHARE passes the launching
 * intent's files or text to a chosen conversation or user, FORWARD hands a SearchConversation to
 * conversationClickedLambda, and any other value opens the conversation. onAttach must read the
 * arguments before onActivityCreated calls setupView, because setupView branches on fragmentType.
 */
package com.jalretia.team.Activities.Conversation.ConversationsList

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.team.Activities.Base.TeamBaseFragment
import com.jalretia.team.Activities.Conversation.ConversationsList.Meeting.MeetingSectionsAdapter
import com.jalretia.team.Activities.Preview.UploadPreviewActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.BottomSheets.Meetings.ScheduledMeetingBottomSheetFragment
import com.jalretia.team.Components.PersonalRoomView
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.RealtimeManagerInterface
import com.jalretia.team.Models.Objects.SearchConversation
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Enums.ConversationTypes
import com.jalretia.team.utils.Enums.FragmentType
import com.jalretia.team.utils.Enums.ShareConversationActionType
import com.jalretia.team.utils.RealPathUtils
import com.jalretia.team.utils.Utils
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.realm.RealmResults
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The list adapters report taps and empty states through the two adapter interfaces, and the
 * realtime manager reaches the fragment through updateUserRoomURL.
 */
class ConversationsListFragment :
	TeamBaseFragment(),
	ConversationsListAdapter.ConversationsListAdapterInterface,
	SearchConversationsAdapterInterface,
	RealtimeManagerInterface {
	private var mAdapterMeetingSections: MeetingSectionsAdapter? = null
	private var mAdapterConversation: ConversationsListAdapter? = null
	private var mAdapterSpace: SpaceListAdapter? = null
	/**
	 * Set by the host and invoked only when actionType is FORWARD.
	 */
	var conversationClickedLambda: ((searchConversation: SearchConversation) -> Unit)? = null
	
	/**
	 * Adapter for the search recycler; setupView adds the local section first and the remote
	 * section second, which fixes their display order.
	 */
	private val mAdapterFakeConversation = SectionedRecyclerViewAdapter()
	private var sectionLocalConversations: SearchConversationsSection? = null
	private var sectionRemoteConversations: SearchConversationsSection? = null
	/**
	 * Both lists are cleared and refilled in place, then handed to their sections through setList.
	 */
	private val searchLocalConversations: ArrayList<SearchConversation> = ArrayList()
	private val searchRemoteConversations: ArrayList<SearchConversation> = ArrayList()
	/**
	 * The query whose network reply may still be applied; replies for any other query are dropped,
	 * and setting it to null in the reset drops every pending reply.
	 */
	private var latestSearchQuery: String? = null
	/**
	 * Set for CONVERSATIONS, INSTANT_MEETINGS and SPACES and left null for MEETINGS; its change
	 * listener is removed in onDestroyView.
	 */
	private var conversationsHistory: RealmResults<Conversation>? = null
	private var fragmentType: FragmentType? = null
	/**
	 * With NONE, or any value other than SHARE or FORWARD, a tap simply opens the conversation.
	 */
	private var actionType: ShareConversationActionType = ShareConversationActionType.NONE
	
	companion object {
		
		@JvmStatic
		fun newInstance(fragmentType: FragmentType, typeAction: ShareConversationActionType): ConversationsListFragment {
			val fragment = ConversationsListFragment()
			
			val args = Bundle()
			// Stored by ordinal and read back with values()[ordinal], so the arguments depend on
			// the enum's declaration order.
			args.putInt("fragmentType", fragmentType.ordinal)
			// Stored as the identifier string and turned back into the enum by
			// getActionTypeFromValue in onAttach.
			args.putString("typeAction", typeAction.identifier)
			
			fragment.arguments = args
			
			return fragment
		}
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
		
		if (arguments != null) {
			// Bundle.getInt returns 0 for a missing key, so arguments without "fragmentType" map
			// to the first FragmentType value.
			val fragType = arguments?.getInt("fragmentType")
			fragmentType = fragType?.let { FragmentType.values()[it] }
		}
		
		if (arguments != null) {
			val actionType = arguments?.getString("typeAction")
			actionType?.let {
				this.actionType = ShareConversationActionType.getActionTypeFromValue(it)
			}
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The same constant is compared as both request and result code; when the upload preview
		// reports it, the whole share task is closed.
		if (requestCode == UploadPreviewActivity.RESULT_CODE && resultCode == UploadPreviewActivity.RESULT_CODE) {
			activity?.finishAndRemoveTask()
		}
	}
	
	/**
	 * An empty query restores the full search lists, and a non-empty one runs the local and remote
	 * search; spaces use the adapter's own Filter, and meetings ignore the query.
	 */
	fun filterConversationsList(query: String) {
		when (fragmentType) {
			FragmentType.CONVERSATIONS, FragmentType.INSTANT_MEETINGS -> {
				if (query.isNotEmpty()) {
					searchConversation(query)
				} else {
					resetSearchConversationList()
				}
			}
			FragmentType.SPACES -> {
				mAdapterSpace?.filter?.filter(query)
			}
			else -> {
			}
		}
	}
	
	fun setSearchEnabled(isVisible: Boolean) {
		requireView().findViewById<ConstraintLayout>(R.id.search_container)?.apply {
			visibility = if (isVisible) View.VISIBLE else View.GONE
		}
	}
	
	/**
	 * A uuid found as a local conversation is passed as the second argument; any other uuid goes
	 * as the third argument, with null as the second.
	 */
	private fun openConversationIntent(uuid: String) {
		if (RealmManager.getConversation(uuid, realm) != null) {
			activity?.apply {
				Utils.openConversationActivity(this, uuid)
			}
		} else {
			activity?.apply {
				Utils.openConversationActivity(this, null, uuid)
			}
		}
		
	}
	
	/**
	 * Resolves the tapped uuid in order: an existing conversation keeps its uuid; otherwise a user
	 * who already has a single conversation with us gives that conversation's uuid; otherwise the
	 * uuid is kept as a user uuid. Exactly one of the two ends non-null.
	 */
	private fun manageShareIntent(uuid: String) {
		var conversationUuid: String? = null
		@Suppress("VARIABLE_WITH_REDUNDANT_INITIALIZER")
		var userUuid: String? = null
		RealmManager.getConversation(uuid, realm)?.let {
			conversationUuid = uuid
		} ?: run {
			RealmManager.getMySingleConversationWithUser(uuid, realm)?.let {
				conversationUuid = it.uuid
			} ?: run {
				userUuid = uuid
			}
		}
		
		when (actionType) {
			ShareConversationActionType.SHARE -> {
				when (activity?.intent?.action) {
					Intent.ACTION_SEND_MULTIPLE
					-> {
						val uriList = activity?.intent?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
						uriList?.let {
							// At most 10 files go on; for 14 shared URIs, indices 0 to 9 are
							// copied and the last four are dropped.
							if (it.size <= 10) goToUploadPreviewActivity(conversationUuid, userUuid, it)
							else {
								val originalImages = ArrayList<Uri>()
								for (i in 0..9) originalImages.add(it[i])
								goToUploadPreviewActivity(conversationUuid, userUuid, originalImages)
							}
						}
					}
					Intent.ACTION_SEND -> {
						if (activity?.intent?.type == "text/plain") {
							activity?.intent?.let {
								handleSendText(it, conversationUuid, userUuid)
							}
						} else {
							(activity?.intent?.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
								goToUploadPreviewActivity(conversationUuid, userUuid, arrayListOf(it))
							}
						}
					}
					else -> {
						// Share intents with any other action close the task without sending
						// anything.
						activity?.finishAndRemoveTask()
					}
				}
			}
			else -> {
				// Share handling only runs for SHARE; for any other actionType the task is closed.
				activity?.finishAndRemoveTask()
			}
		}
	}
	
	private fun handleSendText(intent: Intent, conversationUuid: String?, userUuid: String?) {
		// The dialog title uses the conversation title when one is found, otherwise the user's
		// name, then the user's email.
		val conversation = RealmManager.getConversation(conversationUuid ?: "", realm)
		val user = RealmManager.getUser(userUuid ?: "", realm)
		
		activity?.let {
			val alertDialog = AlertDialog.Builder(it)
			alertDialog.setTitle(getString(R.string.app_name))
			alertDialog.setMessage(
				"${String.format(getString(R.string.send_message_to), conversation?.getConversationTitle()
					?: user?.name ?: user?.email)} ?"
			)
			// Sends and closes the task only when the intent carries EXTRA_TEXT; without it the
			// button just closes the dialog.
			alertDialog.setPositiveButton(R.string.ok) { _, _ ->
				intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
					NetworkUtils.sendMessageAndCheckConversation(conversationUuid, userUuid, it)
					activity?.finishAndRemoveTask()
				}
			}
			
			alertDialog.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
				dialogInterface.dismiss()
			}
			val alert = alertDialog.create()
			alert.show()
		}
	}
	
	private fun goToUploadPreviewActivity(
		conversationUuid: String?,
		userUuid: String?,
		uriList: ArrayList<Uri>
	) {
		// URIs that RealPathUtils cannot resolve are skipped, so the path list can be shorter than
		// uriList.
		val realPathList = ArrayList<String>()
		uriList.forEach { uri ->
			RealPathUtils.getRealPath(requireContext(), uri)?.let {
				realPathList.add(it)
			}
		}
		
		// Started from the fragment, so the result comes back to onActivityResult above.
		UploadPreviewActivity.start(this, realPathList, conversationUuid, userUuid)
	}
	
	// ---- ADAPTER INTERFACE CALLBACK ----
	
	override fun onConversationClicked(conversationUUID: String) {
		// In SHARE mode a tap whose uuid has no local conversation does nothing.
		val conversation = RealmManager.getConversation(conversationUUID, realm)
		when (actionType) {
			ShareConversationActionType.SHARE -> {
				conversation?.let {
					manageShareIntent(it.uuid)
				}
			}
			ShareConversationActionType.FORWARD -> {
				// Forwarding needs the current user to be a member; otherwise a toast explains
				// that the conversation must be joined first.
				if (conversation != null && conversation.isMember(PreferencesManager.userUUID)) {
					conversationClickedLambda?.invoke(
						SearchConversation(
							conversation.uuid,
							conversation.getConversationTitle(),
							conversation.getConversationSubtitle(),
							conversation.type,
							conversation.imageURL
						)
					)
				} else {
					activity?.runOnUiThread {
						Toast.makeText(
							TeamApplication.teamContext,
							getString(R.string.error_forward_not_join),
							Toast.LENGTH_LONG
						).show()
					}
				}
			}
			else -> {
				openConversationIntent(conversationUUID)
			}
		}
	}
	
	override fun onConversationSearchClicked(searchConversation: SearchConversation) {
		
		// A search row's uuid is either a local conversation or, for remote rows, a user uuid.
		val conversation = RealmManager.getConversation(searchConversation.uuid, realm)
		when (actionType) {
			ShareConversationActionType.SHARE -> {
				conversation?.let {
					manageShareIntent(searchConversation.uuid)
				} ?: run {
					// With no local conversation, the uuid is looked up as a user; if none is
					// found, the tap does nothing.
					RealmManager.getUser(searchConversation.uuid, realm)?.let { user ->
						NetworkManager.createConversation(user.uuid, object : Callback {
							override fun onFailure(call: Call, e: IOException) {
								activity?.runOnUiThread {
									Toast.makeText(
										TeamApplication.teamContext,
										getString(R.string.cannot_create_conversation),
										Toast.LENGTH_LONG
									).show()
								}
							}
							
							// OkHttp calls back off the main thread, so Realm and UI work is
							// posted to the UI thread; the response body is not read, and sharing
							// only goes on once the single conversation with the user exists in
							// Realm.
							override fun onResponse(call: Call, response: Response) {
								activity?.runOnUiThread {
									RealmManager.getMySingleConversationWithUser(user.uuid, realm)?.let {
										manageShareIntent(searchConversation.uuid)
									}
								}
							}
						})
					}
				}
			}
			ShareConversationActionType.FORWARD -> {
				conversationClickedLambda?.invoke(searchConversation)
			}
			else -> {
				openConversationIntent(searchConversation.uuid)
			}
		}
	}
	
	/**
	 * Shows or hides the empty text of the main list.
	 */
	override fun recycleviewPlaceholderSetter(isVisible: Boolean) {
		requireView().findViewById<TextView>(R.id.placeholder_text)?.let {
			it.visibility = if (isVisible) View.VISIBLE else View.GONE
		}
	}
	
	override fun recycleviewPlaceholderSetterSearch() {
		requireView().findViewById<TextView>(R.id.search_placeholder_text)?.let {
			// The search placeholder is visible only when both the local and remote result lists
			// are empty.
			it.visibility = if (searchRemoteConversations.isEmpty() && searchLocalConversations.isEmpty()) View.VISIBLE else View.GONE
		}
	}
	// ---- ADAPTER INTERFACE CALLBACK END ----
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_conversations_list, container, false)
	}
	
	override fun onDestroyView() {
		// The list's listener reads the view, which goes now
		conversationsHistory?.removeAllChangeListeners()
		super.onDestroyView()
	}
	
	/**
	 * setupView calls requireView, so it runs here, once the view exists.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		setupView()
	}
	
	override fun onResume() {
		super.onResume()
		// Checked on each resume, so the kick notice appears when the user comes back to this
		// screen.
		if (CallManager.youHaveBeenKicked)
			Utils.showVideoCallKickMember(activity)
	}
	
	private fun setupView() {
		
		// Falls back to the activity's base context and then the application context when the
		// fragment has no context.
		val context = context ?: activity?.baseContext ?: TeamApplication.teamContext
		requireView().findViewById<TextView>(R.id.placeholder_text)?.let {
			it.text = fragmentType?.placeholder
		}
		
		requireView().findViewById<RecyclerView>(R.id.items_recyclerView).layoutManager = LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.items_recyclerView).setHasFixedSize(true)
		
		// The personal room card is shown only on the meetings list.
		requireView().findViewById<CardView>(R.id.personalRoom_item_container).visibility =
			if (fragmentType == FragmentType.MEETINGS) View.VISIBLE else View.GONE
		
		when (fragmentType) {
			FragmentType.CONVERSATIONS, FragmentType.INSTANT_MEETINGS -> {
				// CONVERSATIONS shows single and group conversations; INSTANT_MEETINGS shows
				// instant meetings.
				this.conversationsHistory = if (fragmentType == FragmentType.CONVERSATIONS)
					RealmManager.getSingleGroupConversations(realm)
				else
					RealmManager.getAllInstantMeetings(realm)
				mAdapterConversation = conversationsHistory?.let { conversationsHistory ->
					ConversationsListAdapter(
						context,
						conversationsHistory,
						false,
						this,
						realm,
						true
					)
				}
				requireView().findViewById<RecyclerView>(R.id.items_recyclerView).adapter = mAdapterConversation
			}
			FragmentType.SPACES -> {
				this.conversationsHistory = RealmManager.getAllSpaces(realm)
				mAdapterSpace = conversationsHistory?.let { conversationsHistory ->
					SpaceListAdapter(
						context,
						conversationsHistory,
						this,
						realm,
						actionType,
						true
					)
				}
				requireView().findViewById<RecyclerView>(R.id.items_recyclerView).adapter = mAdapterSpace
			}
			FragmentType.MEETINGS -> {
				// The first lambda opens a tapped meeting; the second toggles the empty text and
				// posts to the UI thread, so the adapter may call it from another thread.
				mAdapterMeetingSections = MeetingSectionsAdapter(
					context,
					realm,
					{ m: Conversation, isScheduled: Boolean ->
						openMeetingConversation(
							m,
							isScheduled
						)
					},
					{ isVisible: Boolean ->
						activity?.runOnUiThread {
							requireView().findViewById<TextView>(R.id.placeholder_text)?.let {
								it.visibility = if (isVisible) View.VISIBLE else View.GONE
							}
						}
					}
				)
				requireView().findViewById<RecyclerView>(R.id.items_recyclerView).adapter =
					mAdapterMeetingSections
			}
			else -> {
			}
		}
		
		// The search list and the scroll listener exist only for types that keep
		// conversationsHistory.
		if (fragmentType != FragmentType.MEETINGS) {
			searchLocalConversations.clear()
			// With no history, setup stops here, leaving the search recycler without an adapter
			// and the history without a change listener.
			if (conversationsHistory == null) return
			conversationsHistory?.forEach { conversation ->
				searchLocalConversations.add(
					SearchConversation(
						conversation.uuid,
						conversation.getConversationTitle(),
						if (conversation.type == ConversationTypes.SINGLE.value) conversation.members.find { it.id != PreferencesManager.userUUID }?.user?.email else conversation.getConversationSubtitle(),
						conversation.type,
						conversation.imageURL
					)
				)
			}
			// ---- SEARCH BAR CONVERSATIONS ----
			sectionLocalConversations =
				SearchConversationsSection(
					context, searchLocalConversations.filter { RealmManager.getConversation(it.uuid, realm) != null }, this
				)
			// Entries are split by whether Realm finds their uuid as a conversation; filter builds
			// new lists, so the sections share the fragment's lists only after setList is called.
			sectionLocalConversations?.setHasHeader(false)
			
			sectionRemoteConversations =
				SearchConversationsSection(
					context, searchLocalConversations.filter { RealmManager.getConversation(it.uuid, realm) == null }, this
				)
			sectionRemoteConversations?.setHasHeader(false)
			
			// Removing all sections first keeps a repeated setup from adding duplicate sections.
			mAdapterFakeConversation.removeAllSections()
			sectionLocalConversations?.let { mAdapterFakeConversation.addSection(it) }
			sectionRemoteConversations?.let { mAdapterFakeConversation.addSection(it) }
			// ---- SEARCH BAR CONVERSATIONS END ----
			
			requireView().findViewById<RecyclerView>(R.id.search_recyclerView).layoutManager = LinearLayoutManager(context)
			requireView().findViewById<RecyclerView>(R.id.search_recyclerView).adapter = mAdapterFakeConversation
			// On each Realm change the list scrolls to its first fully visible item, keeping the
			// user's place when rows are inserted; the view check skips changes that come when no
			// view exists.
			conversationsHistory?.addChangeListener { _, _ ->
				if (view?.findViewById<RecyclerView>(R.id.items_recyclerView) != null) {
					requireView().findViewById<RecyclerView>(R.id.items_recyclerView).scrollToPosition(
						(requireView().findViewById<RecyclerView>(R.id.items_recyclerView).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
					)
				}
			}
		}
	}
	
	/**
	 * Scheduled meetings open a details bottom sheet; other meetings open the conversation screen.
	 */
	private fun openMeetingConversation(conv: Conversation, isSchedule: Boolean) {
		if (isSchedule) {
			val bottomSheetFragment = ScheduledMeetingBottomSheetFragment(conv, realm)
			bottomSheetFragment.show(
				parentFragmentManager,
				bottomSheetFragment.tag
			)
		} else {
			activity?.apply {
				Utils.openConversationActivity(this, conv.uuid)
			}
		}
	}
	
	/**
	 * Rebuilds the local list from the full history, empties the remote list and hides its header;
	 * clearing latestSearchQuery makes any network reply still on its way be ignored.
	 */
	private fun resetSearchConversationList() {
		latestSearchQuery = null
		searchLocalConversations.clear()
		searchRemoteConversations.clear()
		conversationsHistory?.forEach { conversation ->
			searchLocalConversations.add(
				SearchConversation(
					conversation.uuid,
					conversation.getConversationTitle(),
					if (conversation.type == ConversationTypes.SINGLE.value) conversation.members.find { it.id != PreferencesManager.userUUID }?.user?.email else conversation.getConversationSubtitle(),
					conversation.type,
					conversation.imageURL
				)
			)
		}
		sectionLocalConversations?.setList(searchLocalConversations)
		sectionRemoteConversations?.setList(searchRemoteConversations)
		sectionRemoteConversations?.setHasHeader(false)
		mAdapterFakeConversation.notifyDataSetChanged()
	}
	
	private fun searchConversation(query: String) {
		// runOnUiThread runs the block at once when already on the UI thread; otherwise it is
		// posted, and the network search below can start first.
		activity?.runOnUiThread {
			searchLocalConversations.clear()
			for (conversation in RealmManager.getConversationsFromQuery(query, realm)) {
				searchLocalConversations.add(
					SearchConversation(
						conversation.uuid,
						conversation.getConversationTitle(),
						if (conversation.type == ConversationTypes.SINGLE.value) conversation.members.find { it.id != PreferencesManager.userUUID }?.user?.email else conversation.getConversationSubtitle(),
						conversation.type,
						conversation.imageURL
					)
				)
			}
			// Both result lists are sorted by title, so for example "Bob" sorts before "Carla".
			if (searchLocalConversations.size > 1) {
				searchLocalConversations.sortBy { it.title }
			}
			sectionLocalConversations?.setList(searchLocalConversations)
			mAdapterFakeConversation.notifyDataSetChanged()
		}
		
		// Set before the request so the callback can compare against it: after typing "ab" and
		// then "abc", a late reply for "ab" finds "abc" here and is dropped.
		latestSearchQuery = query
		NetworkManager.searchContacts(query) { users ->
			activity?.runOnUiThread {
				if (query != latestSearchQuery) return@runOnUiThread
				searchRemoteConversations.clear()
				// Hides the remote section's header progress indicator once a reply is applied.
				sectionRemoteConversations?.setHeaderProgressVisibility(false)
				if (!users.isNullOrEmpty()) {
					for (user in users) {
						// Users who already have a single conversation with us are skipped, and a
						// user uuid already in the list is not added twice.
						RealmManager.getMySingleConversationWithUser(user.uuid, realm)?.let {
						} ?: run {
							if (!searchRemoteConversations.any { p -> p.uuid == user.uuid }) {
								searchRemoteConversations.add(
									SearchConversation(
										user.uuid,
										user.name ?: user.email ?: user.uuid,
										user.email,
										ConversationTypes.SINGLE.value,
										user.profilePicURL
									)
								)
							}
						}
					}
					if (searchRemoteConversations.size > 1) {
						searchRemoteConversations.sortBy { it.title }
					}
				}
				sectionRemoteConversations?.setList(searchRemoteConversations)
				// The remote header is shown only when the reply left at least one contact.
				sectionRemoteConversations?.setHasHeader(!searchRemoteConversations.isNullOrEmpty())
				mAdapterFakeConversation.notifyDataSetChanged()
			}
		}
	}
	
	/**
	 * Only the meetings list shows the personal room card, so the link is refreshed on the UI
	 * thread just for that type.
	 */
	override fun updateUserRoomURL() {
		if (fragmentType == FragmentType.MEETINGS) {
			activity?.runOnUiThread {
				
				requireView().findViewById<PersonalRoomView>(R.id.personalRoom_item).setPersonalRoomLink()
			}
		}
	}
}
