/*
 * Robolectric tests of the challenge screens, each started through CommunitySetup. They cover the
 * arena create form's initial fields and its cancel button, the standings title chosen by the
 * challengeType extra, and the details dialog of a one-vs-one challenge sent by the current user.
 * Views are found by resource name, through ResourcesUtil and the CommunitySetup helpers. Expected
 * texts are string resources looked up by name.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.telvebex.gamecommunity.adapter.ChallengeArenaAdapter;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.ChallengeDetailsView;

/** Challenges: the create form, the standings of a 1vN challenge and of an arena, the details dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void createFormStartsWithTheReceiverAndTheOwnArenaName() {
        Bundle extras = new Bundle();
        extras.putString("userId", "2002");
        extras.putString("userName", "Other");
        ChallengeCreateArenaActivity create = CommunitySetup.start(ChallengeCreateArenaActivity.class, extras);
        assertEquals(string("gc_challenge_pk_my_arena"), text(create, "gcTvTitleBarText"));
        // The arena name comes from a format string filled with "Tester", not with the userName
        // extra "Other".
        assertEquals(String.format(string("gc_challenge_arena_name"), "Tester"),
                create.<EditText>findViewById(ResourcesUtil.getId("gcEdtArenaName")).getText().toString());
        assertEquals("Other", shown(create, "gcEdtArenaPlayers", EditText.class).getText().toString());
        // On this form, started with userId and userName, the player-limit row is expected to be
        // GONE.
        assertEquals(View.GONE, create.<LinearLayout>findViewById(ResourcesUtil.getId("gcLnlArenaPlayerLimits")).getVisibility());
        Spinner type = shown(create, "gcSpinnerChallengeType", Spinner.class);
        // The challenge type spinner must offer exactly three entries.
        assertEquals(3, type.getAdapter().getCount());
        shown(create, "gcEdtTryCount", EditText.class);
        shown(create, "gcBtnCreate", Button.class);
        // Cancel is the only control clicked, and it must finish the activity.
        shown(create, "gcBtnCancel", Button.class).performClick();
        assertTrue(create.isFinishing());
    }

    @Test
    public void standingsTitleFollowsTheChallengeType() {
        Bundle extras = new Bundle();
        extras.putString("challengeId", "c1");
        extras.putInt("challengeType", 1);
        ChallengeSituationActivity oneVsN = CommunitySetup.start(ChallengeSituationActivity.class, extras);
        assertEquals(string("gc_challenge_title_1vn"), text(oneVsN, "gcTvTitleBarText"));
        shown(oneVsN, "gcLvSituations", ListView.class);

        // The bundle is reused with only challengeType changed, from 1 to 2. The title must switch
        // from the 1vN string to the arena string.
        extras.putInt("challengeType", 2);
        ChallengeSituationActivity arena = CommunitySetup.start(ChallengeSituationActivity.class, extras);
        assertEquals(string("gc_challenge_title_arena"), text(arena, "gcTvTitleBarText"));
    }

    @Test
    public void detailsDialogOfOwnOneVsOneChallenge() {
        // Started without extras, this screen serves only as the host of the dialog.
        ChallengeSituationActivity host = CommunitySetup.start(ChallengeSituationActivity.class, null);
        Challenge challenge = new Challenge();
        challenge.setChallengeId("c1");
        // Type 0 with the current user as sender sets up the own one-vs-one case this test covers.
        challenge.setChallengeType(0);
        challenge.setSenderId(CommunitySetup.USER_ID);
        List<Challenge> challenges = new ArrayList<Challenge>();
        challenges.add(challenge);
        ChallengeDetailsView details = ChallengeDetailsView.getInstance(host);
        // Position 0 selects the only challenge in the list.
        details.initView(host, 0, challenges, new ChallengeArenaAdapter(host));
        details.showAsDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The content text must begin with the type line, which is gc_challenge_desc_type filled
        // with the 1v1 label.
        assertTrue(CommunitySetup.shown(details, "gcTvContent", android.widget.TextView.class).getText().toString()
                .startsWith(String.format(string("gc_challenge_desc_type"), string("gc_challenge_pk_1v1"))));
        // For an own one-vs-one challenge, the buttons must read continue and cancel, and the
        // standings button must be hidden.
        assertEquals(string("gc_challenge_continue"), shown(details, "gcBtnChallenge", Button.class).getText().toString());
        assertEquals(string("gc_challenge_cancel"), shown(details, "gcBtnCancel", Button.class).getText().toString());
        assertEquals(View.GONE, details.findViewById(ResourcesUtil.getId("gcBtnSituation")).getVisibility());
        // Back must dismiss the dialog. The test checks this through the dialog ShadowDialog
        // reported as the latest.
        shown(details, "gcBtnBack", Button.class).performClick();
        assertTrue(!dialog.isShowing());
    }
}
