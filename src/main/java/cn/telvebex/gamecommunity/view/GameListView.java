/*
 * Shows the games of one game type, using rows cached in the local database when there are any and
 * otherwise requesting them through Game.getGameList. initView must run first: it stores the type,
 * builds the adapter over the shared mGames list, and then calls refresh. refresh either shows the
 * cached rows or calls fetchData. fetchData wipes the cache for this type, blanks the list and
 * starts getGames, whose success callback refills mGames in place and writes each returned game
 * back to the database. mIsFetchingData stops a second request from starting while one is pending.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class GameListView extends BaseView implements OnScrollListener {

    /**
     * Game type chosen in initView; it keys both the database cache and the filter key passed to
     * the list-status calls.
     */
    int mGameType = 0;
    private ListView mLvGames; // 游戏列表视图
    GameListAdapter mAdapter;// 游戏列表适配器
    /**
     * The adapter is given this same list object, so this file only clears and refills it and
     * never reassigns it.
     */
    List mGames = new ArrayList();// 游戏列表
    private boolean mIsFetchingData = false;// 判断游戏是否已经加载新的数据的标识

    public GameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListView(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        List cachedGames = DBHelper.getHelper(mActivity).getGames(mGameType);
        // A null cache and an empty cache both count as nothing stored, so either one triggers a
        // fresh request.
        if (cachedGames == null || cachedGames.isEmpty()) {
            // 如果数据库中没有游戏信息
            fetchData();
        } else {
            // 如果数据库中存在游戏相关信息，直接进行显示
            getStatus(mActivity, GameType.getFilterKey(mGameType));
            mGames.clear();
            mGames.addAll(cachedGames);
            mAdapter.setShowHeader(true);
            // A next page is marked only while the current page is below the page count: page 2 of
            // 5 gives true, and page 5 of 5 gives false.
            mAdapter.setHasNextPage((mCurrentPage < mPageCount) ? true : false);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fetchData() {
        // 如果已经去请求新的游戏数据时不进行任何操作
        if (mIsFetchingData) {
            return;
        }

        // 清除数据库及内存中数据
        DBHelper.getHelper(mActivity).deleteGames(mGameType);
        DBHelper.getHelper(mActivity).deleteListStatus(GameType.getFilterKey(mGameType));
        mGames.clear();

        mAdapter.setShowHeader(false);
        mAdapter.notifyDataSetChanged();

        // The flag is set only after the early-return check and is cleared in both callback
        // branches, so a finished request, successful or not, lets the next one start.
        mIsFetchingData = true;
        getGames();
    }

    public void getGames() {
        Game.getGameList(mGameType, new Game.GameListCallback() {

            @Override
            public void onSuccess(List games) {
                mIsFetchingData = false;
                mGames.clear();
                mGames.addAll(games);

                // 将游戏列表保存到数据库中
                for (Game game : (List<Game>) games) {
                    game.setCacheType(mGameType);
                    game.setId(DBHelper.getHelper(mContext).insertGame(game));
                }

                mAdapter.setShowHeader(true);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mContext, msg);
                mAdapter.setShowHeader(true);
                // On failure mGames is left as it was, which after fetchData is empty.
                mAdapter.notifyDataChanged(true);
            }
        });

    }

    @Override
    public void release() {
        mGames.clear();
        mAdapter.release();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Marks the adapter busy while the list is dragged or flung and not busy once scrolling stops,
     * and redraws the rows only when it stops.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setBusy(false);
                mAdapter.notifyDataSetChanged();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setBusy(true);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                mAdapter.setBusy(true);
                break;
        }
    }

    public void initView(int gameType) {
        mGameType = gameType;

        mAdapter = new GameListAdapter(mActivity);
        mAdapter.setGameType(mGameType);
        mAdapter.setItems(mGames);

        // 游戏列表视图
        mLvGames = (ListView)findViewById(ResourcesUtil.getId("gcLvGames"));
        mLvGames.setAdapter(mAdapter);
        mLvGames.setOnScrollListener(this);
        // Tapping a row opens GameHomeActivity with the game's id and name as extras; a null item
        // is ignored.
        mLvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Game g = (Game)parent.getItemAtPosition(position);
                if (g != null) {
                    Intent intent = new Intent(mContext, GameHomeActivity.class);
                    intent.putExtra("gameId", g.getGameId());
                    intent.putExtra("gameName", g.getGameName());
                    mContext.startActivity(intent);
                }
            }
        });
        // Loading starts only after the adapter and the listeners are in place, because refresh
        // and fetchData both use mAdapter.
        refresh();

    }
}
