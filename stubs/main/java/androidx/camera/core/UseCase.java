// Stand-in for androidx.camera (camera device): something a bound camera feeds.
package androidx.camera.core;

public abstract class UseCase {

    UseCase() {
    }

    /** The camera is bound to this use case (true) or let go of (false). */
    protected abstract void onBound(boolean bound);

    public static void setBound(UseCase useCase, boolean bound) {
        useCase.onBound(bound);
    }
}
