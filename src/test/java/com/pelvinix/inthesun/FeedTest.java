/*
 * Tests the feed page's WebViewClient and the fullscreen video activity's WebChromeClient by
 * calling their callbacks directly through the shadows. The first test follows one WebView through
 * its first load, link routing, the loading label, a pause and resume of Main, and Back. The
 * second passes a plain View as the video and checks how the activity swaps it with its WebView.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helpers.FullScreenVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The feed page's web view and links, and FullScreenVideoActivity's fullscreen video. */
public class FeedTest extends AppTest {

    private static final String YOUTUBE = "https://www.youtube.com/watch?v=abc";

    @Test
    public void feedPageLoadsOnceSendsYouTubeLinksToAnAppAndBackGoesBackInIt() {
        startMain();
        WebView web = view(R.id.webView);
        assertEquals("http://www.artist-music.example/#!feed-432hz/s9cc0", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the WebView does not load the link itself; the app sends it out as an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, YOUTUBE));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(YOUTUBE, intent.getDataString());
        // With no YouTube app installed the intent names no package, so any app that handles the
        // link may open it.
        assertNull(intent.getPackage());
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // After this package is installed, the same link is sent with its package set, aimed at
        // that app.
        shadowOf(main.getPackageManager()).installPackage(youtube);
        client.shouldOverrideUrlLoading(web, YOUTUBE);
        assertEquals(youtube.packageName, shadowOf(main).getNextStartedActivity().getPackage());

        View loading = view(R.id.loadingFeedText);
        // A finished page hides the loading label; a link to another site returns false, so the
        // WebView loads it, and the label shows again.
        client.onPageFinished(web, web.getUrl());
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Loaded by hand because calling the callback directly does not make the WebView load
        // anything.
        web.loadUrl("http://other.example/");

        ViewPager pager = view(R.id.pager);
        pager.setCurrentItem(5);
        // After a pause, a resume and a new layout pass the last URL is still the other site, so
        // coming back to Main does not load the feed again.
        controller.pause().resume();
        pager.requestLayout();
        idle();
        assertEquals("http://other.example/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // With history to go back to, Back makes one goBack call in the web view and the pager
        // stays on the feed page, 5.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void fullScreenVideoMovesIntoItsContainerAndBackAndASecondIsRefused() {
        FullScreenVideoActivity activity = Robolectric.setupActivity(FullScreenVideoActivity.class);
        WebView web = activity.webView;
        assertEquals("http://www.artist-site.example/#!video-432hz/s9cc0", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ViewGroup container = activity.findViewById(R.id.customViewContainer);
        View video = new View(activity);
        // Hide-callback counters for the first and second video, each raised when its video is to
        // be hidden.
        int[] hidden = new int[2];

        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // A second fullscreen request while one shows is refused at once through its own callback;
        // the first video stays and its callback is not called.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        assertEquals(1, container.getChildCount());
        assertEquals(0, hidden[0]);

        // Hiding calls the first video's callback once, empties and hides the container, and shows
        // the WebView again.
        chrome.onHideCustomView();
        assertEquals(1, hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
