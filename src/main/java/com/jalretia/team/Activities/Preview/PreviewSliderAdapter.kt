/*
 * Binds a list of file paths to thumbnail rows of a RecyclerView, highlights the row whose path
 * equals currentPath and reports taps by passing the tapped path to onSelectionChanged.
 * onBindViewHolder first checks that the file exists. setImageViewHolder then either loads a media
 * file through Glide or shows the file type's icon, and setImagePlaceholderProperties gives icon
 * rows and failed loads a tinted, padded look. Holders are recycled, so each branch clears or
 * resets what an earlier binding may have left on the view.
 */
package com.jalretia.team.Activities.Preview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalretia.team.Extend.GlideApp
import com.jalretia.team.R
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.FileManager
import com.jalretia.zextrasfilepreview.Utils.Enums

import java.io.File

class PreviewSliderAdapter(
        private val context: Context,
        private var paths: ArrayList<String>,
        private val onSelectionChanged: (String) -> Unit) :
        RecyclerView.Adapter<PreviewSliderAdapter.ViewHolder>() {
    val TAG = "ConversationsListAdapter"
    /**
     * Path of the selected row; null highlights nothing. It is only read in onBindViewHolder, so
     * after it changes, the affected rows must be rebound before their highlight updates.
     */
    var currentPath: String? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_preview_slider, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val path = paths[position]
        holder.selectedEffect.visibility =
            if (currentPath == path) View.VISIBLE else View.GONE
        // The listener captures this binding's path, so a recycled holder reports the path it
        // shows now, not one from an earlier binding.
        holder.container.setOnClickListener { onSelectionChanged(path) }
        if (File(path).exists()) {
            setImageViewHolder(holder, path)
        } else {
            // Cancels any Glide request still aimed at this recycled view, so a late result cannot
            // draw a stale thumbnail over the cleared image.
            GlideApp.with(context).clear(holder.imageView)
            holder.imageView.setImageDrawable(null)
        }
    }


    private fun setImageViewHolder(holder: ViewHolder, path: String) {

        val file = File(path)
        val fileType = FileManager.getFileType(file)
        // Media files get a real thumbnail. The four resets undo the icon styling a recycled
        // holder may still carry from an earlier non-media or failed binding.
        if (fileType.isMedia) {
            holder.imageView.imageTintMode = null
            holder.imageView.colorFilter = null
            holder.imageView.background = null
            holder.imageView.setPadding(0, 0, 0, 0)
            GlideApp.with(context)
                .load(file)
                .centerCrop()
                .placeholder(if (fileType == Enums.FileType.IMAGE)
                    R.drawable.ic_eva_file_image_outline
                else
                    R.drawable.ic_eva_file_video_outline)
                .listener(object : RequestListener<Drawable> {
                    // Applies the icon styling so the failed row looks like the other placeholder
                    // rows. Returning false lets Glide carry on with its usual failure handling on
                    // the view.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        setImagePlaceholderProperties(holder, fileType)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }).into(holder.imageView)
        } else {
            // Cancels any earlier load so it cannot replace the type icon set on the next line.
            GlideApp.with(context).clear(holder.imageView)
            holder.imageView.setImageDrawable(fileType.getDrawable(context))
            setImagePlaceholderProperties(holder, fileType)
        }
    }

    override fun getItemCount(): Int {
        return paths.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageview)
        val container: RelativeLayout = itemView.findViewById(R.id.container)
        val selectedEffect: View = itemView.findViewById(R.id.selected_image_effect)
    }

    /**
     * Sets the look used for file-type icons: the type's colour as a colour filter, the
     * backgroundTint colour behind it, and 12 dp of padding on every side, converted to pixels by
     * Utils.dpAsPixels.
     */
    private fun setImagePlaceholderProperties(holder: ViewHolder, fileType: Enums.FileType) {
        holder.imageView.setColorFilter(fileType.getColor(context))
        holder.imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundTint))
        holder.imageView.setPadding(
                Utils.dpAsPixels(12),
                Utils.dpAsPixels(12),
                Utils.dpAsPixels(12),
                Utils.dpAsPixels(12))
    }
}
