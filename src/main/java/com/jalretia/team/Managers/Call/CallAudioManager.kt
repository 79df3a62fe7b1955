/*
 * Singleton that manages the audio of a call. init saves the AudioManager's mode, speaker state
 * and mute state, takes audio focus, enters communication mode, and starts watching headsets and,
 * optionally, the proximity sensor. close undoes all of this and restores the saved values. Every
 * trigger ends in updateAudioDeviceState: a sensor change, a headset change, a user pick or the
 * auto-switch toggle. That method rebuilds the device set, picks a device with chooseAudioDevice,
 * routes audio to it, and notifies CallManager listeners when something changed.
 */
package com.jalretia.team.Managers.Call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R

/**
 * Audio of a call: the output device (chosen by the user, by a headset being plugged in, or by the
 * proximity sensor switching between speaker and earpiece) and the short call sounds. Listeners of
 * CallManager hear onAudioSourceChanged whenever the selected device or the available ones change.
 */
object CallAudioManager {

    private const val TAG = "CallAudioManager"

    enum class AudioDevice {
        SPEAKER_PHONE,
        EARPIECE,
        WIRED_HEADSET,
        BLUETOOTH_HEADSET
    }

    /**
     * Read from TeamApplication.teamContext on each access rather than stored.
     */
    private val context: Context
        get() = TeamApplication.teamContext

    private val audioManager: AudioManager
        get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Guards init and close, so a second init or close returns at once and callbacks that arrive
     * after close do nothing.
     */
    private var initialized = false

    /**
     * Captured by init and written back by close.
     */
    private var savedAudioMode = AudioManager.MODE_NORMAL
    private var savedIsSpeakerPhoneOn = false
    private var savedIsMicrophoneMute = false

    /**
     * The outputs usable now, in the order the bottom sheet lists them.
     */
    val audioDevices: Collection<AudioDevice>
        get() = availableAudioDevices

    /**
     * Insertion order is speaker, earpiece, wired, then bluetooth, as updateAvailableAudioDevices
     * adds them. A set holds each device at most once.
     */
    private val availableAudioDevices = LinkedHashSet<AudioDevice>()

    /**
     * Starts as the speaker, so the first routeAudio in init treats the speaker as the previous
     * device.
     */
    var selectedAudioDevice: AudioDevice = AudioDevice.SPEAKER_PHONE
        private set

    /**
     * What the user picked; null lets headsets and the proximity sensor decide.
     */
    private var userSelectedAudioDevice: AudioDevice? = null

    var autoSwitchingSpeakerEarpieceEnabled: Boolean = false
        private set

    private var proximityNear = false

