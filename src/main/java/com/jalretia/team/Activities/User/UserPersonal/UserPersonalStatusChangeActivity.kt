/*
 * Lets the signed-in user edit their own status text. setupView reads the user from Realm by the
 * UUID kept in preferences, prefills and focuses the field, and forces the soft keyboard open. The
 * done menu item sends the trimmed text through NetworkManager.setStatus. Any HTTP response closes
 * the screen on the UI thread, while an IOException shows its message in a Snackbar. Up navigation
 * and the response handler both end in onBackPressed, which hides the keyboard, finishes the
 * activity and plays the slide transition.
 */
package com.jalretia.team.Activities.User.UserPersonal

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.snackbar.Snackbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class UserPersonalStatusChangeActivity : TeamBaseActivity() {
    /**
     * Filled by setupView, and null when Realm has no user for the stored UUID; the hint and text
     * below then fall back.
     */
    var myUser: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_personal_status_change)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupView()
    }

    // Private Methods

    private fun setupView() {
        myUser = RealmManager.getUser(PreferencesManager.userUUID, realm)
        val etStatus = findViewById<EditText>(R.id.et_status_personal)

        // With no user or no status, the hint uses the generic status string resource, and
        // setText(null) leaves the field empty.
        etStatus.hint = myUser?.status ?: this.getString(R.string.status)

        etStatus.setText(myUser?.status)
        findViewById<EditText>(R.id.et_status_personal).requestFocus()
        // Open soft keyboard
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which onBackPressed
        // does with the field's window token.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_user_status, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {

            System.out.println(findViewById<EditText>(R.id.et_status_personal).text.toString())
            // Blank or whitespace-only input sends nothing, yet the item still returns true, so
            // the screen stays open with no message.
            if (findViewById<EditText>(R.id.et_status_personal).text.toString().trim().isNotEmpty())
                NetworkManager.setStatus(findViewById<EditText>(R.id.et_status_personal).text.toString().trim(), object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The value 1000 is a custom duration in milliseconds, and the fallback
                        // text covers exceptions that carry no message.
                        Snackbar.make(findViewById<RelativeLayout>(R.id.status_change_container), e.message ?: "Error on status change, please retry", 1000)
                                .setAction("Action", null).show()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // OkHttp calls onResponse off the main thread and for every HTTP status,
                        // error codes included, so closing the screen is posted to the UI thread.
                        runOnUiThread { this@UserPersonalStatusChangeActivity.onBackPressed() }
                    }
                })
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The keyboard is hidden after super.onBackPressed, then finish and overridePendingTransition
     * play the left_to_right and right_to_left exit animations.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // Close soft keyboard
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_status_personal).windowToken, 0)
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
