// Stand-in for org.webrtc (native media engine): where a capturer delivers its frames.
package org.webrtc;

public interface CapturerObserver {

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
