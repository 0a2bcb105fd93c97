/*
 * Responds to the community SDK's challenge callback: when a current challenge id exists, it
 * relaunches the MIDlet activity and sets startPending, which MIDlet then consumes in
 * drawExitPrompt and isActionHeld.
 */
package game.main;

import android.content.Intent;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IChallenge;

final class ChallengeListener implements IChallenge {
	
	private MessageHandler owner;
	
	ChallengeListener(MessageHandler mh)
	{
		owner=mh;
	}
	
	@Override
	public final void challenge() {
		final String id = GameCommunityMain.getInstance().getCurrentChallengeId();

		if( !TextUtils.isEmpty( id ) )
		{
			Intent intent = new Intent(GameCommunityMain.getInstance().getContext(), MIDlet.class);
			owner.midlet.startActivity( intent );
			owner.midlet.startPending = true;
		}
	}
}
