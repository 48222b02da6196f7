/* Stand-in for videoeffect's GL preview view: a TextureView that hands its SurfaceTexture to init's
   callback and keeps the filter (the preview shows the video unfiltered). A window that drew no
   hardware layer by the first pass after attaching gives no surface: the callback then gets a
   detached SurfaceTexture. */
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class GlVideoView extends TextureView {
    public interface OnSurface {
        void onSurface(SurfaceTexture texture);
    }

    private String filter;

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(OnSurface callback) {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) { callback.onSurface(s); }

            public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) { }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture s) { return true; }

            public void onSurfaceTextureUpdated(SurfaceTexture s) { }
        });
        post(() -> {
            if (!isAvailable()) {
                setSurfaceTextureListener(null);
                callback.onSurface(new SurfaceTexture(false));
            }
        });
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
