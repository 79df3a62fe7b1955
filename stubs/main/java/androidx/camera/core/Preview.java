// Stand-in for androidx.camera (camera device): the preview use case; it asks its surface provider for a surface once bound, and delivers no frames.
package androidx.camera.core;

public final class Preview extends UseCase {

    public interface SurfaceProvider {

        void onSurfaceRequested(SurfaceRequest request);
    }

    private SurfaceProvider surfaceProvider;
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
        }
    }

    private void requestSurface() {
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(new SurfaceRequest());
        }
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
