/*
 * Collects app-wide helpers for screens and managers: date labels, byte-size text, version-upgrade
 * steps, image decoding and upload bodies, video-call and conversation navigation, toolbar
 * avatars, HTTP clients and notification settings. Most helpers read shared state held by
 * PreferencesManager, CallManager, WaitingRoomManager and RealmManager. Several use
 * TeamApplication.teamContext instead of a passed context, so the application must be set up
 * before they are called. Date text flows from getCorrectDateString through getEnumDate, which
 * sorts a timestamp into an age bucket using the device clock. The toolbar helpers chain into
 * getUserFromSingleConversation, groupAvatarImagePlaceholder and getGlideUrlWithHeaders, and each
 * helper that opens a Realm instance closes it on its normal return paths.
 */
package com.jalretia.team.utils

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.input
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Call.VideoCallFragment.VideoCallFragmentHostActivity
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Extend.GlideApp
import com.jalretia.team.Managers.Call.CallManager
import com.jalretia.team.Managers.Call.WaitingRoomManager
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Network.WSManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Managers.Realtime.NotificationsManager
import com.jalretia.team.Models.Realm.Conversation
import com.jalretia.team.Models.Realm.User
import com.jalretia.team.R
import com.jalretia.team.utils.Enums.ConversationTypes
import com.jalretia.team.utils.Enums.DateType
import com.jalretia.team.utils.Enums.TeamDate
import com.jalretia.zextrasavatar.Utils.Utils as AvatarUtils
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.RoundingMode
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Source
import okio.source

/**
 * Singleton whose only property is the log tag. Helpers that show toasts or dialogs or start
 * activities expect the UI thread, except the kick and recording alerts, which post there
 * themselves.
 */
object Utils {

    val TAG : String = "Utils"

    /**
     * Turns a timestamp into display text chosen by dateType. The three relative modes first
     * bucket the timestamp with getEnumDate, so the same recent instant reads as "10:25" in the
     * list, as the today label on a divider, and as today-at-10:25 in a subtitle. A null timestamp
     * yields an empty string. SimpleDateFormat uses the device's default locale and time zone.
     */
    fun getCorrectDateString(longDate:Long?, dateType: DateType):String{

        val context = TeamApplication.teamContext

        if(longDate != null) {
            val dateObject = Date(longDate)

            var dateString = ""

            when (dateType) {

                DateType.MESSAGE_TIME -> {
                    //Message
                    //Show hour
                    dateString = SimpleDateFormat("HH:mm").format(dateObject)
                }

                DateType.CONVERSATION_LIST_TIME -> {
                    //Conversation List
                    //MOMENT - MINUTES - TODAY -> "10:25"
                    //YESTERDAY ->  "Yesterday"
                    //DATE -> "3 Feb"
                    //DATE_YEAR -> 2 Aug 2019
                    when (getEnumDate(longDate)) {
                        TeamDate.MOMENT, TeamDate.MINUTES, TeamDate.TODAY -> {
                            dateString = SimpleDateFormat("HH:mm").format(dateObject)
                        }
                        TeamDate.YESTERDAY -> {
                            // Only the list mode capitalizes the yesterday string; the divider and
                            // subtitle modes use it as stored.
                            dateString = context.getString(R.string.yesterday).capitalize()
                        }
                        TeamDate.DATE -> {
                            dateString = SimpleDateFormat("d MMM").format(dateObject)
                        }
                        TeamDate.DATE_YEAR -> {
                            dateString = SimpleDateFormat("d MMM yyyy").format(dateObject)
                        }
                    }
                }

                DateType.DIVIDER_TIME -> {
                    //Divider
                    //MOMENT - MINUTES - TODAY -> "Today"
                    //YESTERDAY ->  "Yesterday"
                    //DATE -> 12 Sep 2019 / 3 Feb 2020
                    //DATE_YEAR -> 12 Sep 2018 / 3 Feb 2019
                    when (getEnumDate(longDate)) {
                        TeamDate.MOMENT, TeamDate.MINUTES, TeamDate.TODAY -> {
                            dateString = context.getString(R.string.today)
                        }
                        TeamDate.YESTERDAY -> {
                            dateString = context.getString(R.string.yesterday)
                        }
                        else -> {
                            // The pattern starts with a space, so older dates come out with a
                            // leading blank, as in " 3 Feb 2019".
                            dateString = SimpleDateFormat(" d MMM yyyy").format(dateObject)
                        }
                    }
                }

                DateType.SUBTITLE_TIME -> {
                    //Conversation (SUBTITLE)
                    //MOMENT -> A few 
                    //MINUTES -> 10 minuti fa
                    //TODAY -> Today At 12:00
                    //YESTERDAY -> Yesterday At 12:10
                    //DATE ->  12 Sep / 3 Feb
                    //DATE_YEAR -> 12 Sep 2018 / 3 Feb 2019
                    when (getEnumDate(longDate)) {
                        TeamDate.MOMENT -> {
                            dateString = context.getString(R.string.few)
                        }
                        TeamDate.MINUTES -> {
                            // Whole minutes since the timestamp, truncated: a message 12 min 59 s
                            // old shows 12. getEnumDate picks MINUTES only from 5 to under 55
                            // minutes, so the number normally stays in that range.
                            val diffInMinutes: Long = (System.currentTimeMillis() - longDate)/60000
                            dateString =
                                diffInMinutes.toString() + " " + context.getString(R.string.minutes) + " " + context.getString(R.string.ago)
                        }
                        TeamDate.TODAY -> {
                            dateString = context.getString(R.string.today) + " " + context.getString(R.string.at) + " " +
                                    SimpleDateFormat("HH:mm").format(dateObject)
                        }
                        TeamDate.YESTERDAY -> {
                            dateString = context.getString(R.string.yesterday) + " " + context.getString(R.string.at) + " " +
                                    SimpleDateFormat("HH:mm").format(dateObject)
                        }
                        TeamDate.DATE -> {
                            dateString = SimpleDateFormat("d MMM").format(dateObject)
                        }
                        TeamDate.DATE_YEAR -> {
                            dateString = SimpleDateFormat("d MMM yyyy").format(dateObject)
                        }
                    }
                }
            }
            return dateString
        }else{
            return ""
        }
    }

