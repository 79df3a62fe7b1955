// Stand-in for org.webrtc (native media engine): the shared EGL context, with no GPU behind it.
package org.webrtc;

public interface EglBase {

    /** Handle passed to renderers and codec factories. */
    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = () -> 0L;

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
