/*
 * Embeds an Android WebView into the game activity and drives it from native code. The public
 * methods queue their work on the UI thread and report back through the native onNavigate,
 * onNavigateError and onClose callbacks. open must come first, and the other public actions do
 * nothing until it has set m_open. Link clicks are intercepted by WbEventHandler, so each
 * navigation is loaded here and recorded in m_url. When enabled, WbChromeEventHandler routes page
 * file pickers through an activity result. As an activity state listener it removes the view on
 * onDestroy and adds it back on onResume if it was still open.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebBrowser implements IActivityStateListener
{
	/**
	 * Looked up once by reflection in the static block; null when WebView has no setLayerType(int,
	 * Paint), in which case transparency skips the software layer.
	 */
	private static final Method s_setLayerTypeMethod;
	/**
	 * Arguments for s_setLayerTypeMethod: the software layer type and a null Paint; null when the
	 * method was not found.
	 */
	private static Object[] s_setLayerTypeParameters;

	/**
	 * Request code that ties the file picker activity to the callback registered with the game
	 * activity; both chooser paths register and start with it.
	 */
	private static final int FILE_SELECTION_ACTIVITY_REQUEST_ID = 575757;
	private static final String FILE_SELECTION_ALLOWED_TYPES = "*/*";

	/**
	 * WebView subclass whose only change is reporting detachment to native code.
	 */
	private class CustomWebView extends WebView
	{
		public CustomWebView(Context context) {
			super(context);
		}

		@Override
		public void onDetachedFromWindow()
		{
			// Runs before the superclass detach, so native code hears onClose whenever the view
			// leaves the window, including removal by close() and by onDestroy.
			onClose();
			super.onDetachedFromWindow();
		}
	}

	/**
	 * Implemented natively; onNavigateError receives 1 for a rejected SSL certificate, the only
	 * code sent from this class.
	 */
	public final native void onNavigateError(int error_id);
	public final native void onNavigate(String address);
	public final native void onClose();

	/**
	 * Keeps every link inside this view: shouldOverrideUrlLoading always returns true and loads
	 * the URL itself, so m_url and native code stay in step with the page.
	 */
	private class WbEventHandler extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Returning true without loading drops the navigation once the browser is closed or
			// when an argument is missing.
			if ( view == null || request == null || !m_open)
				return true;

			String url = request.getUrl().toString();
			Application.trace("WebBrowser.WbEventHandler.shouldOverrideUrlLoading(\"%s\")", url);			
			// mailto links go to an email app chooser instead of the WebView; the chooser title is
			// looked up by the resource name send_email in the app package.
			if (url.startsWith("mailto:"))
			{
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				Context context = view.getContext();
				Resources resources = context.getResources();
				int sendEmailStringId = resources.getIdentifier("send_email", "string", context.getPackageName());
				context.startActivity(Intent.createChooser(intent, resources.getString(sendEmailStringId)));
				return true;
			}
            // The view loads the URL itself, then transparency is reapplied and the address is
            // recorded before native onNavigate is told.
            view.loadUrl(url);
            updateTransparency();
			m_url = url;
			onNavigate(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			Application.trace("onReceivedSslError = %s", error.toString());
			// Cancelling refuses the page on any certificate error, and native code is then told
			// with error id 1.
			handler.cancel();
			onNavigateError(1);
		}
	}

	/**
	 * Bridges page file inputs to a system content picker; the picked result comes back through
	 * the game activity's result callback for FILE_SELECTION_ACTIVITY_REQUEST_ID.
	 */
	private class WbChromeEventHandler extends WebChromeClient implements IActivityResultCallback
	{
		/**
		 * Pending single-URI callback set by openFileChooser; cleared once it is answered.
		 */
		private ValueCallback<Uri> uploadMessage = null;
		/**
		 * Pending multi-URI callback set by onShowFileChooser; cleared once it is answered.
		 */
		private ValueCallback<Uri[]> filePathCallback = null;

		/**
		 * Stores the single-URI callback, registers for the result and starts a picker for any
		 * openable file type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			uploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(FILE_SELECTION_ALLOWED_TYPES);

			GameActivity activity = ActivityManager.getActivity();
			activity.addActivityResultCallback(FILE_SELECTION_ACTIVITY_REQUEST_ID, this);
			activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_SELECTION_ACTIVITY_REQUEST_ID);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
		{
			// Double check that we don't have any existing callbacks
			ValueCallback<Uri[]> previousFilePath = this.filePathCallback;
			// A picker still pending is answered with null first, so the page's earlier request is
			// released before the new callback replaces it.
			if ( previousFilePath != null)
				previousFilePath.onReceiveValue(null);

			this.filePathCallback = filePathCallback;

			GameActivity activity = ActivityManager.getActivity();
			// The callback is registered before the picker starts, so the result for this request
			// id reaches onActivityResult.
			activity.addActivityResultCallback(FILE_SELECTION_ACTIVITY_REQUEST_ID, this);

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(FILE_SELECTION_ALLOWED_TYPES);

			// Create file chooser intent
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

			// Set title of file chooser
			chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select File");

			// Launching the Intent
			activity.startActivityForResult(chooserIntent, FILE_SELECTION_ACTIVITY_REQUEST_ID);

			// True tells the WebView this client has taken the callback and will answer it.
			return true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Results with other request codes are ignored.
			if (requestCode == FILE_SELECTION_ACTIVITY_REQUEST_ID)
			{
				// If both callbacks are set, only uploadMessage is answered by this result.
				ValueCallback<Uri> uploadMessage = this.uploadMessage;
				if (uploadMessage != null)
				{
					Uri result = null;
					// A cancelled pick or missing data still answers the callback, with null, so
					// it is released.
					if (resultCode == Activity.RESULT_OK && data != null)
					{
						result = data.getData();
					}

					uploadMessage.onReceiveValue(result);
					this.uploadMessage = null;
				}
				else if (filePathCallback != null)
				{
					Uri[] results = null;
					if (resultCode == Activity.RESULT_OK && data != null)
					{
						// The data string is parsed back into a single Uri; a successful result
						// with no data string still answers null.
						String dataString = data.getDataString();
						if (dataString != null)
						{
							results = new Uri[] { Uri.parse(dataString) };
						}
					}

					filePathCallback.onReceiveValue(results);
					filePathCallback = null;
				}
			}
		}
	}

	/**
	 * Placement and options captured at open; setPlacement replaces the whole object rather than
	 * editing fields, carrying over transparent and useChrome.
	 */
	private class WebViewInfo
	{
		public WebViewInfo(int x, int y, int width, int height, boolean transparent, boolean useChrome)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.transparent = transparent;
			this.useChrome = useChrome;
		}

		public int x, y, width, height;
		public boolean transparent;
		public boolean useChrome;
	};

	private CustomWebView m_view;
	private WebViewInfo m_webViewInfo;
	private WbEventHandler m_wbEventHandler;
	private WbChromeEventHandler m_wbChromeEventHandler;
	/**
	 * volatile because it is written both by callers and by the close runnable on the UI thread.
	 */
	private volatile boolean m_open;
	/**
	 * Last address recorded by navigate or by a followed link; reload and goBack leave it
	 * unchanged.
	 */
	private volatile String m_url;

	static
	{
		// A missing method is caught and leaves the field null rather than failing class loading.
		Method setLayerTypeMethod = null;
		try
		{
			setLayerTypeMethod = WebView.class.getMethod("setLayerType", int.class, Paint.class);
		}
		catch (NoSuchMethodException nsme)
		{
		}
		s_setLayerTypeMethod = setLayerTypeMethod;

		if ( s_setLayerTypeMethod != null)
			s_setLayerTypeParameters = new Object[] {WebView.LAYER_TYPE_SOFTWARE, null};
		else
			s_setLayerTypeParameters = null;
	}

	/**
	 * Does nothing if already open. The view is created and added on the UI thread, before the
	 * work that later calls post there. With useWebChrome false there is no chrome client, so file
	 * choosers are not handled here.
	 */
	public final void open(int x, int y, int width, int height, final boolean transparent, boolean useWebChrome)
	{
		Application.trace("WebBrowser.open(%d, %d, %d, %d)", x, y, width, height);
		if (m_open)
			return;
		// Registered first so onDestroy and onResume reach this browser while it is open.
		ActivityManager.addActivityStateListener(this);
		m_webViewInfo = new WebViewInfo(x, y, width, height, transparent, useWebChrome);
		m_wbEventHandler = new WbEventHandler();
		if ( useWebChrome)
			m_wbChromeEventHandler = new WbChromeEventHandler();
		Application.runInUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread, where WebView must be created; open() then adds it at
				// the stored placement.
				m_view = new CustomWebView(ActivityManager.getActivity());
				updateTransparency();

				open();
			}
		});

		// Set right after posting, so isOpen returns true before the view exists.
		m_open = true;
	}

	/**
	 * True when onDestroy removed the view while open; onResume then adds the same view back
	 * through open().
	 */
	private boolean needToReshow = false;

	/**
	 * Configures the current m_view and adds it at m_webViewInfo's placement; runs on the UI
	 * thread both at first open and when onResume reshows it.
	 */
	private void open()
	{
		m_view.getSettings().setLoadWithOverviewMode(true);
		m_view.getSettings().setUseWideViewPort(true);
		m_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		ActivityManager.getActivity().addView(m_view, m_webViewInfo.x, m_webViewInfo.y, m_webViewInfo.width, m_webViewInfo.height);
		m_view.setWebViewClient(m_wbEventHandler);
		if ( m_webViewInfo.useChrome)
			m_view.setWebChromeClient(m_wbChromeEventHandler);
		m_view.getSettings().setJavaScriptEnabled(true);
		m_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		m_view.getSettings().setBuiltInZoomControls(true);
		needToReshow = false;
	}

    public final boolean isOpen()
    {
        Application.trace("WebBrowser.isOpen()");
        return m_open;
    }

	public final void close()
	{
        Application.trace("WebBrowser.close()");
        if (m_open)
		{
			// The listener is removed at once, but m_open clears only when the runnable runs on
			// the UI thread, so isOpen can still return true just after close.
			ActivityManager.removeActivityStateListener(this);
		    Runnable runnable = new Runnable() {
		        @Override
		        public void run() {
		        	m_open = false;
                    if (m_view != null)
                    {
                    	// Removing the view detaches it, which sends onClose to native code
                    	// through CustomWebView.
                    	ActivityManager.getActivity().removeView(m_view);
                        m_view = null;
                    }
		        }
		    };

			Application.runInUiThread(runnable);
		}
	}

	/**
	 * The new placement is stored in m_webViewInfo, so a reshow after onResume uses it.
	 */
	public final void setPlacement(final int x, final int y, final int width, final int height)
	{
	    Application.trace("WebBrowser.setPlacement(%d, %d, %d, %d)", x, y, width, height);
	    if (m_open)
		{
		    Runnable runnable = new Runnable() {
		        @Override
		        public void run() {
                    // Runs on the UI thread and stores the placement even when m_view is already
                    // gone.
                    m_webViewInfo = new WebViewInfo(x, y, width, height, m_webViewInfo.transparent, m_webViewInfo.useChrome);
                    if (m_view != null)
                    {
                    	ActivityManager.getActivity().moveView(m_view, x, y, width, height);
                    }
		        }
		    };

			Application.runInUiThread(runnable);
		}
	}

	public final void refresh()
	{
	    Application.trace("WebBrowser.refresh()");
	    if (m_open)
		{
		    Runnable runnable = new Runnable() {
		        @Override
		        public void run() {
                    // m_view may already be null if a close runnable ran first.
                    if (m_view != null)
                    {
                    	m_view.reload();
                    }
		        }
		    };

			Application.runInUiThread(runnable);
		}
	}

	public final void navigate(final String url)
	{
	    Application.trace("WebBrowser.navigate(\"%s\")", url);
	    if (m_open)
		{
		    Runnable runnable = new Runnable() {
		        @Override
		        public void run() {
                    if (m_view != null)
                    {
                    	m_view.loadUrl(url);
                    }
		        }
		    };

			Application.runInUiThread(runnable);
			// m_url and onNavigate are updated on the calling thread, before the queued load has
			// run.
			m_url = url;
			onNavigate(url);
		}
	}

	public final void goBack()
	{
	    Application.trace("WebBrowser.goBack()");
	    if (m_open)
		{
		    Runnable runnable = new Runnable() {
		        @Override
		        public void run() {
		            if (m_view != null)
		            {
		            	m_view.goBack();
		            }
		        }
		    };

			Application.runInUiThread(runnable);
		}
	}

	public final String getUrl()
	{
	    Application.trace("WebBrowser.getUrl()");
		// Read without going through the UI thread; volatile makes the latest write visible.
		return m_url;
	}

	/**
	 * Does nothing for opaque browsers; called on the UI thread at creation and after each
	 * intercepted link.
	 */
	private void updateTransparency()
	{
        if (m_view != null && m_webViewInfo.transparent)
		{
			m_view.setBackgroundColor(0x00000000);
			// Software layer is only applied if setLayerType was found
			if ( s_setLayerTypeMethod != null )
			{
				try
				{
					// Invocation failures are caught and ignored, leaving only the clear
					// background in effect.
					s_setLayerTypeMethod.invoke(m_view, s_setLayerTypeParameters);
				}
				catch (IllegalArgumentException iae)
				{
				}
				catch (InvocationTargetException ite)
				{
				}
				catch (IllegalAccessException iae)
				{
				}
			}
		}
	}



	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		// Reshows only when onDestroy found the browser open; the stored placement and clients are
		// reused.
		if (needToReshow)
		{
			open();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRecreate() {
	}

	@Override
	public void onDestroy()
	{
		GameActivity activity = ActivityManager.getActivity();
		// Removing the view detaches it, which also sends onClose to native code, while m_open
		// stays set.
		activity.removeView(m_view);
		// Records whether the browser was open, so onResume knows to add the view back.
		needToReshow = m_open;
	}
}