    /**
     * Picks the largest 1024-based unit the value reaches and formats it with at most two
     * decimals, rounding up. For example, 1500 bytes is 1.46484… KB and prints "1.47 KB", and
     * 1048576 prints "1 MB". Negative sizes fall into the byte branch. Only NaN, for which every
     * comparison is false, reaches the size-not-found text.
     */
    fun fromBytesToSizeString(size: Float) :String{
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING

        return when {
            size < 1024f -> "${df.format(size)} B"
            size >= 1024f && size < 1048576f -> "${df.format(size/1024)} KB"
            size >= 1048576f && size < 1073741824f -> "${df.format(size/1048576)} MB"
            size >= 1073741824f -> "${df.format(size/1073741824)} GB"
            else -> TeamApplication.teamContext.getString(R.string.size_not_found)
        }
    }

    //Check update
    fun checkVersionAndUpdate() {

        // Runs one-off migration steps when the stored app version differs from the installed one,
        // then records the installed version. An empty stored version only refreshes notification
        // channels. A stored version older than 1.8.7 also turns the new-meeting dialog back on.
        val context = TeamApplication.teamContext

        //Fetch old one
        val lastVersion = PreferencesManager.lastAppVersion

        //Fetch current version
        val currentVersion: String
        try {
            // Everything from the first underscore on is dropped, so a versionName such as
            // "1.9.0_beta" is stored and compared as "1.9.0".
            currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.substringBefore("_")
        } catch (exception: PackageManager.NameNotFoundException) {
            // If the package info can't be read, nothing is migrated and the stored version stays,
            // so the check runs again on the next call.
            exception.printStackTrace()
            return
        }

        // Same version means the migration already ran; returning here keeps the channel refresh
        // and the dialog reset from repeating on every start.
        if (lastVersion == currentVersion) return

        //do update
        if (lastVersion.isNullOrEmpty()) {

            //Update notification channel
            NotificationsManager.updateNotificationChannels()

        } else {

            //Update from versions older than 1.8.7
            if (currentAppVersionIsNewerThanOlderOne(lastVersion, "1.8.7")) {

                //Update channel
                NotificationsManager.updateNotificationChannels()

                //Reset setting to show dialog at every start/join meet
                PreferencesManager.showDialogOnNewMeeting = true
            }
        }

        //Save new version
        PreferencesManager.lastAppVersion = currentVersion
    }

