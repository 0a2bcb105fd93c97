/*
 * Builds and submits the form for creating a one-on-one challenge, a multi-player challenge or an
 * arena. onCreate takes receiver ids and names from the launching intent, then initControl finds
 * the views, fills the spinners and wires listeners that show or hide sections by challenge type
 * and people mode. The players field opens SearchUserActivity, and onActivityResult replaces the
 * receivers with its result. The create button checks the input, builds a Challenge and sends it
 * through Challenge.newChallengeArena; on success the new challenge id and cross id are stored on
 * the GameCommunityMain singleton before its challenge delegate runs. On rotation to landscape,
 * onUIResetedWhenLandscape saves what was entered, reruns initControl and puts the values back.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.ListItem;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 竞技场创建页面。
 */
public class ChallengeCreateArenaActivity extends BaseActivity {

    /**
     * 好友列表传递过来的ID
     */
    String mReceiverIds;
    /**
     * 好友列表传递过来的昵称
     */
    String mReceiverNames;
    /**
     * 竞技场名称
     */
    EditText mEdtArenaName;
    /**
     * 允许尝试次数
     */
    EditText mEdtTimes;
    /**
     * Shows the receiver names; touching it opens the user search instead of plain typing.
     */
    private EditText mEdtArenaPlayers;
    private Spinner mSpinnerType;
    /**
     * Each spinner holds ListItem entries, and the create handler reads each selected item's value
     * string.
     */
    Spinner mSpinnerHonor, mSpinnerTime, mSpinnerPeople,
            mSpinnerLimits, mSpinnerCross;
    /**
     * Sections whose visibility the type and people listeners toggle; both listeners write to the
     * same sections, so the last one to fire decides what is shown.
     */
    LinearLayout mLnlPeopleLimits,mLncArenaHonor,mLncArenaPeople;
    LinearLayout mLnlArenaName, mLnlArenaPlayers;
    private LinearLayout mLnlGameCross;
    /**
     * Parsed from the selected type item's value; 0 and 1 always need receivers, and any value
     * above 1 is treated as an arena.
     */
    int mChallengeType;

