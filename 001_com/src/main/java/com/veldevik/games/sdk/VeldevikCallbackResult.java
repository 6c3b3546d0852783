/*
 * Notified once when the step that registered it reports completion.
 */
package com.veldevik.games.sdk;

public interface VeldevikCallbackResult {

	public void onResult();
}
