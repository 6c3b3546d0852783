/*
 * Applies a server config reply to a wall screen's banner and then loads the page the reply names.
 * On success it parses the JSON body and copies the click, rfn and join URLs and the close-button
 * size and margins into the owner's wallController. It resizes the banner view from that geometry,
 * fetches the banner image in the background if an image URL is set, and loads the reply's "url"
 * into the wall's web view. An empty body, a parse error, a missing "url" or a failed request
 * shows a toast and finishes the activity.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

final class BannerConfigCallback implements HttpFetcher.FetchCallback {

	private final Activity activity;
	final BannerOwner owner;

	BannerConfigCallback(BannerOwner owner, Activity activity) {

		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onSuccess(final HttpFetcher response) {

		// Collects the three failure paths (empty body, JSONException, no "url") so the toast and
		// finish run in one place below.
		boolean hasError = false;

		if (response.body != "") {

			try {

				JSONObject json = new JSONObject(response.body);

				// Every key is optional: isNull is true for an absent or null key, and then the
				// controller keeps whatever value it already had.
				if(!json.isNull("curl")) {

					this.owner.wallController.clickUrl = json.getString("curl");
				}

				if(!json.isNull("rfn")) {

					this.owner.wallController.rfnValue = json.getString("rfn");
				}

				if(!json.isNull("jurl")) {

					this.owner.wallController.joinUrl = json.getString("jurl");
				}

				// Sub-keys missing from "cbtn" keep the controller's earlier values, and those
				// earlier values still feed the layout below.
				if(!json.isNull("cbtn")) {

					JSONObject b = json.getJSONObject("cbtn");
					if(!b.isNull("u")) this.owner.wallController.cbtnUrl = b.getString("u");
					if(!b.isNull("w")) this.owner.wallController.cbtnWidth = b.getInt("w");
					if(!b.isNull("h")) this.owner.wallController.cbtnHeight = b.getInt("h");
					if(!b.isNull("t")) this.owner.wallController.cbtnTopMargin = b.getInt("t");
					if(!b.isNull("r")) this.owner.wallController.cbtnRightMargin = b.getInt("r");

					// Set Banner Layout Params
					RelativeLayout.LayoutParams lp =
							(RelativeLayout.LayoutParams) this.owner.wallController.bannerView.getLayoutParams();

					// Convert Integer for DIP
					int wi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.owner.wallController.cbtnWidth, this.activity.getResources().getDisplayMetrics());
					// applyDimension multiplies by the screen density and the cast truncates: at
					// density 1.5 a width of 33 becomes 49.5 and then 49 px, and at density 2.0 a
					// width of 50 becomes 100 px; the height and both margins are converted the
					// same way.
					int hi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.owner.wallController.cbtnHeight, this.activity.getResources().getDisplayMetrics());
					int tm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.owner.wallController.cbtnTopMargin, this.activity.getResources().getDisplayMetrics());
					int rm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.owner.wallController.cbtnRightMargin, this.activity.getResources().getDisplayMetrics());

					// The existing params object is changed in place, so the banner view's parent
					// must be a RelativeLayout; otherwise the cast above throws
					// ClassCastException, which the JSONException catch does not handle.
					lp.width = wi;
					lp.height = hi;
					lp.topMargin = tm;
					lp.rightMargin = rm;
				}

				// Set Banner Image
				if ((this.owner.wallController.cbtnUrl == null) || (this.owner.wallController.cbtnUrl == "")) {

					// With no image URL the banner is shown as it is.
					this.owner.wallController.bannerView.setVisibility(View.VISIBLE);

				} else {

					// The image loads asynchronously, so the page load below starts without
					// waiting for it.
					HttpFetcher urlImageLoader = new HttpFetcher();

					urlImageLoader.requestData(this.owner.wallController.cbtnUrl, new HttpFetcher.FetchCallback() {

						@Override
						public final void onSuccess(final HttpFetcher response) {

							// decodeByteArray returns null for bytes that are not an image; the
							// banner becomes visible whether or not an image was set.
							Bitmap image = BitmapFactory.decodeByteArray(response.data.toByteArray(), 0, response.data.toByteArray().length);

							if (image != null) {

								owner.wallController.showBanner(activity, owner.wallController.bannerView, image);
							}

							owner.wallController.bannerView.setVisibility(View.VISIBLE);
						}

						@Override
						public final void onFailure() {

							owner.wallController.bannerView.setVisibility(View.VISIBLE);
						}
					});
				}

				// "url" is required, so the screen closes even if banner settings or an image
				// request have already been applied.
				if(!json.isNull("url")) {

					// Load the returned url
					this.owner.wallController.getWebView().loadUrl(json.getString("url"));

				} else {

					hasError = true;
				}

			} catch (JSONException e) {

				hasError = true;
			}

		} else {

			hasError = true;
		}

		if (hasError) {

			Toast.makeText(this.activity, "(3) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();

			this.activity.finish();
		}
	}

	@Override
	public final void onFailure() {

		// Uses the controller's activity, not the one passed to the constructor.
		Toast.makeText(this.owner.wallController.activity, "(2) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();

		this.owner.wallController.activity.finish();
	}
}