    /**
     * Loads the categories stored under key "-2" and puts an unrestricted entry with an empty key
     * in front of them, so three categories give a four-item array with the categories at
     * positions 1 to 3. With no categories the section is hidden and no adapter is set, which is
     * why the create handler checks the selected cross item for null.
     */
    private void getGameCross() {
        List<Category> crosss = DBHelper.getHelper(this).getCategories(
                "-2");
        if (crosss != null && !crosss.isEmpty()) {
            ListItem[] items = new ListItem[crosss.size() + 1];
            items[0] = new ListItem("", getString(ResourcesUtil
                    .getString("gc_unrestricted")));
            // i is incremented before each store, so the first category lands at index 1 and index
            // 0 keeps the unrestricted entry.
            int i = 0;
            for (Category cross : crosss) {
                i++;
                items[i] = new ListItem(cross.getKey(), cross.getName());
            }

            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this,
                    android.R.layout.simple_spinner_item, items);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinnerCross.setAdapter(adapter);
            mLnlGameCross.setVisibility(View.VISIBLE);
        } else {
            mLnlGameCross.setVisibility(View.GONE);
        }
    }

    private void initControl() {

        mEdtArenaName = (EditText) findViewById(ResourcesUtil
                .getId("gcEdtArenaName"));
        // The default arena name is built from the current user's name. initControl runs again on
        // rotation to landscape, and onUIResetedWhenLandscape then puts any typed name back.
        mEdtArenaName.setText(String.format(
                getString(ResourcesUtil.getString("gc_challenge_arena_name")),
                GameCommunityMain.getInstance().getCurrentUser().getName()));

        mEdtTimes = (EditText) findViewById(ResourcesUtil
                .getId("gcEdtTryCount"));
        // Puts the cursor after any preset try count.
        mEdtTimes.setSelection(mEdtTimes.getText().length());

        mEdtArenaPlayers = (EditText) findViewById(ResourcesUtil
                .getId("gcEdtArenaPlayers"));
        mEdtArenaPlayers.setText(mReceiverNames);
        // Acts only on ACTION_UP, so one tap starts the search once; returning false leaves normal
        // touch handling to the EditText.
        mEdtArenaPlayers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(ChallengeCreateArenaActivity.this,
                            SearchUserActivity.class);
                    // Type 0 limits the search to one user; other types parse the selected limit
                    // value as the count, so "5" allows five users.
                    if (mChallengeType == 0) {
                        intent.putExtra("searchUserCount", 1);
                    } else {
                        intent.putExtra(
                                "searchUserCount",
                                Integer.valueOf(((ListItem) mSpinnerLimits
                                        .getSelectedItem()).getValue()));
                    }
                    intent.putExtra("challengeType", mChallengeType);
                    // Passes the receivers chosen so far along with the type.
                    intent.putExtra("userIds", mReceiverIds);
                    // The same constant is checked as the result code in onActivityResult, not as
                    // the request code.
                    startActivityForResult(intent,
                            Const.RESULT_CODE_SELECT_USER);
                }
                return false;
            }
        });

        mSpinnerType = (Spinner) findViewById(ResourcesUtil
                .getId("gcSpinnerChallengeType"));
        mSpinnerPeople = (Spinner) findViewById(ResourcesUtil
                .getId("gcSpinnerArenaPeople"));
        mSpinnerLimits = (Spinner) findViewById(ResourcesUtil
                .getId("gcSpinnerLimits"));
        mSpinnerTime = (Spinner) findViewById(ResourcesUtil
                .getId("gcSpinnerTryTime"));
        mSpinnerHonor = (Spinner) findViewById(ResourcesUtil
                .getId("gcSinnerArenaHonor"));
        mSpinnerCross = (Spinner) findViewById(ResourcesUtil
                .getId("gcSpinnerGameCross"));
        mLnlPeopleLimits = (LinearLayout) findViewById(ResourcesUtil
                .getId("gcLnlArenaPlayerLimits"));
        // Starts hidden; the item-selected listeners set the real visibility once a selection is
        // delivered.
        mLnlPeopleLimits.setVisibility(View.GONE);
        mLnlGameCross = (LinearLayout) findViewById(ResourcesUtil
                .getId("gcLnlArenaGameCross"));
        mLnlArenaPlayers = (LinearLayout) findViewById(ResourcesUtil
                .getId("gcLnlArenaPlayers"));
        mLnlArenaPlayers.setVisibility(View.VISIBLE);
        mLncArenaHonor = (LinearLayout) findViewById(ResourcesUtil
        	    .getId("gcLnlArenaHonor"));
        mLncArenaPeople = (LinearLayout) findViewById(ResourcesUtil
        	    .getId("gcLnlArenaPeople"));
        mLnlArenaName = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlArenaName"));

        // The type listener looks up the position in a fresh Const.getChallengeType array, so that
        // call must return items in the same order as this adapter.
        ArrayAdapter<ListItem> typeAdapter = new ArrayAdapter<ListItem>(this,
                android.R.layout.simple_spinner_item,
                Const.getChallengeType(this));
        typeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinnerType.setAdapter(typeAdapter);

        // 试用时间分类
        ArrayAdapter<ListItem> tadapter = new ArrayAdapter<ListItem>(this,
                android.R.layout.simple_spinner_item,
                Util.getSubCategories("ChallengeTime"));
        tadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTime.setAdapter(tadapter);

        // 荣誉分类
        ArrayAdapter<ListItem> hadapter = new ArrayAdapter<ListItem>(this,
                android.R.layout.simple_spinner_item,
                Util.getSubCategories("ChallengeHornor"));
        hadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerHonor.setAdapter(hadapter);

        // 参赛人数分类
        ArrayAdapter<ListItem> limitsAdapter = new ArrayAdapter<ListItem>(this,
                android.R.layout.simple_spinner_item,
                Util.getSubCategories("ChallengePepole"));
        limitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerLimits.setAdapter(limitsAdapter);

        ArrayAdapter<ListItem> peopleAdapter = new ArrayAdapter<ListItem>(this,
                android.R.layout.simple_spinner_item,
                Const.getChallengePeople(this));
        peopleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPeople.setAdapter(peopleAdapter);
        // Selects the first people mode at once, so a mode is always set before create is tapped.
        mSpinnerPeople.setSelection(0, true);
        mSpinnerPeople
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // People mode "1" shows the limit row and hides the players row, "3" shows
                        // both, and any other mode hides both.
                        if ("1".equals(Const
                                .getChallengePeople(ChallengeCreateArenaActivity.this)[position]
                                .getValue())) {
                            // 若为设定则显示限制
                            mLnlPeopleLimits
                                    .setVisibility(View.VISIBLE);
                            mLnlArenaPlayers
                                    .setVisibility(View.GONE);
                    	} else if ("3".equals(Const
                                .getChallengePeople(ChallengeCreateArenaActivity.this)[position]
                                .getValue())){
                    		// 若为指定则显示限制和指定对象
                    		mLnlPeopleLimits
                            .setVisibility(View.VISIBLE);
                    		mLnlArenaPlayers
                            .setVisibility(View.VISIBLE);
                    	} else {
                            // 若为无限制则隐藏限制
                        	mLnlPeopleLimits
                            .setVisibility(View.GONE);
                        	mLnlArenaPlayers
                            .setVisibility(View.GONE);
                    	}
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        mSpinnerType
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // The type comes from the item value, not the position; a position whose
                        // value is "2" gives mChallengeType 2 and takes the arena branch.
                        mChallengeType = Integer.parseInt(Const
                                .getChallengeType(ChallengeCreateArenaActivity.this)[position]
                                .getValue());
                        // Type 0 shows only the players row; type 1 adds the limit row; any other
                        // type shows the name, honor, people and limit rows and hides the players
                        // row.
                        switch (mChallengeType) {
                        case 0:
                            mLnlArenaName.setVisibility(View.GONE);
                            mLncArenaHonor.setVisibility(View.GONE);
                            mLncArenaPeople.setVisibility(View.GONE);
                            mLnlArenaPlayers.setVisibility(View.VISIBLE);
                            mLnlPeopleLimits.setVisibility(View.GONE);
                            break;
                        case 1:
                        	mLnlArenaName.setVisibility(View.GONE);
                          mLnlArenaPlayers.setVisibility(View.VISIBLE);
                          mLncArenaHonor.setVisibility(View.GONE);
                          mLnlPeopleLimits.setVisibility(View.VISIBLE);
                          mLncArenaPeople.setVisibility(View.GONE);
                            break;
                        default:
                        	mLncArenaHonor.setVisibility(View.VISIBLE);
                        	mLnlPeopleLimits.setVisibility(View.VISIBLE);
                        	mLncArenaPeople.setVisibility(View.VISIBLE);
                            mLnlArenaPlayers.setVisibility(View.GONE);
                            mLnlArenaName.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        ((Button)findViewById(ResourcesUtil.getId("gcBtnCreate")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in this order: try count, then receivers, then arena name for
                        // arenas; the first failure shows a message and stops.
                        final String times = mEdtTimes.getText().toString();
                        // An empty field counts as 0, so both "" and "0" are rejected, while "3"
                        // gives three tries.
                        int iTimes = TextUtils.isEmpty(times) ? 0 : Integer.parseInt(times);
                        if (TextUtils.isEmpty(times) || iTimes <= 0) {
                            Util.showMessage(ChallengeCreateArenaActivity.this,
                                    ResourcesUtil.getString("gc_challenge_need_avail_times"));
                            return;
                        }
                        ListItem cv = (ListItem) mSpinnerPeople
                                .getSelectedItem();
                        // 若为设定或者指定则需要选择好友
                        boolean need_receiver = (mChallengeType == 0
                        		|| 1 == mChallengeType
                        		|| "3".equals(cv.getValue()));
                        if (TextUtils.isEmpty(mReceiverIds) && need_receiver) {
                            Util.showMessage(ChallengeCreateArenaActivity.this,
                                    ResourcesUtil.getString("gc_challenge_people_empty"));
                            return;
                        }
                        // Read before the type branch because both type 1 and arenas take the
                        // player count from it.
                        ListItem peopleTemp = (ListItem) mSpinnerLimits
                                .getSelectedItem();
                        final Challenge c = new Challenge();
                        c.setChallengeType(mChallengeType);
                        // For arenas the sent type is replaced according to people mode: "1" sends
                        // 4, "2" sends 3 and any other mode sends 2, so type 2 with mode "2" is
                        // sent as 3.
                        if (mChallengeType > 1) {
                            if (TextUtils.isEmpty(mEdtArenaName.getText().toString())) {
                                Util.showMessage(ChallengeCreateArenaActivity.this,
                                        ResourcesUtil.getString("gc_challenge_arena_name_empty"));
                                return;
                            }
                        	if ("1".equals(cv.getValue())) {
                        		c.setChallengeType(4);
                        	} else if ("2".equals(cv.getValue())) {
                        		c.setChallengeType(3);
                        	} else {
                        		c.setChallengeType(2);
                        	}
                        	// 参赛人数
                        	c.setPeopleNum(Integer.valueOf(peopleTemp.getValue()));
                        } else if (mChallengeType == 0) {
                        	// 1v1默认人数1
                        	c.setPeopleNum(1);
                        } else {
                        	// Type 1 uses the selected limit as the player count, just like
                        	// arenas.
                        	c.setPeopleNum(Integer.valueOf(peopleTemp.getValue()));
                        }
                        c.setTryCount(iTimes);
                        ListItem tryTimeTemp = (ListItem) mSpinnerTime
                                .getSelectedItem();
                        // The try time is sent as the item's value string, without parsing.
                        c.setTryTime(tryTimeTemp.getValue());
                        // Can be empty for arena modes that need no receivers, because the check
                        // above only applies when need_receiver is true.
                        c.receiverIds = mReceiverIds;
                        ListItem cc = (ListItem) mSpinnerCross
                                .getSelectedItem();
                        // Null when no game categories exist, because the cross spinner then has
                        // no adapter; the cross id is left unset in that case.
                        if (null != cc) {
                            c.setChallengeCrossId(cc.getValue());
                        }
                        ListItem honorTemp = (ListItem) mSpinnerHonor
                                .getSelectedItem();
                        // The honor value is parsed and sent for every type, even while the honor
                        // row is hidden.
                        c.setHonorPointsUse(Integer.parseInt(honorTemp
                                .getValue()));
                        // Both callbacks close this dialog.
                        showProgressDialog(ResourcesUtil.getString("gc_processing"));
                        Challenge.newChallengeArena(c, new Challenge.NewChallengeCallback() {

                                    @Override
                                    public void onSuccess(String msg, final Challenge c) {
                                        closeProgressDialog();
                                        // A success call with no challenge is reported as a
                                        // failure that names the chosen receivers.
                                        if (null == c) {
                                            Util.showMessage(ChallengeCreateArenaActivity.this, String
                                            		.format(getString(ResourcesUtil.getString("gc_challenge_faied")),
                                            		mReceiverNames));
                                            return;
                                        }
                                        // Uses the form's mChallengeType, not the remapped type on
                                        // c, so every arena type shares one message while types 0
                                        // and 1 name the receivers.
                                        String format = mChallengeType > 1 ? getString(ResourcesUtil.getString("gc_challenge_dialog_arena"))
                                        		: String.format(getString(ResourcesUtil.getString("gc_challenge_dialog_1vn")),
                                        				mReceiverNames);
                                        // The first button starts the challenge now; the second
                                        // finishes this activity so the challenge can be handled
                                        // later.
                                        Util.showConfirmDialog(ChallengeCreateArenaActivity.this,
                                        		format,
                                                ResourcesUtil.getString("gc_dialog_sure"),
                                                ResourcesUtil.getString("gc_dialog_process_later"), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View arg0) {
                                                        // Without an id nothing is stored and the dialog
                                                        // action ends with a message.
                                                        if (TextUtils.isEmpty(c.getChallengeId())) {
                                                            Util.showMessage(
                                                                    ChallengeCreateArenaActivity.this,
                                                                    ResourcesUtil.getString("gc_challenge_no_avail_challenge"));
                                                            return;
                                                        }
                                                        // Both ids are stored on the singleton before the
                                                        // delegate's challenge() runs.
                                                        GameCommunityMain.getInstance()
                                                                .setCurrentChallengeId(c.getChallengeId());
                                                        GameCommunityMain.getInstance()
                                                                .setCurrentChallengeCrossId(c.getChallengeCrossId());
                                                        // The delegate is optional; without it the ids are
                                                        // only stored and the activity stays open.
                                                        if (GameCommunityMain.getInstance()
                                                                .getChallengeDelegate() != null) {
                                                            GameCommunityMain.getInstance()
                                                                    .getChallengeDelegate()
                                                                    .challenge();
                                                        }
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        finish();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                    	// The server message is shown as is, and then the progress
                                    	// dialog is closed.
                                    	Util.showMessage(
                                                ChallengeCreateArenaActivity.this, msg);
                                    	closeProgressDialog();
                                    }
                                });
                    }
                });

        ((Button)findViewById(ResourcesUtil.getId("gcBtnCancel")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Runs last, after the other spinners and listeners are set up.
        getGameCross();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_challenge_create_arena"));
        initTitle(getString(ResourcesUtil.getString("gc_challenge_pk_my_arena")));
        Intent intent = getIntent();
        // Read before initControl, which copies mReceiverNames into the players field.
        mReceiverIds = intent.getStringExtra("userId");
        mReceiverNames = intent.getStringExtra("userName");

        initControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any child activity that returns this code with data
        // replaces the receivers.
        if (resultCode == Const.RESULT_CODE_SELECT_USER && data != null) {
            mReceiverIds = data.getStringExtra("userIds");
            mReceiverNames = data.getStringExtra("userNames");
            mEdtArenaPlayers.setText(mReceiverNames);
            // Moves the cursor to the end of the new names.
            mEdtArenaPlayers.setSelection(mReceiverNames.length());
        }
    }

    /**
     * Portrait needs no extra work beyond the base class.
     */
    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        String arenaPlayer = mEdtArenaPlayers.getText().toString();
        String arenaName = mEdtArenaName.getText().toString();
        String times = mEdtTimes.getText().toString();
        int type = mSpinnerType.getSelectedItemPosition();
        int tryTime = mSpinnerTime.getSelectedItemPosition();
        int people = mSpinnerPeople.getSelectedItemPosition();
        int limits = mSpinnerLimits.getSelectedItemPosition();
        int honor = mSpinnerHonor.getSelectedItemPosition();
        int cross = mSpinnerCross.getSelectedItemPosition();

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                mEdtTimes.getWindowToken(), 0);

        initControl();
        // mReceiverIds is a field that initControl does not reset, so only the shown names need to
        // be restored.
        mEdtArenaPlayers.setText(arenaPlayer);
        mEdtArenaName.setText(arenaName);
        mEdtTimes.setText(times);
        // The item-selected listeners then work out mChallengeType and section visibility again
        // from the restored positions.
        mSpinnerType.setSelection(type);
        mSpinnerType.setSelected(true);
        mSpinnerTime.setSelection(tryTime);
        mSpinnerCross.setSelection(cross);
        mSpinnerHonor.setSelection(honor);
        mSpinnerPeople.setSelection(people);
        mSpinnerLimits.setSelection(limits);
    }
}
