/*
 * Shows one challenge's details inside a cancelable dialog and connects its four buttons to
 * actions on that challenge. A caller inflates the view with getInstance, fills it with initView
 * for one entry of the arena list, then calls showAsDialog, which stores the dialog that the
 * button handlers dismiss. initView derives two values from the challenge type and from whether
 * the current user sent the challenge. A button status picks the main button's label, and an
 * operation command decides whether the second button cancels or ignores. Cancelling or ignoring
 * goes through a confirmation dialog and, on success, removes the entry from the shared list and
 * refreshes the adapter.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.ChallengeSituationActivity;
import cn.telvebex.gamecommunity.adapter.ChallengeArenaAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 挑战详情
 */
public class ChallengeDetailsView extends LinearLayout {

    /**
     * Set by initView and used by the listeners for strings, messages and starting activities.
     */
    Context mContext;
    private TextView mTvContent;
    private Button mBtnChallenge;
    private Button mBtnCancel;
    private Button mBtnSituation;
    private Button mBtnBack;
    /**
     * Assigned only by showAsDialog. The challenge, cancel and situation handlers call dismiss on
     * it without a null check, so showAsDialog must run before those buttons can be clicked.
     */
    AlertDialog mDialog;

    public ChallengeDetailsView(Context context) {
        super(context);
    }

    /**
     * The cast in getInstance only succeeds if the inflated layout's root element is this class,
     * and inflation builds it through this attribute-set constructor.
     */
    public ChallengeDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建实例
     *
     * @param context 上下文
     */
    public static ChallengeDetailsView getInstance(Context context) {
        // Inflates with a null parent, so the view has no parent yet and can later be handed to
        // the dialog through setView. The layout is looked up by name through ResourcesUtil.
        ChallengeDetailsView view = (ChallengeDetailsView) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(
                        ResourcesUtil
                                .getLayout("gc_view_challenge_details"),
                        null);
        return view;
    }