    /**
     * Returns true when currentVersion is numerically greater than oldVersion, after dots are
     * removed and the shorter digit string is right-padded with zeros. It is called as (stored,
     * "1.8.7"), so it answers whether the stored version is older than 1.8.7. For example, "1.8"
     * becomes 180 against 187, giving true, while "1.9.0" gives 190 against 187, giving false.
     * Empty input returns false, and toInt throws NumberFormatException if non-digits remain.
     */
    private fun currentAppVersionIsNewerThanOlderOne(oldVersion: String, currentVersion: String): Boolean {
        if (oldVersion.isEmpty() || currentVersion.isEmpty()) return false

        var oldAppVersion = oldVersion.replace("\\.".toRegex(), "")
        var currentAppVersion = currentVersion.replace("\\.".toRegex(), "")

        val s1Length = oldAppVersion.length
        val s2Length = currentAppVersion.length

        val stringBuilder: StringBuilder
        // Padding to equal length lines up each digit position before the integer comparison.
        if (s2Length > s1Length) {
            stringBuilder = StringBuilder()

            stringBuilder.append(oldAppVersion)

            for (i in 0 until s2Length - s1Length)
                stringBuilder.append("0")

            oldAppVersion = stringBuilder.toString()
        } else if (s1Length > s2Length) {
            stringBuilder = StringBuilder()

            stringBuilder.append(currentAppVersion)

            for (i in 0 until s1Length - s2Length)
                stringBuilder.append("0")

            currentAppVersion = stringBuilder.toString()
        }

        return currentAppVersion.toInt() > oldAppVersion.toInt()
    }

    /**
     * Buckets a timestamp by age against the device clock, checking thresholds in order. Under 5
     * minutes is MOMENT and under 55 minutes is MINUTES. Anything since local midnight is TODAY,
     * the day before is YESTERDAY, and within 365 days before midnight is DATE; everything older
     * is DATE_YEAR. Future timestamps give a negative difference and land in MOMENT.
     */
    fun getEnumDate(longDate: Long) : TeamDate{
        val currentHour = SimpleDateFormat("HH").format(Date(System.currentTimeMillis())).toInt()
        val currentMinute = SimpleDateFormat("mm").format(Date(System.currentTimeMillis())).toInt()

        val oneHourInMillis: Long = 3600 * 1000
        val oneMinuteInMillis: Long = 60 * 1000
        val oneDayInMillis: Long = 24 * oneHourInMillis
        // Seconds elapsed since midnight
        val currentTimeMillisInt = (currentHour * 60 + currentMinute) * 60
        val oneYearInMillis: Long = 365 * oneDayInMillis
        val diffInMilliseconds: Long = System.currentTimeMillis() - longDate

        return when {
            // The minute checks come first, so shortly after midnight a message under 55 minutes
            // old counts as MINUTES even if it was sent the previous day.
            diffInMilliseconds < 5 * oneMinuteInMillis -> {
                TeamDate.MOMENT
            }
            diffInMilliseconds < 55 * oneMinuteInMillis -> {
                TeamDate.MINUTES
            }
            // At 10:30 the cutoff is 37800 s, or 37,800,000 ms. A message from 08:30 (7,200,000 ms
            // ago) is TODAY. One from 22:30 the day before (43,200,000 ms ago) is YESTERDAY, since
            // that is below 37,800,000 + 86,400,000. Seconds are ignored, so the boundary can sit
            // up to a minute off true midnight.
            diffInMilliseconds < currentTimeMillisInt * 1000 -> {
                TeamDate.TODAY
            }
            diffInMilliseconds < currentTimeMillisInt * 1000 + oneDayInMillis -> {
                TeamDate.YESTERDAY
            }
            diffInMilliseconds < currentTimeMillisInt * 1000 + oneYearInMillis -> {
                TeamDate.DATE
            }
            else -> {
                TeamDate.DATE_YEAR
            }
        }
    }

