// Stand-in for org.webrtc (native media engine): a plain SurfaceView that takes frames and tells their size; it draws nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Unlike the library's renderer, it never draws frames: mirror and scaling type are only stored,
 * and the hardware scaler setting is ignored.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (initialized) {
            throw new IllegalStateException("SurfaceViewRenderer: already initialized");
        }
        initialized = true;
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) {
            return;
        }
        RendererCommon.RendererEvents events = rendererEvents;
        if (events == null) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            events.onFirstFrameRendered();
        }
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
    }
}
