/*
 * Shows a theme picker: the spinner lists the AppTheme entries allowed on the running SDK level.
 * Picking one stores its value in PreferencesManager.selectedTheme and applies it at once as the
 * AppCompat default night mode. A text view below shows the stored theme's description, or is
 * hidden when no theme matches. The up arrow goes through onBackPressed, so both ways out use the
 * same slide animation.
 */
package com.jalretia.team.Activities.Settings

import android.os.Build
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.jalretia.team.Activities.Base.TeamBaseActivity
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import java.util.NoSuchElementException

class ThemeSettingsActivity : TeamBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_theme_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.theme_settings)

        initThemeSpinner()
        setThemeDescription()
    }

    private fun initThemeSpinner() {
        var list = ArrayList<Enums.AppTheme>()
        for (theme in enumValues<Enums.AppTheme>()) {
            // Only one of the two automatic themes is offered, depending on the SDK level
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && theme == Enums.AppTheme.SYSTEM_DEFAULT) || (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && theme == Enums.AppTheme.SET_BY_BATTERY_SAVER)) {
                // For example, on API 27 (O_MR1) SYSTEM_DEFAULT is skipped, while on API 28 and
                // above SET_BY_BATTERY_SAVER is skipped.
                continue
            }
            list.add(theme)
        }
        findViewById<Spinner>(R.id.theme_spinner).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list.map { it.title })
        // Spinner positions refer to the filtered list, so the stored value is looked up there;
        // indexOf gives -1 when the stored theme is not among the offered ones.
        findViewById<Spinner>(R.id.theme_spinner).setSelection(list.map { it.value }.indexOf(PreferencesManager.selectedTheme))
        findViewById<Spinner>(R.id.theme_spinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                PreferencesManager.selectedTheme = list[position].value
                // The stored value is passed straight to setDefaultNightMode, so each AppTheme
                // value has to be one of AppCompat's night-mode constants.
                AppCompatDelegate.setDefaultNightMode(PreferencesManager.selectedTheme)
                setThemeDescription()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    fun setThemeDescription() {
        try {
            // Searches every AppTheme, not only the offered ones; first throws
            // NoSuchElementException when none has the stored value, and the catch then hides the
            // text view.
            findViewById<TextView>(R.id.theme_info_textView).text = enumValues<Enums.AppTheme>().first { it.value == PreferencesManager.selectedTheme }.description
            findViewById<TextView>(R.id.theme_info_textView).visibility = android.view.View.VISIBLE
        } catch (e: NoSuchElementException) {
            findViewById<TextView>(R.id.theme_info_textView).visibility = android.view.View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }
}
