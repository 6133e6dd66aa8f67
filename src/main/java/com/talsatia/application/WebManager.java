/*
 * Manages a stack of WebViews placed in the activity's overlayLayout and sends their navigation
 * through TalsatiaBridge.nativeURLCallback. Static entry points reach the instance through
 * TalsatiaBridge.mOwnerActivity.webManager, and view creation, closing and resizing are posted to
 * the UI thread as task objects. Each page is a WebPage in mWebviewList with a pageId from an
 * increasing counter, which external browser launches also consume. The activity forwards touch
 * and key events here, and the overlay is detached from contentLayout once the last page is gone.
 */
package com.talsatia.application;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.config.BuildConfig;

import java.util.Vector;

public class WebManager extends WebViewClient implements KeyEventListener, TouchEventListener {
	MainActivity mActivity = null;

	/**
	 * Kept in creation order; dispatchTouchEvent treats the last entry as the topmost page.
	 */
	private Vector<WebPage> mWebviewList = null;
	/**
	 * Only ever incremented, so each pageId is unique; the first one is 1000.
	 */
	private int mNextWebViewDataID = 1000;
	/**
	 * Read by onLoadResource: only while this is true does loading the placeholder page tear the
	 * view down.
	 */
	boolean mExiting = false;
	
	public WebManager(MainActivity activity)
	{
	    mActivity = activity;		    
	    activity.registerListener(this);

		mWebviewList = new Vector<WebPage>();
	}
	    
  	/**
  	 * Posts the close to the owner activity's UI thread instead of removing the view directly.
  	 */
  	public static final void Close(int webviewID)
  	{
  		if (BuildConfig.DEBUG) Log.d("krm_java", "WebView_Close");
  				
  		TalsatiaBridge.mOwnerActivity.runOnUiThread(new CloseWebViewByIdTask(webviewID));
  	}
	    
	public static final void CloseWithBackButton(int pageId , boolean enable)
	{
		TalsatiaBridge.mOwnerActivity.webManager.EnableCloseWithBackButton(pageId,enable);
	}

  	/**
  	 * An unknown pageId makes the lookup return null, so this throws NullPointerException. html
  	 * starts as an empty string.
  	 */
  	public static final String GetHTML(int pageId)
  	{
  		return TalsatiaBridge.mOwnerActivity.webManager.GetWebViewDataWithID(pageId).html;
  	}
	    
  	/**
  	 * Linear scan that returns the first page with this id, or null.
  	 */
  	private WebPage GetWebViewDataWithID(int pageId) 
	{
		for (int i=0;i<mWebviewList.size();i++)
	    {
	    	if (mWebviewList.get(i).pageId == pageId)
	    		return (mWebviewList.get(i));
	    }
		return null;
	}
	    
	private WebPage GetWebViewDataWithWebView(WebView webView) 
	{
		for (int i=0;i<mWebviewList.size();i++)
	    {
	    	if (mWebviewList.get(i).webView == webView)
	    		return (mWebviewList.get(i));
	    }
		return null;
	}
	    
	/**
	 * With external set, the URL goes to the system through an ACTION_VIEW intent, and a fresh id
	 * is returned that no WebPage uses. Otherwise a WebView is created and its pageId is returned.
	 * Both kinds of launch failure return -1.
	 */
	public static final int Open(String url , boolean external)
	{
		if (external)
		{
			try
			{
				Uri uri;
				uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				TalsatiaBridge.mOwnerActivity.startActivity(i);
				TalsatiaBridge.mOwnerActivity.webManager.mNextWebViewDataID++;
				return TalsatiaBridge.mOwnerActivity.webManager.mNextWebViewDataID-1;
			}
			catch (NullPointerException e)
			{
				if (BuildConfig.DEBUG) Log.e("krm_java", "[WebManager] LaunchURL: Wrong format");
				return -1;
			}
			catch (Exception e)
			{
				if (BuildConfig.DEBUG) Log.e("krm_java", "[WebManager] LaunchURL: Unknown exception");
				return -1;
			}
		}
		else
		{			
			if (BuildConfig.DEBUG) Log.v("krm_java", "[WebManager] OpenURL \"" + url + "\"");

			return TalsatiaBridge.mOwnerActivity.webManager.showWebView(url);
		}
	}
	
public static final void SetSize(int webviewID , int xoff, int yoff, int width, int height)
	  {
			TalsatiaBridge.mOwnerActivity.webManager.TranslateScaleWebView(webviewID,xoff,yoff,width,height);
	  }

	  
	/**
	 * A width or height of 0 means the full display. The display value is stored back on the page
	 * so that dispatchTouchEvent hit-tests the real size; for example, 0x0 on a 1080x1920 screen
	 * becomes 1080x1920.
	 */
	final void resizeView(WebPage wData)
	{
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		
		if (wData.width == 0)
		{
			wData.width = metrics.widthPixels;
		}
		
		if (wData.height == 0)
		{
			wData.height = metrics.heightPixels;
		}

		FrameLayout.LayoutParams rp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mActivity.overlayLayout.setLayoutParams(rp);
	
		FrameLayout.LayoutParams wp = new FrameLayout.LayoutParams(wData.width, wData.height);
		wData.webView.setX(wData.x);wData.webView.setY(wData.y);
		wData.webView.setLayoutParams(wp);
	}
  	    
