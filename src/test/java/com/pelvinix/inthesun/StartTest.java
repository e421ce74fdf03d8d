/*
 * Starts Main under Robolectric and checks its first screen: the pager, the first song, the pitch
 * label and the intro overlay. The intro test swipes the intro image through its steps until the
 * intro is removed, then builds a second Main to check that the intro stays hidden. The first test
 * also prints a summary of the screen to standard output.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: Main opens on the player page, plays the first song, and shows the intro once.
 * Run alone, it prints what the screen shows.
 */
public class StartTest extends AppTest {

    @Test
    public void mainOpensOnThePlayerPageAndPlaysTheFirstSong() {
        startPlaying();
        ViewPager pager = view(R.id.pager);
        // The pager holds six pages and opens on the first, the player page.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Song 1", text(R.id.songName));
        assertEquals("432hz", text(R.id.bypass));
        assertEquals(View.VISIBLE, view(R.id.intro_layout).getVisibility());
        // Waits until the song's length is known before printing.
        waitFor(() -> !text(R.id.songTotalDurationLabel).equals("0:00"));

        System.out.println("Screen of " + main.getString(R.string.app_name) + ":");
        // instantiateItem returns the page object at the current position, and its class name is
        // printed.
        System.out.println("  page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
                + ": " + pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()).getClass().getSimpleName());
        System.out.println("  intro: " + (view(R.id.intro_layout).isShown() ? "showing" : "hidden"));
        System.out.println("  playing: " + text(R.id.songName) + " at " + text(R.id.bypass) + ", "
                + text(R.id.songCurrentDurationLabel) + " of " + text(R.id.songTotalDurationLabel));
    }

    @Test
    public void introStepsWithSwipesAndShowsOnTheFirstStartOnly() {
        startMain();
        ImageView image = view(R.id.intro_image);
        ViewGroup container = view(R.id.intro_container);
        waitFor(() -> glideShown(image) == R.drawable.intro_1);

        // As the waits trace it, a right swipe steps back, wrapping from intro_1 to intro_4, and a
        // left swipe steps forward; a left swipe on intro_4 closes the intro.
        swipe(image, 1);
        waitFor(() -> glideShown(image) == R.drawable.intro_4);
        swipe(image, 1);
        waitFor(() -> glideShown(image) == R.drawable.intro_3);
        swipe(image, -1);
        waitFor(() -> glideShown(image) == R.drawable.intro_4);
        swipe(image, -1);
        idle();
        // Closing removes the image from its parent and empties the container.
        assertNull(image.getParent());
        assertEquals(0, container.getChildCount());

        // A fresh Main, built after the first one closed the intro, must keep the intro gone.
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.intro_layout).getVisibility());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A quick horizontal fling: direction 1 to the right, -1 to the left. */
    private static void swipe(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        // For direction 1 the pointer moves from x 200 through 275 to 350 in 20 ms, about 7500 px
        // a second; for direction -1 it ends at 50.
        float y = 300, from = 200, to = 200 + direction * 150;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }
}
