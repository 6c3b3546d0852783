/*
 * Downloads one URL on an AsyncTask and returns the result through FetchCallback. requestHtml
 * decodes the reply as UTF-8 into body, and requestData keeps the raw bytes in data. The result is
 * stored on the fetcher, and the fetcher itself is passed to the callback. The task reads callback
 * and type from the fetcher, so starting a second request on the same fetcher replaces the values
 * the first task will use.
 */
package com.ixvofen.naswall;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

final class HttpFetcher {

		interface FetchCallback {
			
			void onSuccess(final HttpFetcher response);
			void onFailure();
		}
		
		ByteArrayBuffer data;
		String body;
		FetchCallback callback;
		ResponseType type;

		enum ResponseType { HTML, DATA }
		
		final void requestHtml(String url, FetchCallback callback) {
			
			this.callback = callback;
			this.type = ResponseType.HTML;
			// Reset before fetching so body never holds an earlier result.
			this.body = "";
			FetchTask fetcher = new FetchTask();
			fetcher.execute(url);
		}
		
		final void requestData(String url, FetchCallback callback) {
			
			this.callback = callback;
			this.type = ResponseType.DATA;
			this.data = null;
			FetchTask fetcher = new FetchTask();
			fetcher.execute(url);
		}

		/**
		 * Success or failure is sent through publishProgress, so the callbacks run on the UI
		 * thread in onProgressUpdate; doInBackground always returns null.
		 */
		final class FetchTask extends AsyncTask<String, Boolean, String> {

			@Override
			protected final String doInBackground(final String... params) {

				return fetch(params);
			}

			private String fetch(String... url) {

				HttpURLConnection conn = null;
				try {

					URL server = new URL(url[0]);
					conn = (HttpURLConnection) server.openConnection();
					conn.setAllowUserInteraction(false);
					conn.connect();
					BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
					// Grows from empty as 512-byte chunks are appended.
					ByteArrayBuffer data = new ByteArrayBuffer(0);
					byte[] buffer = new byte[512];
					int i;

					while((i = in.read(buffer)) != -1) {

						data.append(buffer, 0, i);
					}

					if(type == ResponseType.HTML) {

						body = new String(data.toByteArray(), "UTF-8");

					} else if(type == ResponseType.DATA) {

						HttpFetcher.this.data = data;
					}

					publishProgress(true);

				} catch (Exception e) {

					// Any exception, such as a bad URL, a failed connect or a stream read error,
					// is reported as a failure.
					publishProgress(false);
				} finally {

					// closes the response stream with the connection
					if(conn != null) {

						conn.disconnect();
					}
				}

				return null;
			}

			@Override
			protected final void onProgressUpdate(final Boolean... status) {

				// True only after the whole body was read and stored in body or data.
				if(status[0]) {

					if(callback != null) {

						callback.onSuccess(HttpFetcher.this);
					}

				} else {

					if(callback != null) {

						callback.onFailure();
					}
				}
			}
		}
	}
