package game.main;

import android.os.Handler;
import android.os.Message;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

/**
 * Runs community SDK requests on the thread that owns this Handler, chosen by msg.what: 0
 * initialises the SDK and registers the login and challenge listeners, 1 opens the community, 2
 * submits a score, 3 opens an achievement, 4 submits a challenge score, and 5 shows recommended
 * games. For codes 2 and 4, msg.obj must print as a decimal integer, or Integer.valueOf throws
 * NumberFormatException.
 */
final class MessageHandler extends Handler {

	final MIDlet midlet;
		
	private final String appId;
	
	MessageHandler( MIDlet midlet )
	{
		super();
		this.midlet=midlet;

		appId = "YOUR_APP_ID";
	}
	
	@Override
	public final void handleMessage( final Message msg )
	{
		final GameCommunityMain communityService = GameCommunityMain.getInstance();
		
		switch (msg.what) {
		case 0:
			// initialize SDK
			GameCommunityMain.initializeSDK( midlet,
					"喜羊羊塔防大作战_OA", /* appName */
					"YOUR_APP_ID", /* appId */
					"YOUR_APP_KEY", /* appKey */
					"10038",
					"game.main"
					);
			
			GameCommunityMain.getInstance().setChallengeDelegate(new ChallengeListener( this ));
			GameCommunityMain.getInstance().setLoginDelegate( new LoginListener( this ) );
			break;
		case 1:
			// enter game community
			GameCommunityMain.enterGameCommunity( midlet );
			break;
		case 2:
			// commit score
			communityService.commitScore(Integer.valueOf(String.valueOf(msg
					.obj)).intValue());
			break;
		case 3:
			// open achievement
			String id = String.valueOf(msg.obj);
			int achievementId;

			// Only the text before the first "|" is used. Text with no "|" makes substring throw
			// StringIndexOutOfBoundsException.
			id = id.substring(0, id.indexOf("|"));
			// The id is offset by 98 and then prefixed to build the SDK id. "1|..." gives 99 and
			// then "1099", and "5|..." gives 103 and then "1103".
			achievementId = Integer.valueOf(id).intValue() + 98;

			communityService
					.openAchievement((achievementId < 100 ? "10" : "1")
							+ achievementId);
			break;

		case 4:
			String challengeId = GameCommunityMain.getInstance().getCurrentChallengeId();
			long score = Integer.valueOf(String.valueOf(msg.obj)).intValue();
			// The score is submitted only while a challenge is active. Otherwise the message is
			// dropped.
			if (challengeId != null && !"".equals(challengeId)) {
				communityService.commitChallengeScore(midlet, score);
			}
			break;
		
		case 5:
			GameCommunityMain.viewRecommendGames(midlet);
			break;
		}

		super.handleMessage( msg );
	}
}
