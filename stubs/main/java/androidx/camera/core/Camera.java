// Stand-in for androidx.camera (camera device): a camera bound to a lifecycle.
package androidx.camera.core;

public interface Camera {
}
