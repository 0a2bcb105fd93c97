/*
 * Shows a list of Game objects as rows, with text placeholder rows when the list is empty or a
 * position lies past its end. Each row's icon comes from the blob already held on the Game, or
 * else from the local database, or else from a download. Results that arrive later are stored as
 * blobs on the items and drawn on a later getView. mGameType, set through setGameType, decides
 * what the two info lines show and what tapping a row does. Together with the inherited flags
 * (mShowHeader, mLoadingDataError, isBusy), it steers every getView call.
 */
package cn.telvebex.gamecommunity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

import java.util.List;

public class GameListAdapter extends BaseListAdapter {

	/**
	 * Holds the row's child views, found once when the row is inflated and kept as the view's tag,
	 * so a reused row skips findViewById.
	 */
	static final class ViewHolder {
		ImageView icon;
		ImageView download;
		ImageView share;
		TextView name;
		TextView info1;
		TextView info2;
	}

	/**
	 * Read on every getView and click, so setGameType should be called before the list is drawn.
	 */
	int mGameType;
	/**
	 * Entries are cast to Game, and null entries are allowed; a null list is treated like an empty
	 * one.
	 */
	private List items;

	public GameListAdapter(BaseActivity context) {
		super(context);
	}

	public GameListAdapter(Context context) {
		super(context);
	}

	/**
	 * Tries three sources in turn: the blob on the Game, then the database row for its id, then a
	 * download. While isBusy() is true, or the image URL is empty, only the default image is shown
	 * and nothing is loaded. Game.getGameIcon gets true as its last argument only when the
	 * database has no row for the id.
	 */
	private void getIcon(final Game game, ImageView view) {
		if (game == null)
			return;
		if (game.getGameIconBlob() != null) {
			view.setImageBitmap(Util.getBitmapFromBytes(game.getGameIconBlob()));
		} else {
			view.setImageResource(Const.IMG_GAME);
			if (!isBusy() && !TextUtils.isEmpty(game.getGameImgUrl())) {
				if (!TextUtils.isEmpty(game.getGameId())) {
					Game gme = DBHelper.getHelper(mContext).getGameById(game.getGameId());
					if (gme != null && gme.getGameIconBlob() != null) {
						// Copying the blob onto the list item lets the next getView take the first
						// branch without querying the database.
						game.setGameIconBlob(gme.getGameIconBlob());
						view.setImageBitmap(Util.getBitmapFromBytes(gme.getGameIconBlob()));
					} else if (gme == null) {
						Game.getGameIcon(mContext, this, game, true);
					} else if (gme.getGameIconBlob() == null) {
						Game.getGameIcon(mContext, this, game, false);
					}
				} else {
					// No game id to look up locally, so load the icon straight from its URL
					Util.getBitmap(game.getGameImgUrl(), new IHttpRsp() {

						@Override
						public void onFailure(String errorMsg) {
						}

						@Override
						public void onSuccess(Object rsp) {
							// The rounded bitmap is turned into bytes and then recycled, because
							// only the bytes are kept. notifyDataSetChanged re-runs getView, which
							// then finds the blob. On failure nothing is stored, so a later
							// getView that is not busy fetches again.
							Bitmap bitmap = Util.getRoundedCornerBitmap(mContext, (Bitmap) rsp);
							game.setGameIconBlob(Util.getBytesFromBitmapRes(bitmap));
							if (bitmap != null && !bitmap.isRecycled())
								bitmap.recycle();
							notifyDataSetChanged();
						}

					});
				}
			}
		}
	}

	@Override
	public int getCount() {
		int size = 0;
		if (items != null) {
			size = items.size();
		}
		// An empty list still shows one placeholder row
		if (size == 0) {
			size = 1;
		}
		return size;
	}

	public int getGameType() {
		return mGameType;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the list, including position 0 when only the
		// placeholder row is shown.
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 for placeholder rows, out-of-range positions and null entries.
		if (items != null && position >= 0 && position < items.size() && items.get(position) != null) {
			return ((Game) items.get(position)).getId();
		} else {
			return -1;
		}
	}

