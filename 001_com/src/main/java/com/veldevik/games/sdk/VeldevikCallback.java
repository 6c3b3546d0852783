/*
 * Receives a sign-in or sign-up outcome: auth JSON, guest, failure or cancel.
 */
package com.veldevik.games.sdk;

public interface VeldevikCallback {

	public void onSuccess(String authCode);
	public void onSuccessGuest();
	public void onFailure(String message);
	public void onCancel();
}
