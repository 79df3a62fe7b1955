/*
 * Builds the ImageEngine that PictureSelector calls. Each method passes the load to a Glide
 * request manager bound to the given context. Grid thumbnails and album covers are requested at
 * the fixed GRID_SIZE instead of the view's size.
 */
package com.jalretia.team.Extend.Engine

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.engine.ImageEngine
import com.jalretia.team.utils.Utils

/**
 * Gives PictureSelector its image loading, done with Glide.
 */
class MyGlideEngine {

    fun createGlideEngine(): ImageEngine {
        return object : ImageEngine {

            override fun loadImage(context: Context, url: String, imageView: ImageView) {
                Glide.with(context).load(url).into(imageView)
            }

            override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
                // The caller's maxWidth and maxHeight go to override, so Glide decodes the image
                // at that size instead of measuring the view.
                Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
            }

            override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
                // sizeMultiplier 0.5 halves the override, so a 200 by 200 request decodes at 100
                // by 100. The image is then centre-cropped and its corners rounded by 8dp.
                Glide.with(context).asBitmap().load(url).override(GRID_SIZE, GRID_SIZE).sizeMultiplier(0.5f)
                    .transform(CenterCrop(), RoundedCorners(Utils.dpAsPixels(8))).into(imageView)
            }

            override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
                Glide.with(context).load(url).override(GRID_SIZE, GRID_SIZE).centerCrop().into(imageView)
            }

            override fun pauseRequests(context: Context) {
                // Pausing and resuming act on every request of the request manager for that
                // context, not on a single image.
                Glide.with(context).pauseRequests()
            }

            override fun resumeRequests(context: Context) {
                Glide.with(context).resumeRequests()
            }
        }
    }

    companion object {
        /* Pixel size of a thumbnail in the picker grid */
        const val GRID_SIZE = 200
    }
}