    /**
     * Binds the challenge at index pos of challenges to the text and buttons, so pos must be a
     * valid index. The listeners keep the list and adapter so that a successful cancel or ignore
     * can remove the entry and refresh the list. On an empty list it returns after storing the
     * context and leaves the buttons without listeners.
     */
    public void initView(Context context, final int pos, final List challenges,
            final ChallengeArenaAdapter adapter) {
        mContext = context;
        if (challenges.size() == 0) {
            return;
        }
        final Challenge challenge = (Challenge) challenges.get(pos);
        mTvContent = (TextView) findViewById(ResourcesUtil
                .getId("gcTvContent"));
        mBtnChallenge = (Button) findViewById(ResourcesUtil
                .getId("gcBtnChallenge"));
        mBtnCancel = (Button) findViewById(ResourcesUtil
                .getId("gcBtnCancel"));
        mBtnSituation = (Button) findViewById(ResourcesUtil
                .getId("gcBtnSituation"));
        mBtnBack = (Button) findViewById(ResourcesUtil
                .getId("gcBtnBack"));

        // Compared with the challenge sender below to tell whether the current user started the
        // challenge.
        String userId = GameCommunityMain.getInstance().getCurrentUser()
                .getUserId();
        // 按钮状态，1：继续挑战，2：接受挑战，其他：参与
        int status = 0;
        // 操作指令，5：取消挑战，6：忽略
        final int operCommand;
        // Both hold string resource ids: tipRes names the challenge kind shown in the text, and
        // confirm holds the confirmation message chosen from operCommand.
        int tipRes = 0;
        int confirm = 0;
        // Each case sets operCommand because it is a final local read by the listeners, so Java
        // requires it to be definitely assigned on every path. For example, type 2 opened by
        // someone other than its sender gives status 3 (join label), hides cancel and sets
        // operCommand 6 (ignore). The same type opened by its sender gives status 1 and a visible
        // cancel button.
        switch (challenge.getChallengeType()) {
            case 0:
                tipRes = ResourcesUtil
                        .getString("gc_challenge_pk_1v1");
                // 1v1隐藏挑战情况，显示取消按钮
                mBtnSituation.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.VISIBLE);
                if (userId.equals(challenge.getSenderId())) {
                    status = 1;
                    operCommand = 5;
                } else {
                    status = 2;
                    operCommand = 6;
                }
                break;
            case 1:
                tipRes = ResourcesUtil
                        .getString("gc_challenge_pk_1vN");
                // 1vN显示挑战情况和取消按钮
                mBtnSituation.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.VISIBLE);
                if (userId.equals(challenge.getSenderId())) {
                    status = 1;
                    operCommand = 5;
                } else {
                    status = 2;
                    operCommand = 6;
                }
                break;
            case 2:
                tipRes = ResourcesUtil
                        .getString("gc_challenge_pk_my_arena");
                // 显示挑战情况
                mBtnSituation.setVisibility(View.VISIBLE);
                if (!userId.equals(challenge.getSenderId())) {
                    status = 3;
                    mBtnCancel.setVisibility(View.GONE);
                    operCommand = 6;
                } else {
                    mBtnCancel.setVisibility(View.VISIBLE);
                    status = 1;
                    operCommand = 5;
                }
                break;
            case 3:
            case 4:
                tipRes = ResourcesUtil
                        .getString("gc_challenge_pk_my_arena");
                // 显示挑战情况
                mBtnSituation.setVisibility(View.VISIBLE);
                // 去掉取消按钮
                mBtnCancel.setVisibility(View.GONE);
                // 如果不是发起者，隐藏取消按钮
                if (!userId.equals(challenge.getSenderId())) {
                    status = 3;
                    mBtnCancel.setVisibility(View.GONE);
                    operCommand = 6;
                } else {
                    // For the sender, this overrides the GONE set just above, so the cancel button
                    // ends up visible.
                    mBtnCancel.setVisibility(View.VISIBLE);
                    status = 1;
                    operCommand = 5;
                }
                break;
            case 5:
                tipRes = ResourcesUtil
                        .getString("gc_challenge_pk_sys_arena");
                // 显示挑战情况
                mBtnSituation.setVisibility(View.VISIBLE);
                // 去掉取消按钮
                mBtnCancel.setVisibility(View.GONE);
                // In the system arena everyone gets the join label, and the cancel button stays
                // hidden even though operCommand is 5.
                status = 3;
                operCommand = 5;
                break;
            default :
                // Unknown types change no button visibility, so the buttons keep the state left by
                // the layout or a previous call.
                status = 1;
                operCommand = 5;
                break;
        }

        // 文本
        StringBuilder builder = new StringBuilder();
        // Each part of the description is a format string looked up by name and filled with one
        // challenge value. The parts are appended in a fixed order: type, cross server, people,
        // tries, honor, open time.
        builder.append(String
                .format(mContext.getString(ResourcesUtil
                        .getString("gc_challenge_desc_type")), mContext
                        .getString(tipRes)));
        // 跨服务器竞技
        if (!TextUtils.isEmpty(challenge.getChallengeCrossId())
                && !"0".equals(challenge.getChallengeCrossId())) {
            // The cross id is looked up as a category with the fixed second argument "-2". If no
            // category or no name is found, the raw cross id is shown as the server name.
            DBHelper helper = DBHelper.getHelper(mContext);
            Category category = helper.getCategory(
                    challenge.getChallengeCrossId(), "-2");
            String serverName = challenge.getChallengeCrossId();
            if (category != null && category.getName() != null) {
                serverName = category.getName();
            }
            builder.append(String.format(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_cross")),
                    serverName));
        }
        // 人数
        if (challenge.getPeopleNum() > 0
                && challenge.getChallengeType() != 0) {
            // People counts are skipped for 1v1 challenges (type 0) and when peopleNum is zero or
            // negative. Otherwise both the people limit and the participant count are appended.
            builder.append(String.format(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_people")),
                    challenge.getPeopleNum()));
            builder.append(String.format(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_people_join")),
                    challenge.getParticipantNum()));
        }
        // 次数
        if (challenge.getTryCount() > 0) {
            builder.append(String.format(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_limit_times")),
                    challenge.getTryCount()));
        }
        // 荣誉点使用
        if (challenge.getHonorPointsUse() > 0) {
            builder.append(String.format(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_honor")),
                    challenge.getHonorPointsUse()));
        }
        // 开放时间
        if (TextUtils.isEmpty(challenge.getAvailTime())) {
            // Without an open time, the default state text is appended as it is, with no
            // formatting.
            builder.append(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_state_default")));
        } else {
            builder.append(String.format(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_desc_state")),
                    challenge.getAvailTime()));
        }
        mTvContent.setText(builder.toString());
        // Status 1 shows continue, 2 shows accept, and any other value (3 here) shows join.
        if (status == 1) {
            // 继续挑战
            mBtnChallenge.setText(mContext.getString(ResourcesUtil
                    .getString("gc_challenge_continue")));
        } else if (status == 2) {
            // 收到挑战，接受挑战
            mBtnChallenge.setText(mContext.getString(ResourcesUtil
                    .getString("gc_challenge_accept")));
        } else {
            // 参与
            mBtnChallenge.setText(mContext.getString(ResourcesUtil
                    .getString("gc_challenge_join")));
        }
        mBtnChallenge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each main-button click closes the details dialog first, which needs mDialog to
                // have been set by showAsDialog.
                mDialog.dismiss();
                if (!TextUtils.isEmpty(challenge.getChallengeId())) {
                    // 挑战
                    GameCommunityMain.getInstance().setCurrentChallengeId(
                            challenge.getChallengeId());
                    // The challenge id and cross id are stored on the shared GameCommunityMain
                    // instance before the delegate's challenge() runs. If no delegate is
                    // registered, the ids are still stored but nothing else happens.
                    GameCommunityMain.getInstance().setCurrentChallengeCrossId(
                            challenge.getChallengeCrossId());
                    if (GameCommunityMain.getInstance().getChallengeDelegate() != null) {
                        GameCommunityMain.getInstance().getChallengeDelegate()
                                .challenge();
                    }
                } else {
                    Util.showMessage(
                            mContext,
                            ResourcesUtil
                                    .getString("gc_challenge_no_avail_challenge"));
                }
            }
        });
        // operCommand 5 labels the second button cancel and pairs it with the cancel confirmation;
        // 6 labels it ignore.
        if (operCommand == 5) {
            mBtnCancel.setText(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_cancel")));
            confirm = ResourcesUtil
                    .getString("gc_challenge_confirm_cancel");
        } else {
            mBtnCancel.setText(mContext
                    .getString(ResourcesUtil
                            .getString("gc_challenge_ignore")));
            confirm = ResourcesUtil
                    .getString("gc_challenge_confirm_ignore");
        }
        // Resolved once here so the click listener reuses the same confirmation text.
        final String msg = mContext.getString(confirm);
        mBtnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The details dialog closes before the confirmation appears, and the request only
                // runs when the confirmation's click listener fires.
                Util.showConfirmDialog(mContext, msg,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String challengeId = challenge.getChallengeId();
                                if (operCommand == 5) {
                                    // The sender's cancel goes through cancelChallenge, while
                                    // ignore uses endChallenge. Both show the returned result text
                                    // on failure and on success.
                                    Challenge.cancelChallenge(challengeId,
                                            new Challenge.CancelChallengeCallback() {

                                                @Override
                                                public void onFailure(String resultInfo) {
                                                    Util.showMessage(mContext, resultInfo);
                                                }

                                                @Override
                                                public void onSuccess(String resultInfo) {
                                                    Util.showMessage(mContext, resultInfo);
                                                    // Removes the challenge object shown, so a list
                                                    // reloaded meanwhile loses no other entry.
                                                    challenges.remove(challenge);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                } else {
                                    Challenge.endChallenge(challengeId,
                                            new Challenge.EndChallengeCallback() {

                                                @Override
                                                public void onFailure(String resultInfo) {
                                                    Util.showMessage(mContext, resultInfo);
                                                }

                                                @Override
                                                public void onSuccess(String resultInfo) {
                                                    Util.showMessage(mContext, resultInfo);
                                                    // Removes the shown challenge object from the shared
                                                    // list and refreshes the adapter, the same as the
                                                    // cancel branch.
                                                    challenges.remove(challenge);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                }
                            }
                        }, null);
            }
        });
        mBtnSituation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // 1v1无挑战情况，N个挑战者情况
                if (challenge.getChallengeType() != 0) {
                    // Only challenges that are not 1v1 open the situation screen, which gets the
                    // type and id as extras. For type 0 the button is hidden, and a click would
                    // only close the dialog.
                    Intent intent = new Intent(mContext,
                            ChallengeSituationActivity.class);
                    intent.putExtra("challengeType",
                            challenge.getChallengeType());
                    intent.putExtra("challengeId", challenge.getChallengeId());
                    mContext.startActivity(intent);
                }
            }
        });
        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other handlers, back checks mDialog first, so it does nothing if
                // showAsDialog was never called.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Wraps this view in a cancelable AlertDialog titled by a string resource, stores it in
     * mDialog for the button handlers, and shows it at once.
     */
    public void showAsDialog(Context context) {
        mDialog = new AlertDialog.Builder(context).setTitle(
                ResourcesUtil
                        .getString(("gc_challenge_arena_processing")))
                .setView(this).setCancelable(true).create();
        mDialog.show();
    }
}
