/*
 * Holds one entry of a leaderboard challenge: names, ids, picture URLs and scores in plain,
 * Receiver and Sender variants, a rank, a result and three byte-array blobs. getSituations sends a
 * logged-in, paged GET for one leaderboard and passes the resulting GameUser list, with page
 * numbers, to a ChallengeSituationCallback. getResourceClass registers the type as challengeUser
 * and maps attribute names to fields. The name, uid and profilePictureUrl setters fill both the
 * plain field and its Receiver copy. The Sender fields are filled only from challengeUid and the
 * challengeUser-prefixed attributes.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ChallengeSituationResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;
import java.util.Map;

/**
 * 挑战排行榜时返回的挑战者与被挑战者信息. <br>
 * 可以通过 {@link #getSituations} 的 {@link cn.telvebex.gamecommunity.resource.GameUser.ChallengeSituationCallback} 回调获取. <br>
 * <p>
 * 注意: "name"、"uid"、"profilePictureUrl" 会同时写入对应的 Receiver 字段.
 */
public class GameUser extends Resource {

    /**
     * No attribute registered in getResourceClass writes the three blobs; they change only through
     * setBlob, setBlobReceiver and setBlobSender.
     */
    private byte[] mBlob;
    private byte[] mBlobReceiver;
    private byte[] mBlobSender;
    /**
     * mName, mUserId and mUserImgUrl are written together with their Receiver counterparts by the
     * attribute setters, so each pair holds the same value after attribute-based filling.
     */
    String mName;
    String mNameReceiver;
    String mNameSender;
    /**
     * mOrderNo comes from challengeRank. mScore comes from challengeScore, mScoreSender from
     * challengeUserScore and mScoreReceiver from hisScore.
     */
    int mOrderNo;
    int mResult;
    int mScore;
    int mScoreReceiver;
    int mScoreSender;
    String mUserId;
    String mUserIdReceiver;
    String mUserIdSender;
    String mUserImgUrl;
    String mUserImgUrlReceiver;
    String mUserImgUrlSender;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameUser.class, "challengeUser") {
            @Override
            public Resource factory() {
                return new GameUser();
            }

        };
        Map attributes = rc.getAttributes();
        // These local constants are just the keys that the attributes are registered under in the
        // map.
        final String NAME = "name";
        attributes.put(NAME, new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mName;
            }

            // Writes both mName and mNameReceiver, so getUserName and getNameReceiver agree after
            // this setter runs; the getter reads mName only.
            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mName = value;
                ((GameUser) resource).mNameReceiver = value;
            }
        });
        final String UID = "uid";
        attributes.put(UID, new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserId;
            }

            // Same pairing as name: mUserId and mUserIdReceiver both receive the value.
            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserId = value;
                ((GameUser) resource).mUserIdReceiver = value;
            }
        });
        // challengeUid fills only mUserIdSender; no other field gets a copy.
        attributes.put("challengeUid", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserIdSender;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserIdSender = value;
            }
        });
        // Despite the challenge prefix, this value is stored in mScore, not mScoreSender; the
        // sender score comes from challengeUserScore below.
        attributes.put("challengeScore", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mScore;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mScore = value;
            }
        });
        // challengeRank is stored in mOrderNo and read back through getOrderNo.
        final String CHALLENGE_RANK = "challengeRank";
        attributes.put(CHALLENGE_RANK, new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mOrderNo;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mOrderNo = value;
            }
        });
        final String CHALLENGE_USER_SCORE = "challengeUserScore";
        attributes.put(CHALLENGE_USER_SCORE, new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mScoreSender;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mScoreSender = value;
            }
        });
        final String CHALLENGE_USER_NAME = "challengeUserName";
        attributes.put(CHALLENGE_USER_NAME, new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mNameSender;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mNameSender = value;
            }
        });
        final String CHALLENGE_USER_PICTURE_URL = "challengeUserPictureUrl";
        attributes.put(CHALLENGE_USER_PICTURE_URL, new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserImgUrlSender;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserImgUrlSender = value;
            }
        });
        final String HISSCORE = "hisScore";
        // hisScore is the only attribute that writes mScoreReceiver.
        attributes.put(HISSCORE, new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mScoreReceiver;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mScoreReceiver = value;
            }
        });
        // The integer is stored as received; nothing here checks its range or meaning.
        attributes.put("result", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mResult;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mResult = value;
            }
        });
        final String IMG_URL = "profilePictureUrl";
        attributes.put(IMG_URL, new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserImgUrl;
            }

            // Writes mUserImgUrl and mUserImgUrlReceiver together, like the name and uid setters.
            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserImgUrl = value;
                ((GameUser) resource).mUserImgUrlReceiver = value;
            }
        });
        return rc;
    }

    /**
     * 获取当前用户挑战排行榜上好友的状况
     *
     * @param challengeLeaderId 需要挑战的排行榜ID
     * @param callback
     */
    public static void getSituations(String challengeLeaderId, int pageNo, int pageSize, final ChallengeSituationCallback callback) {
        // challengeLeaderId is sent under the key challenger_id. pageNo and pageSize are sent as
        // decimal strings with no range check, so pageNo 2 and pageSize 20 go out as "2" and "20".
        RequestArgs args = new RequestArgs();
        args.put("challenger_id", challengeLeaderId);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            // The inherited handler runs first, then the callback if one was given, as in
            // GameLevel.
            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // An exception from the cast, the getters or the caller's onSuccess is turned
                    // into this request's onFailure with the localized
                    // gc_unexpected_response_format text.
                    try {
                        ChallengeSituationResponse res = (ChallengeSituationResponse) response;
                        List list = res.getChallengeUsers();
                        // pageCount and currentPage are taken from the response, not echoed from
                        // the requested pageNo, so the callback sees the page the server reports.
                        int pageCount = res.getPageCount();
                        int currentPage = res.getCurrentPage();
                        callback.onSuccess(list, pageCount, currentPage);
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                // Built through getRelatedPath, like the game-level request.
                return getRelatedPath("challenger/challenge_situation");
            }

        }.launch();
    }

    public byte[] getBlob() {
        return mBlob;
    }

    public byte[] getBlobReceiver() {
        return mBlobReceiver;
    }

    public byte[] getBlobSender() {
        return mBlobSender;
    }

    public String getNameReceiver() {
        return mNameReceiver;
    }

    public String getNameSender() {
        return mNameSender;
    }

    public int getOrderNo() {
        return mOrderNo;
    }

    public int getResult() {
        return mResult;
    }

    public int getScore() {
        return mScore;
    }

    public int getScoreReceiver() {
        return mScoreReceiver;
    }

    public int getScoreSender() {
        return mScoreSender;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserIdReceiver() {
        return mUserIdReceiver;
    }

    public String getUserIdSender() {
        return mUserIdSender;
    }

    public String getUserImgUrl() {
        return mUserImgUrl;
    }

    public String getUserImgUrlReceiver() {
        return mUserImgUrlReceiver;
    }

    public String getUserImgUrlSender() {
        return mUserImgUrlSender;
    }

    public String getUserName() {
        return mName;
    }

    public void setBlob(byte[] blob) {
        mBlob = blob;
    }

    public void setBlobReceiver(byte[] blobReceiver) {
        mBlobReceiver = blobReceiver;
    }

    public void setBlobSender(byte[] blobSender) {
        mBlobSender = blobSender;
    }

    public void setNameReceiver(String nameReceiver) {
        mNameReceiver = nameReceiver;
    }

    public void setNameSender(String nameSender) {
        mNameSender = nameSender;
    }

    public void setOrderNo(int orderNo) {
        mOrderNo = orderNo;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public void setScoreReceiver(int scoreReceiver) {
        mScoreReceiver = scoreReceiver;
    }

    public void setScoreSender(int scoreSender) {
        mScoreSender = scoreSender;
    }

    /**
     * Writes only mUserId; unlike the uid attribute it leaves mUserIdReceiver unchanged, so the
     * two can diverge.
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserIdReceiver(String userIdReceiver) {
        mUserIdReceiver = userIdReceiver;
    }

    public void setUserIdSender(String userIdSender) {
        mUserIdSender = userIdSender;
    }

    /**
     * Writes only mUserImgUrl; mUserImgUrlReceiver keeps its previous value, unlike with the
     * profilePictureUrl attribute.
     */
    public void setUserImgUrl(String userImgUrl) {
        mUserImgUrl = userImgUrl;
    }

    public void setUserImgUrlReceiver(String userImgUrlReceiver) {
        mUserImgUrlReceiver = userImgUrlReceiver;
    }

    public void setUserImgUrlSender(String userImgUrlSender) {
        mUserImgUrlSender = userImgUrlSender;
    }

    /**
     * Writes only mName; unlike the name attribute it leaves mNameReceiver unchanged, so
     * getUserName and getNameReceiver can then differ.
     */
    public void setUserName(String name) {
        mName = name;
    }

    /**
     * Subclassed by callers of getSituations; failures arrive through the onFailure inherited from
     * BaseCallback.
     */
    public abstract static class ChallengeSituationCallback extends BaseCallback {

        /**
         * @param list        返回的GameUser对象列表
         * @param pageCount   返回的排行列表总页数
         * @param currentPage 当前请求页码
         */
        public abstract void onSuccess(List<GameUser> list, int pageCount, int currentPage);

    }

}
