/*
 * Displays session values read from PreferencesManager (user UUID, auth token, Firebase token,
 * whether that token was sent to the backend, and API version) and lets the user copy a row by
 * tapping it. setupView fills the text views first, and then each row's listener copies whatever
 * its text view currently shows. If a preference was empty, its view was never written, so tapping
 * the row copies the view's existing text rather than the preference. The menu's copy-all action
 * does not read the views; it reads the preferences directly.
 */
package com.jalretia.team.Activities.Settings

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalretia.team.Extend.copyToClipboard
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R

class HiddenInformationsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidden_informations)
        setSupportActionBar(findViewById(R.id.toolbar))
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
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    fun setupView() {
        title = getString(R.string.current_session)

        // Each field is written only when its preference has content, so an empty value leaves the
        // view's existing text in place.
        if (PreferencesManager.userUUID.isNotEmpty()) {
            findViewById<TextView>(R.id.user_id_txt).text = PreferencesManager.userUUID
        }
        if (PreferencesManager.authToken.isNotEmpty()) {
            findViewById<TextView>(R.id.zimbra_token_txt).text = PreferencesManager.authToken
        }
        if (!PreferencesManager.firebaseToken.isNullOrEmpty()) {
            findViewById<TextView>(R.id.firebase_token_txt).text = PreferencesManager.firebaseToken
        }
        // Only the true case changes this label; false leaves the view's existing text.
        if (PreferencesManager.firebaseTokenSentToServer){
            findViewById<TextView>(R.id.firebase_token_passed_txt).text = getString(R.string.sent_to_backend)
        }
        // The API version is written unconditionally, converted with toString.
        findViewById<TextView>(R.id.api_version_txt).text = PreferencesManager.apiVersion.toString()

        // Copies the displayed text, not the preference, so a row whose field was skipped copies
        // whatever the view already showed.
        findViewById<LinearLayout>(R.id.user_id_container).setOnClickListener{
            findViewById<TextView>(R.id.user_id_txt).text.toString().copyToClipboard()
        }

        findViewById<LinearLayout>(R.id.zimbra_token_container).setOnClickListener{
            findViewById<TextView>(R.id.zimbra_token_txt).text.toString().copyToClipboard()
        }

        findViewById<LinearLayout>(R.id.firebase_token_container).setOnClickListener{
            findViewById<TextView>(R.id.firebase_token_txt).text.toString().copyToClipboard()
        }

        findViewById<LinearLayout>(R.id.api_version_container).setOnClickListener{
            findViewById<TextView>(R.id.api_version_txt).text.toString().copyToClipboard()
        }

        findViewById<LinearLayout>(R.id.firebase_token_passed_container).setOnClickListener {
            findViewById<TextView>(R.id.firebase_token_passed_txt).text.toString().copyToClipboard()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.hidden_info_menu, menu)
        // Returning true lets the inflated menu be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_copy_all -> {
                // Joins the raw preference values one per line; the Boolean sent flag and the API
                // version go in through their toString, and if firebaseToken is null it appears as
                // the text null.
                listOf(PreferencesManager.userUUID,
                PreferencesManager.authToken,
                PreferencesManager.firebaseToken,
                PreferencesManager.firebaseTokenSentToServer,
                PreferencesManager.apiVersion).joinToString("\n").copyToClipboard()
                // Returning true consumes the event so the superclass does not handle it as well.
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }
}