	public List getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the list is empty every position gets the same text row: text code 5 when loading
		// failed, the empty-content string when the header is shown, and code 3 otherwise.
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
			final Game game = (Game) items.get(position);
			if (game == null) {
				// A null entry is drawn as text item code 1 instead of a game row.
				return Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				View view;
				final ViewHolder holder;
				// A convertView is reused only if it has a tag, which is then taken to be this
				// ViewHolder.
				if (convertView == null || convertView.getTag() == null) {
					view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_game"), null);
					holder = new ViewHolder();
					holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvGameIcon"));
					holder.name = (TextView) view.findViewById(ResourcesUtil.getId("gcTvGameName"));
					holder.info1 = (TextView) view.findViewById(ResourcesUtil.getId("gcTvGameInfo1"));
					holder.info2 = (TextView) view.findViewById(ResourcesUtil.getId("gcTvGameInfo2"));
					holder.download = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvDownload"));
					holder.share = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvShare"));
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				}
				holder.name.setText(game.getGameName());
				getIcon(game, holder.icon);
				// Game types not listed here leave info1 and info2 untouched, so a reused row
				// keeps its earlier text.
				switch (mGameType) {
				case 1:
					// Joins two format strings into one pattern, then fills it with the user count
					// and the share count in that order.
					String str = new StringBuilder(String.valueOf(mContext.getString(ResourcesUtil.getString("gc_game_user_num")))).append(mContext.getString(ResourcesUtil.getString("gc_game_user_num_share"))).toString();
					holder.info1.setText(String.format(str, game.getUserNum(), game.getShareNum()));
					holder.info2.setText(game.getShareReason());
					break;
				case 3:
				case 4:
	    		case 7:
					holder.info1.setText(game.getCPName());
					holder.info2.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_user_num")), game.getUserNum()));
					break;
	    		case 5:
	    			holder.info1.setText(game.getCPName());
	    			holder.info2.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_online_date")), Util.getShortDate(game.getLastOnlineDate())));
	    			break;
				case 6:
					holder.info1.setText(game.getGameType());
					holder.info2.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_user_num")), game.getUserNum()));
					break;
	    		case 2:
					holder.info1.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_share_num"), game.getShareNum())));
					holder.info2.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_user_num")), game.getUserNum()));
					break;
	    		case 8:
					holder.info1.setText(game.getGameType());
					holder.info2.setText(game.getGameDesc());
					holder.info2.setSingleLine(true);
					break;
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (game == null) {
							return;
						}
						// Type 8 skips the dialog and opens the details URL at once, or shows a
						// message when the URL is empty.
						if (mGameType == 8) {
							if (TextUtils.isEmpty(game.getGameDetailsUrl())) {
								Util.showMessage(mContext, ResourcesUtil.getString("gc_game_no_detail_url"));
							} else {
								Util.openUrl(mContext, game.getGameDetailsUrl());
							}
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(ResourcesUtil.getString("gc_friend_dialog_title"));
						builder.setItems(ResourcesUtil.getArray("gc_array_game_dialog"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// `which` follows the order of the entries in the
								// gc_array_game_dialog array: 0 opens the game home with id and
								// name extras, 1 opens the details URL, and 2 shows the share
								// view.
								switch (which) {
								case 0:
									Intent intent = new Intent(mContext, GameHomeActivity.class);
									intent.putExtra("gameId", game.getGameId());
									intent.putExtra("gameName", game.getGameName());
									mContext.startActivity(intent);
									break;
								case 1:
									if (TextUtils.isEmpty(game.getGameDetailsUrl())) {
										Util.showMessage(mContext, ResourcesUtil.getString("gc_game_no_detail_url"));
									} else {
										Util.openUrl(mContext, game.getGameDetailsUrl());
									}
									break;
								case 2:
									ShareCategoryView shareView = new ShareCategoryView(mContext);
									shareView.initData(game.getGameId(), game.getGameName(), game.getGameDetailsUrl());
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
				return view;
			}
		} else {
			// Positions past the end of a non-empty list get text code 5 after a loading error,
			// and code 4 otherwise.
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
			Game game = (Game) item;
			if (game == null)
				continue;
			if (game1.getGameId().equals(game.getGameId()) && game.getGameIconBlob() == null) {
				game.setGameIconBlob(game1.getGameIconBlob());
			}
		}
	}

	public void setGameType(int gameType) {
		mGameType = gameType;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setItems(List items) {
		this.items = items;
	}

}
