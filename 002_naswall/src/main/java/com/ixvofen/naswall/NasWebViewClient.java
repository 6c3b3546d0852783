package com.ixvofen.naswall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Handles naswallprotocol commands from the page and launches intent, market, tel and mailto URLs
 * outside the WebView. Other schemes get the default behaviour.
 */
final class NasWebViewClient extends WebViewClient {

  interface UrlActionListener {
    public void onPageStarted(String url);
    public void onPageFinished(String url);
    public boolean shouldInterceptUrl(String url);
    public void onIntentLaunched();
    public void onClose();
    public void onFinish();
    public String getInstallCheckText();
    public String getJoinText();
  }

  private UrlActionListener listener = null;

  NasWebViewClient() {}

  final void setListener(UrlActionListener l) {
    this.listener = l;
  }

  /**
   * Clears the explicit component and selector and drops the URI grant flags. The parsed intent
   * then resolves only by its action, data and categories and grants no content URI access.
   * Changes and returns the same intent.
   */
  private static Intent limitTarget(Intent intent) {
    intent.setComponent(null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      intent.setSelector(null);
    }
    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    return intent;
  }

  // what a page passes to be run back as script: a function name or a number, nothing more
  private static boolean isPlain(String value) {
    // Example: "onDone", "app.cb" and "12345" pass. Anything with quotes, parentheses or spaces
    // fails, and null fails.
    return value != null && value.matches("[\\w$.]+");
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (this.listener != null) {
      this.listener.onPageStarted(url);
    }
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    if (this.listener != null) {
      this.listener.onPageFinished(url);
    }
    super.onPageFinished(view, url);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url != null) {
      if (this.listener != null) {
        // Only a listener can opt out. With no listener, every URL gets the handling below.
        if (!this.listener.shouldInterceptUrl(url)) {
          return false;
        }
      }
      try {
        Uri uri = Uri.parse(url);
        // A URL without a scheme skips all handling and falls through to the default.
        if (uri.getScheme() != null) {
          // commands sent by the page through the custom scheme
          if (uri.getScheme().equalsIgnoreCase("naswallprotocol")) {
            if (this.listener != null) {
              // A null host, as in "naswallprotocol:close", throws here. The catch below logs it
              // and the URL goes to the default handler.
              if (uri.getHost().equalsIgnoreCase("close")) {
                this.listener.onClose();
                return true;
              }
              else if (uri.getHost().equalsIgnoreCase("finish")) {
                this.listener.onFinish();
                return true;
              }
              else if (uri.getHost().equalsIgnoreCase("joinurl")) {
                String cb = uri.getQueryParameter("cb");
                String joinText;
                // the account hashes go only to a page of the join address's own server
                if (this.listener != null && (joinText = this.listener.getJoinText()) != null && isPlain(cb)
                    && Uri.parse(joinText).getHost().equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                  String accounts = NASWallUtils.getGoogleAccountHashes(view.getContext());
                  joinText += "&acc=" + accounts;
                  joinText = "javascript:" + cb + "(\"" + joinText + "\");";
                  view.loadUrl(joinText);
                }
                // The command is consumed even when no callback runs.
                return true;
              }
              else if (uri.getHost().equalsIgnoreCase("instchk")) {
                String pid = uri.getQueryParameter("pid");
                String aid = uri.getQueryParameter("aid");
                String cbs = uri.getQueryParameter("cbs");
                String cbf = uri.getQueryParameter("cbf");
                boolean installed = false;
                PackageManager pm = view.getContext().getPackageManager();
                try {
                  // NameNotFoundException only means the package is not installed, and installed
                  // stays false.
                  pm.getPackageInfo(pid, PackageManager.GET_META_DATA);
                  installed = true;
                }
                catch (PackageManager.NameNotFoundException e) {
                }
                if (installed) {
                  String installText;
                  if (this.listener != null && (installText = this.listener.getInstallCheckText()) != null && isPlain(cbs) && isPlain(aid)) {
                    // aid goes in as a bare script value. Example: cbs "ok", aid "7" and text "T"
                    // give javascript:ok(7, "T");.
                    installText = "javascript:" + cbs + "(" + aid + ", \"" + installText + "\");";
                    view.loadUrl(installText);
                  }
                }
                else if (isPlain(cbf) && isPlain(aid)) {
                  String installText = "javascript:" + cbf + "(" + aid + ");";
                  view.loadUrl(installText);
                }
                return true;
              }
              else if (uri.getHost().equalsIgnoreCase("initinstchk")) {
                String cb = uri.getQueryParameter("cb");
                // The flag is saved before cb is checked, and whether or not it is valid.
                NASWallUtils.saveInstallCheckFlag(view.getContext(), true);
                if (isPlain(cb)) {
                  cb = "javascript:" + cb + "();";
                  view.loadUrl(cb);
                }
                return true;
              }
              else if (uri.getHost().equalsIgnoreCase("openurl")) {
                boolean ret = false;
                // A malformed url throws URISyntaxException, which the outer catch logs before the
                // default load.
                Intent intent = Intent.parseUri(uri.getQueryParameter("url"), 0);
                if (intent != null) {
                  limitTarget(intent);
                  // BROWSABLE limits matches to activities that declare they can be opened from a
                  // link.
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  try {
                    view.getContext().startActivity(intent);
                    if (this.listener != null) {
                      this.listener.onIntentLaunched();
                    }
                    ret = true;
                  }
                  catch (ActivityNotFoundException anfe) {
                  }
                }
                // Shown when no activity matched.
                if (!ret) {
                  Toast.makeText(view.getContext(), "\ucc38\uc5ec\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                }
                return true;
              }
              else if (uri.getHost().equalsIgnoreCase("openmarket")) {
                Intent intent;
                boolean ret = false;
                // A missing or non-numeric m throws NumberFormatException and ends in the default
                // load.
                int m = Integer.parseInt(uri.getQueryParameter("m"));
                // Values other than 2 to 5 launch nothing and fall to the fm toast.
                switch (m) {
                  case 2:
                    // Android market
                    intent = Intent.parseUri("market://details?id=" + uri.getQueryParameter("mk"), 0);
                    if (intent != null) {
                      limitTarget(intent);
                      try {
                        view.getContext().startActivity(intent);
                        if (this.listener != null) {
                          this.listener.onIntentLaunched();
                        }
                        ret = true;
                      }
                      catch (ActivityNotFoundException anfe) {
                      }
                    }
                    break;

                  case 3:
                    // T store
                    intent = Intent.parseUri("http://m.tstore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=" + uri.getQueryParameter("mk"), 0);
                    if (intent != null) {
                      limitTarget(intent);
                      try {
                        view.getContext().startActivity(intent);
                        if (this.listener != null) {
                          this.listener.onIntentLaunched();
                        }
                        ret = true;
                      }
                      catch (ActivityNotFoundException anfe) {
                      }
                    }
                    break;

                  case 4:
                    intent = Intent.parseUri("cstore://detail/?CONTENT_TYPE=APPLICATION&P_TYPE=c&P_ID=" + uri.getQueryParameter("mk"), 0);
                    limitTarget(intent);
                    try {
                      view.getContext().startActivity(intent);
                      if (this.listener != null) {
                        this.listener.onIntentLaunched();
                      }
                      ret = true;
                    }
                    catch (ActivityNotFoundException anfe) {
                    }
                    break;

                  case 5:
                    // LG U+ store, with the older store package as fallback
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Explicit class targets are used here, so limitTarget is not applied. If this
                    // package is absent, a second one is tried with the same payload.
                    intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.Store");
                    intent.putExtra("payload", "PID=" + uri.getQueryParameter("mk"));
                    try {
                      view.getContext().startActivity(intent);
                      if (this.listener != null) {
                        this.listener.onIntentLaunched();
                      }
                      ret = true;
                    }
                    catch (ActivityNotFoundException anfe) {
                      intent = new Intent();
                      intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
                      intent.putExtra("payload", "PID=" + uri.getQueryParameter("mk"));
                      try {
                        view.getContext().startActivity(intent);
                        if (this.listener != null) {
                          this.listener.onIntentLaunched();
                        }
                        ret = true;
                      }
                      catch (ActivityNotFoundException anfeFallback) {
                      }
                    }
                    break;

                  default:
                }
                if (!ret) {
                  // The failure text is whatever the page passes in fm.
                  String failMsg = uri.getQueryParameter("fm");
                  Toast.makeText(view.getContext(), failMsg, Toast.LENGTH_SHORT).show();
                }
                return true;
              }
            }
          }
          else if (!uri.getScheme().equalsIgnoreCase("intent")) {
            if (uri.getScheme().equalsIgnoreCase("market") ||
                uri.getScheme().equalsIgnoreCase("tel") ||
                uri.getScheme().equalsIgnoreCase("mailto")) {
              try {
                view.getContext().startActivity(
                  new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                if (this.listener != null) {
                  this.listener.onIntentLaunched();
                }
              }
              catch (ActivityNotFoundException anfe) {
              }
              // Consumed even if no activity handles it, so the WebView never tries to load these
              // schemes.
              return true;
            }
          }
          else {
            // Gets the same target limits and BROWSABLE category as openurl.
            Intent intent = Intent.parseUri(url, 0);
            if (intent != null) {
              limitTarget(intent);
              intent.addCategory(Intent.CATEGORY_BROWSABLE);
              try {
                view.getContext().startActivity(intent);
                if (this.listener != null) {
                  this.listener.onIntentLaunched();
                }
                return true;
              }
              catch (ActivityNotFoundException anfe) {
                Intent i;
                // A failed launch becomes a market search only when the intent names a package.
                // Otherwise the URL goes to the default handler. An exception from the search
                // launch is caught by the outer handler.
                if (intent.getPackage() != null &&
                    intent.getPackage().length() > 0) {
                  i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + intent.getPackage()));
                  view.getContext().startActivity(i); //fallback in case of an error
                  if (this.listener != null) {
                    this.listener.onIntentLaunched();
                  }
                  return true;
                }
              }
            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reached for null URLs, schemes not handled above, naswallprotocol commands with no listener
    // or an unknown host, and caught exceptions.
    return super.shouldOverrideUrlLoading(view, url);
  }
}
