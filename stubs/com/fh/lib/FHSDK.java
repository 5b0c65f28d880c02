// Stand-in for the vendor's native fisheye (panorama) SDK. The native library can't be had; this
// plain Java version keeps each fisheye window's imaging type and answers its view limits.
package com.fh.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FHSDK {
    /** Imaging type 0 is the full fisheye, 1 the wide-angle view. */
    private static final Map<Integer, Integer> imagingTypes = new ConcurrentHashMap<>();

    public static void setImagingType(int hwin, int type) {
        imagingTypes.put(hwin, type);
    }

    /**
     * How far the view may tilt: a fisheye sees down to 90 degrees, the wide-angle view 60.
     */
    public static int getMaxVDegress(int hwin) {
        return imagingTypes.getOrDefault(hwin, 0) == 1 ? 60 : 90;
    }

    /**
     * How far the view may zoom in.
     */
    public static float getMaxZDepth(int hwin) {
        return imagingTypes.getOrDefault(hwin, 0) == 1 ? 1.5f : 3.0f;
    }
}
