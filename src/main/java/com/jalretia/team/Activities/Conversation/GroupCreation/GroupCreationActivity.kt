/*
 * Creates a group conversation from the identifiers in the launching intent's "usersEmails" extra
 * plus the current user's uuid. setupView fills the member list and counter, wires the picture
 * picker and the create button. The picker only stores the chosen stream and MIME type in fields.
 * The create press calls NetworkManager.createGroup, and only when a picture was picked does it
 * upload it under the returned conversation's uuid. It then opens MainActivity.
 */
package com.jalretia.team.Activities.Conversation.GroupCreation

import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Activities.Main.MainActivity
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerBottomSheetFragment
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerViewModel
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.NetworkUtils
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import java.io.IOException
import java.io.InputStream
import kotlinx.android.synthetic.main.activity_group_creation.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GroupCreationActivity : TeamBaseActivity() {

    private var mAdapter: GroupCreationAdapter? = null
    /**
     * Set only by the picker callback. A non-null value is what makes a successful creation go on
     * to upload the picture.
     */
    var selectedImageInputStream: InputStream? = null
    /**
     * Sent to createGroup. It holds the intent's "usersEmails" entries followed by the current
     * user's userUUID.
     */
    private val membersUUIDs: ArrayList<String> = arrayListOf<String>()
    /**
     * Guards the create button, where true lets a press start a request. It is cleared on the
     * first press and restored only on the two creation-failure paths, so after a successful
     * creation the button never fires another request.
     */
    var groupCreationPressedBlock = true
    /**
     * Assigned together with selectedImageInputStream and read only when that stream is non-null,
     * so the initial text is never sent to uploadConversationPicture.
     */
    var selectedImageMimeType = "null"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_creation)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setupView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left)
    }

    private fun setupView() {
        //RecyclerView for participant list
        membersUUIDs.clear()
        // If the extra is absent, the elvis below adds nothing and the list holds only the current
        // user.
        val usersWithInvitedSelected = intent?.extras?.getStringArray("usersEmails")
        membersUUIDs.addAll(usersWithInvitedSelected ?: arrayOf())
        // After this add the list has at least one entry, so the block below runs. For example, 3
        // entries in the extra give a counter of "4/" followed by maxGroupMembers.
        membersUUIDs.add(PreferencesManager.userUUID)

        if(membersUUIDs.isNotEmpty()) {
            group_users_counter.text = "${membersUUIDs.size}/${PreferencesManager.maxGroupMembers}"
            // The display list starts with the current user and then appends all of membersUUIDs,
            // which already ends with that uuid. This array and this activity's realm go to
            // RealmManager.getUsers to build the adapter's rows.
            val usersWithMe : ArrayList<String> = arrayListOf()
            usersWithMe.add(PreferencesManager.userUUID)
            usersWithMe.addAll(membersUUIDs)
            mAdapter = GroupCreationAdapter(this,
                    RealmManager.getUsers(usersWithMe.toTypedArray(),realm)
            )
            group_creation_recycler.layoutManager = (LinearLayoutManager(this))
            group_creation_recycler.adapter = mAdapter
        }



        // Setup group picture

        group_creation_image.setOnClickListener {
            // The success lambda stores the stream and MIME type and previews the uri with rounded
            // corners, and the upload waits for group creation. Both lambdas switch to
            // runOnUiThread before touching views.
            val imagePickerFragment = ImagePickerBottomSheetFragment(ImagePickerViewModel.ImagePickerUse.CREATE_GROUP_PICTURE,
                    null,
                    { uri,mimeType,inputStream ->
                        runOnUiThread {
                            selectedImageMimeType = mimeType
                            selectedImageInputStream = inputStream
                            Glide.with(this)
                                    .load(uri)
                                    .transform(RoundedCorners(resources.getDimensionPixelSize(R.dimen.corner_radius)))
                                    .placeholder(R.drawable.ic_outline_add_a_photo_24px)
                                    .into(group_creation_image)
                        }

                    }, {
                runOnUiThread {
                    Toast.makeText(this,getString(R.string.error_take_media),Toast.LENGTH_LONG).show()
                }
            })
            imagePickerFragment.show(supportFragmentManager, imagePickerFragment.tag)
        }
        //Topic name
        val conversationName: String = String.format(getString(R.string.title_edittext), Enums.ConversationTypes.GROUP.userTitle, getString(R.string.name_conv))
        new_group_topic.hint = conversationName
        fab_groupCreation.setOnClickListener {
            if(groupCreationPressedBlock) {
                groupCreationPressedBlock = false
                // The topic text is sent as typed and may be empty; only the hint is filled in
                // above.
                NetworkManager.createGroup(new_group_topic.text.toString(), membersUUIDs, object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // A null conversation is handled like a network failure: an error snackbar
                        // is shown and the button is enabled again.
                        val conversation = NetworkUtils.manageConversationResponse(response)
                        val uuid = conversation?.uuid
                        if(conversation != null) {
                            // The upload needs the new conversation's uuid, so it can only start
                            // once creation has returned a conversation.
                            if(selectedImageInputStream != null) {
                              NetworkManager.uploadConversationPicture(selectedImageMimeType,selectedImageInputStream!!,uuid!!,object : Callback {
                                  override fun onResponse(call: Call, response: Response) {
                                      runOnUiThread { goToMainActivity() }
                                  }

                                  // The group exists without its picture: the user is told and
                                  // moves on, as a second press would create a second group.
                                  override fun onFailure(call: Call, e: IOException) {
                                      runOnUiThread {
                                          Toast.makeText(this@GroupCreationActivity, getString(R.string.error_generic), Toast.LENGTH_LONG).show()
                                          goToMainActivity()
                                      }
                                  }

                              })
                            } else {
                                goToMainActivity()
                            }
                        } else {
                            showSnackBar(getString(R.string.error_group_creation))
                            groupCreationPressedBlock = true
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        showSnackBar(getString(R.string.error_group_creation))
                        groupCreationPressedBlock = true
                    }

                })

            }
        }
    }

    /**
     * Every path where the group exists ends here, including a failed picture upload.
     */
    internal fun goToMainActivity() {
        MainActivity.start(this)
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left)
    }

    fun showSnackBar(text: String) {
        // 500 is a custom duration in milliseconds, shorter than Snackbar's preset lengths.
        Snackbar.make(group_creation_layout, text, 500).show()
    }
}
