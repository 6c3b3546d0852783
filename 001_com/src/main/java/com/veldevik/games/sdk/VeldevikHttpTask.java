/*
 * Fetches the session's startup configuration off the main thread and applies it to the current
 * session when done. doInBackground returns the response body, or an empty string on any failure.
 * onPostExecute parses that body as a JSON object and copies each present, non-null intro, notice,
 * exit and ads entry into the session. It then always calls responseVeldevik, so the pending
 * result callback fires even when the request or the parsing failed.
 */
package com.veldevik.games.sdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VeldevikHttpTask extends AsyncTask<String, Void, String> {

	
	
	@Override
	protected String doInBackground(String... urls) {
		
		String result = "";
		HttpURLConnection urlConnection = null;
		
		try {

			URL url = new URL(urls[0]);
			
			Veldevik.log("init -> " + urls[0]);

			urlConnection = (HttpURLConnection) url.openConnection();
			
			InputStream inputStream = urlConnection.getInputStream();
			
			if (inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer();
				String line;
				
				while ((line = reader.readLine()) != null) {
					buffer.append(line + "\n");
				}
				
				result = buffer.toString();
			}
		}
		catch (Exception ex) {
			result = "";
		}
		finally {
			// closes the reader's stream with the connection
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		try {
			
			JSONObject json = new JSONObject(result);
			
			Veldevik.log("init result(intro) -> " + json.optString("intro"));
			Veldevik.log("init result(notice) -> " + json.optString("notice"));
			Veldevik.log("init result(exit) -> " + json.optString("exit"));
			Veldevik.log("init result(ads) -> " + json.optString("ads"));
			
			// Missing or null keys leave the values that requestVeldevik cleared to empty. For
			// example {"intro":"a","ads":["b","c"]} sets the intro URL and two promos, while
			// notice and finish stay empty.
			if (!json.isNull("intro")) {
                String url = json.getString("intro");
                Veldevik.getCurrentSession().setUrlIntro(url);
            }
			
			if (!json.isNull("notice")) {
				String url = json.getString("notice");
				Veldevik.getCurrentSession().setUrlNotic(url);
			}
			
			if (!json.isNull("exit")) {
				String url = json.getString("exit");
				Veldevik.getCurrentSession().setUrlFinish(url);
			}
			
			// If reading ads fails partway through, the fields set above are kept and the promo
			// list stays empty.
			if (!json.isNull("ads")) {
				
				List<String> promos = new ArrayList<String>();
				
				JSONArray jsonArray = json.getJSONArray("ads");
			
				for (int index = 0; index != jsonArray.length(); ++index) {
				    
					promos.add(jsonArray.getString(index));
				}
				
				Veldevik.getCurrentSession().setUrlPromo(promos);
			}
		
		}
		catch (Exception ex) {
		}
		
		Veldevik.getCurrentSession().responseVeldevik();
		
		super.onPostExecute(result);
	}
}
