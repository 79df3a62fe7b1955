// Stand-in for androidx.camera (camera device): a preview's request for a surface to draw into.
package androidx.camera.core;

import android.util.Size;

public final class SurfaceRequest {

    private final Size resolution;
    private boolean cancelled;

    SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    /** The camera no longer draws into the surface. */
    public boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        cancelled = true;
    }
}