    public void EnableCloseWithBackButton(int pageId, boolean enable)
    {
    	WebPage  wData = GetWebViewDataWithID(pageId);
    	if (wData != null)
    	{
    		wData.closeWithBackButton = enable;
    	}
    }
    
    public boolean ForceCloseWebView(int pageId)
	{
    	WebPage wData;
    	
    	wData = GetWebViewDataWithID(pageId);

    	if (wData == null)
    		return false;
    	
    	if ( mActivity.overlayLayout.indexOfChild(wData.webView) >= 0 )
		{
			wData.webView.requestFocus(View.FOCUS_UP);
			//FIXME: Parar ejecución de lo que se esté ejecutando
			
			mActivity.overlayLayout.removeView(wData.webView);
			mWebviewList.remove(wData);
			
			//Call back view finished
			TalsatiaBridge.nativeURLCallback(wData.pageId,"krm://_on_finish");
			
			if (mWebviewList.isEmpty())
			{
				if ( mActivity.contentLayout.indexOfChild(mActivity.overlayLayout) >= 0 )
				{
					mActivity.contentLayout.removeView(mActivity.overlayLayout);
				}
			}
			
			return true;
		}
		return false;
	}
	    
	/**
	 * Stores the new geometry at once but applies it on the UI thread. Nothing is applied while
	 * the view has not been created yet, and an unknown id is ignored.
	 */
	public void TranslateScaleWebView(int pageId , int xoff, int yoff, int width, int height)
	{
		WebPage wData;
    	wData = GetWebViewDataWithID(pageId);

    	if (wData == null)
    		return;
    	
    	wData.x = xoff;wData.y = yoff;
    	wData.width = width;wData.height= height;

		if (wData.webView != null)
			mActivity.runOnUiThread(new ResizeViewTask(this,wData));
	}

