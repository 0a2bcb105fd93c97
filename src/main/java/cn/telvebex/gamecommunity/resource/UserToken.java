/*
 * Requests a login token by posting an IMSI and a random number, then passes the UserToken parsed
 * from the response to a callback. getResourceClass registers the "imsi" and "token" keys so
 * generic code can build and fill a UserToken. The request also reports failures to the base
 * class, not only to the callback.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.UserTokenResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

//获取token的对象
public class UserToken extends Resource{
    
	private String mIMSI;
	private String mToken;
	
	
	/**
	 * Each argument is omitted when null or empty, so a call with both empty posts no parameters.
	 */
	public static void getLoginToken(String IMSI,String rand, final TokenCallback callback){
		RequestArgs args = new RequestArgs();
		if(!TextUtils.isEmpty(IMSI)){
		    args.put("imsi", IMSI);
		}
		if(!TextUtils.isEmpty(rand)){
			args.put("randNum", rand);
		}
		NetRequest req = new NetRequest(args){

			@Override
			public void onSuccess(Object obj) {
				if (callback != null){
					// Only the cast and getUserToken are guarded here; callback.onSuccess runs
					// outside the try, so an exception it throws is not turned into a failure.
					UserToken ut;
					try {
						UserTokenResponse response = (UserTokenResponse) obj;
						ut = response.getUserToken();
					} catch (Exception e) {
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
						return;
					}
					callback.onSuccess(ut);
				}
			}

			@Override
			public void onFailure(String reason) {
				// The base handling always runs first, and then the callback is told as well, if
				// there is one.
				super.onFailure(reason);
				if (callback != null)
					callback.onFailure(reason);
			}
			
			@Override
			public String path() {
				return getRelatedPath("get_token");
			}

			@Override
			public String method() {
				return "POST";
			}
			
		};
		req.launch();
	}
	
	public String getIMSI() {
		return mIMSI;
	}

	public String getToken() {
		return mToken;
	}

	public void setIMSI(String iMSI) {
		mIMSI = iMSI;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public static ResourceClass getResourceClass()
	{
		// The factory returns an instance with both fields null until the attributes are set.
		ResourceClass rc = new ResourceClass(UserToken.class, "userToken"){

			@Override
			public Resource factory() {
				return new UserToken();
			}
		};
		rc.getAttributes().put("imsi", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserToken)rs).getIMSI();
			}
			
			public void set(Resource rs, String value){
				((UserToken)rs).setIMSI(value);
			}
		});
		rc.getAttributes().put("token", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserToken)rs).getToken();
			}
			
			public void set(Resource rs, String value){
				((UserToken)rs).setToken(value);
			}
		});
		return rc;
	}

	public static abstract class TokenCallback extends BaseCallback{
		public abstract void onSuccess(UserToken userToken);
	}

}
