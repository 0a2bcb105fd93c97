/*
 * Feeds Util.getObjectFromXml one XML document per response root and checks the typed response and
 * its nested resources. parse() wraps a body in its root together with status 0 and message "ok".
 * paged() also adds the PAGE elements and asserts 12 rows, 3 pages and current page 2, so every
 * paged root is checked for paging as well. first() asserts a list holds exactly one item, which
 * catches a parser that drops or repeats items. The last tests cover feed text markup, an unpaged
 * list, the exception root, a non-zero status and an unknown root.
 */
package cn.telvebex.gamecommunity.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Advertisement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.GameLevel;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.response.*;

import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One sample per response root of the community protocol, read through Util.getObjectFromXml.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseXmlTest {

    /**
     * The three paging values differ (12, 3, 2), so a root that swaps two of them fails in
     * paged(). The element is spelled "pagecount", all in lower case.
     */
    private static final String PAGE = "<totalRows>12</totalRows><pagecount>3</pagecount><currentPage>2</currentPage>";

    /**
     * Adds the XML declaration and the status and message pair that every root here carries,
     * around the given body.
     */
    private static Object parse(String root, String body) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><status>0</status><message>ok</message>"
                + body + "</" + root + ">";
        // getBytes() uses the platform charset. The samples here are plain ASCII.
        return Util.getObjectFromXml(xml.getBytes());
    }

    /** A paged list root: checks paging and returns the response. */
    private static ListResponse paged(String root, String body) {
        // The cast fails at once if the root maps to a response type that is not a ListResponse.
        ListResponse r = (ListResponse) parse(root, PAGE + body);
        assertEquals(0, r.getStatus());
        // The paging getters return boxed numbers, so they are unboxed before comparing.
        assertEquals(3, r.getPageCount().intValue());
        assertEquals(2, r.getCurrentPage().intValue());
        assertEquals(12L, r.getTotalRows().longValue());
        return r;
    }

    /**
     * Exactly one item is expected, because every sample holds one element.
     */
    private static Object first(List list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    /**
     * key is the list element's name, which varies by root (users, applyList, masterList). The
     * user element inside stays the same.
     */
    private static String users(String key) {
        // The online element is included so a boolean field is parsed alongside the id and name.
        return "<" + key + "><user><uid>u7</uid><name>Ann</name><online>true</online></user></" + key + ">";
    }

    private static void assertUser(List list) {
        User u = (User) first(list);
        assertEquals("u7", u.getUserId());
        assertEquals("Ann", u.getName());
    }

    @Test
    public void loginResponseCarriesUserCategoriesVersionAndModules() {
        // One root carries the user, a category list, a category version and a module list as
        // siblings.
        LoginResponse r = (LoginResponse) parse("loginResponse",
                "<user><uid>u1</uid><name>Bob</name><gameFeint>5</gameFeint></user>"
                + "<categories><category><id>3</id><parentId>0</parentId><key>DynamicType</key><name>Feed</name></category></categories>"
                + "<version>4</version>"
                + "<moduleList><module><parent>0</parent><moduleId>9</moduleId><key>INTERACTION</key><name>Talk</name></module></moduleList>");
        assertEquals("u1", r.getUser().getUserId());
        assertEquals("Bob", r.getUser().getName());
        assertEquals("DynamicType", ((Category) first(r.getCategories())).getKey());
        // The category version is read from the version element as an int, 4.
        assertEquals(4, r.getCategoryVersion());
        Module m = (Module) first(r.getModules());
        // moduleId is read as an int, 9.
        assertEquals(9, m.getModuleId());
        assertEquals("INTERACTION", m.getKey());
    }

    @Test
    public void singleObjectRootsFillTheirNestedResource() {
        // Each line pairs a root with the nested element it should fill. Several root names differ
        // from their class names, for example userChallengerResponse to ChallengeUserResponse and
        // topicalList to GameTopicalResponse.
        assertEquals("tok", ((UserTokenResponse) parse("userTokenResponse",
                "<userToken><imsi>ENC</imsi><token>tok</token></userToken>")).getUserToken().getToken());
        assertEquals("a1", ((AchievementResponse) parse("achievementResponse",
                "<achievement><achievementId>a1</achievementId><isUnlocked>true</isUnlocked></achievement>")).getAchievement().getAchievementId());
        // Both the challenger roots and the upload root, which uses a challenge element, fill
        // getChallenge from challengerId.
        assertEquals("c1", ((ChallengeUserResponse) parse("userChallengerResponse",
                "<challenger><challengerId>c1</challengerId></challenger>")).getChallenge().getChallengeId());
        assertEquals("c2", ((ChallengeResponse) parse("challengerResponse",
                "<challenger><challengerId>c2</challengerId><experimentNum>3</experimentNum></challenger>")).getChallenge().getChallengeId());
        assertEquals("c3", ((ChallengeScoreUploadResponse) parse("uploadChallengeScoreResponse",
                "<challenge><challengerId>c3</challengerId></challenge>")).getChallenge().getChallengeId());
        // The productId element is read into the game's gameId.
        assertEquals("g1", ((GameResponse) parse("gameInfoResponse",
                "<gameInfo><productId>g1</productId><gameName>Sheep</gameName></gameInfo>")).getGame().getGameId());
        assertEquals("u2", ((UserResponse) parse("userResponse",
                "<user><uid>u2</uid></user>")).getUser().getUserId());
        assertEquals("Hi", ((GameTopicalResponse) parse("topicalList",
                "<topical><topicalId>t1</topicalId><title>Hi</title></topical>")).getTopical().getTitle());
        assertEquals("Re", ((ReplyTopicalResponse) parse("replyTopicals",
                "<replyTopical><replyTopicalId>r1</replyTopicalId><content>Re</content></replyTopical>")).getReplyTopical().getContent());
        // The moduleList root gives a single module here, whereas productModuleResponse below
        // gives a list.
        assertEquals(9, ((ModuleResponse) parse("moduleList",
                "<module><moduleId>9</moduleId></module>")).getModule().getModuleId());
        // Roots with an empty body still carry the message "ok" that parse() adds.
        assertEquals("ok", ((ChallengeEndResponse) parse("endChallengeResponse", "")).getMessage());
        assertEquals("ok", ((Response) parse("response", "")).getMessage());
    }

    @Test
    public void pagedUserListsReadTheirUsers() {
        // Seven roots share the user-list shape and getUserList.
        assertUser(((AchievementPlayerResponse) paged("completeAchievementUsersResponse", users("users"))).getUserList());
        assertUser(((MedalPlayerResponse) paged("completeMedalUsersResponse", users("users"))).getUserList());
        assertUser(((AchievementLeaderboardResponse) paged("achievementRankingResponse", users("users"))).getUserList());
        assertUser(((GameUserResponse) paged("gameUserResponse", users("users"))).getUserList());
        assertUser(((UserListResponse) paged("userListResponse", users("users"))).getUserList());
        // applyList and masterList wrap the same user elements as the users roots above.
        assertUser(((ApplyListResponse) paged("applyListResponse", users("applyList"))).getUserList());
        assertUser(((MasterListResponse) paged("masterListResponse", users("masterList"))).getUserList());
    }

    @Test
    public void pagedListsReadTheirItems() {
        Achievement a = (Achievement) first(((AchievementListResponse) paged("achievementListResponse",
                "<achievements><achievement><achievementId>a2</achievementId><feint>10</feint></achievement></achievements>")).getAchievementList());
        assertEquals("a2", a.getAchievementId());
        assertEquals("cat", ((MasterCategory) first(((MasterCategoryResponse) paged("masterTypeListResponse",
                "<masterTypeList><masterType><categoryKey>cat</categoryKey><requestPath>/op/x</requestPath></masterType></masterTypeList>"))
                .getMasterCategories())).getCategoryKey());

        // The current user's own entry sits outside the list in currentUserHighScore and is read
        // with 900 as a long.
        LeaderboardResponse lb = (LeaderboardResponse) paged("leaderboardResponse",
                "<currentUserHighScore><score>900</score><rank>2</rank><uid>me</uid></currentUserHighScore>"
                + "<highScores><highScore><score>1000</score><rank>1</rank><uid>u9</uid></highScore></highScores>");
        assertEquals(900L, lb.getCurrentUserHighScore().getScore());
        // Items of highScores come back as Score objects, with uid read into getUserId.
        assertEquals("u9", ((Score) first(lb.getHighScores())).getUserId());

        assertEquals("lb1", ((LeaderboardCategory) first(((LeaderboardCategoryResponse) paged("gameLeaderboardListResponse",
                "<leaderboardList><leaderboard><leaderboardId>lb1</leaderboardId><type>1</type></leaderboard></leaderboardList>"))
                .getLeaderboardCategories())).getLeaderboardId());
        // Each levels element becomes one GameLevel, read by its title.
        assertEquals("L1", ((GameLevel) first(((GameLevelResponse) paged("gameLevelsListResponse",
                "<gameLevels><levels><title>L1</title><leaderboardId>5</leaderboardId></levels></gameLevels>")).getGameLevels())).getTitle());
        assertEquals("g2", ((UserGame) first(((GameScoreLeaderbaordsResponse) paged("gameScoreLeaderbaordsResponse",
                "<userGames><userGame><productId>g2</productId><rank>4</rank></userGame></userGames>")).getUserGames())).getGameId());
        // The challenger list and the challenge history share the same challengers markup but map
        // to different response types.
        assertEquals("c4", ((Challenge) first(((ChallengeListResponse) paged("challengerListResponse",
                "<challengers><challenger><challengerId>c4</challengerId></challenger></challengers>")).getChallenges())).getChallengeId());
        assertEquals("c5", ((Challenge) first(((ChallengeHistoryResponse) paged("challengeHistoryResponse",
                "<challengers><challenger><challengerId>c5</challengerId></challenger></challengers>")).getChallenges())).getChallengeId());
        // result is read as an int, 1.
        assertEquals(1, ((GameUser) first(((ChallengeSituationResponse) paged("challengeUserListResponse",
                "<challengeUsers><challengeUser><uid>u3</uid><challengeScore>50</challengeScore><result>1</result></challengeUser></challengeUsers>"))
                .getChallengeUsers())).getResult());
        // msgid is read as a long message id, 77.
        assertEquals(77L, ((Message) first(((MessageListResponse) paged("messageListResponse",
                "<messages><message><msgid>77</msgid><msgfromid>u4</msgfromid><content>hey</content><status>1</status></message></messages>"))
                .getMessageList())).getMessageId());
        // The title is set equal to the id, so either field being read shows up as "t2".
        assertEquals("t2", ((Topical) first(((GameTopicalListResponse) paged("gameTopicalListResponse",
                "<topicalList><topical><topicalId>t2</topicalId><title>t2</title><responseNum>1</responseNum></topical></topicalList>"))
                .getTopicalList())).getTitle());

        // Besides the reply list, this root carries the parent topic as a sibling topical element,
        // read by getTopical.
        ReplyTopicalListResponse replies = (ReplyTopicalListResponse) paged("replyTopicalListResponse",
                "<replyTopicals><replyTopical><replyTopicalId>r2</replyTopicalId><content>yes</content>"
                + "<replyDate>2026-01-02 03:04:05</replyDate></replyTopical></replyTopicals>"
                + "<topical><topicalId>t3</topicalId><title>Top</title></topical>");
        ReplyTopical reply = (ReplyTopical) first(replies.getReplyTopicalList());
        assertEquals("r2", reply.getReplyTopicalId());
        // Only checks that the date string was turned into a non-null value; the exact time is not
        // compared.
        assertTrue(reply.getReplyDate() != null);
        assertEquals("Top", replies.getTopical().getTitle());

        // create_time, written with an underscore, holds the movement's time. type is read as an
        // int.
        Movement mv = (Movement) first(((MovementListResponse) paged("movementListResponse",
                "<movements><movement><movementId>m1</movementId><message>won</message><type>2</type>"
                + "<create_time>2026-01-02 03:04:05</create_time></movement></movements>")).getMovementList());
        assertEquals("won", mv.getMessage());
        assertEquals(2, mv.getType());

        assertEquals("g3", ((Game) first(((GameStoreResponse) paged("gameStoreResponse",
                "<gameList><game><productId>g3</productId><userFeint>2</userFeint></game></gameList>")).getGameList())).getGameId());
        // contentsNestings holds game elements directly, read into getGameList.
        assertEquals("g4", ((Game) first(((ContentNestedResponse) paged("contentsNestingListResponse",
                "<contentsNestings><game><productId>g4</productId></game></contentsNestings>")).getGameList())).getGameId());
        assertEquals("g5", ((Game) first(((GameOfFriendSharedResponse) paged("friendGameSharingResponse",
                "<games><game><productId>g5</productId></game></games>")).getGameList())).getGameId());
        // Here the games element holds userGame items, so the item type follows the root, not the
        // list element's name.
        assertEquals("g6", ((UserGame) first(((GameOfMyResponse) paged("userGameListResponse",
                "<games><userGame><productId>g6</productId></userGame></games>")).getGameList())).getGameId());
        // configValue is read as an int, 1.
        assertEquals(1, ((Config) first(((UserCfgResponse) paged("userCfgDetailsResponse",
                "<cfgDetailsList><cfgDetails><configId>k</configId><configValue>1</configValue></cfgDetails></cfgDetailsList>"))
                .getCfgList())).getConfigValue());

        // The version element follows the categories and is read as 6.
        CategoryResponse cats = (CategoryResponse) paged("categoryListResponse",
                "<categories><category><id>8</id><key>MasterType</key></category></categories><version>6</version>");
        assertEquals("MasterType", ((Category) first(cats.getCategories())).getKey());
        assertEquals(6, cats.getVersion());
        assertEquals("INTERACTION", ((Module) first(((ModuleListResponse) paged("productModuleResponse",
                "<moduleList><module><moduleId>1</moduleId><key>INTERACTION</key></module></moduleList>")).getModuleList())).getKey());
    }

    @Test
    public void aFeedMessageTagsAGameBeforeAPlayer() {
        // Markup as parsed: the game sits between '#' signs and the player between '@' signs.
        Movement mv = (Movement) first(((MovementListResponse) paged("movementListResponse",
                "<movements><movement><movementId>m2</movementId><message>#Tower Defense# beat @Bob@</message>"
                + "<type>1</type></movement></movements>")).getMovementList());
        // the feed row's text: the game a link, the player coloured
        SpannableString shown = Util.getLinkString(RuntimeEnvironment.getApplication(), mv.getMessage(), v -> { });
        // All four marker characters are gone, leaving "Tower Defense beat Bob".
        assertEquals("Tower Defense beat Bob", shown.toString());
        TextAppearanceSpan[] player = shown.getSpans(0, shown.length(), TextAppearanceSpan.class);
        // Exactly one TextAppearanceSpan, and it covers "Bob" rather than the game name.
        assertEquals(1, player.length);
        assertEquals("Bob", shown.subSequence(shown.getSpanStart(player[0]), shown.getSpanEnd(player[0])).toString());
    }

    @Test
    public void advertisementsAreAnUnpagedList() {
        // Uses parse(), not paged(): no paging elements are sent and no ListResponse cast is made.
        AdvertisementResponse r = (AdvertisementResponse) parse("advertisementResponse",
                "<advertisements><advertisement><content>Ad</content><imgUrl>http://x/a.png</imgUrl></advertisement></advertisements>");
        assertEquals("Ad", ((Advertisement) first(r.getAdvertisements())).getContent());
    }

    @Test
    public void errorsAndUnknownRootsAreToldApart() {
        // The exception root comes back as a returned ServerException carrying the message
        // element.
        ServerException e = (ServerException) Util.getObjectFromXml(
                "<exception><class>Auth</class><message>bad token</message></exception>".getBytes());
        assertEquals("bad token", e.getMessage());
        // A status other than 0 stays readable by the caller (token login tells 1004 apart).
        LoginResponse refused = (LoginResponse) Util.getObjectFromXml(
                "<loginResponse><status>1004</status><message>bad token</message></loginResponse>".getBytes());
        assertEquals(1004, refused.getStatus());
        // A root with no known mapping yields null.
        assertNull(Util.getObjectFromXml("<nothingKnown><a>1</a></nothingKnown>".getBytes()));
    }

}
