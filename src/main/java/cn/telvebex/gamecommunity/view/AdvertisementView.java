/*
 * Shows a banner that rotates through ads fetched from the server. getAdvertisementList adds ads
 * not held before and starts a 5-second Timer. Each tick posts to mHandler, which calls
 * updateContent to show the next ad, either as a text link with an optional small image or as an
 * image-only background. When the banner first gets content, it slides in from above: a worker
 * thread steps mTopMargin and posts each step back to mHandler. initView must run first, since it
 * builds the layout params and finds the child views; close hides the banner and stops the timer.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.resource.Advertisement;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementView extends LinearLayout {

	private LayoutParams params;
	private TextView mTvContent;
	private ImageView mIvAdImgSmall;
	private LinearLayout gcLnlClose;
	/**
	 * Index of the ad to show next; updateContent wraps it to 0 once it passes the end, so with 3
	 * ads, 3 becomes 0.
	 */
	private int mCurrentAdIndex;
	List mAdvertisementsList = new ArrayList();
	int mTopMargin;
	/**
	 * Created only by startTimer when absent and dropped by cancel, so a later startTimer can
	 * build a new one after close.
	 */
	private Timer mRefreshTimer;
	Context mContext;

	public AdvertisementView(Context context) {
		super(context);
		this.mContext = context;
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	private void cancel() {
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}

	private void show() {
		if (!mAdvertisementsList.isEmpty()) {
			setVisibility(View.VISIBLE);
			// Starts the banner one full height above its slot, so the slide brings the margin
			// back up to 0.
			setTopMargin(-getLayoutParams().height);
			showAdWithAnimation();
		}
	}

	/**
	 * Trượt quảng cáo vào bằng cách tăng dần lề trên về 0
	 */
	private void showAdWithAnimation() {
		// The loop runs off the UI thread and only changes mTopMargin; mHandler applies each step
		// to the layout on message 1.
		new Thread() {

			@Override
			public void run() {
				// The margin moves 10 px every 100 ms and stops at 0; the last step may be shorter.
				// For example, a height of 60 takes 6 steps, about 0.6 s.
				while (mTopMargin < 0) {
					mTopMargin = Math.min(mTopMargin + 10, 0);
					mHandler.sendEmptyMessage(1);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}

	final void startTimer() {
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			// The first tick comes after 5 s, then one every 5 s. Message 3 reaches updateContent
			// through the handler's default branch, so newly loaded ads first appear about 5 s
			// after they arrive.
			mRefreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(3);
				}

			}, 5000, 5000);
		}
	}

	final void updateBottomMargin() {
		// Copies the animated margin into the stored params and reapplies them, so the view is
		// laid out again at the new position.
		params.topMargin = mTopMargin;// get values of Top
		setLayoutParams(params);// set Layout for View
	}

	final void updateContent() {
		if (!mAdvertisementsList.isEmpty()) {
			if (mCurrentAdIndex > mAdvertisementsList.size() - 1) {
				mCurrentAdIndex = 0;
			}
			final Advertisement advertisement = (Advertisement) mAdvertisementsList
					.get(mCurrentAdIndex);
			// An ad is shown only if it has text or image bytes. One with neither, such as an
			// image-only ad still downloading, is skipped without advancing mCurrentAdIndex, so
			// the next tick tries it again.
			if (advertisement != null
					&& (!TextUtils.isEmpty(advertisement.getContent()) || advertisement
							.getImgBlob() != null)) {
				if (!TextUtils.isEmpty(advertisement.getContent())) {
					// Text ads become a single HTML link to the detail URL, drawn over the
					// gc_bg_ad background.
					mTvContent.setText(Html.fromHtml(String.format(
							"<a href=\"%s\">%s</a>",
							advertisement.getDetailedUrl(),
							advertisement.getContent())));
					mTvContent.setVisibility(View.VISIBLE);
					if (advertisement.getImgBlob() != null) {
						mIvAdImgSmall.setImageBitmap(Util
								.getBitmapFromBytes(advertisement.getImgBlob()));
						mIvAdImgSmall.setVisibility(View.VISIBLE);
					} else {
						mIvAdImgSmall.setVisibility(View.GONE);
					}
					setBackgroundResource(ResourcesUtil.getColor("gc_bg_ad"));
				} else {
					// Image-only ads hide both child views and use the whole image as the banner
					// background.
					mTvContent.setVisibility(View.INVISIBLE);
					mIvAdImgSmall.setVisibility(View.INVISIBLE);
					@SuppressWarnings("deprecation")
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							mContext.getResources(),
							Util.getBitmapFromBytes(advertisement.getImgBlob()));
					setBackgroundDrawable(bitmapDrawable);
				}
				mCurrentAdIndex++;
				// A click anywhere on the banner opens the current ad's detail URL; the listener
				// is replaced on each rotation.
				setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						Util.openUrl(mContext, advertisement.getDetailedUrl());
					}
				});
				// The slide-in runs only when the banner is not already shown, so rotations after
				// the first simply swap content.
				if (!isShown()) {
					show();
				}
			}
		}
	}

	public void close() {
		setVisibility(View.GONE);
		cancel();
	}

	public void getAdvertisementList() {
		Advertisement.getAdvertisementList(new Advertisement.ListCallback() {

			@Override
			public void onSuccess(final List response) {
				// A fetched ad counts as a duplicate when its content, image URL and detail URL
				// all match an ad already held; only the others are kept.
				List newAds = new ArrayList();
				for (Iterator it = response.iterator(); it.hasNext();) {
					final Advertisement advertisement = (Advertisement) it
							.next();
					boolean exist = false;
					for (Iterator itl = mAdvertisementsList.iterator(); itl
							.hasNext();) {
						Advertisement ad = (Advertisement) itl.next();
						if (ad.getContent().equals(advertisement.getContent())
								&& ad.getImgUrl().equals(
										advertisement.getImgUrl())
								&& ad.getDetailedUrl().equals(
										advertisement.getDetailedUrl())) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						newAds.add(advertisement);
					}
				}
				for (Iterator iterator = newAds.iterator(); iterator.hasNext();) {
					final Advertisement advertisement = (Advertisement) iterator
							.next();
					// Images are requested only for new ads that lack bytes. The bytes are filled
					// in when the download succeeds, and a text-less ad is skipped until then.
					if (advertisement.getImgBlob() == null
							&& !TextUtils.isEmpty(advertisement.getImgUrl())) {
						Util.getBitmap(advertisement.getImgUrl(),
								new IHttpRsp() {

									@Override
									public void onSuccess(final Object msg) {
										advertisement
												.setImgBlob(Util
														.getBytesFromBitmapRes((Bitmap) msg));
									}

									@Override
									public void onFailure(final String message) {
									}
								});
					}
				}
				// Message 0 only starts the timer; nothing is displayed until the timer's first
				// tick.
				if (!newAds.isEmpty()) {
					mAdvertisementsList.addAll(newAds);
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(final String message) {
				mHandler.sendMessage(mHandler.obtainMessage(2, message));
			}
		});
	}

	public void initView() {
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The height comes from the gc_ad_height dimension; show uses it as the negative starting
		// margin.
		params.height = mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("gc_ad_height"));
		// Canh cho các chiều cao của quảng cáo lúc ban đầu
		params.topMargin = 0;
		mTopMargin = params.topMargin;
		setLayoutParams(params);
		// Stays hidden until updateContent has an ad to display.
		setVisibility(GONE);

		mTvContent = (TextView) findViewById(ResourcesUtil
				.getId("gcTvAdContent"));
		mIvAdImgSmall = (ImageView) findViewById(ResourcesUtil
				.getId("gcIvAdImgSmall"));
		gcLnlClose = (LinearLayout) findViewById(ResourcesUtil
				.getId("gcLnlClose"));
		gcLnlClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				close();
			}
		});
	}

	public void setTopMargin(final int topMargin) {
		this.mTopMargin = topMargin;
	}

	/**
	 * Created on the thread that builds the view, and handles messages there, so the timer and
	 * slide threads touch views only through it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				startTimer();
				break;
			case 1:
				updateBottomMargin();
				break;
			// After showing the error, case 2 continues into the default branch, so updateContent
			// runs at once and shows an ad already held, if any.
			case 2:
				Util.showMessage(mContext, msg.obj.toString());
			default:
				updateContent();
				break;
			}
		}

	};
}
