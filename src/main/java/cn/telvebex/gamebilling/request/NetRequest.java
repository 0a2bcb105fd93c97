/*
 * Handles replies that SdkUtils parses into objects: the byte overload of onResponse parses the
 * body, and the object overload picks success or failure. Every failure path goes through
 * onFailure(Object), which reduces the reply to one message for onFailure(String).
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.sdk.common.ResourceHelper;
import cn.telvebex.sdk.common.SdkUtils;
import cn.telvebex.sdk.mapping.ExceptionResource;
import cn.telvebex.sdk.response.ErrorResponse;

public abstract class NetRequest extends NetContentRequest {
	
	public NetRequest() {
		super();
	}
	
	public NetRequest(RequestArgs args) {
		super(args);
	}

	public void onSuccess(Object response) {}
	
	/**
	 * An ErrorResponse is rewrapped as an ExceptionResource with only its message, so both share
	 * the branch below; null or any other object keeps the generic text.
	 */
	protected void onFailure(Object response) {
		String message = ResourceHelper.getString("gc_unknown_server_error");
		if(response!=null&&response instanceof ErrorResponse) {
			ErrorResponse error = (ErrorResponse)response;
			ExceptionResource exResponse = new ExceptionResource();
			exResponse.setMessage(error.getMessage());
			response = exResponse;
		}
		if(response!=null&&response instanceof ExceptionResource) {
	    	ExceptionResource exResponse = (ExceptionResource)response;
	    	message = exResponse.getMessage();
	        // Flagged errors also show a dialog through the GameInterface singleton.
	        if(exResponse.isNeedsDeveloperAttention()) {
	        	GameInterface.getInstance().displayErrorDialog(message);
	        }
	    }
		onFailure(message);
	}
	
	public void onFailure(String message) {}
	
	@Override
	public void onResponse(int responseCode, byte[] responseBody) {
		Object response = SdkUtils.parseResponse(responseBody);
		String responseCodeLog = "responseCode=" + responseCode;
        String responseTextLog = "responseBody=" + response;
        onResponse(responseCode, response);
	}
	
	protected void onResponse(int responseCode, Object response) {
		if(200<=responseCode&&responseCode<300) {
			// Inside 2xx, any other object is read as an ErrorResponse and only status 0 succeeds,
			// so a reply with status 1 fails despite HTTP 200.
			if(response==null||response instanceof ExceptionResource) {
				onFailure(response);
			}else {
				ErrorResponse errorResponse = (ErrorResponse)response;
				if(errorResponse.getStatus()==0) {
					onSuccess(response);
				}else {
					onFailure(response);
				}
			}
		}else {
			onFailure(response);
		}
	}

}
