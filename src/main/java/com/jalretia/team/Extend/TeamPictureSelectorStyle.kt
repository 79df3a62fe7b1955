/*
 * Builds the PictureSelector look for the team app: theme colors, number-style selection, button
 * texts and sizes. The constructor resolves two theme colors once, fills three sub-style objects,
 * and only then assigns them to the inherited style properties. All settings are fixed at
 * construction, so a new instance is needed to reflect a changed theme.
 */
package com.jalretia.team.Extend

import android.content.Context

import androidx.core.content.ContextCompat

import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil
import com.jalretia.team.R

class TeamPictureSelectorStyle(context: Context) : PictureSelectorStyle() {
    /**
     * Resolved from the passed context in init; the same value colors the status bar, navigation
     * bar, title bars, bottom bars and selected text.
     */
    private val appBarColor: Int
    private val backgroundTint: Int


    /**
     * Each is filled completely before being handed to the parent style at the end of init.
     */
    private val numberSelectMainStyle: SelectMainStyle
    private val numberTitleBarStyle: TitleBarStyle
    private val numberBottomNavBarStyle: BottomNavBarStyle

    init {
        appBarColor = ContextCompat.getColor(context, R.color.appBarColor)
        backgroundTint = ContextCompat.getColor(context, R.color.backgroundTint)
        // Main Style
        numberSelectMainStyle = SelectMainStyle()
        // The main picking screen and the preview screen share the backgrounds and the
        // selected-text color.
        numberSelectMainStyle.apply {
            statusBarColor = appBarColor
            navigationBarColor = appBarColor
            mainListBackgroundColor = backgroundTint
            previewBackgroundColor = backgroundTint
            // The grid shows selection numbers, while the preview screen's select control does
            // not.
            isSelectNumberStyle = true
            isPreviewSelectNumberStyle = false
            isPreviewDisplaySelectGallery = true
            selectBackground = R.drawable.ps_default_num_selector
            previewSelectBackground = R.drawable.ps_preview_checkbox_selector
            // The "done" button switches between the disabled drawable and text color when nothing
            // is picked, and the active drawable with appBarColor once items are picked.
            selectNormalBackgroundResources = R.drawable.pictureselector_complete_button_disabled_background
            selectBackgroundResources = R.drawable.pictureselector_complete_button_background
            selectNormalTextColor = ContextCompat.getColor(context, R.color.pictureselector_complete_disabled)
            selectTextColor = appBarColor
            adapterPreviewGalleryBackgroundResource = R.drawable.ps_preview_gallery_bg
            // 52 dp and 6 dp are converted to pixels with the screen density of the given context.
            adapterPreviewGalleryItemSize = DensityUtil.dip2px(context, 52f)
            previewSelectTextSize = 14
            previewSelectTextColor = ContextCompat.getColor(context, R.color.ps_color_white)
            previewSelectMarginRight = DensityUtil.dip2px(context, 6f)
            isCompleteSelectRelativeTop = true
            isPreviewSelectRelativeBottom = true
            isAdapterItemIncludeEdge = false
            // The done button has one text with a count and one without, used for the selected and
            // unselected states.
            setSelectText(R.string.action_done_with_count)
            setSelectNormalText(R.string.action_done)
            setPreviewSelectText(R.string.ps_choose_image)
            setAdapterCameraText(R.string.camera)
        }
        // TitleBar Style
        numberTitleBarStyle = TitleBarStyle()
        // The cancel button is hidden and the album title is aligned to the left with an arrow
        // drawable at its right.
        numberTitleBarStyle.apply {
            titleBackgroundColor = appBarColor
            previewTitleBackgroundColor = appBarColor
            isHideCancelButton = true
            isAlbumTitleRelativeLeft = true
            titleDrawableRightResource = R.drawable.ps_ic_default_arrow
        }
        // Bottom Style
        numberBottomNavBarStyle = BottomNavBarStyle()
        numberBottomNavBarStyle.apply {
            bottomNarBarBackgroundColor = appBarColor
            bottomPreviewNarBarBackgroundColor = appBarColor
            // Preview texts are gray when nothing is picked and white once something is.
            bottomPreviewNormalTextColor = ContextCompat.getColor(context, R.color.pictureselector_complete_disabled)
            bottomPreviewNormalTextSize = 16
            // Turns off the count tip on the complete button in the bottom bar.
            isCompleteCountTips = false
            bottomPreviewSelectTextColor = ContextCompat.getColor(context, R.color.ps_color_white)
            setBottomPreviewNormalText(R.string.ps_preview)
            setBottomPreviewSelectText(R.string.ps_preview_num)
        }
        // Assigned last, after all three sub-styles are fully configured.
        selectMainStyle = numberSelectMainStyle
        titleBarStyle = numberTitleBarStyle
        bottomBarStyle = numberBottomNavBarStyle
    }



}