	/**
	 * Walks the pages from last to first, so the newest page that covers the point receives the
	 * event. The event is shifted into that view's coordinates, which changes the caller's
	 * MotionEvent. Example: a 200x300 page at (100,50) receives a touch at (150,80) as (50,30).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
  	{
		WebPage wData;

		//check pointer events for each webview start by last
		for (int i=mWebviewList.size()-1;i>=0;i--)
		{
			wData = mWebviewList.get(i);
			if (ev.getX() >= wData.x && ev.getX() < wData.x+wData.width &&
                    ev.getY() >= wData.y && ev.getY() < wData.y + wData.height )
			{
				ev.setLocation(ev.getX() - wData.x, ev.getY() - wData.y);
				return wData.webView.dispatchTouchEvent(ev);
			}
		}

		return false;
  	}

	public boolean onBackPressed()
    {
    	boolean handled = false;
    	WebPage found = null;
    	
		WebView child = null;
		
		try {
			// If the focused view is not a WebView, the cast fails and back is reported as
			// unhandled.
			child = (WebView) mActivity.overlayLayout.findFocus();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return found != null;
		}
		
		
		found = GetWebViewDataWithWebView(child);
		if (found != null)
        {
			if (!found.closeWithBackButton)
			{
				found = null;
			}
        }
		if (found == null)
		{
	    	for (int i=0;i<mWebviewList.size();i++)
			{
				found = mWebviewList.get(i).closeWithBackButton?mWebviewList.get(i):found;
			}
		}
		
    	if (found!= null)
    	{
    		if (TalsatiaBridge.nativeURLCallback(found.pageId,"krm://close")== PageStates.STATE_LOADED) 
    		{
    			ForceCloseWebView(found.pageId);
    		}
    		handled = true;
    	}
    	return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Only the back key, and only while at least one page is open, can be consumed here.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    
		if (keyCode == KeyEvent.KEYCODE_BACK && !mWebviewList.isEmpty())
		{
		    handled = onBackPressed();
		}
	    return handled;
    }

	@Override
	public void onLoadResource(WebView view, String url)
	{
		if ((url.compareTo("data:text/html;null,%3Chtml%3E%3Cbody%3E%3Ch1%3ELoading...%3C/h1%3E%3C/body%3E%3C/html%3E") == 0 || 
			 url.compareTo("data:text/html,<html><body><h1>Loading...</h1></body></html>") == 0) && mExiting)
		{
			if (mActivity.overlayLayout.indexOfChild(view) >= 0)
			{
				view.requestFocus(View.FOCUS_UP);
				view.loadData("<html></html>", "text/html", null);
				mActivity.overlayLayout.removeView(view);

				WebPage found = GetWebViewDataWithWebView(view);
				//Call to native webview finish
				TalsatiaBridge.nativeURLCallback(found.pageId,"krm://_on_finish");
				
				mWebviewList.remove(found);
				if (mWebviewList.isEmpty())
				{
					if (mActivity.contentLayout.indexOfChild(mActivity.overlayLayout) >= 0)
						mActivity.contentLayout.removeView(mActivity.overlayLayout);
				}
			}
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
	    // Hands the page's html innerHTML, wrapped in head tags, to the window.HTMLOUT JavaScript
	    // interface.
	    view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
	}

    /**
     * Each navigation of a managed view is decided natively from the URL with line breaks
     * stripped. STATE_IDLE loads the URL and records it, STATE_LOADED closes the page, and any
     * other result keeps the current page. Views not in the list return false and keep WebView's
     * default handling.
     */
    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
	    String parsed = new String(url.replaceAll("(\\r|\\n)",""));
	    WebPage found = GetWebViewDataWithWebView(view);

	    if (found == null)
	    	return false;

	    int result = TalsatiaBridge.nativeURLCallback(found.pageId,parsed);
	    if ( result == PageStates.STATE_IDLE)
	    {
	    	if (BuildConfig.DEBUG) Log.d("krm_java", "[WebManagerClass] URL allowed (" + parsed + ")");
	    	found.url = parsed;
	    	view.loadUrl( parsed );
	    }
	    else if (result == PageStates.STATE_LOADED)	
	    {
	    	mActivity.runOnUiThread(new CloseWebViewTask(this,found));
	    }
	    else
	    {
	    	if (BuildConfig.DEBUG) Log.d("krm_java",  "[WebManagerClass] URL " + parsed + " not allowed, keep at " + found.url);
	    }

	    return true;
	}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Each cleanup call has its own try block, so a failure in one still lets the other run
		// and the error page load.
		try {
			view.stopLoading();
		} catch (Exception e) {
		}

		try {
			view.clearView();
		} catch (Exception e) {
		}

		String summary = "<html>"
				+ "<div>Could not connect to the server.</div>"
				+ "</html>";
		// With a non-base64 encoding, loadData expects URI-encoded data, hence Uri.encode.
		view.loadData(Uri.encode(summary), "text/html", "UTF-8");
    }
	        
	/**
	 * The page joins the list before its view exists, so lookups by id work at once while webView
	 * may still be null until CreateWebViewTask runs.
	 */
	public int showWebView(String url)
	{
		WebPage wData = new WebPage(this);
		mWebviewList.addElement(wData);

	    wData.html = "";
		//Strip line breaks
		wData.url = new String(url.replaceAll("(\\r|\\n)",""));

		//the counter can't be decremented
		wData.pageId = mNextWebViewDataID;

		mActivity.runOnUiThread(new CreateWebViewTask(this,wData,this));

        // Returns the id just assigned; with no earlier Open, the first page gets 1000 and the
        // counter moves to 1001.
        mNextWebViewDataID++;
        return mNextWebViewDataID-1;
	}
}
