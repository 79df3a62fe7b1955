/*
 * Supplies full-size preview pages to a ViewPager, with one inflated layout per path.
 * instantiateItem inflates a page, fills it through setFocusedImage and adds it to the pager's
 * container, and destroyItem removes it again. The page view itself is the key object, so
 * isViewFromObject compares by identity. setFocusedImage always fills in the file name, size and
 * type icon. It then either loads a media file into a zoomable PhotoView with Glide or shows only
 * the icon panel, and it sets the page background to black or to a tint depending on the outcome.
 */
package com.jalretia.team.Activities.Preview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.jalretia.team.Extend.GlideApp
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.FileManager

import java.io.File

class PreviewViewPagerAdapter(private val context: Context, private var paths: List<String>) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the pager expects the adapter to add the page itself,
        // which happens right after the page is filled.
        val layout = inflater.inflate(R.layout.item_preview_viewpager_adapter, collection, false)

        setFocusedImage(layout, paths[position])
        collection.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View?)
    }

    override fun getCount(): Int {
        return paths.size
    }

    /**
     * Returns the object's index when it is a path string found in paths. A non-String object,
     * which fails the cast, or a path that is not in the list gives POSITION_NONE, and the pager
     * then drops that page.
     */
    override fun getItemPosition(path: Any): Int {
        var output = POSITION_NONE
        try {
            if (paths.contains(path as String)) {
                output = paths.indexOf(path)
            }
        } catch (ignore: ClassCastException) {
        }
        return output
    }

     private fun setFocusedImage(layout: View, path: String) {

        val file = File(path)
        val fileType = FileManager.getFileType(file)
        layout.findViewById<ImageView>(R.id.focused_file_icon_placeholder_imageview).setImageDrawable(fileType.getDrawable(context))
        layout.findViewById<ImageView>(R.id.focused_file_icon_placeholder_imageview).setColorFilter(fileType.getColor(context))
        layout.findViewById<TextView>(R.id.focused_file_title_placeholder).text = file.name
        // File.length() returns 0 for a file that does not exist, so such a page shows a zero size
        // instead of throwing.
        layout.findViewById<TextView>(R.id.focused_file_size_placeholder).text = Utils.fromBytesToSizeString(file.length().toFloat())
        // The icon panel is hidden up front and shown again only if the load fails, so a
        // successful load shows the image alone on a black background.
        if (fileType.isMedia) {
            layout.findViewById<PhotoView>(R.id.focused_file_imageview).visibility = View.VISIBLE
            layout.findViewById<LinearLayout>(R.id.focused_file_preview_placeholder).visibility = View.GONE
            GlideApp.with(layout)
                    .load(file)
                    .override(Target.SIZE_ORIGINAL, layout.findViewById<PhotoView>(R.id.focused_file_imageview).height)
                    .listener(object : RequestListener<Drawable> {
                        // On failure the page switches to the tinted background and shows the icon
                        // panel, while the PhotoView stays visible. Returning false leaves Glide's
                        // own failure handling in place.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            layout.findViewById<CoordinatorLayout>(R.id.focused_file_container).setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundTint))
                            layout.findViewById<LinearLayout>(R.id.focused_file_preview_placeholder).visibility = View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            layout.findViewById<CoordinatorLayout>(R.id.focused_file_container).setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
                            return false
                        }
                    }).into(layout.findViewById<PhotoView>(R.id.focused_file_imageview))
        } else {
            // Non-media files start no load at all: the page shows the type icon, name and size on
            // the tinted background, and the PhotoView is removed from the layout.
            layout.findViewById<CoordinatorLayout>(R.id.focused_file_container).setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundTint))
            layout.findViewById<LinearLayout>(R.id.focused_file_preview_placeholder).visibility = View.VISIBLE
            layout.findViewById<PhotoView>(R.id.focused_file_imageview).visibility = View.GONE
        }
    }
}
