/*
 * Carries one Challenge for a friend game invitation result. It also builds the ResourceClass that
 * maps the challenger key onto that object through ChallengeUserChallengerAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.ResourceClass;

/**
 * 好友游戏邀请结果
 *<p>
 */
public class ChallengeUserResponse extends Response{
	
	/**
	 * This field is package-private so the challenger attribute can assign it directly. It holds
	 * null until it is set.
	 */
	Challenge challenge;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new ChallengeUserResourceType(ChallengeUserResponse.class, "userChallengerResponse");
		rc.getAttributes().put("challenger", new ChallengeUserChallengerAttribute(Challenge.class));
		return rc;
	}
	
	/** 
	* 挑战对象
	* @return 
	*/ 
	public Challenge getChallenge() {
		return challenge;
	}
	public void setChallenge(Challenge challenge) {
		this.challenge = challenge;
	}

}
