package org.telegram.ui.Components;

import android.view.View;

import java.util.List;

/**
 * What the photo editor asks of a paint view; the default answers come from PhotoPaintViewDefaults
 * (a paint view that is a View hands itself as its view).
 */
public interface IPhotoPaintView {
    default int getUndoCount() {
        return PhotoPaintViewDefaults.getUndoCount(this);
    }

    default void setPaintScale(float scale) {
        PhotoPaintViewDefaults.setPaintScale(this, scale);
    }

    default List getEntities() {
        return PhotoPaintViewDefaults.getEntities(this);
    }

    default int getPaintColor() {
        return PhotoPaintViewDefaults.getPaintColor(this);
    }

    default View getView() {
        return PhotoPaintViewDefaults.getView(this);
    }

    default void onDestroy() {
        PhotoPaintViewDefaults.onDestroy(this);
    }

    default void setInteractionEnabled(boolean enabled) {
        PhotoPaintViewDefaults.setInteractionEnabled(this, enabled);
    }
}
