package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Forwards window, title, icon, progress and full-screen video events to an optional
 * ChromeCallback. Script dialogs keep the default behaviour.
 */
final class WebChromeHandler extends WebChromeClient {

  interface ChromeCallback {
    public WebView createWindow(boolean isDialog);
    public void closeWindow();
    public void onTitleReceived(String title);
    public void onIconReceived(Bitmap icon);
    public void onProgressChanged(int progress);
    public void showVideo(VideoView video, CustomViewCallback callback);
    public void hideVideo();
    public void onVideoPrepared();
  }

  ChromeCallback listener = null;

  WebChromeHandler() {}

  final void setListener(ChromeCallback listener) {
    this.listener = listener;
  }

  @Override
  public final boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message message) {
    if (listener != null) {
      WebView target = listener.createWindow(isDialog);
      if (target != null) {
        // The new view must be set on the transport in message.obj and the message sent, or the
        // new window never loads. Returning true reports the window as created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport)message.obj;
        transport.setWebView(target);
        message.sendToTarget();
        return true;
      }
    }
    // Without a listener or a returned view, the default handling applies.
    return super.onCreateWindow(view, isDialog, userGesture, message);
  }

  @Override
  public final void onCloseWindow(WebView view) {
    if (listener != null) {
      listener.closeWindow();
    }
    super.onCloseWindow(view);
  }

  @Override
  public final void onReceivedTitle(WebView view, String title) {
    if (listener != null) {
      listener.onTitleReceived(title);
    }
    super.onReceivedTitle(view, title);
  }

  @Override
  public final void onProgressChanged(WebView view, int newProgress) {
    if (listener != null) {
      listener.onProgressChanged(newProgress);
    }
    super.onProgressChanged(view, newProgress);
  }

  @Override
  public final void onReceivedIcon(WebView view, Bitmap icon) {
    if (listener != null) {
      listener.onIconReceived(icon);
    }
    super.onReceivedIcon(view, icon);
  }

  @Override
  public final void onShowCustomView(View view, CustomViewCallback callback) {
    // take a full-screen video out of its frame and hand it to the listener
    if (view instanceof FrameLayout) {
      FrameLayout frame = (FrameLayout)view;
      View focused = frame.getFocusedChild();
      if (focused instanceof VideoView) {
        VideoView video = (VideoView)focused;
        // It is removed from the frame first so the listener can attach it to its own parent,
        // since a view can have only one parent.
        frame.removeView(video);
        if (listener != null) {
          listener.showVideo(video, callback);
        }
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

          @Override
          public final void onPrepared(MediaPlayer mp) {
            if (listener != null) {
              listener.onVideoPrepared();
            }
          }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

          @Override
          public final void onCompletion(MediaPlayer mp) {
            mp.stop();
            // Reports hideVideo to the listener through the override below.
            onHideCustomView();
          }
        });

        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

          @Override
          public final boolean onError(MediaPlayer mp, int what, int extra) {
            if (listener != null) {
              listener.hideVideo();
            }
            // Returning false leaves the error to VideoView's default handling as well.
            return false;
          }
        });

        video.start();
      }
    }
  }

  @Override
  public final void onHideCustomView() {
    if (listener != null) {
      listener.hideVideo();
    }
    super.onHideCustomView();
  }

  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    return super.onJsAlert(view, url, message, result);
  }

  @Override
  public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    return super.onJsConfirm(view, url, message, result);
  }

  @Override
  public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }

  @Override
  public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
    return super.onJsBeforeUnload(view, url, message, result);
  }
}
