// Stand-in for org.webrtc (native media engine): two virtual cameras, one front and one back, whose capturers deliver no frames.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {

    static final String FRONT = "Camera 1, Facing front";
    static final String BACK = "Camera 0, Facing back";

    /**
     * The context is ignored in this stub, so the two device names are fixed; the library's
     * enumerator reads the device's real cameras through it.
     */
    public Camera2Enumerator(Context context) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[] {BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!FRONT.equals(deviceName) && !BACK.equals(deviceName)) {
            return null;
        }
        return new Capturer(deviceName, eventsHandler);
    }

    private static final class Capturer implements CameraVideoCapturer {

        private String deviceName;
        private final CameraEventsHandler eventsHandler;
        private CapturerObserver observer;
        private boolean capturing;

        Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            capturing = true;
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(deviceName);
            }
            if (observer != null) {
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public void stopCapture() {
            if (!capturing) {
                return;
            }
            capturing = false;
            if (observer != null) {
                observer.onCapturerStopped();
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        }

        /**
         * Does nothing in this stub, while the library's capturer restarts the camera with the new
         * size and frame rate.
         */
        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            deviceName = FRONT.equals(deviceName) ? BACK : FRONT;
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(FRONT.equals(deviceName));
            }
        }
    }
}
