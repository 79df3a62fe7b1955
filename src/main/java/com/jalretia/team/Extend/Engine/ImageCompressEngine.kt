/*
 * Adapts the Luban compressor to the picture selector's CompressFileEngine. onStartCompress sets
 * up one Luban request with a size threshold, a rename rule and a source filter. It then reports
 * each outcome through the selector's key-value callback, keyed by the source string.
 */
package com.jalretia.team.Extend.Engine

import android.content.Context
import android.net.Uri
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.DateUtils
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import top.zibin.luban.OnRenameListener
import java.io.File

class ImageCompressEngine : CompressFileEngine {
    /** Size threshold passed to Luban's ignoreBy. Default is 256.  */
    var imageSize = 256

    /** Names the output "CMP_" plus a timestamp, keeping the source extension or
     * falling back to ".jpg".  */
    private val renameListener = OnRenameListener { filePath ->
        val indexOf = filePath.lastIndexOf(".")
        // For "a/photo.png", lastIndexOf finds ".png", so the name becomes "CMP_" plus a timestamp
        // plus ".png"; a path with no dot gets ".jpg".
        val postfix = if (indexOf != -1) filePath.substring(indexOf) else ".jpg"
        DateUtils.getCreateFileName("CMP_") + postfix
    }

    /** Decides which sources are handed to the compressor.  */
    private val filter = CompressionPredicate { path: String? ->
        PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(
            path
        ) || !PictureMimeType.isUrlHasGif(path)
    }

    override fun onStartCompress(context: Context?, source: ArrayList<Uri>?, call: OnKeyValueResultCallbackListener?) {
        val builder = Luban.with(context)
        builder.load(source)
        builder.ignoreBy(imageSize)
        builder.setRenameListener(renameListener)
        // Because && binds tighter than ||, the predicate passes every path that isUrlHasGif
        // rejects, plus image paths for which isHasHttp is false.
        builder.filter(filter)
        builder.setCompressListener(object  : OnNewCompressListener {
            override fun onStart() {}
            override fun onSuccess(source : String, compressFile: File) {
                call?.onCallback(source, compressFile.absolutePath)
            }
            override fun onError(source : String, e: Throwable) {
                // A failed source is still reported, paired with null, so failures reach the
                // caller as a missing path instead of being dropped.
                call?.onCallback(source, null)
            }
        })
        builder.launch()
    }
}
