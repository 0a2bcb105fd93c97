/*
 * Base for GET downloads that hands the raw body to the abstract onSuccess(byte[]) or a localized
 * message to onFailure.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.common.ResourceHelper;

public abstract class DownloadRequest extends BaseRequest {
	
	public DownloadRequest() {
		super();
	}
	
	public DownloadRequest(RequestArgs args) {
		super(args);
	}
	
	@Override
	public String method() {
		return "GET";
	}
	
	protected abstract void onSuccess(byte[] bt);
	
	public void onFailure(String message) {}
	
	@Override
	public void onResponse(int responseCode, byte[] responseBody) {
		String message = ResourceHelper.getString("gc_unknown_server_error");
		if(200<=responseCode&&responseCode<300&&responseBody!=null) {
			onSuccess(responseBody);
		}else {
			// Only a 404 gets its own message; other codes, and a 2xx reply with a null body, keep
			// the generic server-error text.
			if(404==responseCode) {
				message = ResourceHelper.getString("gc_file_not_found");
			}
			onFailure(message);
		}
	}
}
