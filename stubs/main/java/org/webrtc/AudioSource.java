// Stand-in for org.webrtc (native media engine): the microphone source, which records nothing here.
package org.webrtc;

public class AudioSource extends MediaSource {

    AudioSource() {
    }
}
