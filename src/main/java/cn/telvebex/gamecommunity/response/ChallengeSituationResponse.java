/*
 * Holds the list of challenge users from a friend battle-status result. getResourceClass builds a
 * ResourceClass for this type and registers one array attribute, keyed challengeUsers, that reads
 * and writes this list.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * 查看好友战况结果
 *<p>
 */
public class ChallengeSituationResponse extends ListResponse{
	
	/**
	 * This field is package-private so ChallengeUsersAttribute can read and assign it directly. It
	 * stays null until it is set.
	 */
	List mGameUsers;
	
	public static ResourceClass getResourceClass(){
		// A new ResourceClass is built on each call. GameUser.class is handed to the attribute for
		// the challengeUsers key.
		ResourceClass rc=new ChallengeSituationResourceType(ChallengeSituationResponse.class, "challengeUserListResponse");
		rc.getAttributes().put("challengeUsers", new ChallengeUsersAttribute(GameUser.class));
		return rc;
	}
	
	/**
	 * 挑战用户列表
	 * @return
	 */
	public List getChallengeUsers() {
		return mGameUsers;
	}
	public void setChallengeUsers(List gameInLines) {
		this.mGameUsers = gameInLines;
	}
	

}
