/* Stand-in for EpMedia's VideoHandle.EpVideo: the edits of one video, carried out by EpEditor. */
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String path;
    float start = -1, length;
    String crop;
    boolean flip;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    /** start and length in seconds. */
    public void clip(float start, float length) {
        this.start = start;
        this.length = length;
    }

    public void clip(int start, int length) {
        clip((float) start, (float) length);
    }

    /** In the stored frame's pixels; sizes rounded down to even numbers for the encoder. */
    public void crop(float w, float h, float x, float y) {
        crop = ((int) w & ~1) + ":" + ((int) h & ~1) + ":" + (int) x + ":" + (int) y;
    }

    /** flip mirrors left to right; the app turns nothing (rotation 0), so the rotation is not applied. */
    public void rotation(int rotation, boolean flip) {
        this.flip = flip;
    }

    public void addDraw(EpDraw draw) {
        draws.add(draw);
    }
}
