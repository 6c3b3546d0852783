/*
 * Carries a sign-in outcome code and its message to Veldevik.onAuthCodeCompleted, which branches
 * on the three checks below.
 */
package com.veldevik.games.sdk;

public class VeldevikResult {

	public enum RESULTCODE
	{
		SUCCESS,
		CANCEL,
		ERROR;
	}
	
	private RESULTCODE resultCode;
	private String resultMessage;
	
	public VeldevikResult(VeldevikResult.RESULTCODE code, String message) {

		resultCode 	  = code;
		resultMessage = message;
	}
	
	public boolean isSuccess() {
		return (resultCode == RESULTCODE.SUCCESS);
	}
	
	public boolean isCancel() {
		return (resultCode == RESULTCODE.CANCEL);
	}
	
	public boolean isError() {
		return (resultCode == RESULTCODE.ERROR);
	}
	
	/**
	 * On success this is the raw JSON that holds rs.
	 */
	public String getResultMessage() {
		return resultMessage;
	}
}
