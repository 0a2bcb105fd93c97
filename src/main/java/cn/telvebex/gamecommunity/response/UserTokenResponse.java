/*
 * Response that carries one UserToken. getResourceClass registers it under "userToken", and
 * UserTokenAttribute reads and writes the mToken field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.UserToken;

public class UserTokenResponse extends Response{
	
    /**
     * The field is named mToken, while the accessors and the attribute key use the name userToken.
     */
    UserToken mToken;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new UserTokenResourceClass(UserTokenResponse.class, "userTokenResponse");
        rc.getAttributes().put("userToken", new UserTokenAttribute(UserToken.class));

        return rc;
    }

    public UserToken getUserToken() {
        return mToken;
    }

    public void setUserToken(UserToken userToken) {
        this.mToken = userToken;
    }
	
}
