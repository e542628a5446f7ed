package org.telegram.utils.pip;

import android.content.Context;
import android.view.TextureView;

/** The surface a content's video is drawn into while it shows in a picture-in-picture window. */
public class PipTextureView extends TextureView {

    public PipTextureView(Context context) {
        super(context);
    }
}
