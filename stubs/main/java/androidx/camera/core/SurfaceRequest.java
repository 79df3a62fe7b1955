// Stand-in for androidx.camera (camera device): a preview's request for a surface to draw into.
package androidx.camera.core;

public final class SurfaceRequest {

    SurfaceRequest() {
    }
}
