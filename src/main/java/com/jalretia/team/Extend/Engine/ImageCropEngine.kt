package com.jalretia.team.Extend.Engine

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import com.yalantis.ucrop.UCrop
import java.util.ArrayList

/**
 * Crops the picked image to a square with uCrop, for profile and conversation pictures. The same
 * options serve a crop started directly with UCrop.
 */
class ImageCropEngine(private val context: Context) : CropFileEngine {

    override fun onStartCrop(fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>, requestCode: Int) {
        UCrop.of(srcUri, destinationUri)
            .withOptions(getOptions())
            .withAspectRatio(1f, 1f)
            .start(fragment.context ?: context, fragment, requestCode)
    }

    fun getOptions(): UCrop.Options {
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(90)
        return options
    }
}
