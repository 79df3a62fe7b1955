// Stand-in for org.webrtc (native media engine): the default encoders, which encode nothing here.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
