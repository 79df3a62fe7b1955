/*
 * Shows a bottom sheet with six sort orders for a list: date, name and size, each ascending and
 * descending. Each option passes its Enums.OrderTypes identifier to changeOrder, which compares it
 * with the stored PreferencesManager.orderListSelection. Only a different order is saved, reported
 * through onOrderChanged and followed by closing the sheet; picking the order already stored
 * changes nothing and leaves the sheet open.
 */
package com.jalretia.team.BottomSheets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.Enums

class ListOrderBottomSheetFragment(
    val onOrderChanged: () -> Unit
) : BottomSheetDialogFragment() {

    private var currentActivity: Activity? = null
    private var currentContext: Context? = null

    private var fragmentView: View? = null

    /**
     * The system rebuilds a shown sheet through this after a rotation or a restart. The callback
     * is not saved, so that sheet closes at once.
     */
    constructor() : this({})

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()

        currentActivity = this.activity
        currentContext = this.context
    }

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView =
            inflater.inflate(R.layout.bottom_sheet_files_order, container, false)

        return fragmentView
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    override
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built with the theme from getTheme so the sheet uses BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    /**
     * Wires each layout item to one order identifier; an id missing from bottom_sheet_files_order
     * makes findViewById return null and the setOnClickListener call throw.
     */
    private fun initView() {

        requireView()
            .findViewById<BottomSheetListItem>(R.id.date_up_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.DATE_ASC.identifier)
            }

        requireView()
            .findViewById<BottomSheetListItem>(R.id.date_down_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.DATE_DESC.identifier)
            }

        requireView()
            .findViewById<BottomSheetListItem>(R.id.name_up_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.NAME_ASC.identifier)
            }

        requireView()
            .findViewById<BottomSheetListItem>(R.id.name_down_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.NAME_DESC.identifier)
            }

        requireView()
            .findViewById<BottomSheetListItem>(R.id.size_up_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.SIZE_ASC.identifier)
            }

        requireView()
            .findViewById<BottomSheetListItem>(R.id.size_down_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.SIZE_DESC.identifier)
            }
    }

    /**
     * The preference is written before onOrderChanged runs, so the callback already sees the new
     * value. Example: with DATE_DESC stored, tapping the name-up item stores NAME_ASC's
     * identifier, fires the callback and closes the sheet, while tapping date-down again does
     * nothing.
     */
    private fun changeOrder(selection: String) {
        if (PreferencesManager.orderListSelection != selection) {
            PreferencesManager.orderListSelection = selection
            onOrderChanged()
            dismiss()
        }
    }
    override
    /**
     * Read by onCreateDialog when the BottomSheetDialog is built.
     */
    fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
