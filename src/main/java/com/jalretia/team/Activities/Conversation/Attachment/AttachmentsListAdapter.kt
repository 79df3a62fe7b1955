/*
 * Shows local file paths as attachment rows, each with the file name, its size and either a Glide
 * thumbnail for media or a tinted type icon. Selection comes from an optional SelectionTracker
 * keyed by path. A selected row swaps the thumbnail for a tinted checkmark, hides the options
 * button and recolours its text, and an unselected row restores all of these. A tap opens the file
 * through FileManager, and the options button passes the path to revealBottomSheet. Binding an
 * existing file also asks the listener to hide its placeholder.
 */
package com.jalretia.team.Activities.Conversation.Attachment

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalretia.team.Extend.GlideApp
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.R
import com.jalretia.team.utils.PathDetails
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.Utils.Enums

import java.io.File

/**
 * paths is indexed directly by position and sized by getItemCount, so changes to it must be
 * followed by a notify call.
 */
class AttachmentsListAdapter(val context: Context,
                             var paths: ArrayList<String>,
                             val listener: AttachmentsListAdapterInterface) : RecyclerView.Adapter<AttachmentsListAdapter.ViewHolder>() {

    val TAG = "ConversationsListAdapter"
    /**
     * Assigned after construction; while it is null, every row binds as unselected.
     */
    var selectionTracker: SelectionTracker<String>? = null


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: RelativeLayout = itemView.findViewById(R.id.attachment_list_item_container)
        val selectContainer: RelativeLayout = itemView.findViewById(R.id.item_container_selected)
        val title: TextView = itemView.findViewById(R.id.attachments_list_item_title)
        val subtitle: TextView = itemView.findViewById(R.id.attachments_list_item_subtitle)
        val imageView: ImageView = itemView.findViewById(R.id.attachment_list_item_imageView)
        val optionsButton : ImageView = itemView.findViewById(R.id.attachment_list_item_moreButton)
        val pathDetails: PathDetails = PathDetails()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachments_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val path = paths[position]
        val file = File(path)
        // A missing file clears the recycled holder's content and handlers before returning.
        if (!file.exists()) {
            GlideApp.with(context).clear(holder.imageView)
            holder.imageView.setImageDrawable(null)
            holder.title.text = ""
            holder.subtitle.text = ""
            holder.container.setOnClickListener(null)
            holder.optionsButton.setOnClickListener(null)
            return
        }

        // Drops everything up to the first underscore: "1234_report.pdf" shows as "report.pdf",
        // and a name without an underscore is shown whole.
        val filename = file.name.substringAfter('_', file.name)
        listener.recyclerViewPlaceHolderSetVisible(false)

        holder.pathDetails.path = path

        holder.title.text = filename
        holder.subtitle.text = Utils.fromBytesToSizeString(file.length().toFloat())

        setImageViewHolder(holder, path)
        holder.container.setOnClickListener {
            FileManager.openFile(file, filename)
        }
        holder.optionsButton.setOnClickListener {
            listener.revealBottomSheet(path)
        }

        // The == true check makes a null tracker count as not selected.
        if (selectionTracker?.isSelected(path) == true) {
            holder.selectContainer.background = ContextCompat.getDrawable(context, R.drawable.selected_background)
            holder.itemView.isActivated = true

            // Clearing the Glide request started above keeps a thumbnail that finishes loading
            // later from replacing the checkmark.
            GlideApp.with(context).clear(holder.imageView)
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_eva_checkmark_circle))
            holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))

            holder.optionsButton.visibility = View.INVISIBLE

            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.subtitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

            // The 4 dp padding shrinks the checkmark inside the image frame; the unselected branch
            // puts it back to 0 because holders are reused.
            val dpAsPixels = Utils.dpAsPixels(4)
            holder.imageView.setPadding(
                    dpAsPixels,
                    dpAsPixels,
                    dpAsPixels,
                    dpAsPixels)

        } else {
            // Each property set in the selected branch is reset here, so a recycled holder keeps
            // no selection styling.
            holder.selectContainer.background = null
            holder.itemView.isActivated = false

            holder.imageView.setPadding(0, 0, 0, 0)


            holder.optionsButton.visibility = View.VISIBLE

            holder.title.setTextColor(ContextCompat.getColor(context, R.color.textBody1))
            holder.subtitle.setTextColor(ContextCompat.getColor(context, R.color.textBody2))

            setImageViewHolder(holder, path)
        }
    }

    /**
     * Picks the row image from the file type that zextrasfilepreview reports. Media files load
     * through Glide, with an image or video placeholder, centre-cropped and then rounded to
     * corner_radius. Other types get a fixed drawable and colour for their type.
     */
    private fun setImageViewHolder(holder: ViewHolder, path: String) {
        val file = File(path)
        val radius = context.resources.getDimensionPixelSize(R.dimen.corner_radius)
        val fileType = com.jalretia.zextrasfilepreview.FileManager.getFileType(file)
        if (fileType.isMedia()) {
            // The tint and colour filter are cleared because the checkmark or a type icon may have
            // set them on this reused view.
            holder.imageView.imageTintMode = null
            holder.imageView.clearColorFilter()
            GlideApp.with(context)
                    .load(file)
                    .placeholder(if (fileType == Enums.FileType.IMAGE) R.drawable.ic_eva_file_image_outline else R.drawable.ic_eva_file_video_outline)
                    .transforms(CenterCrop(), RoundedCorners(radius))
                    .listener(object : RequestListener<Drawable?> {
                        // A failed load tints the view with the type colour; returning false
                        // leaves Glide's default failure handling in place.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            holder.imageView.setColorFilter(fileType.getColor(context))
                            return false
                        }

                        // Returning false lets Glide set the loaded drawable on the view itself.
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
                    })
                    .into(holder.imageView)

        } else {
            holder.imageView.setImageDrawable(fileType.getDrawable(context))
            holder.imageView.setColorFilter(fileType.getColor(context))
        }
    }


    override fun getItemCount(): Int = paths.size


    /**
     * Every method except deletedFile has an empty default, so an implementer overrides only the
     * callbacks it uses.
     */
    interface AttachmentsListAdapterInterface {
        fun deletedFile(path: String)
        fun revealBottomSheet(path: String) {}
        fun recyclerViewPlaceHolderSetVisible(visible: Boolean) {}
        fun deselectAllFiles() {}
    }
}
