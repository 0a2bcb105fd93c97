/*
 * Mirrors the SDK's login state into MIDlet.loggedIn, which hasActiveChallenge reads before it
 * asks for a challenge id.
 */
package game.main;

import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.resource.User;

final class LoginListener implements ILogin {
	
	private MessageHandler owner;
	
	LoginListener( MessageHandler mh )
	{
		super();
		owner=mh;
	}
	
	@Override
	public final void userLoggedIn(User userInfo) {
		owner.midlet.loggedIn=true;	//有用户登录
	}
	
	@Override
	public final void userLoggedOut(User userInfo) {
		owner.midlet.loggedIn=false;
	}
}
