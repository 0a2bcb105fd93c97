/*
 * Shows two tabs of games in one ListView: the current user's games and games shared by friends,
 * each with its own adapter and backing list. A tab listener sets mGameType, binds that tab's
 * adapter and calls refresh. Refresh reads the local database and falls back to fetchData when
 * nothing is cached. fetchData clears the tab's cached rows and list, and the getter then requests
 * the whole list from the server without paging and writes each item back to the database.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.adapter.GameOfUserAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserGameView extends BaseView {
	ListView mLvGames;
	GameOfUserAdapter mAdapterMy;
	GameListAdapter mAdapterFriendShared;
	// 0: my games, 1: games shared by friends
	int mGameType = 0;
	/**
	 * Holds UserGame objects for tab 0, while mGamesFriendShared holds Game objects for tab 1.
	 */
	List mGamesMy = new ArrayList();
	List mGamesFriendShared = new ArrayList();
	/**
	 * Each flag is set before its request and cleared in both callbacks; the getters skip a call
	 * while it is set.
	 */
	boolean mIsFetchingMy = false;
	boolean mIsFetchingFriendShared = false;

	public UserGameView(Context context) {
		super(context);
	}

	public UserGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fetchData() {
		// The cached rows and the list are cleared even if a request is already running, in which
		// case the getter returns without asking again.
		if (mGameType == 0) {
			DBHelper.getHelper(mActivity).deleteUserGamesByUser(
					mCurrentUserId);
			mGamesMy.clear();
			mAdapterMy.setShowHeader(false);
			mAdapterMy.notifyDataSetChanged();
			this.getMyGames();
		} else {
			// Removes only the games stored with cache type 1, which is the type set on
			// friend-shared games before they are saved.
			DBHelper.getHelper(mActivity).deleteGames(1);
			mGamesFriendShared.clear();
			mAdapterFriendShared.setShowHeader(false);
			mAdapterFriendShared.notifyDataSetChanged();
			this.getFriendSharedGames();
		}
	}

	public void getFriendSharedGames() {
		if (!mIsFetchingFriendShared) {
			mIsFetchingFriendShared = true;
			Game.getGamesOfFriendShared(null, new Game.GameListCallback() {
				@Override
				public void onSuccess(final List data) {
					mIsFetchingFriendShared = false;
					// Each response is the full list, so it replaces the previous contents.
					mGamesFriendShared.clear();
					mGamesFriendShared.addAll(data);
					Iterator it = data.iterator();
					while (it.hasNext()) {
						Game game = (Game) it.next();
						// Cache type 1 is what getGames(1) in refresh and deleteGames(1) in
						// fetchData select on.
						game.setCacheType(1);
						long rowId = DBHelper.getHelper(mContext).insertGame(
								game);
						game.setId(rowId);
					}
					mAdapterFriendShared.setShowHeader(true);
					mAdapterFriendShared.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String msg) {
					Util.showMessage(mContext, msg);
					mAdapterFriendShared.setShowHeader(true);
					mAdapterFriendShared.notifyDataChanged(true);
					mIsFetchingFriendShared = false;
				}
			});
		}
	}

	public void getMyGames() {
		if (!mIsFetchingMy) {
			mIsFetchingMy = true;
			UserGame.getUserGames(null, new UserGame.UserGameListCallback() {
				@Override
				public void onSuccess(final List data) {
					mIsFetchingMy = false;
					mGamesMy.clear();
					mGamesMy.addAll(data);
					Iterator it = data.iterator();
					while (it.hasNext()) {
						UserGame game = (UserGame) it.next();
						// Setting the user id lets getUserGamesByUser(mCurrentUserId) find the
						// row. The game details are saved separately and joined back in refresh.
						game.setUserId(mCurrentUserId);
						DBHelper.getHelper(mContext)
								.saveGame(game.gameInfo);
						DBHelper.getHelper(mContext).saveUserGame(game);
					}
					mAdapterMy.setShowHeader(true);
					mAdapterMy.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String msg) {
					Util.showMessage(mContext, msg);
					mAdapterMy.setShowHeader(true);
					mAdapterMy.notifyDataChanged(true);
					mIsFetchingMy = false;
				}
			});
		}
	}

	public void initView() {
		mLvGames = (ListView) this.findViewById(ResourcesUtil
				.getId("gcLvGames"));
		this.mAdapterMy = new GameOfUserAdapter(mActivity);
		this.mAdapterFriendShared = new GameListAdapter(mActivity);
		// Marks this adapter as showing friend-shared games.
		this.mAdapterFriendShared.setGameType(1);
		TabView tabView = (TabView) this.findViewById(ResourcesUtil
				.getId("gcTabView"));
		tabView.initView(new int[] {
				ResourcesUtil.getString("gc_game_tab_my"),
				ResourcesUtil.getString("gc_game_tab_friend_shared") }, true);
		// Switching tabs releases the other tab's adapter before reloading this one.
		tabView.setListener(0, new OnClickListener() {
			public void onClick(View v) {
				mGameType = 0;
				mAdapterMy.setItems(mGamesMy);
				mLvGames.setAdapter(mAdapterMy);
				mAdapterFriendShared.release();
				refresh();
			}
		});
		tabView.setListener(1, new OnClickListener() {
			public void onClick(View v) {
				mGameType = 1;
				mAdapterFriendShared.setItems(mGamesFriendShared);
				mLvGames.setAdapter(mAdapterFriendShared);
				mAdapterMy.release();
				refresh();
			}
		});
		tabView.click(0);
	}

	@Override
	public void refresh() {
		if (mGameType == 0) {
			List list = DBHelper.getHelper(mContext).getUserGamesByUser(
					mCurrentUserId);
			List gameList = DBHelper.getHelper(mContext).getGamesByUser(
					mCurrentUserId);
			if (list != null && !list.isEmpty()) {
				// attach the cached game details to each user game
				Iterator it = list.iterator();
				// A nested scan by game id attaches the details. If several cached games share an
				// id, the last one wins, and a user game with no match keeps whatever gameInfo it
				// already had.
				while (it.hasNext()) {
					UserGame ugl = (UserGame) it.next();
					Iterator it2 = gameList.iterator();
					while (it2.hasNext()) {
						Game game = (Game) it2.next();
						if (ugl.getGameId().equals(game.getGameId())) {
							ugl.gameInfo = game;
						}
					}
				}
				mGamesMy.clear();
				mGamesMy.addAll(list);
				mAdapterMy.setShowHeader(true);
				mAdapterMy.notifyDataSetChanged();
			} else {
				this.fetchData();
			}
		} else {
			// An empty result, or null, triggers a network fetch.
			List list = DBHelper.getHelper(mContext).getGames(1);
			if (list != null && !list.isEmpty()) {
				mGamesFriendShared.clear();
				mGamesFriendShared.addAll(list);
				mAdapterFriendShared.setShowHeader(true);
				mAdapterFriendShared.notifyDataSetChanged();
			} else {
				this.fetchData();
			}
		}
	}

	@Override
	public void release() {
		// Empties both backing lists and releases both adapters.
		mGamesMy.clear();
		mGamesFriendShared.clear();
		mAdapterMy.release();
		mAdapterFriendShared.release();
	}

}
