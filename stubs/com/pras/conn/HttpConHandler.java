/*
 * Replacement (plain stand-in) of the Google spreadsheet client's HTTP handler. The app calls it only
 * for Google's old sign-in (ClientLogin), which no longer exists; the spreadsheets are kept locally
 * (see com.pras.SpreadSheetFactory). No connection is made: every call answers as a successful
 * sign-in, with a made-up token ("OK Auth=<token>").
 */
package com.pras.conn;

import java.util.HashMap;
import java.util.UUID;

public class HttpConHandler {

	// url, method, headers and postData are not used
	public Response doConnect(String url,int method,HashMap<String,String> headers,String postData){
		return new Response(false,"OK Auth="+UUID.randomUUID().toString().replace("-",""));
	}
}
