/* Stand-in for videoeffect's ComproserParams: what Mp4Composer writes. filter is an ffmpeg filter
   expression from MagicFilterFactory. */
package com.marvhong.videoeffect;

public class ComproserParams {
    public String srcPath;
    public String destPath;
    public String filter;
    public Resolution inputResolution;
}
