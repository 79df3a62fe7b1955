/*
 * Provides an input row that holds an icon, a group of removable avatar chips and a text field
 * that is kept as the last child of the group. The constructor reads XML attributes, inflates the
 * layout and wires a tap-to-focus handler and a text watcher that forwards each edit. `insertChip`
 * adds chips keyed by identifier into both a map and the ChipGroup, and each chip's close icon
 * removes it from both. Both paths report the map to the chips listener after the view and map are
 * updated.
 */
package com.jalretia.zextrasavatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import com.google.android.material.chip.ChipGroup

class JalretiaEditTextChipGroup(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Receives the live `selectedChips` map itself, not a snapshot.
     */
    private var onChipsChangedListener: ((HashMap<String, JalretiaAvatarChip>) -> Unit)? = null
    private var onTextChangedListener: ((String) -> Unit)? = null
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Keyed by chip identifier, which is why an identifier can appear at most once. Being a
     * HashMap, it does not keep insertion order.
     */
    private var selectedChips: HashMap<String, JalretiaAvatarChip> = hashMapOf()


    init {
        //Get attributes from XML
        val content = context.theme.obtainStyledAttributes(attrs, R.styleable.EditTextChipGroup, 0, 0)
        val startIcon = content.getDrawable(R.styleable.EditTextChipGroup_leftIcon)
        // Falls back to the library's `icon_list_color` when no `leftIconColor` is set.
        val startIconColor = content.getColor(R.styleable.EditTextChipGroup_leftIconColor, ContextCompat.getColor(context, R.color.icon_list_color))
        val editHint = content.getString(R.styleable.EditTextChipGroup_editHint)
        content.recycle()

        //Set the layout
        inflater.inflate(R.layout.component_edit_text_chip_group, this, true)

        setStartIcon(startIcon)
        setStartIconColor(startIconColor)
        setEditTextHint(editHint)

        //Set listener to get the focus on the edit text
        findViewById<RelativeLayout>(R.id.chips_layout_container).setOnClickListener {
            findViewById<ChipGroup>(R.id.chips_group).visibility = View.VISIBLE
            findViewById<EditText>(R.id.chips_editText).requestFocus()
        }

        //Get text changes
        findViewById<EditText>(R.id.chips_editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires on every change, including the clear done by `insertChip` and calls to
                // `setInputText`.
                onTextChangedListener?.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Nothing to do here
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing to do here
            }
        })
    }

    fun setStartIcon(icon: Drawable?){
        // A null icon hides the ImageView instead of leaving it empty.
        if (icon != null)
            findViewById<ImageView>(R.id.input_left_icon).setImageDrawable(icon)
        else
            findViewById<ImageView>(R.id.input_left_icon).visibility = View.GONE
    }

    fun setStartIconColor(color: Int){
        findViewById<ImageView>(R.id.input_left_icon).setColorFilter(color)
    }

    fun setEditTextHint(text: String?){
        findViewById<EditText>(R.id.chips_editText).hint = text
    }

    fun setOnTextChangedListener(listener: (String) -> Unit){
        onTextChangedListener = listener
    }

    fun setOnChipsChangedListener(listener: (HashMap<String, JalretiaAvatarChip>) -> Unit){
        onChipsChangedListener = listener
    }

    fun getSelectedItemsIDs(): List<String> {
        // The order follows the HashMap, not the order in which chips were inserted.
        return selectedChips.keys.toList()
    }

    fun getInputText(): String {
        return findViewById<EditText>(R.id.chips_editText).text.toString()
    }

    fun setInputText(text: String) {
        findViewById<EditText>(R.id.chips_editText).setText(text)
    }

    fun insertChip(identifier: String, text: String, isCheckable: Boolean, imageURL: String? = null, authToken: String? = null, avatarIdentifier: String? = null) {
        // A duplicate identifier is ignored silently, and no listener call is made.
        if (selectedChips.containsKey(identifier)) return
        // Inflating with the group as parent gives the chip the group's layout params, while
        // `false` leaves adding it to the code below. The layout's root must be a
        // `JalretiaAvatarChip`, or the cast throws.
        val chip = inflater.inflate(R.layout.chip, (findViewById<ChipGroup>(R.id.chips_group)), false) as JalretiaAvatarChip
        chip.setup(identifier, text, isCheckable, imageURL, authToken, avatarIdentifier)
        chip.setOnCloseIconClickListener {
            selectedChips.remove(identifier)
            // The index is looked up at click time because earlier removals shift the positions of
            // later chips.
            findViewById<ChipGroup>(R.id.chips_group).removeViewAt(findViewById<ChipGroup>(R.id.chips_group).indexOfChild(chip))
            onChipsChangedListener?.invoke(selectedChips)
        }

        selectedChips[identifier] = chip

        // Keep the edit text as the last child of the group
        findViewById<ChipGroup>(R.id.chips_group).addView(chip, findViewById<ChipGroup>(R.id.chips_group).childCount - 1)
        // Scrolls to the bottom so the row holding the new chip and the field stays in view.
        findViewById<ScrollView>(R.id.chips_scrollView).fullScroll(View.FOCUS_DOWN)
        // Clears the typed query once it has become a chip. This fires the text listener with an
        // empty string.
        findViewById<EditText>(R.id.chips_editText).text.clear()

        onChipsChangedListener?.invoke(selectedChips)
    }
}
