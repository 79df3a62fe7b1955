// Stand-in for org.webrtc (native media engine): a source of media for tracks.
package org.webrtc;

public class MediaSource {

    MediaSource() {
    }
}
