/*
 * Lets the game handle finishing instead of the process being killed.
 */
package com.veldevik.games.sdk;

public interface VeldevikCallbackFinish {

	public void onFinish();
}
