// Stand-in for androidx.camera (camera device): the preview use case; it asks its surface provider for a surface while bound, and delivers no frames.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {

    public interface SurfaceProvider {

        void onSurfaceRequested(SurfaceRequest request);
    }

    private SurfaceProvider surfaceProvider;
    private SurfaceRequest request;
    private boolean bound;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (bound) {
            requestSurface();
        }
    }

    @Override
    protected void onBound(boolean bound) {
        this.bound = bound;
        if (bound) {
            requestSurface();
        } else if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void requestSurface() {
        if (surfaceProvider == null) {
            return;
        }
        if (request != null) {
            request.cancel();
        }
        request = new SurfaceRequest(new Size(640, 480));
        surfaceProvider.onSurfaceRequested(request);
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
