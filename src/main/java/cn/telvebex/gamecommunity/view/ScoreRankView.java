/*
 * A leaderboard panel that shows the player's score and rank above a list of all scores. The
 * expected order is getInstance to inflate it, then initView to fill it, then showAsDialog to show
 * it. The dialog's positive button opens CommunityActivity on the leaderboard, and dismissing the
 * dialog releases the list adapter.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 分数排名View
 *
 */
public class ScoreRankView extends LinearLayout {

	Context mContext;

	ScoreListAdapter mAdapter;

	public ScoreRankView(Context context) {
		super(context);
		mContext = context;
	}

	public ScoreRankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 获取本View的实例
	 */
	public static ScoreRankView getInstance(Context context) {
		// Inflated with no parent, so the view can later be used as the dialog's content.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return (ScoreRankView) inflater.inflate(
				ResourcesUtil.getLayout("gc_view_score_rank"), null);
	}

	/**
	 * 初始化ScoreView
	 * 
	 * @param allScores
	 * @param myScore
	 */
	public void initView(Context context, List allScores, Score myScore) {
		// This replaces the context stored by the constructor; showAsDialog uses it to build the
		// dialog and start the activity.
		mContext = context;
		TextView tvScoreRank = (TextView) findViewById(ResourcesUtil
				.getId("gcTvScoreRank"));
		// When myScore is null, the summary text stays as the layout defines it.
		if (myScore != null) {
			// The template's {0} and {1} are replaced with the score and rank wrapped in colored
			// font tags. For example, score 1200 becomes <font color='#4996C8'>1200</font>, which
			// Html.fromHtml renders as colored text.
			tvScoreRank.setText(Html.fromHtml(context.getString(
					ResourcesUtil.getString("gc_leaderboard_score_rsp"))
					.replace("{0}",
							"<font color='#4996C8'>" + myScore.getScore()
									+ "</font>")
					.replace("{1}",
							"<font color='#4996C8'>" + myScore.getRank()
									+ "</font>")));
		}
		ListView lvScore = (ListView) findViewById(ResourcesUtil
				.getId("gcLvScore"));
		mAdapter = new ScoreListAdapter(context);
		// The list shows a header row but no rank icons.
		mAdapter.setShowRankIcon(false);
		mAdapter.setItems(allScores);
		mAdapter.setShowHeader(true);
		lvScore.setAdapter(mAdapter);
	}

	/**
	 * 以对话框形势展示本View
	 */
	public void showAsDialog() {
		// Any exception while building or showing the dialog is printed and swallowed, so the
		// caller is not told of a failure.
		try {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(
							ResourcesUtil.getString("gc_leaderboard_score_rsp_title"))
					.setPositiveButton(
							mContext.getString(ResourcesUtil
									.getString("gc_leaderboard_score_rsp_more")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											CommunityActivity.class);
									// With SINGLE_TOP, an existing CommunityActivity at the top of
									// the stack is reused. The extra tells it to open the
									// leaderboard function.
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("DefaultFunctionKey",
											"LEADERBOARD");
									mContext.startActivity(intent);
								}
							})
					.setNegativeButton(
							mContext.getString(ResourcesUtil
									.getString("gc_dialog_cancel")),
							null).setView(this).create();
			dialog.show();
			// The adapter is released only when the dialog closes, so the list stays filled while
			// it is visible.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mAdapter != null) {
						mAdapter.release();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
