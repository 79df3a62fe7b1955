// Stand-in for org.webrtc (native media engine): video encoder factory type.
package org.webrtc;

public interface VideoEncoderFactory {
}
