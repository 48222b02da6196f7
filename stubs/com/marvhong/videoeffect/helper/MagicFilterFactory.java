/* Stand-in for videoeffect's MagicFilterFactory: one ffmpeg filter expression per filter type. */
package com.marvhong.videoeffect.helper;

public class MagicFilterFactory {
    /** By type: none, black and white, negative, sepia, warm, cool, blur. */
    private static final String[] FILTERS = {"null", "hue=s=0", "negate",
            "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131",
            "colorbalance=rs=.3:gs=.1:bs=-.3:rm=.3:gm=.1:bm=-.3:rh=.3:gh=.1:bh=-.3",
            "colorbalance=rs=-.3:bs=.3:rm=-.3:bm=.3:rh=-.3:bh=.3", "boxblur=3:1"};

    public static String getFilter(int type) {
        return FILTERS[type];
    }
}
