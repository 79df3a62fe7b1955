// Stand-in for io.github.hyuwah:draggableviewlib: entry point that makes a view draggable.
package io.github.hyuwah.draggableviewlib;

import android.view.View;

import androidx.annotation.NonNull;

public final class DraggableUtils {

    private DraggableUtils() {
    }

    @NonNull
    public static <T extends View> DraggableView.Builder<T> setupDraggable(@NonNull T view) {
        return new DraggableView.Builder<>(view);
    }
}
