// Stand-in for org.webrtc (native media engine): an audio track, which carries no sound here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
