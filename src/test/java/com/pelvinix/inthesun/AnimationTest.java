/*
 * Checks AnimationHelper's frame animations by stepping the paused main looper by hand and reading
 * which raw resource each shown bitmap was decoded from. The background test walks three frames
 * and sees the first come back. The placeholder test reads Glide's finished request through
 * AppTest.glideShown. Each test builds its own ImageView on the application context, so no
 * activity is started.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import helpers.AnimationHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AnimationHelper's frame animations, shown one raw frame after another. */
public class AnimationTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundFramesShowInTurnAndLoop() {
        ImageView image = new ImageView(context);
        AnimationHelper.animateBackgroundByFrames(context, "animation_", image, 100, 3);
        idle();
        // Expected order over four checks 100 ms apart: frames 0, 1 and 2, then 0 again, so the
        // cycle wraps after its third frame instead of stopping on it.
        for (int frame : new int[]{R.raw.animation_0, R.raw.animation_1, R.raw.animation_2, R.raw.animation_0}) {
            // getCreatedFromResId is Robolectric's record of the resource a bitmap was made from;
            // the cast fails the test if the view holds anything but a BitmapDrawable.
            assertEquals(frame, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
            advance(100);
        }
    }

    @Test
    public void unresolvedFramesShowNothingAndStopShowsThePlaceholder() {
        ImageView image = new ImageView(context);
        // Gives the view a size before any layout pass, since Glide needs the target's size before
        // it loads.
        image.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        // A starting drawable, so the null checked below shows that the animation cleared the view
        // rather than never touching it.
        image.setImageResource(R.drawable.logo_appum);
        AnimationHelper.animateImageByFrames(context, "animation_", image, 1, 100, 2, R.drawable.about_image_1);
        idle();
        assertNull(image.getDrawable());

        AnimationHelper.stopAnimateImageByFrames(context, image, R.drawable.about_image_1);
        // Glide finishes off the main looper, so this polls until the request has completed with
        // the placeholder and a drawable is set.
        waitFor(() -> glideShown(image) == R.drawable.about_image_1 && image.getDrawable() != null);
        // A further 300 ms, three frames' worth at 100 ms, checks that no frame step still posted
        // replaces the placeholder afterwards.
        advance(300);
        assertEquals(R.drawable.about_image_1, glideShown(image));
        assertNotNull(image.getDrawable());
    }

    /**
     * Advances the paused main looper's clock by ms milliseconds and runs what falls due; unlike
     * waitFor it never sleeps in real time.
     */
    private static void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
