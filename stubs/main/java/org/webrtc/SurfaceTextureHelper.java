// Stand-in for org.webrtc (native media engine): the texture a camera draws into; holds nothing here.
package org.webrtc;

public class SurfaceTextureHelper {

    private final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
    }
}
