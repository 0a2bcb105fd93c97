/*
 * Shows a list of nested games loaded through Game.getNestedGames, and opens a game's details URL
 * when a row is tapped. onCreate builds the GameListAdapter over mGames. onResume starts a fetch
 * only while that list is empty. The fetch callback appends to the same list the adapter holds, so
 * a notify call is enough to show the new rows. A landscape reset rebuilds the views over that
 * list without a new request.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class GameNestingActivity extends BaseActivity {
    private ListView mLvNestingGames;
    /**
     * Handed to the adapter through setItems, so rows are added here rather than given to the
     * adapter; release clears it.
     */
    List mGames = new ArrayList();
    GameListAdapter mNestingGameListAdapter;

    private void getGameList(boolean isFromInnerNetwork) {
        Game.getNestedGames(isFromInnerNetwork, new Game.GameListCallback() {
            @Override
            public void onSuccess(List games) {
                // A null or empty result adds nothing but still turns the header on, so the list
                // shows only the header.
                if (games != null && !games.isEmpty()) {
                    mGames.addAll(games);
                }
                mNestingGameListAdapter.setShowHeader(true);
                mNestingGameListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                Util.showMessage(GameNestingActivity.this, errorMsg);
                mNestingGameListAdapter.setShowHeader(true);
                // Failure keeps any rows already loaded and passes true to the adapter's
                // notifyDataChanged instead of calling notifyDataSetChanged.
                mNestingGameListAdapter.notifyDataChanged(true);
            }
        });
    }

    private void initControl() {
        mNestingGameListAdapter = new GameListAdapter(this);
        mNestingGameListAdapter.setGameType(8);
        mNestingGameListAdapter.setItems(mGames);

        mLvNestingGames = (ListView) findViewById(ResourcesUtil.getId("gcLvGames"));
        mLvNestingGames.setAdapter(mNestingGameListAdapter);
        mLvNestingGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Game game = (Game) parent.getItemAtPosition(position);
                if (game != null) {
                    Util.openUrl(GameNestingActivity.this, game.getGameDetailsUrl());
                }
            }
            
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_game_nested"));
        initTitle(getString(ResourcesUtil.getString("gc_recommend_game")));
        initControl();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list triggers a request, so coming back to this screen after a successful
        // load reuses the rows; the header stays hidden while loading.
        if (mGames == null || mGames.isEmpty()) {
            mNestingGameListAdapter.setShowHeader(false);
            mNestingGameListAdapter.notifyDataSetChanged();
            // The user's logged-in state is passed as the isFromInnerNetwork flag.
            getGameList(GameCommunityMain.getInstance().getLoginControllor()
                    .isUserLoggedIn());// 获取列表
        } else {
            mNestingGameListAdapter.setShowHeader(true);
            mNestingGameListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        
        // A fresh adapter is bound to the existing mGames, so the rows survive the layout change
        // without a new request.
        initControl();
        
        mNestingGameListAdapter.setShowHeader(true);
        mNestingGameListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        mGames.clear();
        mNestingGameListAdapter.release();
    }
}
