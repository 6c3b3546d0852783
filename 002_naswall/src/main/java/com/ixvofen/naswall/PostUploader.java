package com.ixvofen.naswall;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class PostUploader implements Runnable {

	final UploadOwner parent;
	private final HttpFetcher request;
	
	PostUploader(final UploadOwner owner, final HttpFetcher request) {
		this.parent = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(this.parent.webView.getConfigLine(3));
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// Each part opens with "--*****" and CRLF, and the body ends with "--*****--" and
			// CRLF.
			String boundary = "*****";
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			String parameterText = this.parent.webView.getConfigLine(4);
			String[] parameters = parameterText.split("&");

			for(int i = 0; i < parameters.length; ++i) {
				String parameter = parameters[i];
				// Example: "a=1&b=2" gives part a with value 1 and part b with value 2. A pair
				// with no "=" has no pair[1], throws, and ends in event 54.
				String[] pair = parameter.split("=");
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + pair[0] + "\"" + lineEnd);
				outputStream.writeBytes(lineEnd);
				// writeBytes keeps only the low byte of each char.
				outputStream.writeBytes(pair[1]);
				outputStream.writeBytes(lineEnd);
			}

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"" + this.parent.webView.getConfigLine(5) + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.write(this.request.data.toByteArray());
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			// Reading the status code completes the request.
			int responseCode = connection.getResponseCode();
			// an error status keeps its body in the error stream
			InputStream inputStream = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String response = "";

			String line;
			while((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so a reply of "ok|" and then "done" on the
				// next line becomes "ok|done".
				response = response + line;
			}

			reader.close();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				if(response.lastIndexOf("|") >= 0) {
					// the status follows the last '|'
					final String responseStatus = response.substring(response.lastIndexOf("|") + 1);
					if(!responseStatus.equals("error")) {
						((Activity) this.parent.webView.getContext()).runOnUiThread(new Runnable() {

							@Override
							public final void run() {
								try {
									parent.webView.loadUrl(parent.webView.getConfigLine(6).replace(parent.webView.getConfigLine(7), responseStatus));
								} catch (Exception e) {
									parent.webView.dismiss(50);
								}
							}
						});
					} else {
						// error
						this.parent.webView.reportEvent("51");
					}
				} else {
					// invalid format
					this.parent.webView.reportEvent("52");
				}
			} else {
				// server error
				this.parent.webView.reportEvent("53");
			}

			// The output stream is closed only after the reply is read; the connection is dropped
			// in finally.
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			// error
			this.parent.webView.reportEvent("54");
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
}
