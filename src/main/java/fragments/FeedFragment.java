/*
 * Shows a web page in a WebView and sends taps on YouTube links to the YouTube app instead. A
 * one-shot global layout callback, registered on each resume, looks up the views and then
 * configures and loads the WebView; the page loads only while the WebView has no URL, so a resume
 * does not reload it. The WebView client shows a loading label while a non-YouTube link loads and
 * hides it when a page finishes. It then injects script that covers each iframe with a link, so
 * taps inside embedded players also reach the URL check.
 */
package fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvinix.appumslibrary.R;

/**
 * A feed fragment that shows the artist's web page and opens YouTube links
 * in the YouTube app.
 */
public class FeedFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Created once and reused, so every layout pass attaches the same client instance.
     */
    private CustomWebViewClient mWebViewClient;
    private TextView loadingFeedText;

    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View mCustomView;

    /**
     * Public, and filled in lazily on the first layout pass, so it is null before that.
     */
    public WebView webView;

    private String mWhichArtist;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.feed, container, false);
        return mRootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {


        // The views are configured after layout, not in onCreateView; the listener removes itself
        // once it has run.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);


        super.onResume();
    }

    @Override
    public void onGlobalLayout() {

        // Each lookup runs only while its field is still null, so later passes keep the views
        // found first.
        if (customViewContainer == null)
            customViewContainer = (FrameLayout) mRootView.findViewById(R.id.customViewContainer);

        if (webView == null)
            webView = (WebView) mRootView.findViewById(R.id.webView);

        if (loadingFeedText == null)
            loadingFeedText = (TextView) mRootView.findViewById(R.id.loadingFeedText);

        if (mWebViewClient == null)
            mWebViewClient = new CustomWebViewClient();
        webView.setWebViewClient(mWebViewClient);

        configureWebView();

        // only needed once, after the first layout
        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }

    private void configureWebView() {
        // only set up and load the page if nothing has been loaded yet
        if (webView.getUrl() == null || webView.getUrl().length() == 0) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webView.loadUrl("http://www.artist-music.example/#!feed-432hz/s9cc0");
        }

    }


    private class CustomWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean intercept = false;
            Uri uri = Uri.parse(url);

            final String host = uri.getHost();
            if (host != null && host.contains("youtube.com")) {
                intercept = true;
                viewYoutube(getActivity(), url);
            } else {
                loadingFeedText.setVisibility(View.VISIBLE);
            }
            return intercept;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // after a short delay, cover every iframe on the page with an
            // invisible link to its source so that taps on it are routed
            // through shouldOverrideUrlLoading
            loadingFeedText.setVisibility(View.GONE);
            // The overlay's z-index is the largest 32-bit integer, which puts it above the page's
            // other content so a tap lands on the link and not on the iframe.
            final String js = "javascript:setTimeout(function() {" +
                    "   var iframes = document.getElementsByTagName('iframe');" +
                    "   for (var i = 0, l = iframes.length; i < l; i++) {" +
                    "       var iframe = iframes[i]," +
                    "       a = document.createElement('a');" +
                    "       a.setAttribute('href', iframe.src);" +

                    // transparent overlay with the size and position of the iframe
                    "       d = document.createElement('div');" +

                    "       d.style.width = iframe.offsetWidth + 'px';" +
                    "       d.style.height = iframe.offsetHeight + 'px';" +
                    "       d.style.top = iframe.offsetTop + 'px';" +
                    "       d.style.left = iframe.offsetLeft + 'px';" +
                    "       d.style.position = 'absolute';" +
                    "       d.style.opacity = '0';" +
                    "       d.style.filter = 'alpha(opacity=0)';" +
                    "       d.style.zIndex='2147483647';" +
                    "       d.style.background = 'black';" +
                    "       a.appendChild(d);" +

                    "       iframe.offsetParent.appendChild(a);" +
                    "   }" +
                    "}, 600);";

            // Loading a javascript: URL runs the script in the current page; the script waits 600
            // ms before it reads each iframe's size and position.
            view.loadUrl(js);
            super.onPageFinished(view, url);

        }
    }



    private void viewYoutube(Context context, String url) {

        // Delegates to viewWithPackageName with the YouTube app's package name.
        viewWithPackageName(context, url, "com.google.android.youtube");

    }

    private void viewWithPackageName(Context context, String url,
                                     String packageName) {
        // If the app is installed, the intent is pinned to it; otherwise any app that handles
        // ACTION_VIEW for the URL may open it.
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            if (isAppInstalled(context, packageName)) {
                viewIntent.setPackage(packageName);
            }
            context.startActivity(viewIntent);
        } catch (Exception e) {
            // Default way when there is no installed app that can open
            // the video link intent
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // An exception from the first attempt, such as no activity matching the pinned
            // package, leads to a second try with an unpinned view intent.
            context.startActivity(viewIntent);
        }

    }

    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means the app is installed.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
