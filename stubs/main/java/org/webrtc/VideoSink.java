// Stand-in for org.webrtc (native media engine): anything that takes video frames.
package org.webrtc;

public interface VideoSink {

    void onFrame(VideoFrame frame);
}
