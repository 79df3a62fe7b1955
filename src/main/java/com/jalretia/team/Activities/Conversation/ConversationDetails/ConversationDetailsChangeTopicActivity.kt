/*
 * Lets the user edit either the topic or the name of one stored conversation, chosen by the
 * "changeTopic" extra, and sends the trimmed text to the server. onCreate sets up the toolbar and
 * calls setupView, which reads "conversation_id", loads the conversation from Realm, fills the
 * field and its hint, and forces the keyboard open. The done menu action checks the input, then
 * calls NetworkManager using the conversationUUID that setupView stored. On a successful response
 * it sets a result code and leaves through onBackPressed, which hides the keyboard and plays the
 * exit animation.
 */
package com.jalretia.team.Activities.Conversation.ConversationDetails

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager

import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.R
import com.jalretia.team.utils.Const
import com.jalretia.team.utils.Enums

import java.io.IOException

import kotlinx.android.synthetic.main.activity_group_details_change_topic.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Activity used to change the topic or the name of a conversation
 */
class ConversationDetailsChangeTopicActivity : TeamBaseActivity() {

    var conversation: Conversation? = null
    /**
     * The type's userTitle, or the generic conversation string when that title is null or empty;
     * it is only used to build the field hint.
     */
    var conversationType: String? = null
    var conversationUUID: String? = null

    // Whether the topic (true) or the name (false) is being changed
    var topic: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_details_change_topic)
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        setupView()
    }

    private fun setupView() {
        conversationUUID = intent?.extras?.getString("conversation_id")
        // With no extras, setup stops here: the screen stays open with an empty field, and topic
        // keeps its default of true.
        val extras = intent?.extras ?: return
        topic = extras.getBoolean("changeTopic")

        // A missing or empty id closes the screen straight away.
        if (conversationUUID.isNullOrEmpty()) {
            onBackPressed()
        } else {
            // The result may be null, in which case both branches fall back to the generic hint
            // text and an empty field.
            conversation = RealmManager.getConversation(conversationUUID ?: "", realm)
            conversationType =
                    if (conversation?.getConversationType()?.userTitle.isNullOrEmpty()) getString(R.string.conversation)
                    else conversation?.getConversationType()?.userTitle

            // If it's a topic modification
            if (topic) {
                supportActionBar?.title = String.format(getString(R.string.edit_title), getString(R.string.topic_conv))

                // The hint shows the current topic if there is one, otherwise a prompt built from
                // conversationType and the topic label; setText fills in the same value so the
                // user edits what is already there.
                et_group_topic.hint = conversation?.topic ?: String.format(getString(R.string.title_edittext), conversationType, getString(R.string.topic_conv))
                et_group_topic.setText(conversation?.topic)

                change_topic_p_hint.text = String.format(getString(R.string.change_topic_p_hint), getString(R.string.topic_conv))

                et_group_topic.requestFocus()
            } else {

                supportActionBar?.title = String.format(getString(R.string.edit_title), getString(R.string.name_conv))

                et_group_topic.hint = conversation?.name ?: String.format(getString(R.string.title_edittext), conversationType, getString(R.string.name_conv))
                et_group_topic.setText(conversation?.name)

                change_topic_p_hint.text = String.format(getString(R.string.change_topic_p_hint), getString(R.string.name_conv))

                et_group_topic.requestFocus()
            }

            // Open keyboard
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is forced open so typing can start at once; onBackPressed hides it
            // again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_status, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_done -> {
                // A name may never be blank, but a topic may only be blank for non-group
                // conversations. For example, a name of "   " trims to empty, so a snackbar is
                // shown and nothing is sent, while an empty topic on a non-group conversation is
                // sent as "". Returning true marks the item as handled.
                if (!(topic) && et_group_topic.text.toString().trim().isEmpty()) {
                    Snackbar.make(topic_change_activity_content, String.format(getString(R.string.invalid_title_msg), getString(R.string.name_conv)), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                    true
                } else if (topic && conversation?.getConversationType() == Enums.ConversationTypes.GROUP && et_group_topic.text.toString().trim().isEmpty()) {
                    Snackbar.make(topic_change_activity_content, String.format(getString(R.string.invalid_title_msg), getString(R.string.topic_conv)), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                    true
                } else {
                    if (topic) {
                        NetworkManager.setConversationTopic(et_group_topic.text.toString().trim(), conversationUUID!!, object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                // The failure message uses the capitalized label, and the screen
                                // stays open so the user can try again.
                                Snackbar.make(topic_change_activity_content, String.format(getString(R.string.title_change_fail), getString(R.string.topic_conv).capitalize()), Snackbar.LENGTH_LONG)
                                        .show()
                            }

                            override fun onResponse(call: Call, response: Response) {
                                // A refused change is told as a failed one.
                                if (!response.isSuccessful) return onFailure(call, IOException(response.message))
                                // The result and the exit are moved onto the main thread, since
                                // the callback may run elsewhere; the result is set before leaving
                                // so the caller receives it.
                                runOnUiThread {
                                    setResult(Const.GROUP_TOPIC_CHANGE_RESULT_CODE)
                                    onBackPressed()
                                }
                            }
                        })
                    } else {
                        NetworkManager.setConversationName(et_group_topic.text.toString().trim(), conversationUUID!!, object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Snackbar.make(topic_change_activity_content, String.format(getString(R.string.title_change_fail), getString(R.string.name_conv).capitalize()), Snackbar.LENGTH_LONG)
                                        .show()
                            }

                            override fun onResponse(call: Call, response: Response) {
                                if (!response.isSuccessful) return onFailure(call, IOException(response.message))
                                runOnUiThread {
                                    // A different result code from the topic branch lets the
                                    // caller tell which field changed.
                                    setResult(Const.CHANNEL_NAME_CHANGE_RESULT_CODE)
                                    onBackPressed()
                                }
                            }
                        })
                    }
                    // This returns at once; the outcome of the request only arrives later in the
                    // callbacks.
                    true
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow takes the same exit path, so the keyboard is hidden and the animation plays
        // here too.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The field's window token is used to close the keyboard that setupView forced open.
        imm.hideSoftInputFromWindow(et_group_topic.windowToken, 0)
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
