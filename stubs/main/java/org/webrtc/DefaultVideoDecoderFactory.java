// Stand-in for org.webrtc (native media engine): the default decoders, which decode nothing here.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
