// Stand-in for io.github.hyuwah:draggableviewlib: lets the user drag a view inside its parent (a touch that does not move stays a click); in a sticky mode it snaps to the nearest edge when released.
package io.github.hyuwah.draggableviewlib;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public class DraggableView<T extends View> {

    public enum Mode {
        NON_STICKY,
        STICKY_X,
        STICKY_Y,
        STICKY_XY
    }

    private final T view;
    private final Mode stickyMode;
    private final boolean animated;
    private float touchOffsetX;
    private float touchOffsetY;
    private float downRawX;
    private float downRawY;
    private boolean dragging;

    private DraggableView(T view, Mode stickyMode, boolean animated) {
        this.view = view;
        this.stickyMode = stickyMode;
        this.animated = animated;
    }

    @NonNull
    public T getView() {
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void enable() {
        int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener((v, event) -> {
            View parent = (View) v.getParent();
            if (parent == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    touchOffsetX = v.getX() - downRawX;
                    touchOffsetY = v.getY() - downRawY;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        v.setX(clamp(event.getRawX() + touchOffsetX, parent.getWidth() - v.getWidth()));
                        v.setY(clamp(event.getRawY() + touchOffsetY, parent.getHeight() - v.getHeight()));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        stick(v, parent);
                    } else {
                        // A touch that did not move is the view's own click.
                        v.performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        stick(v, parent);
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    private void stick(View v, View parent) {
        float x = v.getX();
        float y = v.getY();
        if (stickyMode == Mode.STICKY_X || stickyMode == Mode.STICKY_XY) {
            float right = parent.getWidth() - v.getWidth();
            x = x + v.getWidth() / 2f < parent.getWidth() / 2f ? 0 : right;
        }
        if (stickyMode == Mode.STICKY_Y || stickyMode == Mode.STICKY_XY) {
            float bottom = parent.getHeight() - v.getHeight();
            y = y + v.getHeight() / 2f < parent.getHeight() / 2f ? 0 : bottom;
        }
        if (animated) {
            v.animate().x(x).y(y).setDuration(200).start();
        } else {
            v.setX(x);
            v.setY(y);
        }
    }

    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    public static class Builder<T extends View> {

        private final T view;
        private Mode stickyMode = Mode.NON_STICKY;
        private boolean animated = true;

        public Builder(@NonNull T view) {
            this.view = view;
        }

        @NonNull
        public Builder<T> setStickyMode(@NonNull Mode mode) {
            stickyMode = mode;
            return this;
        }

        @NonNull
        public Builder<T> setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        @NonNull
        public DraggableView<T> build() {
            DraggableView<T> draggableView = new DraggableView<>(view, stickyMode, animated);
            draggableView.enable();
            return draggableView;
        }
    }
}