    /**
     * Returns the other participant of a single conversation, re-read from Realm by uuid. It looks
     * for the first member whose user uuid differs from the logged-in user. If the type doesn't
     * contain "single", every member is skipped and null comes back. A member with no user also
     * counts as different, yields a null uuid and returns null. The Realm instance is closed on
     * both paths.
     */
    fun getUserFromSingleConversation(conversation: Conversation) : User?{
        for(i in 0 until conversation.members.size) {
            if(conversation.members[i]?.user?.uuid != PreferencesManager.userUUID) {
                if(conversation.type?.contains("single") == true) {
                    val realm = RealmManager.getRealmInstance()
                    val userUUID = conversation.members[i]?.user?.uuid
                    if(userUUID != null){
                        val user = RealmManager.getUser(userUUID, realm)
                        RealmManager.closeRealmInstance(realm)
                        return user
                    }
                    RealmManager.closeRealmInstance(realm)
                    return null
                }
            }
        }
        return null
    }

    /**
     * Decodes an image from a content uri, downsampled by a power of two so that neither side
     * drops below requiredSize. The uri is opened twice because the first pass only reads
     * dimensions and consumes its stream. Throws FileNotFoundException from openInputStream if the
     * uri can't be opened.
     */
    @Throws(FileNotFoundException::class)
    fun decodeUri(uri: Uri, requiredSize: Int): Bitmap? {

        // Decode image size
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeStream(TeamApplication.teamContext.contentResolver.openInputStream(uri), null, o)

        // Find the correct scale value. It should be the power of 2.
        var width_tmp = o.outWidth
        var height_tmp = o.outHeight
        var scale = 1
        // Example: 4000x3000 with requiredSize 500 halves to 2000x1500, then 1000x750. Halving
        // again would make the height 375, so scale stops at 4 and the result is about 1000x750.
        // With a positive requiredSize, a failed bounds pass leaves outWidth at -1, the first test
        // breaks, and scale stays 1.
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break
            }
            width_tmp /= 2
            height_tmp /= 2
            scale *= 2
        }

        // Decode with inSampleSize
        val o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        return BitmapFactory.decodeStream(TeamApplication.teamContext.contentResolver.openInputStream(uri), null, o2)
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory and wraps the bytes, so the whole
     * encoded image is held on the heap and any alpha channel is lost.
     */
    fun bitmap2InputStream(bm: Bitmap): InputStream {
        val `is`: InputStream
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        `is` = ByteArrayInputStream(baos.toByteArray())
        return `is`
    }

    /**
     * Collects the uris returned by a picker intent: every clipData item when present, otherwise
     * the single data uri. A null intent gives null. An intent with neither clipData nor data
     * throws at data!!.
     */
    fun getUriListFromDataIntent(data: Intent?) : ArrayList<Uri>?{
        return if (data != null) {
            var imagesEncodedList = ArrayList<Uri>()
            if (data.clipData != null) {
                val count = data.clipData!!.itemCount
                for (i in 0 until count) {
                    imagesEncodedList.add(data.clipData!!.getItemAt(i).uri)
                }
            } else {
                imagesEncodedList = arrayListOf(data.data!!)
            }
            imagesEncodedList
        } else {
            null
        }
    }

    /**
     * Wraps an already-open stream as an OkHttp body for upload. writeTo drains the stream, so the
     * body can be written only once.
     */
    fun createFileUploadHttpBody(mediaType: MediaType, inputStream: InputStream): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType ? {
                return mediaType
            }

            override fun contentLength(): Long {
                return try {
                    // Reports the stream's available() count as the length, or 0 if that throws
                    // IOException.
                    inputStream.available().toLong()
                } catch (e: IOException) {
                    0
                }

            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    // Closing the okio source in finally also closes the wrapped InputStream, so
                    // the caller must not reuse it after the upload.
                    source = inputStream.source()
                    sink.writeAll(source!!)
                } finally {
                    // Close quietly
                    try {
                        source?.close()
                    } catch (e: IOException) {
                    }
                }
            }
        }
    }

    /**
     * Opens the video-call screen for a conversation while guarding against a second call. A
     * waiting room, or a call in another conversation, only shows a toast. The same ongoing call,
     * or a disabled prompt, opens the screen directly; otherwise a dialog asks first. onProceed
     * runs just before the activity starts, and onDialogClosed runs on every dismissal, including
     * after proceeding.
     */
    fun openVideoCallActivity(activity: Activity, conversationUUID:String?, onProceed : (() -> Unit)? = null, onDialogClosed : (() -> Unit)? = null) {

        // Deferred as a lambda so every branch that proceeds shares the same launch steps.
        val videoCallIntent = {
            onProceed?.invoke()
            val intent = Intent(activity, VideoCallFragmentHostActivity::class.java)
            intent.putExtra(VideoCallFragmentHostActivity.EXTRA_CONVERSATION_ID, conversationUUID)
            activity.startActivity(intent)
        }

        if (WaitingRoomManager.isActive || (CallManager.isActive && CallManager.conversationUUID != conversationUUID)) {
            Toast.makeText(activity, R.string.videocall_already_active, Toast.LENGTH_LONG).show()
        } else if (CallManager.isActive && CallManager.conversationUUID == conversationUUID) {
            // Already in this call, go to the call
            videoCallIntent.invoke()
        } else if (!PreferencesManager.showDialogOnNewMeeting) {
            videoCallIntent.invoke()
        } else {
            val dialog = MaterialDialog(activity)
            dialog.customView(R.layout.dialog_enter_videocall_layout, scrollable = true, horizontalPadding = true, noVerticalPadding = true)
            dialog.title(R.string.meeting_start_options)
            dialog.positiveButton(R.string.proceed) {
                // The checkbox state is saved after launching, so the dialog appears again next
                // time only if the box was left checked.
                videoCallIntent.invoke()
                //Save new setting
                PreferencesManager.showDialogOnNewMeeting = it.getCustomView().findViewById<CheckBox>(R.id.dialog_on_new_meeting_checkbox).isChecked
            }
            // Discard saves nothing, so the setting keeps its previous value.
            dialog.negativeButton(R.string.discard)
            dialog.onDismiss { onDialogClosed?.invoke() }
            dialog.show()
        }
    }

    /**
     * Raises the stored secure timestamp and never lowers it. Without an argument, the date of the
     * oldest stored message is used, or 0 when there is none; a given timestamp replaces that.
     * Example: with 1000 stored, passing 900 changes nothing, while passing 1200 saves 1200.
     */
    fun updateLastSecureTimestamp(timestamp: Long? = null) {

        var newTimestampToSet: Long = 0

        if (timestamp == null) {
            //Fetch OLDEST message of all conversations
            val realm = RealmManager.getRealmInstance()
            newTimestampToSet = RealmManager.getOldestMessage(realm)?.date ?: 0
            RealmManager.closeRealmInstance(realm)
        }

        //Set given date
        if (timestamp != null) newTimestampToSet = timestamp!!

        //Save only if NEWER
        if (newTimestampToSet > PreferencesManager.lastSecureTimestamp) {

            PreferencesManager.lastSecureTimestamp = newTimestampToSet

            Log.e(TAG, "UPDATED SECURE DATE: " + PreferencesManager.lastSecureTimestamp)
        }
    }

    fun getAvailableInternalMemorySizeMB(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        // Free space on the data partition in whole megabytes; integer division truncates, so 1.9
        // MB free reports 1.
        val mb = stat.blockSizeLong * stat.availableBlocksLong / 1024 / 1024
        Log.e(TAG, "Available MB: $mb")

        return mb
    }

    fun getAvailableInternalMemorySizeInBytes(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)

        // Block size times free blocks, both Long, so large partitions don't overflow Int.
        return stat.blockSizeLong * stat.availableBlocksLong
    }

    fun dpAsPixels(dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (dp * TeamApplication.teamContext.resources.displayMetrics.density + 0.5f).toInt()
    }

    //NETWORK

    fun getOkHttpClient(): OkHttpClient {

        // COMPATIBLE_TLS with every TLS version and cipher suite the platform enables. Because
        // this spec is the only one listed, plain-text connections aren't allowed.
        val spec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .allEnabledTlsVersions()
            .allEnabledCipherSuites()
            .build()

        // Connects and writes give up after 20 s, reads after 30 s.
        return OkHttpClient.Builder()
            .connectionSpecs(listOf(spec))
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Same timeouts as getOkHttpClient, but with OkHttp's default connection specs.
     */
    fun getUnsafeOkHttpClient(): OkHttpClient {
        try {
            val builder = OkHttpClient.Builder()

            return builder
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        } catch (e: java.lang.Exception) {
            throw RuntimeException(e)
        }
    }


    /**
     * Fills the collapsing toolbar's backdrop for a conversation with a colored background plus an
     * optional remote image. Single chats use the other user's avatar color and profile picture.
     * Groups show the group-icon placeholder, then try the group image. Other types use a color
     * derived from the conversation uuid plus its image. The image view is hidden whenever there
     * is nothing to show.
     */
    fun setImageToolbar(
        imageView: ImageView,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        conversation: Conversation,
        context: Context
    ) {

        // Undoes the 0.4 scale set by groupAvatarImagePlaceholder, since the same view may have
        // shown a group before.
        imageView.scaleX = 1.0f
        imageView.scaleY = 1.0f

        if (conversation.type == ConversationTypes.SINGLE.value) {

            imageView.visibility = View.GONE

            // If the other user can't be resolved, the view stays hidden and the background is
            // left unchanged.
            val user: User =
                getUserFromSingleConversation(
                    conversation
                ) ?: return

            collapsingToolbarLayout.background = ColorDrawable(user.colorForAvatar)

            if (user.profilePicURL == null) return

            imageView.visibility = View.VISIBLE

            // The request carries the auth cookie; returning false from both listener callbacks
            // lets Glide update the target as usual.
            GlideApp.with(context)
                .load(getGlideUrlWithHeaders(user.profilePicURL))
                .centerCrop()
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(object :
                    RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(imageView)
        } else {

            if (conversation.type == ConversationTypes.GROUP.value) {

                imageView.visibility = View.VISIBLE

                groupAvatarImagePlaceholder(imageView, collapsingToolbarLayout, conversation, context)

                // Without a group image, the placeholder icon stays on screen.
                if (conversation.imageURL == null) return

                GlideApp.with(context)
                    .load(getGlideUrlWithHeaders(conversation.imageURL))
                    .centerCrop()
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object :
                        RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // On failure the view is hidden and cleared, so the colored background
                            // shows; the placeholder icon is not restored.
                            imageView.visibility = View.GONE
                            imageView.setImageURI(null)
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            imageView.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(imageView)
            } else {

                imageView.visibility = View.GONE

                // Color derived from the conversation uuid, matching the one
                // groupAvatarImagePlaceholder uses, so a conversation keeps the same backdrop
                // color.
                collapsingToolbarLayout.background = ColorDrawable(AvatarUtils.calculateColor(TeamApplication.teamContext, conversation.uuid))

                if (conversation.imageURL == null) return

                imageView.visibility = View.VISIBLE

                GlideApp.with(context)
                    .load(getGlideUrlWithHeaders(conversation.imageURL))
                    .centerCrop()
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object :
                        RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    }).into(imageView)
            }
        }
    }

    /**
     * Shows the generic group icon at 40% scale over a background color derived from the
     * conversation uuid. Disk caching is off because the source is a local drawable.
     */
    fun groupAvatarImagePlaceholder(
        imageView: ImageView,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        conversation: Conversation,
        context: Context
    ) {
        collapsingToolbarLayout.background = ColorDrawable(AvatarUtils.calculateColor(TeamApplication.teamContext, conversation.uuid))

        imageView.scaleX = 0.4f
        imageView.scaleY = 0.4f

        GlideApp
            .with(context)
            .load(context.getDrawable(R.drawable.ic_baseline_group_24px))
            .centerCrop()
            .centerInside()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }


    /**
     * Adds a Cookie header with the stored auth token so image requests are authenticated; null or
     * empty urls give null.
     */
    fun getGlideUrlWithHeaders(url: String?): GlideUrl? {
        return if (url.isNullOrEmpty()) {
            null
        } else {
            GlideUrl(
                url, LazyHeaders.Builder()
                    .addHeader("Cookie", PreferencesManager.authToken)
                    .build()
            )
        }
    }

    /**
     * Asks for a room name of up to 140 characters and requests a planned room with it; empty text
     * creates nothing. onSuccess and onFailure are handed to NetworkManager unchanged, and both
     * buttons just dismiss.
     */
    fun openPlannedMeetingCreationDialog(context: Context, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {

        MaterialDialog(context).show {
            title(R.string.create_room)
            message(R.string.create_room_intro)
            input(hint = context.getString(R.string.room_name_placeholder), maxLength = 140) { _, text ->

                //Create the planned room
                if(text.isNotEmpty()) {
                    NetworkManager.createPlannedRoom(text.toString(), null, onSuccess, onFailure)
                }
            }
            positiveButton(R.string.ok) {
                it.dismiss()
            }
            negativeButton(R.string.discard) {
                it.dismiss()
            }
        }
    }

    /**
     * Opens the user's personal room, creating it first if Realm has none. An existing room also
     * needs a connected websocket, else a toast appears. A missing room is created through
     * NetworkManager, whose callbacks switch to the UI thread before opening the call or showing
     * an error. invitedUserIDs go to CallManager.selectUser only once the call screen is actually
     * launched.
     */
    fun goToPersonalRoom(context: Context, activity: Activity, invitedUserIDs: List<String> = arrayListOf()) {

        val realm = RealmManager.getRealmInstance()

        val proceedWithVideoCallFunction = { conversationID: String? ->

            if (conversationID != null) {
                openVideoCallActivity(activity, conversationID, {
                    if (invitedUserIDs.isNotEmpty()) {
                        CallManager.selectUser(invitedUserIDs)
                    }
                })
            } else {
                Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show()
            }
        }

        val personalRoom = RealmManager.getPersonalRoom(realm)
        if (personalRoom != null) {
            if (WSManager.isConnected()) {
                proceedWithVideoCallFunction(personalRoom.uuid)
            } else {
                Toast.makeText(context, R.string.check_connection_try_later, Toast.LENGTH_LONG).show()
            }
        } else {
            val mySelf: User? = RealmManager.getUser(PreferencesManager.userUUID, realm)
            NetworkManager.createUserRoom(mySelf?.displayName, onSuccess = { conversation ->
                activity.runOnUiThread {
                    proceedWithVideoCallFunction(conversation.uuid)
                }
            }, onFailure = {
                activity.runOnUiThread {
                    Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show()
                }
            })
        }
        // Closed right after the create request is sent; the callbacks use only the returned
        // conversation, not this instance.
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Opens a conversation screen by conversation id, or by user id when no conversation id is
     * given. A user id is swapped for the id of an existing single conversation with that user if
     * Realm has one; otherwise it is passed as user_id_extra. With neither id, only an error toast
     * appears. FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing conversation screen in
     * the task.
     */
    fun openConversationActivity(activity: Activity, conversationID: String? = null, userID: String? = null, openAnimation: Boolean = true) {

        if (conversationID == null && userID == null) {
            Toast.makeText(activity, activity.getString(R.string.error_generic), Toast.LENGTH_LONG).show()
            return
        }

        val intent = Intent(activity, ConversationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        if (conversationID != null) {
            intent.putExtra("conversation_id_extra", conversationID)
        } else if (userID != null) {
            //If it's a user ID, first check on DataBase
            val realm = RealmManager.getRealmInstance()
            val singleConversation = RealmManager.getMySingleConversationWithUser(userID, realm)

            if (singleConversation != null) {
                intent.putExtra("conversation_id_extra", singleConversation.uuid)
            } else {
                intent.putExtra("user_id_extra", userID)
            }

            RealmManager.closeRealmInstance(realm)
        }

        activity.startActivity(intent)

        if (openAnimation) {
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    /**
     * Sums the character codes, so equal strings always give equal ids, but reorderings collide:
     * "ab" and "ba" both give 195. Empty text gives 0.
     */
    fun getIntIdFromString(text: String): Int {
        var id = 0
        for (element in text) {
            id += element.toInt()
        }
        return id
    }

    fun showVideoCallKickMember(currentActivity: Activity?) {
        // Falls back to the application's current activity; with neither available, nothing is
        // shown.
        val activity = currentActivity ?: TeamApplication.currentActivity ?: return

        if (CallManager.youHaveBeenKicked) {
            activity.runOnUiThread {
                val dialog = MaterialDialog(activity)
                // The flag is cleared as the dialog is built, so the notice shows once per kick
                // until CallManager sets it again.
                CallManager.youHaveBeenKicked = false
                dialog.title(R.string.attention)
                dialog.message(null, activity.getString(R.string.you_are_kicked_from_meeting))
                dialog.positiveButton(R.string.ok) {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    /**
     * Unlike the kick notice, this alert has no flag and appears on every call.
     */
    fun showRecordingMeetingAlert(currentActivity: Activity?) {
        val activity = currentActivity ?: TeamApplication.currentActivity ?: return

        activity.runOnUiThread {

            val dialog = MaterialDialog(activity)

            dialog.title(R.string.info)
            dialog.message(null, activity.getString(R.string.video_call_recording_active))
            dialog.positiveButton(R.string.ok) {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    fun cancelNotification(context: Context, tag: String?, id: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A null or empty tag cancels by id only; a notification posted with a tag needs both tag
        // and id to be cancelled.
        if (tag.isNullOrEmpty()) {
            notificationManager.cancel(id)
        } else {
            notificationManager.cancel(tag, id)
        }
    }

    /**
     * Member extension declared inside the object, so callers need Utils in scope to use it.
     * Images, presentations, spreadsheets, text documents and PDFs return true; every other type
     * returns false.
     */
    fun FileType.isPreviewAvailable(): Boolean {
        return when (this) {
            FileType.IMAGE, FileType.PRESENTATION, FileType.SPREADSHEET, FileType.TEXT_DOCUMENT, FileType.PDF -> true
            else -> false
        }
    }

    fun getLinksFromString(text: String): ArrayList<String> {

        val arrayList = ArrayList<String>()

        val matcher: Matcher = Pattern.compile("\\(?\\b(https?://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]").matcher(text)

        while (matcher.find()) {

            var newString = matcher.group()

            if (newString.startsWith("(")) {
                if (newString.endsWith(")")) {
                    newString = newString.substring(1, newString.length - 1)
                }
            }

            arrayList.add(newString)
        }

        return arrayList
    }

    /**
     * Chooses PendingIntent flags by request and API level, always including FLAG_UPDATE_CURRENT.
     * Mutable is added only from API 31, where mutability must be explicit; immutable is added
     * from API 23. A mutable request below API 31 gets FLAG_UPDATE_CURRENT alone, since intents
     * are mutable by default there.
     */
    fun getPendingIntentFlags(mutable: Boolean = false): Int {
        return if (mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else if (!mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    /**
     * Fades the text in over 1.5 s, then reverses, repeating until the view's animation is
     * cleared; the 20 ms offset delays the first run.
     */
    fun blinkText(textView: TextView) {
        val anim: Animation =
            AlphaAnimation(0.0f, 1.0f)
        anim.duration = 1500
        anim.startOffset = 20
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE

        textView.startAnimation(anim)
    }

    fun goToNotificationsSettings(activity: Activity) {
        val intent = Intent()

        // From Android O, the platform constants are used. Older versions use the literal action
        // string with package and uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        activity.startActivity(intent)
    }

    fun goToNotificationChannelSettings(activity: Activity, channelID: String) {
        // Opens the settings page of one notification channel; the package name is taken from the
        // application context.
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, TeamApplication.teamContext.packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelID)
        activity.startActivity(intent)
    }
}
