package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.ixvofen.naswall.NASWall;
import com.pridalio.android.analytics.queue.RequestQueueManager;
import com.veldevik.games.sdk.Veldevik;
import com.veldevik.games.sdk.VeldevikCallbackResult;

import org.cocos2dx.cpp.manager.StaticSet;

import java.util.Locale;

/**
 * The game's launcher activity. The engine itself is not part of this build, so this is a plain
 * Activity that starts the SDKs the game uses: the Veldevik session (its notice on start), the
 * promotion queue and the offerwall.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Spelled as RequestQueueManager declares it. Must run before
		// RequestQueueManager.getInstance(), which throws NotInitializeException until then.
		RequestQueueManager.intialize(this);
		NASWall.init(this, StaticSet.NAS_APP_CODE, false);

		// The notice is opened inside the result callback, so it waits until the session has its
		// answer. The null callback means nobody is told when the notice closes.
		Veldevik.initializeSession(this, StaticSet.VELDEVIK_GAME_TYPE, Veldevik.Market.GOOGLE, Locale.getDefault(), new VeldevikCallbackResult() {
			public void onResult() {
				Veldevik.getCurrentSession().openNotic("", null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the session hears each resume and pause. Its onResume can also reload an
		// open free-promo page.
		Veldevik.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Veldevik.onPause();
	}
}
