// Stand-in for org.webrtc (native media engine): a video source that hands captured frames to its tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoSource extends MediaSource {

    private final List<VideoTrack> tracks = new ArrayList<>();

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : new ArrayList<>(tracks)) {
                track.deliver(frame);
            }
        }
    };

    /**
     * Ignores isScreencast, which the library passes to its native source.
     */
    VideoSource(boolean isScreencast) {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    void attach(VideoTrack track) {
        tracks.add(track);
    }
}
