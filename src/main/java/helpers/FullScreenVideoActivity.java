/*
 * Shows a web page full screen in a WebView and supports HTML5 video going full screen. The inner
 * chrome client swaps the WebView for a FrameLayout holding the page's custom view, then swaps
 * back when that view is hidden. mCustomView and customViewCallback are shared between the
 * activity and the inner client. inCustomView and hideCustomView let onStop leave full screen. The
 * inner view client shows a loading label during navigation, and when a page finishes it hides the
 * label and applies the settings again.
 */
package helpers;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvinix.appumslibrary.R;

public class FullScreenVideoActivity extends Activity{

	public WebView webView;
	
    private myWebViewClient mWebViewClient;
    private myWebChromeClient mWebChromeClient;

    
    private TextView loadingFeedText;


	private View mCustomView;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        
        if(customViewContainer == null)
			customViewContainer = (FrameLayout)findViewById(R.id.customViewContainer);
        
        if(webView == null)
			webView = (WebView)findViewById(R.id.webView);
        
        if(loadingFeedText == null)
			loadingFeedText = (TextView)findViewById(R.id.loadingFeedText);
        
        if(mWebViewClient == null)
			mWebViewClient=new myWebViewClient();
			
		webView.setWebViewClient(mWebViewClient);
		
        if(mWebChromeClient == null)
			mWebChromeClient = new myWebChromeClient();
        
         webView.setWebChromeClient(mWebChromeClient);
         // The page is loaded with JavaScript and DOM storage on, zoom controls off and a wide
         // viewport.
         webView.getSettings().setJavaScriptEnabled(true);
         webView.getSettings().setAppCacheEnabled(false);
    	 webView.getSettings().setSaveFormData(true);
    	 webView.getSettings().setDomStorageEnabled(true);
    	 webView.getSettings().setBuiltInZoomControls(false);
    	 webView.getSettings().setDisplayZoomControls(false);
    	 webView.getSettings().setUseWideViewPort(true);
         webView.getSettings().setAllowFileAccess(true);
         webView.setHorizontalScrollBarEnabled(false);
		

         // A fixed page is loaded once, when the activity is created.
         webView.loadUrl("http://www.artist-site.example/#!video-432hz/s9cc0");
         
    }
    
	private class myWebChromeClient extends WebChromeClient {

		private View mVideoProgressView;

		
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) 
		{
	        // Only one custom view can be shown at a time. A second request is refused by
	        // reporting it hidden right away.
	        if (mCustomView != null) {
	        	callback.onCustomViewHidden();
	            return;
	        }
			mCustomView = view;
			webView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			// The callback is kept so onHideCustomView can tell the WebView that full screen has
			// ended.
			customViewCallback = callback;	
		}
		
		@Override  
	    public View getVideoLoadingProgressView() {  
	        // The progress view is inflated on the first request and reused after that.
	        if (mVideoProgressView == null) {  
	            LayoutInflater inflater = LayoutInflater.from(FullScreenVideoActivity.this);  
	            mVideoProgressView = inflater.inflate(R.layout.video_progress, null);  
	        }  
	        return mVideoProgressView;  
	    } 
	
		@Override
		public void onHideCustomView()
		{
			super.onHideCustomView();
			// With nothing shown, this returns after super, so hideCustomView is harmless outside
			// full screen.
			if (mCustomView == null)
				return;
			
			webView.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);
			
			// Hide the custom view.
			mCustomView.setVisibility(View.GONE);
			
			// Remove the custom view from its container.
			customViewContainer.removeView(mCustomView);
			customViewCallback.onCustomViewHidden();

			// Clearing the field makes inCustomView return false and lets onShowCustomView accept
			// the next view.
			mCustomView = null;
		}
		
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // The message is passed to the three-argument overload. Returning true marks it as
            // handled.
            onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
            return true;
        }
		
	}
    
	@Override
	public void onStop()
	{
	    super.onStop();
		// Full screen is left when the activity stops, so the WebView is visible again when it
		// returns.
		if(inCustomView())
		{			
			hideCustomView();
		}
	}

	public boolean inCustomView()
	{
		return (mCustomView != null);
	}
	
	public void hideCustomView()
	{
		mWebChromeClient.onHideCustomView();
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	    super.onConfigurationChanged(newConfig);

	    onResume();

	}
	
    private class myWebViewClient extends WebViewClient{

    	@Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // The label shows as navigation starts. Returning super's result lets the WebView load
            // the URL itself.
            loadingFeedText.setVisibility(View.VISIBLE); 
            return super.shouldOverrideUrlLoading(view, url);  
        }  

    	@Override
    	public void onPageFinished(WebView view, String url)  
        {  
    		// After each page finishes, the background becomes transparent and the label is
    		// hidden. Settings are set again, this time with form saving off, an initial scale of
    		// 30 percent and overlay scrollbars.
    		webView.setBackgroundColor(Color.TRANSPARENT);
    		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); 
			loadingFeedText.setVisibility(View.GONE);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAppCacheEnabled(false);
	    	 webView.getSettings().setSaveFormData(false);
	    	 webView.getSettings().setDomStorageEnabled(true);
	    	 webView.getSettings().setBuiltInZoomControls(false);
	    	 webView.getSettings().setAllowFileAccess(true);
	    	 webView.getSettings().setDisplayZoomControls(false);
	 	     webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		       webView.setInitialScale(30);
		       webView.getSettings().setLoadWithOverviewMode(false);
		       webView.setHorizontalScrollBarEnabled(false);
    		
        }  
    	
    }
}
