/* Stand-in for videoeffect's Resolution: a frame size in pixels. */
package com.marvhong.videoeffect;

public class Resolution {
    public final int width, height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
