// Stand-in for org.webrtc (native media engine): a source of video frames such as a camera.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();

    boolean isScreencast();
}
