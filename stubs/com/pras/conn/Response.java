/*
 * Replacement (plain stand-in) of the Google spreadsheet client's HTTP response: what
 * HttpConHandler.doConnect answers (an error flag and a message).
 */
package com.pras.conn;

public class Response {
	private boolean error;
	private String message;

	Response(boolean error,String message){
		this.error=error;
		this.message=message;
	}

	public boolean isError(){
		return error;
	}

	public String getResponseMessage(){
		return message;
	}
}