    private val proximityListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // A reading below the sensor's maximum range counts as near. A sensor with a maximum
            // range of 5 that reads 0 is near, and one that reads 5 is far. Only a change of state
            // triggers an update.
            val near = event.values[0] < event.sensor.maximumRange
            if (near != proximityNear) {
                proximityNear = near
                updateAudioDeviceState()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /**
     * Typed as Any? so the field's type does not name AudioDeviceCallback. It is null below API 23
     * and is cast only behind the same version check.
     */
    private val audioDeviceCallback: Any? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
                onHeadsetsChanged()
            }

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
                onHeadsetsChanged()
            }
        } else null

    /**
     * Below API 23 there is no device callback: only a wired headset is followed, by its broadcast.
     */
    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onHeadsetsChanged()
        }
    }

    /**
     * Non-null only while a starting-call sound exists. stopStartingCallSound releases it.
     */
    private var startingCallPlayer: MediaPlayer? = null

    fun init() {
        if (initialized) return
        initialized = true
        val audioManager = audioManager

        // Saved before any change below, so close can return the device to exactly this state.
        savedAudioMode = audioManager.mode
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn
        savedIsMicrophoneMute = audioManager.isMicrophoneMute

        // The focus listener is null, so focus changes made by other apps are not observed.
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = false

        // Reset on each init, so a choice made in an earlier call does not carry over.
        userSelectedAudioDevice = null
        proximityNear = false
        // Auto-switching starts only when the preference is on and the device reports telephony,
        // which hasEarpiece treats as having an earpiece.
        autoSwitchingSpeakerEarpieceEnabled = PreferencesManager.proximitySensorEnabledAtMeetingStart && hasEarpiece()
        if (autoSwitchingSpeakerEarpieceEnabled) startProximitySensor()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.registerAudioDeviceCallback(audioDeviceCallback as AudioDeviceCallback, Handler(Looper.getMainLooper()))
        } else {
            context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        }

        // The first update fills the device set and routes audio before any callback has arrived.
        updateAudioDeviceState()
    }

    fun close() {
        if (!initialized) return
        initialized = false
        val audioManager = audioManager

        // The sensor and the device watchers are stopped first, so no update can reroute audio
        // while the saved state is being restored.
        stopProximitySensor()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback as AudioDeviceCallback)
        } else {
            context.unregisterReceiver(headsetReceiver)
        }

        // From API 31 the communication-device routing is cleared. Below that, Bluetooth SCO is
        // stopped only when Bluetooth was the selected output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice()
        } else if (selectedAudioDevice == AudioDevice.BLUETOOTH_HEADSET) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
        audioManager.isSpeakerphoneOn = savedIsSpeakerPhoneOn
        audioManager.isMicrophoneMute = savedIsMicrophoneMute
        audioManager.mode = savedAudioMode
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(null)

        // Emptied so the next init starts from a fresh device set.
        availableAudioDevices.clear()
        userSelectedAudioDevice = null
    }

    fun hasEarpiece(): Boolean {
        // Without the telephony feature there is no EARPIECE option and no speaker-to-earpiece
        // switching.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    fun setAutoSwitchingEnabled(enabled: Boolean) {
        autoSwitchingSpeakerEarpieceEnabled = enabled
        // The sensor runs only while the flag is on and a call is initialised. init overwrites the
        // flag from the preference, so a value set before init does not last.
        if (enabled && initialized) startProximitySensor() else stopProximitySensor()
        if (initialized) updateAudioDeviceState()
    }

    fun setAudioDevice(device: AudioDevice) {
        // A device outside the current set is logged and ignored. For example, picking EARPIECE
        // while a wired headset is plugged in does nothing.
        if (!availableAudioDevices.contains(device)) {
            Log.e(TAG, "Audio device $device is not available")
            return
        }
        userSelectedAudioDevice = device
        updateAudioDeviceState()
    }

    //region DEVICES
    private fun startProximitySensor() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without a proximity sensor this returns silently. proximityNear then stays false, so
        // auto-switching always resolves to the speaker.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) ?: return
        sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun stopProximitySensor() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.unregisterListener(proximityListener)
        // Reset so that turning the sensor off while the phone is at the ear does not leave the
        // earpiece chosen.
        proximityNear = false
    }

    /**
     * A headset that appears takes over from the user's choice, as plugging it in is a choice too.
     */
    private fun onHeadsetsChanged() {
        if (!initialized) return
        // The set is copied before the refresh so that newly added devices can be detected. Going
        // from {SPEAKER_PHONE, EARPIECE} to {SPEAKER_PHONE, WIRED_HEADSET} adds the wired headset,
        // which clears the user's pick. A device that disappears clears nothing, because
        // chooseAudioDevice already ignores a pick that is no longer available.
        val before = HashSet(availableAudioDevices)
        updateAvailableAudioDevices()
        if (availableAudioDevices.any { !before.contains(it) }) userSelectedAudioDevice = null
        updateAudioDeviceState()
    }

    private fun updateAvailableAudioDevices() {
        var wiredHeadset = false
        var bluetoothHeadset = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wired, headphone and USB headset outputs all count as one wired headset. Bluetooth
            // counts only through the SCO output type.
            for (device in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                when (device.type) {
                    AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_USB_HEADSET -> wiredHeadset = true
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> bluetoothHeadset = true
                }
            }
        } else {
            // Below API 23 only the wired state is known, so BLUETOOTH_HEADSET never becomes
            // available.
            @Suppress("DEPRECATION")
            wiredHeadset = audioManager.isWiredHeadsetOn
        }

        // The speaker is always present, so chooseAudioDevice always has at least one valid
        // answer.
        availableAudioDevices.clear()
        availableAudioDevices.add(AudioDevice.SPEAKER_PHONE)
        // A plugged headset replaces the earpiece as the private output.
        if (hasEarpiece() && !wiredHeadset) availableAudioDevices.add(AudioDevice.EARPIECE)
        if (wiredHeadset) availableAudioDevices.add(AudioDevice.WIRED_HEADSET)
        if (bluetoothHeadset) availableAudioDevices.add(AudioDevice.BLUETOOTH_HEADSET)
    }

    /**
     * A user pick of SPEAKER_PHONE or EARPIECE yields to the proximity sensor while auto-switching
     * is on. With EARPIECE picked and the phone away from the face, the result is SPEAKER_PHONE. A
     * headset pick always wins. With no pick and both headsets present, Bluetooth comes before
     * wired.
     */
    private fun chooseAudioDevice(): AudioDevice {
        val speakerOrEarpiece =
            if (proximityNear && availableAudioDevices.contains(AudioDevice.EARPIECE)) AudioDevice.EARPIECE
            else AudioDevice.SPEAKER_PHONE
        val userSelected = userSelectedAudioDevice?.takeIf { availableAudioDevices.contains(it) }
        return when {
            userSelected == AudioDevice.SPEAKER_PHONE || userSelected == AudioDevice.EARPIECE ->
                if (autoSwitchingSpeakerEarpieceEnabled) speakerOrEarpiece else userSelected
            userSelected != null -> userSelected
            availableAudioDevices.contains(AudioDevice.BLUETOOTH_HEADSET) -> AudioDevice.BLUETOOTH_HEADSET
            availableAudioDevices.contains(AudioDevice.WIRED_HEADSET) -> AudioDevice.WIRED_HEADSET
            autoSwitchingSpeakerEarpieceEnabled -> speakerOrEarpiece
            else -> AudioDevice.SPEAKER_PHONE
        }
    }

    private fun updateAudioDeviceState() {
        // Copied as a list so that the comparison below also sees changes in order.
        val devicesBefore = ArrayList(availableAudioDevices)
        updateAvailableAudioDevices()
        val device = chooseAudioDevice()
        val changed = device != selectedAudioDevice || devicesBefore != ArrayList(availableAudioDevices)
        // Routing runs even when the device is unchanged. The old selection is passed in before it
        // is overwritten, because routeAudio needs it to stop Bluetooth SCO when leaving
        // Bluetooth.
        routeAudio(selectedAudioDevice, device)
        selectedAudioDevice = device
        // Listeners hear about a change only when the chosen device or the device list differs.
        if (changed) CallManager.listeners.forEach { it.onAudioSourceChanged() }
    }

    private fun routeAudio(previous: AudioDevice, device: AudioDevice) {
        val audioManager = audioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val types = when (device) {
                AudioDevice.SPEAKER_PHONE -> listOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                AudioDevice.EARPIECE -> listOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
                AudioDevice.WIRED_HEADSET -> listOf(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET)
                AudioDevice.BLUETOOTH_HEADSET -> listOf(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
            }
            // From API 31 the first available communication device of a matching type is used, and
            // the method returns there. If none matches, the method falls through to the older
            // speakerphone and SCO calls.
            val deviceInfo = audioManager.availableCommunicationDevices.firstOrNull { types.contains(it.type) }
            if (deviceInfo != null) {
                audioManager.setCommunicationDevice(deviceInfo)
                return
            }
        }
        @Suppress("DEPRECATION")
        if (device == AudioDevice.BLUETOOTH_HEADSET) {
            audioManager.startBluetoothSco()
            audioManager.isBluetoothScoOn = true
        } else if (previous == AudioDevice.BLUETOOTH_HEADSET) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
        // In the older path only the speaker turns the speakerphone on. The earpiece and the
        // headsets are reached by turning it off.
        audioManager.isSpeakerphoneOn = device == AudioDevice.SPEAKER_PHONE
    }
    //endregion

    //region SOUNDS
    /**
     * Loops while the caller waits alone in the call, until someone joins or the call closes.
     */
    fun startingCallSound() {
        // Stopping first means repeated calls replace the looping player instead of stacking
        // another one.
        stopStartingCallSound()
        startingCallPlayer = createPlayer(R.raw.starting_call)?.apply {
            isLooping = true
            start()
        }
    }

    fun stopStartingCallSound() {
        // The player is stopped only if it is playing but always released, and the field is then
        // cleared.
        startingCallPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        startingCallPlayer = null
    }

    /**
     * False when there is no player.
     */
    fun startingCallSoundIsPlaying(): Boolean = startingCallPlayer?.isPlaying == true

    fun meetingINSound() = playSound(R.raw.meeting_in)

    fun meetingOUTSound() = playSound(R.raw.meeting_out)

    fun audioONSound() = playSound(R.raw.audio_on)

    fun audioOFFSound() = playSound(R.raw.audio_off)

    private fun playSound(resId: Int) {
        createPlayer(resId)?.apply {
            // Each call creates its own player, which releases itself when playback ends, so short
            // sounds can overlap.
            setOnCompletionListener { it.release() }
            start()
        }
    }

    private fun createPlayer(resId: Int): MediaPlayer? {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        return try {
            // Both a null result from MediaPlayer.create and an exception end as null, so callers
            // chain with ?. and play nothing.
            MediaPlayer.create(context, resId, attributes, audioManager.generateAudioSessionId())
        } catch (e: Exception) {
            Log.e(TAG, "Unable to play sound", e)
            null
        }
    }
    //endregion
}
