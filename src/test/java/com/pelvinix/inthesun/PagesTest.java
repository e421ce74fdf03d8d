/*
 * Exercises Main's six-page pager and the pages on it against the shared player statics. Most
 * tests start from startPlaying, so song labels and the pause state can be checked after taps.
 * drag sends raw touch events so that CircularViewPagerHandler sees a real drag ending at an edge
 * of the pager. Pages are reached by setting the pager's item and then stepping the looper before
 * their views are used.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import objects.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The pager: its six pages, circular paging, Back, and the song list, lyrics, about and credits pages. */
public class PagesTest extends AppTest {

    @Test
    public void pagesAreCircularAndBackStepsBackThenAsksToExit() {
        startPlaying();
        ViewPager pager = view(R.id.pager);
        // Expected page class for each position 0 to 5; instantiateItem returns the object the
        // adapter makes for that position.
        String[] pages = {"MainFragment", "SongListFragment", "AboutFragment", "SongLyricsFragment",
                "CreditsFragment", "FeedFragment"};
        for (int i = 0; i < 6; i++) {
            assertEquals(pages[i], pager.getAdapter().instantiateItem(pager, i).getClass().getSimpleName());
        }
        // A right drag on page 0 cannot move the pager, so the handler jumps to the last page, 5;
        // a left drag there wraps back to 0.
        drag(pager, 1);
        assertEquals(5, pager.getCurrentItem());
        drag(pager, -1);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(4);
        // From page 4 each Back steps one page down to 0; Back on page 0 asks whether to exit.
        for (int page = 3; page >= 0; page--) {
            main.onBackPressed();
            assertEquals(page, pager.getCurrentItem());
        }
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_question), shadowOf(dialog).getMessage().toString());
        TextView keepPlaying = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.exit_answer1), keepPlaying.getText().toString());
        // The positive answer moves the task to the back without finishing Main, so the song keeps
        // playing.
        keepPlaying.performClick();
        idle();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing() || dialog.isShowing() || Main.player432.isPaused());
    }

    /** After a rotation the new screen's controls, song icons and Back on the feed page still work. */
    @Test
    public void recreatedMainKeepsItsControlsIconsAndPages() {
        startPlaying();
        // recreate destroys Main and builds a new one, as a rotation does; main is reassigned so
        // view finds ids in the new activity.
        main = controller.recreate().get();
        idle();
        view(R.id.btnNext).performClick();
        waitFor(() -> Constants.currentSongIndex == 1 && Constants.isPlaying);
        // Icon_5 is expected to start the sixth song, whose label reads Song 6.
        view(R.id.Icon_5).performClick();
        waitFor(() -> label().equals("Song 6"));
        ViewPager pager = view(R.id.pager);
        pager.setCurrentItem(5);
        idle();
        // Without web history, Back on the feed page leaves the pager on page 5.
        main.onBackPressed();
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void tapsOnTheSongListAndLyricsGridPlayThatSongOrToggleIt() {
        startPlaying();
        AdapterView<?> list = view(R.id.songListView), grid = view(R.id.gridView);
        assertEquals("Song 3", list.getItemAtPosition(2));
        // A null view still reaches the item-click listener, with position and id 2, the third
        // song.
        list.performItemClick(null, 2, 2);
        waitFor(() -> label().equals("Song 3") && Constants.isPlaying);
        // Tapping the grid's fifth item plays Song 5 at index 4; a second tap while it plays
        // pauses it, and tapping it in the list resumes it.
        grid.performItemClick(null, 4, 4);
        waitFor(() -> label().equals("Song 5") && Constants.currentSongIndex == 4);
        grid.performItemClick(null, 4, 4);
        assertTrue(Main.player432.isPaused());
        list.performItemClick(null, 4, 4);
        assertFalse(Main.player432.isPaused());
        assertEquals("Song 5", label());
    }

    @Test
    public void lyricsButtonAndCloseShowAndHideTheCurrentSongsLyrics() {
        startPlaying();
        view(R.id.btnNext).performClick();
        waitFor(() -> Constants.currentSongIndex == 1);
        View lyrics = view(R.id.lyrics_main_container);
        view(R.id.lyricsButton).performClick();
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        // The lyrics follow the current song: after one next, index 1 shows song2_Lyrics.
        assertEquals(main.getString(R.string.song2_Lyrics), ((TextView) view(R.id.lyricsView)).getText().toString());
        view(R.id.closeLyrics).performClick();
        assertEquals(View.GONE, lyrics.getVisibility());
    }

    @Test
    public void aboutLinksAreClickableAndImagesShowFullSizeUntilTapOrBack() {
        startMain();
        ViewPager pager = view(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        for (int id : new int[]{R.id.link2, R.id.link3}) {
            // Each link must be clickable through LinkMovementMethod and carry exactly one URL
            // span.
            TextView link = view(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            assertEquals(1, link.getUrls().length);
        }
        assertEquals("mailto:artist@artist-music.example", ((TextView) view(R.id.link2)).getUrls()[0].getURL());
        ImageView full = view(R.id.fullImageAbout);
        // Images are found by tag across the pager's pages; a tap opens the full-size view and
        // Glide loads that same drawable into it.
        pager.findViewWithTag("about_image_2").performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        waitFor(() -> glideShown(full) == R.drawable.about_image_2);
        full.performClick();
        assertEquals(View.GONE, full.getVisibility());
        pager.findViewWithTag("about_image_1").performClick();
        waitFor(() -> glideShown(full) == R.drawable.about_image_1);
        // Back while the full image shows only closes it; the pager stays on the about page, 2.
        main.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void creditsLogoSendsTheCreditsEvent() {
        startMain();
        view(R.id.creditsLogo).performClick();
        // The event is seen only through log lines under the Tracker tag, so the check depends on
        // that tag and the action text.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("action=CreditsPage")));
    }

    private String label() {
        return ((TextView) view(R.id.songName)).getText().toString();
    }

    /** A slow held drag across the pager: direction 1 to the right, -1 to the left. */
    private static void drag(View pager, int direction) {
        long t = SystemClock.uptimeMillis();
        // Five moves of 25 px, 100 ms apart, make a 125 px drag at 250 px/s; the up event comes
        // 100 ms after the last move, at the same point.
        float x = 160, y = 200;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            x += direction * 25;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the work the pager posted run before the caller reads its page.
        idle();
    }
}
