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
			this.body = "";
			FetchTask fetcher = new FetchTask();
			fetcher.execute(new String[] { url });
		}
		
		final void requestData(String url, FetchCallback callback) {
			
			this.callback = callback;
			this.type = ResponseType.DATA;
			this.data = null;
			FetchTask fetcher = new FetchTask();
			fetcher.execute(new String[] { url });
		}

		final class FetchTask extends AsyncTask {

			private HttpFetcher owner;

			@Override
			protected final Object doInBackground(final Object... params) {

				return fetch((String[]) params);
			}

			private String fetch(String... url) {

				HttpURLConnection conn = null;
				try {

					URL server = new URL(url[0]);
					conn = (HttpURLConnection) server.openConnection();
					conn.setAllowUserInteraction(false);
					conn.connect();
					BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
					ByteArrayBuffer data = new ByteArrayBuffer(0);
					byte[] buffer = new byte[512];
					int i;

					while((i = in.read(buffer)) != -1) {

						data.append(buffer, 0, i);
					}

					if(this.owner.type == ResponseType.HTML) {

						this.owner.body = new String(data.toByteArray(), "UTF-8");

					} else if(this.owner.type == ResponseType.DATA) {

						this.owner.data = data;
					}

					publishProgress(new Boolean[] { true });

				} catch (Exception e) {

					publishProgress(new Boolean[] { false });
				} finally {

					// closes the response stream with the connection
					if(conn != null) {

						conn.disconnect();
					}
				}

				return null;
			}

			@Override
			protected final void onProgressUpdate(final Object... progress) {

				Boolean[] status = (Boolean[]) progress;
				if(status[0]) {

					if(this.owner.callback != null) {

						this.owner.callback.onSuccess(this.owner);
					}

				} else {

					if(this.owner.callback != null) {

						this.owner.callback.onFailure();
					}
				}
			}

			private FetchTask() {

				this.owner = HttpFetcher.this;
			}
		}
	}
