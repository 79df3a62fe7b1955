/*
 * Custom layout that shows the personal room link stored in PreferencesManager and wires three
 * RoundedIconButton children to open the room, copy the link and share it. All wiring happens in
 * init after item_personal_room is inflated into this view, so the findViewById lookups only work
 * once inflation has run. setPersonalRoomLink re-reads the stored link into the text view, and
 * setActionEnable hides or shows the whole button row.
 */
package com.jalretia.team.Components

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Extend.copyToClipboard
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Utils

class PersonalRoomView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
  init {
    // Load attributes
    val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PersonalRoomView,
            0, 0
    ).apply { recycle() }

    // Inflate layout
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.item_personal_room, this, true)

    setPersonalRoomLink()


    val inCallButton = findViewById<RoundedIconButton>(R.id.open_room_button)
    // Hidden unless the preference allows it; GONE also removes the button's space from the
    // layout.
    inCallButton.visibility = if (!PreferencesManager.videoCallHandsetVisible()) View.GONE else View.VISIBLE
    findViewById<RoundedIconButton>(R.id.open_room_button).setOnClickListener {
      // The click does nothing when no current activity is tracked.
      val currentActivity = TeamApplication.currentActivity ?: return@setOnClickListener
      Utils.goToPersonalRoom(context, currentActivity)
    }


    findViewById<RoundedIconButton>(R.id.copy_url_button).setOnClickListener {
      // Copies the displayed text, so it matches the last setPersonalRoomLink call rather than
      // what preferences hold now.
      this.findViewById<TextView>(R.id.link_textView).text.toString().copyToClipboard()
    }


    findViewById<RoundedIconButton>(R.id.share_url_button).setOnClickListener {
      val shareIntent = Intent()
      shareIntent.action = Intent.ACTION_SEND
      // Shares the link read fresh from preferences at click time.
      shareIntent.putExtra(Intent.EXTRA_TEXT, PreferencesManager.getPersonalRoomLink())
      shareIntent.type = "text/plain"
      context.startActivity(Intent.createChooser(shareIntent, null))
    }
  }


  fun setPersonalRoomLink() {
    findViewById<TextView>(R.id.link_textView).text = PreferencesManager.getPersonalRoomLink()
  }

  fun setActionEnable(enable: Boolean = true) {
    val buttons = findViewById<LinearLayout>(R.id.buttons_container)
    buttons.visibility = if(enable) View.VISIBLE else View.GONE
  }
}
