package com.ixvofen.naswall;

/**
 * Receives the image to upload and posts it with PostUploader on a worker thread.
 */
final class UploadOwner implements HttpFetcher.FetchCallback {

	final CustomWebView webView;

	UploadOwner(CustomWebView webView) {
		this.webView = webView;
	}

	public void onSuccess(HttpFetcher response) {
		new Thread(new PostUploader(this, response)).start();
	}

	public void onFailure() {
		webView.reportEvent("54");
	}
}
