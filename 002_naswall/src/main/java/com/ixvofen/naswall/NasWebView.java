package com.ixvofen.naswall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.VideoView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

/**
 * A WebView wired to its own client and chrome handler, which forwards their events to one
 * WebViewCallback. With no listener set, events are dropped and queries return null.
 */
final class NasWebView extends WebView {

  interface WebViewCallback {
    public void onClose();
    public void onPageStarted();
    public void onPageFinished(NasWebView view);
    public String getInstallCheckText();
    public WebView createChildView();
    public void onFinish();
    public String getJoinText();
  }

  private NasWebViewClient client = null;
  private WebChromeHandler chromeClient = null;
  WebViewCallback listener = null;
  /**
   * Set true on page start and false on page finish, so several starts before one finish still
   * leave it true until that finish.
   */
  boolean loading = false;

  private NasWebViewClient.UrlActionListener clientListener = new NasWebViewClient.UrlActionListener() {

    @Override
    public final void onPageStarted(String url) {
      loading = true;
      if (listener != null) {
        listener.onPageStarted();
      }
    }

    @Override
    public final void onPageFinished(String url) {
      loading = false;
      if (listener != null) {
        listener.onPageFinished(NasWebView.this);
      }
    }

    @Override
    public final boolean shouldInterceptUrl(String url) {
      // Always true, so NasWebViewClient always runs its own scheme handling and never returns
      // false early.
      return true;
    }

    @Override
    public final void onIntentLaunched() {}

    @Override
    public final void onClose() {
      if (listener != null) {
        listener.onClose();
      }
    }

    @Override
    public final void onFinish() {
      if (listener != null) {
        listener.onFinish();
      }
    }

    @Override
    public final String getInstallCheckText() {
      if (listener != null) {
        return listener.getInstallCheckText();
      }
      return null;
    }

    @Override
    public final String getJoinText() {
      if (listener != null) {
        return listener.getJoinText();
      }
      return null;
    }
  };

  private WebChromeHandler.ChromeCallback chromeListener = new WebChromeHandler.ChromeCallback() {

    @Override
    public final WebView createWindow(boolean isDialog) {
      if (listener != null) {
        return listener.createChildView();
      }
      return null;
    }

    @Override
    public final void closeWindow() {
      if (listener != null) {
        listener.onClose();
      }
    }

    @Override
    public final void onTitleReceived(String title) {}

    @Override
    public final void onIconReceived(Bitmap icon) {}

    @Override
    public final void onProgressChanged(int progress) {}

    @Override
    public final void showVideo(VideoView video, WebChromeClient.CustomViewCallback callback) {}

    @Override
    public final void hideVideo() {}

    @Override
    public final void onVideoPrepared() {}
  };

  final void setListener(WebViewCallback listener) {
    this.listener = listener;
  }

  final boolean isLoading() {
    return this.loading;
  }

  NasWebView(Context context) {
    super(context);
    client = new NasWebViewClient();
    client.setListener(this.clientListener);
    chromeClient = new WebChromeHandler();
    chromeClient.setListener(this.chromeListener);
    setWebViewClient(client);
    setWebChromeClient(chromeClient);
    // Scale 1, together with the wide viewport and overview mode set below, starts the page zoomed
    // out to fit the width.
    setInitialScale(1);
    setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    setScrollbarFadingEnabled(true);
    WebSettings settings = getSettings();
    settings.setSavePassword(false);
    settings.setSaveFormData(false);
    settings.setGeolocationEnabled(false);
    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    // Together with script-opened windows, this sends window.open through onCreateWindow and on to
    // createChildView.
    settings.setSupportMultipleWindows(true);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setLoadWithOverviewMode(true);
    settings.setAllowFileAccess(true);
    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    settings.setLightTouchEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getSettings().setDisplayZoomControls(false);
    }
    else {
      // older versions: hide the zoom buttons through the hidden controller
      try {
        // A failed lookup or cast is only logged, and construction still completes.
        Method m = this.getClass().getMethod("getZoomButtonsController");
        ZoomButtonsController controller = (ZoomButtonsController)m.invoke(this);
        controller.getContainer().setVisibility(View.GONE);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent evt) {
    switch (evt.getAction()) {

      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
        // Focus is requested on touch so the view can take keyboard input. The event still goes on
        // to the superclass.
        if (!hasFocus()) {
          requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        }
        break;
    }
    return super.onTouchEvent(evt);
  }
}
