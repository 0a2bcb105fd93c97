/*
 * Shows a user's games (UserGame entries) as rows with the game name, highest score and rank.
 * Icons come from the entry's gameInfo blob, then the local database, then Game.getGameIcon.
 * getCount adds one footer row when mHasNextPage is set, and getView draws that row as a text
 * item. Tapping a row opens a two-choice dialog: go to the game home or share. Two refreshIcons
 * overloads copy icon blobs that arrive later into matching entries.
 */
package cn.telvebex.gamecommunity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

import java.util.List;

public class GameOfUserAdapter extends BaseListAdapter {

	/**
	 * Child views cached per inflated row and kept as the row's tag.
	 */
	static final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		TextView remark;
	}

	/**
	 * Entries are cast to UserGame and may be null; getView reads their gameInfo for the name and
	 * icon.
	 */
	private List items;

	public GameOfUserAdapter(Activity context) {
		super(context);
	}

	public GameOfUserAdapter(Context context) {
		super(context);
	}

	/**
	 * A blob found in the database is shown but not copied onto the entry, so each bind repeats
	 * the lookup until refreshIcons fills it in. Downloads are requested with a new Game built
	 * from only the id and image URL. Nothing is loaded while isBusy() is true or the id or URL is
	 * empty.
	 */
	private void getIcon(UserGame userGame, ImageView view) {
		if (userGame == null || userGame.gameInfo == null)
			return;
		if (userGame.gameInfo.getGameIconBlob() != null) {
			view.setImageBitmap(Util.getBitmapFromBytes(userGame.gameInfo.getGameIconBlob()));
		} else {
			view.setImageResource(Const.IMG_GAME);
			if (!isBusy() && !TextUtils.isEmpty(userGame.getGameId()) && !TextUtils.isEmpty(userGame.gameInfo.getGameImgUrl())) {
				Game gme = DBHelper.getHelper(mContext).getGameById(userGame.getGameId());
				if (gme != null && gme.getGameIconBlob() != null) {
					view.setImageBitmap(Util.getBitmapFromBytes(gme.getGameIconBlob()));
				} else if (gme == null) {
					Game.getGameIcon(mContext, this, new Game(userGame.getGameId(), userGame.gameInfo.getGameImgUrl()), true);
				} else if (gme.getGameIconBlob() == null) {
					Game.getGameIcon(mContext, this, new Game(userGame.getGameId(), userGame.gameInfo.getGameImgUrl()), false);
				}
			}
		}
	}

	/**
	 * Example: 10 entries with mHasNextPage give 11, and position 10 reaches getView's footer
	 * branch.
	 */
	@Override
	public int getCount() {
		int size = 0;
		if (items != null) {
			size = items.size();
		}
		// One placeholder row when empty, one extra footer row when more pages follow
		if (size == 0) {
			size = 1;
		} else {
			if (mHasNextPage) {
				size++;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 for the placeholder row, the footer row and null entries.
		if (items != null && position >= 0 && position < items.size() && items.get(position) != null) {
			return ((UserGame) items.get(position)).getId();
		} else {
			return -1;
		}
	}

	public List getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list draws the same placeholder text at every position, chosen by mShowHeader
		// and mLoadingDataError.
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				if (mLoadingDataError == true) {
					return Util.getTextItem(mContext, mInflater, (byte) 5);
				} else {
					return Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_game_empty_content"));
				}
			} else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
			}
		}
		if (position < items.size()) {
			final UserGame game = (UserGame) items.get(position);
			if (game == null) {
				return Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				View view;
				final ViewHolder holder;
				if (convertView == null || convertView.getTag() == null) {
					view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_user_game"), null);
					holder = new ViewHolder();
					holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvGameIcon"));
					holder.name = (TextView) view.findViewById(ResourcesUtil.getId("gcTvGameName"));
					holder.info = (TextView) view.findViewById(ResourcesUtil.getId("gcTvGameInfo"));
					holder.remark = (TextView) view.findViewById(ResourcesUtil.getId("gcTvRemark"));
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				holder.name.setText(game.gameInfo.getGameName());
				// The highest score and the rank are each put into their own format string.
				holder.info.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_highest_score")), game.getHighestScore()));
				holder.remark.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_rank")), game.getRank()));
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (game == null || game.gameInfo == null) {
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(ResourcesUtil.getString("gc_friend_dialog_title"));
						builder.setItems(ResourcesUtil.getArray("gc_array_usergame_dialog"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Indexes follow gc_array_usergame_dialog: 0 opens the game home,
								// 1 shows the share view, and there is no details entry.
								switch (which) {
								case 0:
									Intent intent = new Intent(mContext, GameHomeActivity.class);
									intent.putExtra("gameId", game.getGameId());
									intent.putExtra("gameName", game.gameInfo.getGameName());
									mContext.startActivity(intent);
									break;
								case 1:
									ShareCategoryView shareView = new ShareCategoryView(mContext);
									shareView.initData(game.getGameId(), game.gameInfo.getGameName(), game.gameInfo.getGameDetailsUrl());
									shareView.initView();
									shareView.showAsDialog(mContext);
									break;
								default:
									break;
								}
							}

						});
						AlertDialog alert = builder.create();
						alert.show();
					}

				});
				getIcon(game, holder.icon);
				return view;
			}
		} else {
			// Reached for the footer row, position == items.size(): text code 5 after a loading
			// error, and code 4 otherwise.
			if (mLoadingDataError == true) {
				return Util.getTextItem(mContext, mInflater, (byte) 5);
			} else {
				return Util.getTextItem(mContext, mInflater, (byte) 4);
			}
		}
	}
	
	@Override
	public void refreshIcons(Game game1) {
		if (game1 == null || game1.getGameIconBlob() == null || items == null || items.isEmpty())
			return;
		for (Object item : items) {
			UserGame userGame = (UserGame) item;
			if (userGame == null)
				continue;
			// Only the first entry with a matching game id is updated
			if (game1.getGameId().equals(userGame.getGameId())) {
				userGame.gameInfo.setGameIconBlob(game1.getGameIconBlob());
				return;
			}
		}
	}

	/**
	 * Fills every matching entry that has no blob yet and skips entries without gameInfo. game1
	 * needs gameInfo and a game id, because both are read without a check.
	 */
	public void refreshIcons(UserGame game1) {
		if (game1 == null || game1.gameInfo.getGameIconBlob() == null || items == null || items.isEmpty())
			return;
		for (Object item : items) {
			UserGame game = (UserGame) item;
			if (game == null || game.gameInfo == null)
				continue;
			if (game1.getGameId().equals(game.getGameId()) && game.gameInfo.getGameIconBlob() == null) {
				game.gameInfo.setGameIconBlob(game1.gameInfo.getGameIconBlob());
			}
		}
	}

	/**
	 * Stores the given list itself; getCount and getView read it directly.
	 */
	public void setItems(List items) {
		this.items = items;
	}

}
