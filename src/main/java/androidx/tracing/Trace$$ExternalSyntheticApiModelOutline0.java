/*
 * Static wrappers that construct platform media-codec, surface and sync objects or forward calls
 * to view methods with their arguments unchanged; they share no state and need no call order.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaCodecInfo;
import android.util.AttributeSet;
import android.view.SurfaceControl;
import android.window.SurfaceSyncGroup;

import androidx.media3.ui.DefaultTimeBar;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

// Outlined calls to newer platform APIs, kept apart so callers only touch them behind API checks.
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Builds a performance point from frame width, height and rate, such as 1920, 1080 and 30, to
     * compare against a codec's supported points.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * Returns a new empty transaction on every call; the caller owns it and must apply or close
     * it.
     */
    public static SurfaceControl.Transaction m() {
        return new SurfaceControl.Transaction();
    }

    /**
     * The name only labels the sync group and is passed straight to the constructor.
     */
    public static SurfaceSyncGroup m(String name) {
        return new SurfaceSyncGroup(name);
    }

    public static void m_2() {
    }

    /**
     * Hands the rectangle list to the time bar so system gestures are excluded there.
     */
    public static void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    /**
     * Forwards all six style arguments unchanged so the view can record which attributes came from
     * which style.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m$1() {
    }
}
