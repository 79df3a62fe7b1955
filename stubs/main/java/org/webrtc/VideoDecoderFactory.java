// Stand-in for org.webrtc (native media engine): video decoder factory type.
package org.webrtc;

public interface VideoDecoderFactory {
}
