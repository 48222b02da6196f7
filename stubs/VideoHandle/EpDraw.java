/* Stand-in for EpMedia's VideoHandle.EpDraw: a picture laid over the video at x, y, scaled to w x h. */
package VideoHandle;

public class EpDraw {
    final String path;
    final int x, y, w, h;

    public EpDraw(String path, int x, int y, int w, int h, boolean isAnimation) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
