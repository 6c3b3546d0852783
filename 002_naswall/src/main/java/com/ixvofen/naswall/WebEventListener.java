/*
 * Reacts to page events from a CustomWebView on behalf of NASWallCpaActivity. When a started
 * page's URL equals one of the activity's host URLs, ignoring case, it hides the web view and runs
 * the inject script in it. When a finished page is the follow URL, it hides the view, requests the
 * cancel URL for the ad code, toasts the outcome and closes the activity. Any other finished page
 * goes to handleBackPressed.
 */
package com.ixvofen.naswall;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

final class WebEventListener implements CustomWebView.WebViewEventListener {
	
	final NASWallCpaActivity owner;
	
	WebEventListener(NASWallCpaActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onMatchedUrl(CustomWebView view, String url) {

		// Only the first matching host URL counts; progress is shown for every started page,
		// matched or not.
		for (int i=0; i < this.owner.hostUrls.size(); i++) {

			if (url.equalsIgnoreCase(this.owner.hostUrls.get(i))) {

				this.owner.webView.setVisibility(View.INVISIBLE);
				view.loadUrl("javascript:" + this.owner.injectScript);
				break;
			}
		}

		this.owner.showProgress();
	}

	@Override
	public final void onSpecialUrl(String url) {

		if (url.equalsIgnoreCase(this.owner.followUrl)) {

			this.owner.webView.setVisibility(View.INVISIBLE);
			HttpFetcher fetcher = new HttpFetcher();
			// Example: cancelUrl "c?x=1" and adCode "7" give "c?x=1&a=7", so cancelUrl must
			// already contain a query.
			fetcher.requestHtml(this.owner.cancelUrl + "&a=" + this.owner.adCode, new HttpFetcher.FetchCallback() {

				@Override
				public final void onSuccess(HttpFetcher response) {
					try {

						JSONObject cancelInfo = new JSONObject(response.body);

						if (!cancelInfo.isNull("result")) {

							int responseCode = cancelInfo.getInt("result");
							// A result of 0 shows the start message. A result of 3 shows
							// "(NB-11-3)" and the end message, a missing result NB-12, a parse
							// failure NB-13 and a failed request NB-14.
							if (responseCode == 0) {

								Toast.makeText(owner.activity, owner.startMessage, Toast.LENGTH_SHORT).show();

							} else {

								Toast.makeText(owner.activity, "(NB-11-" + responseCode + ") " + owner.endMessage, Toast.LENGTH_SHORT).show();
							}

						} else {

							Toast.makeText(owner.activity, "(NB-12) " + owner.endMessage, Toast.LENGTH_SHORT).show();
						}

					} catch(Exception e) {

						Toast.makeText(owner.activity, "(NB-13) " + owner.endMessage, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					// In both outcomes handleBackPressed runs before the activity finishes.
					owner.handleBackPressed();
					owner.activity.finish();
				}

				@Override
				public final void onFailure() {

					owner.handleBackPressed();

					Toast.makeText(owner.activity, "(NB-14) " + owner.endMessage, Toast.LENGTH_SHORT).show();
					owner.activity.finish();
				}
			});

		} else {

			this.owner.handleBackPressed();
		}
	}
}
