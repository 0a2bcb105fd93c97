/*
 * Static helpers with no instance state, covering network state checks through
 * ConnectivityManager, file and stream copying, bitmap decoding and effects, date reformatting
 * with the Const formats, @ and # markup turned into styled spans, list rows for loading and empty
 * states, and modal dialogs and toasts. A few methods depend on shared objects set up elsewhere,
 * namely GameCommunityMain's context and CommunityActivity.sCategory. XML strings, bytes and
 * parsers go through XmlResourceParser.parse to build model objects. The getObjectFromXml variants
 * return null on any exception rather than throwing.
 */
package cn.telvebex.gamecommunity.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.request.BitmapRequest;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.ListItem;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.sdk.network.OmsNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {

	private static final String TAG = "Util";
	private static final boolean DEVELOPMENT_LOGGING_ENABLED = false;

	/**
	 * CONNECTING counts as active as well, so a caller can proceed before the link is fully up;
	 * any other state, or null, gives false.
	 */
	public static boolean activeNetwork(NetworkInfo.State state) {
		return (state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING);
	}

	/**
	 * Drains the stream in 4 KB chunks until read returns zero or -1 and returns the collected
	 * bytes; the input stream is left open for the caller. Closing a ByteArrayOutputStream has no
	 * effect, so toByteArray still works after it.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		byte[] temp = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int read;
		while ((read = is.read(temp)) > 0) {
			bos.write(temp, 0, read);
		}
		bos.close();

		byte[] data = bos.toByteArray();
		return data;
	}

	/**
	 * Recurses depth first: a directory is recreated at dstDir and each child is copied under the
	 * same name, while a plain file goes to copyFile. mkdir creates only the last path level, so
	 * dstDir's parent must already exist, and an existing dstDir is reused with files in it
	 * overwritten.
	 */
	public static void copyDirectory(File srcDir, File dstDir) throws IOException {
		if (srcDir.isDirectory()) {
			if (!dstDir.exists()) {
				dstDir.mkdir();
			}

			String[] children = srcDir.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(srcDir, children[i]), new File(dstDir, children[i]));
			}
		} else {
			copyFile(srcDir, dstDir);
		}
	}

	/**
	 * The nested try blocks close the output before the input, and each one is closed even when
	 * copying throws; copyStream has already closed both on success.
	 */
	public static void copyFile(File srcFile, File dstFile) throws IOException {
		InputStream in = new FileInputStream(srcFile);
		try {
			OutputStream out = new FileOutputStream(dstFile);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies in 16 KB chunks until read returns zero or -1, then closes both streams, so callers
	 * must not use either stream afterwards.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024 * 16];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Builds a single command line for run; Runtime.exec splits it on whitespace, so a path
	 * containing spaces becomes several arguments to ln.
	 */
	public static void createSymbolic(String src, String dest) {
		run("ln -s " + src + " " + dest);
	}

	/**
	 * Children are deleted before their directory because File.delete only removes empty
	 * directories; the boolean results are ignored, so anything that cannot be deleted is silently
	 * left in place.
	 */
	public static void deleteFiles(File file) {
		if (file.isDirectory()) {
			for (String child : file.list()) {
				deleteFiles(new File(file, child));
			}
		}
		file.delete();
	}

	/**
	 *
	 * @param packageName
	 * @param apps
	 * @return ResolveInfo If not found, will be null
	 */
	public static ResolveInfo findApp(final String packageName, final List apps) {
		// An empty name, a null list or an empty list returns null without iterating.
		if (TextUtils.isEmpty(packageName) || apps == null || apps.size() == 0) {
			return null;
		}

		Iterator items = apps.iterator();
		while (items.hasNext()) {
			ResolveInfo app = (ResolveInfo) items.next();
			// Elements are cast to ResolveInfo, as getLocalApps returns them; the first entry
			// whose activity belongs to the package wins.
			if (packageName.equals(app.activityInfo.packageName)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * Reads the extra-info field out of NetworkInfo's text form instead of calling getExtraInfo.
	 */
	public static String getAPType(NetworkInfo info) {
		String apType = null;
		if (info != null && !"".equals(info)) {
			String temp = info.toString();
			int index = temp.toLowerCase().indexOf("extra");
			if (index != -1) {
				// The begin index skips seven characters, the matched word plus the colon and
				// space after it, and the end index is the first comma after the match. Example:
				// for "..., extra: internet, ..." the result is "internet". If no comma follows,
				// the end index is below the begin index and substring throws.
				apType = temp.substring(index + 7, index + temp.substring(index).indexOf(",")).trim();
			}
		}
		return apType;
	}

	/**
	 * Returns the access-point type of the first CONNECTED network in getAllNetworkInfo order, or
	 * null when none is connected or the service is missing; unlike activeNetwork, CONNECTING does
	 * not count here.
	 */
	public static String getAvailableNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w("Network", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.v("Network", "network [" + infos[i].getExtraInfo() + "] is available");
						return getAPType(infos[i]);
					}
				}
			}
		}
		Log.v("Network", "network is not available");
		return null;
	}

	/**
	 * The fetch is asynchronous, so the result arrives later through callback and not as a return
	 * value; a null callback is allowed and simply drops the outcome.
	 */
	public static void getBitmap(final String url, final IHttpRsp callback) {
		if (TextUtils.isEmpty(url)) {
			if (callback != null) {
				// A null or empty URL fails at once on the calling thread with a localized
				// message, without starting a request.
				callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_null_icon_url")));
			}
			return;
		}

		new BitmapRequest() {

			public String url() {
				return url;
			}

			public String path() {
				return "";
			}

			public void onSuccess(Bitmap bitmap) {
				if (callback != null) {
					callback.onSuccess(bitmap);
				}
			}

			public void onFailure(String message) {
				if (callback != null) {
					callback.onFailure(message);
				}
			}

		}.launch();
	}

	/**
	 * Gives null for null input, for bytes BitmapFactory cannot decode, and for any exception
	 * during decoding, so callers only need a null check.
	 */
	public static final Bitmap getBitmapFromBytes(byte[] srcData) {
		Bitmap btpImage = null;
		try {
			btpImage = srcData == null ? null : BitmapFactory.decodeByteArray(srcData, 0, srcData.length);
		} catch (Exception e) {
		}
		return btpImage;
	}

	/**
	 * Re-encodes the decoded resource as PNG, which is lossless, so the quality value of 100 has
	 * no effect; a resource that does not decode to a bitmap leaves bitmap null and compress
	 * throws.
	 */
	public static final byte[] getBytesFromBitmapRes(Context ctx, int resID) {
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resID);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}

	/**
	 * Uses the same PNG encoding, but a null bitmap returns null instead of throwing.
	 */
	public static final byte[] getBytesFromBitmapRes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}

	/**
	 * bd itself must not be null; a drawable with no bitmap returns null through the overload
	 * above.
	 */
	public static byte[] getBytesFromBitmapRes(BitmapDrawable bd) {
		return getBytesFromBitmapRes(bd.getBitmap());
	}

	/**
	 * Null, empty and short strings of ten characters or fewer come back unchanged, as do strings
	 * getDate cannot parse; longer ones are parsed with DATE_LONG and reformatted with
	 * DATE_NORMAL_CN.
	 */
	public static final String getCnDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			if (date.length() > 10) {
				Date d = getDate(date);
				if (d == null) {
					return date;
				} else {
					return Const.DATE_NORMAL_CN.format(d);
				}
			}
		}
		return date;
	}

	/**
	 * Parse failures are swallowed and reported as null, which getCnDate and getShortDate use to
	 * fall back to the raw string.
	 */
	public static final Date getDate(String strDate) {
		try {
			return Const.DATE_LONG.parse(strDate);
		} catch (ParseException e) {
		}
		return null;
	}

	/**
	 * A new formatter in the default locale is built on every call, so the result is not shared
	 * with other callers.
	 */
	public static DateFormat getDateFormat(String style) {
		return new SimpleDateFormat(style);
	}

	/**
	 * Uses the context held by GameCommunityMain, so that singleton must be initialized before
	 * this is called.
	 */
	public static DisplayMetrics getDisplayMetrics() {
		WindowManager wm = (WindowManager) GameCommunityMain.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * null maps to an empty string instead of throwing, and the output uses the same DATE_LONG
	 * pattern that getDate parses.
	 */
	public static final String getFormatDate(Date date) {
		return date == null ? "" : Const.DATE_LONG.format(date);
	}

	/**
	 * Gives the time one hour before now in DATE_LONG form; for example, at 14:30 it returns 13:30
	 * of the same day.
	 */
	public static final String getLimitedDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -60);
		return getFormatDate(c.getTime());
	}

	public static SpannableString getLinkString(Context context, String linkStr) {
		return getLinkString(context, linkStr, null);
	}

	public static SpannableString getLinkString(Context context, String linkStr, final OnClickListener clickListener) {
		if (TextUtils.isEmpty(linkStr)) {
			return new SpannableString("");
		}

		// Each range is {start, end} with end exclusive, given as positions in the string after
		// the markers are stripped.
		List<int[]> indexes = new ArrayList();
		int index = linkStr.indexOf("@", 0);
		while (index >= 0) {
			int endIndex = linkStr.indexOf("@", index + 1);
			// A missing closing marker makes endIndex -1, which fails this test and ends the scan,
			// so an unmatched @ stays in the text.
			if (endIndex >= index) {
				String link = linkStr.substring(index, endIndex + 1);
				if (link.length() > 2) {
					String text = link.substring(1, link.length() - 1);
					linkStr = linkStr.substring(0, index) + text + linkStr.substring(endIndex + 1);// 去掉@
					indexes.add(new int[] { index, index + text.length() });
					// After both markers are cut out, endIndex points at the last character of the
					// kept text, and the next search starts just past it. Example: "hi @Bob@ ok"
					// becomes "hi Bob ok" with range {3, 6}.
					endIndex = index + text.length() - 1;
				}
				index = linkStr.indexOf("@", endIndex + 1);
			} else {
				break;
			}
		}

		List<int[]> indexes2 = new ArrayList();
		index = linkStr.indexOf("#", 0);
		while (index >= 0) {
			int endIndex = linkStr.indexOf("#", index + 1);
			if (endIndex >= index) {
				String link = linkStr.substring(index, endIndex + 1);
				if (link.length() > 2) {
					String text = link.substring(1, link.length() - 1);
					linkStr = linkStr.substring(0, index) + text + linkStr.substring(endIndex + 1);// 去掉#
					indexes2.add(new int[] { index, index + text.length() });
					// The @ ranges were recorded before this # pair was removed, so each position
					// after the opening # moves back one and each position after the closing #
					// moves back one more. Example: "#t# @B@" first gives "#t# B" with {4, 5};
					// removing the # at 0 and 2 leaves "t B" and shifts the range to {2, 3}.
					for (int[] range : indexes) {
						for (int k = 0; k < 2; k++) {
							range[k] -= (range[k] > index ? 1 : 0) + (range[k] > endIndex ? 1 : 0);
						}
					}
					endIndex = index + text.length() - 1;
				}
				index = linkStr.indexOf("#", endIndex + 1);
			} else {
				break;
			}
		}

		// The # ranges need no adjustment, because the @ pass had already finished when they were
		// recorded.
		SpannableString sp = new SpannableString(linkStr);
		Iterator<int[]> keys = indexes.iterator();
		while (keys.hasNext()) {
			int[] range = keys.next();
			// Highlighted ranges use the gc_text_style color list for text and opaque black as the
			// link color; they have no click handling.
			sp.setSpan(new TextAppearanceSpan(null, 0, -1, context.getResources().getColorStateList(ResourcesUtil.getColor("gc_text_style")), ColorStateList
					.valueOf(0xFF000000)), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Without a listener the # text stays plain and is only stripped of its markers.
		if (clickListener != null) {
			Iterator<int[]> iter2 = indexes2.iterator();
			while (iter2.hasNext()) {
				final int[] range = iter2.next();
				sp.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Every # span calls the same listener with a null view, so the listener
						// cannot tell which tag was tapped.
						clickListener.onClick(null);
					}
				}, range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sp;
	}

	/**
	 * Inflates the loading row and puts the string resId into its gcTvContent view; getTextItem
	 * uses it for types 3 and 4.
	 */
	private static View getLoading(Context ctx, LayoutInflater inflater, int resId) {
		View v = inflater.inflate(ResourcesUtil.getLayout("gc_list_item_loading"), null);
		TextView tvContent = (TextView) v.findViewById(ResourcesUtil.getId("gcTvContent"));
		tvContent.setText(ctx.getString(resId));
		return v;
	}

	/**
	 * Queries activities handling ACTION_MAIN with no category filter and flags 0; the resulting
	 * list of ResolveInfo is what findApp expects.
	 */
	public static List getLocalApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		return context.getPackageManager().queryIntentActivities(intent, 0);// 忽略所有系统定义的任意属性
	}

	/**
	 * Returns whatever XmlResourceParser builds from the text, or null when creating the parser or
	 * parsing throws.
	 */
	public static Object getObjectFromXml(final String xml) {
		Object obj = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));

			XmlResourceParser xpr = new XmlResourceParser(xpp);
			obj = xpr.parse();
		} catch (Exception e) {
			log(TAG, e.getMessage());
		}
		return obj;
	}

	/**
	 * The caller owns the parser and must already have set its input; any exception is swallowed
	 * and gives null.
	 */
	public static Object getObjectFromXml(final XmlPullParser xpp) {
		Object obj = null;
		try {
			XmlResourceParser xpr = new XmlResourceParser(xpp);
			obj = xpr.parse();
		} catch (Exception e) {
			e.getMessage();
		}
		return obj;
	}

	/**
	 * Bytes are decoded with the platform default charset before parsing; a null array throws
	 * inside the try and gives null.
	 */
	public static Object getObjectFromXml(byte[] value) {
		Object obj = null;
		try {
			String xml = new String(value);
			log(TAG, "Response.xml=" + xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));

			XmlResourceParser xpr = new XmlResourceParser(xpp);
			obj = xpr.parse();
		} catch (Exception e) {
			log(TAG, e.getMessage());
		}
		return obj;
	}

	/**
	 * Only bitmaps of at least 50 by 50 are rounded; smaller or null ones come back as the same
	 * object, so callers cannot assume they get a new bitmap.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
		Bitmap roundedCornerBitmap = bitmap;
		if (bitmap != null && bitmap.getWidth() >= 50 && bitmap.getHeight() >= 50) {
			roundedCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(roundedCornerBitmap);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = 10;
			paint.setAntiAlias(true);
			// Clears the new bitmap to transparent, then paints an opaque rounded rectangle with
			// corner radius 10 to serve as a mask.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
			// rounded rectangle stay transparent; only the mask color's full alpha matters, not
			// its hue.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}
		return roundedCornerBitmap;
	}

	/**
	 * Maps the density to a code: high gives 3, medium 2 and low 1. Any other density, for example
	 * extra-high, also gives 3.
	 */
	public static int getScreenType(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();

		Log.i("GameCommunity", "Screen.width=" + display.getWidth());
		Log.i("GameCommunity", "Screen.height=" + display.getHeight());
		display.getMetrics(dm);
		int type;
		switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				type = 3;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				type = 2;
				break;
			case DisplayMetrics.DENSITY_LOW:
				type = 1;
				break;
			default:
				type = 3;
		}
		return type;
	}

	/**
	 * Follows the same rules as getCnDate but reformats with DATE_SHORT.
	 */
	public static final String getShortDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			if (date.length() > 10) {
				Date d = getDate(date);
				if (d == null) {
					return date;
				} else {
					return Const.DATE_SHORT.format(d);
				}
			}
		}
		return date;
	}

	/**
	 * The reference holds null when decoding fails, and the collector may clear it later under
	 * memory pressure, so callers must check get() on each use.
	 */
	public static final SoftReference getSoftBitmapReference(byte[] value) {
		Bitmap bitmap = getBitmapFromBytes(value);
		SoftReference ret = new SoftReference(bitmap);
		return ret;
	}

	/**
	 * Collects every category whose key contains key anywhere, not only as a prefix, except the
	 * exact match. An empty key matches every key except an empty one, and a null key throws.
	 * Results are sorted by ListItem's natural order.
	 */
	public static ListItem[] getSubCategories(String key) {
		List<ListItem> subs = new ArrayList<ListItem>();
		for (Map.Entry<String, Category> c : CommunityActivity.sCategory.entrySet()) {
			if (c.getKey().contains(key) && !key.equals(c.getKey())) {
				subs.add(new ListItem(c.getValue().getKey(), c.getValue().getName()));
			}
		}

		Collections.sort(subs);
		return subs.toArray(new ListItem[0]);
	}

	/**
	 * Example: ("abcdef", 3, true) gives "abc..." and ("abcdef", 3, false) gives "abc"; content no
	 * longer than index, or null or empty, is returned unchanged.
	 */
	public static final String getSubString(String content, int index, boolean isEtc) {
		if (!TextUtils.isEmpty(content)) {
			if (content.length() > index) {
				return isEtc ? content.substring(0, index) + "..." : content.substring(0, index);
			}
		}
		return content;
	}

	/**
	 * Picks a row view by type code: 3 and 4 use the loading layout, 1, 2 and 5 use the
	 * empty-content layout, and any other code returns null.
	 */
	public static View getTextItem(Context ctx, LayoutInflater inflater, byte type) {
		View v = null;
		switch (type) {
			case 3: // loading the first page
				v = getLoading(ctx, inflater, ResourcesUtil.getString("gc_getting_data"));
				break;
			case 4: // loading the next page
				v = getLoading(ctx, inflater, ResourcesUtil.getString("gc_getting_next_page"));
				break;
			case 1: // data is null
				v = getTextItem(ctx, inflater, ResourcesUtil.getString("gc_item_data_is_null"));
				break;
			case 5: // loading failed
				v = getTextItem(ctx, inflater, ResourcesUtil.getString("gc_get_data_failure"));
				break;
			case 2: // empty content
				v = getTextItem(ctx, inflater, ResourcesUtil.getString("gc_empty_content"));
				break;
		}
		return v;
	}

	/**
	 * resId is a string resource shown in the gcTvContent view of the empty-content row.
	 */
	public static View getTextItem(Context ctx, LayoutInflater inflater, int resId) {
		View v = inflater.inflate(ResourcesUtil.getLayout("gc_list_item_empty_content"), null);
		TextView tvContent = (TextView) v.findViewById(ResourcesUtil.getId("gcTvContent"));
		tvContent.setText(ctx.getString(resId));
		return v;
	}

	/**
	 * Makes a grayscale copy by drawing through a zero-saturation color matrix onto an RGB_565
	 * bitmap, which has no alpha channel.
	 */
	public static Bitmap getUnloadedBitmap(Bitmap bitmap, boolean isRecycle) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap unloaded = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(unloaded);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.0f);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// Recycling frees the source, so with isRecycle true the caller must not use bitmap again.
		if (isRecycle) {
			bitmap.recycle();
		}
		return unloaded;
	}

	/**
	 * Reads the global airplane-mode flag and treats a missing setting as off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * True only when a Wi-Fi network and at least one network of another type are CONNECTED at the
	 * same time; either kind alone gives false.
	 */
	public static boolean isAvailableMultiNetworks(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		boolean cmcc = false;
		boolean wifi = false;

		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					if (infos[i].getType() == ConnectivityManager.TYPE_WIFI) {
						log("Network", "network [" + Const.Network.WIFI + "] is available");
						wifi = true;
					} else {
						log("Network", "network [" + infos[i].getExtraInfo() + "] is available");
						cmcc = true;
					}
				}
			}
		}
		return wifi && cmcc;
	}

	public static boolean isLowMemory(Context context) {
		return false;
	}

	/**
	 * On OMS the check is skipped and false is returned.
	 */
	public static boolean isMultiNetworks(final Context context) {
		if (GameCommunityMain.isOMS()) {
			return false;
		}
		if (Util.isAvailableMultiNetworks(context)) {
			// The dialog does not block, so true is returned while it is still open; its positive
			// button opens the wireless settings screen, and a failure there is only printed.
			showConfirmDialog(context, context.getString(ResourcesUtil.getString("gc_network_multi_networks")), new OnClickListener() {

				public void onClick(View v) {
					try {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, null);
			return true;
		}
		return false;
	}

	/**
	 * Matches connected networks by their OmsNetwork access-point type; TextUtils.equals treats
	 * two nulls as equal, so a null apType matches a connected network that has no type.
	 */
	public static boolean isNetworkAvailable(Context context, String apType) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w("Network", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED && TextUtils.equals(apType, OmsNetwork.getApType(infos[i]))) {
						Log.v("Network", "network " + apType + " is available");
						return true;
					}
				}
			}
		}
		Log.v("Network", "network " + apType + " is not available");
		return false;
	}

	/**
	 * Checks only the active network, so a network that is connected but not active counts as not
	 * connected here.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (connected) {
			log("Network", "network [" + GameCommunityMain.getCurrentNetwork() + "] is connected.");
		}
		return connected;
	}

	/**
	 * Any state other than SIM_STATE_READY, including absent, locked or unknown, counts as
	 * unavailable.
	 */
	public static boolean isSimcardAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Compares the canonical and absolute paths, so the result is also true when a parent
	 * directory is a link or the path has . or .. segments; an IOException gives false.
	 */
	public static boolean isSymblic(File file) {
		boolean ret;
		try {
			ret = !file.getCanonicalPath().equals(file.getAbsolutePath());
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Reads a flat XML resource in which each element name becomes a property key and its text
	 * becomes the value. A resource that cannot be opened leaves p untouched, while errors during
	 * reading are rethrown as RuntimeException.
	 */
	public static void loadPropertiesFromXMLResource(Context context, Properties p, int xmlresid) {
		android.content.res.XmlResourceParser parse;
		try {
			parse = context.getResources().getXml(xmlresid);
		} catch (Exception ex) {
			parse = null;
		}

		if (parse != null) {
			try {
				// read parameters from xml
				int type = parse.getEventType();
				String keyname = null;
				while (parse.getEventType() != XmlPullParser.END_DOCUMENT) {
					// type holds the current event and is refreshed after each next(), so when
					// text arrives, keyname is the name of the most recent start tag.
					if (type == XmlPullParser.START_TAG) {
						keyname = parse.getName();
					} else if (parse.getEventType() == XmlPullParser.TEXT) {
						// Text is stored under the last seen element name, so a repeated name
						// keeps its last value.
						p.setProperty(keyname, parse.getText());
					}
					parse.next();
					type = parse.getEventType();
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			parse.close();
		}
	}

	public static void log(final String tag, final String msg) {
	}

	/**
	 * A null context returns silently; an exception from startActivity, such as no activity for
	 * the URI, is printed and swallowed.
	 */
	public static void openUrl(final Context context, final String url) {
		if (context == null) {
			return;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Allocates a buffer of the file's length, narrowed to int, and fills it with a single read
	 * call.
	 */
	public static byte[] readWholeFile(String file) throws IOException {
		File f = new File(file);
		int len = (int) f.length();
		InputStream is = new FileInputStream(f);

		byte[] buf = new byte[len];
		try {
			is.read(buf);
		} finally {
			is.close();
		}

		return buf;
	}

	/**
	 * Starts the process without waiting for it or reading its output, and drops any exception.
	 */
	public static void run(String cmd) {
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * fileName must include a parent directory, since getParentFile returns null for a bare name;
	 * missing parents are created and an existing file is overwritten.
	 */
	public static void saveFile(byte[] value, String fileName) throws IOException {
		File file = new File(fileName);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(value);
		} finally {
			out.close();
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Zero specs mean MeasureSpec.UNSPECIFIED, so each row reports its natural height with
			// no width constraint.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. Example: three rows of 40 px with a 2 px
		// divider give 124. With zero rows the height is minus one divider height, so a 1 px
		// divider yields -1, the value of MATCH_PARENT.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 *
	 * @param context
	 * @param message
	 * @param listener
	 * @return AlertDialog
	 */
	public static AlertDialog showAlertDialog(Context context, String message, OnClickListener listener) {
		// Uses the default information title.
		return showAlertDialog(context, message, null, listener);
	}

	/**
	 *
	 * @param context
	 * @param message
	 * @param listener
	 * @return AlertDialog
	 */
	public static AlertDialog showAlertDialog(Context context, String message, String title, OnClickListener listener) {
		// A null message is shown as the word null, which is what String.valueOf returns for a
		// null reference.
		if (message == null) {
			message = String.valueOf(message);
		}

		AlertDialog alertDialog = null;
		// The dialog cannot be dismissed with back or an outside touch; the only way out is the
		// positive button, whose listener gets a null view.
		alertDialog = new AlertDialog.Builder(context).setTitle(title != null ? title : context.getString(ResourcesUtil.getString("gc_dialog_information"))).setMessage(message)
				.setCancelable(false).
				setPositiveButton(ResourcesUtil.getString("gc_dialog_sure"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClick(null);
						}
					}
				}).
				create();

		alertDialog.show();
		return alertDialog;
	}

	/**
	 *
	 * @param context
	 * @param message
	 * @param yesListener
	 * @param noListener
	 * @return AlertDialog
	 */
	public static AlertDialog showConfirmDialog(Context context, String message, int positiveResId, int negativeResId, OnClickListener yesListener,
			OnClickListener noListener) {
		// positiveResId and negativeResId are string resource ids used as the button labels; each
		// listener gets a null view, and a null listener just closes the dialog.
		if (message == null) {
			message = String.valueOf(message);
		}
		AlertDialog alertDialog = null;
		alertDialog = new AlertDialog.Builder(context).setTitle(ResourcesUtil.getString("gc_dialog_information"))

				.setMessage(message).setCancelable(false)

				.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (yesListener != null) {
							yesListener.onClick(null);
						}
					}
				})

				.setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (noListener != null) {
							noListener.onClick(null);
						}
					}
				}).

				create();

		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Supplies the sure and clear labels; isMultiNetworks uses this form.
	 */
	public static AlertDialog showConfirmDialog(Context context, String message, OnClickListener yesListener, OnClickListener noListener) {
		return showConfirmDialog(context, message, ResourcesUtil.getString("gc_dialog_sure"), ResourcesUtil.getString("gc_dialog_clear"), yesListener,
				noListener);
	}

	/**
	 * Shows three buttons, each forwarding to its listener with a null view; a null listener just
	 * closes the dialog.
	 */
	public static AlertDialog showConfirmDialog(Context context, String message, OnClickListener positiveListener, OnClickListener neutralListener,
			OnClickListener negativeListener) {
		if (message == null) {
			message = String.valueOf(message);
		}
		AlertDialog alertDialog = null;
		alertDialog = new AlertDialog.Builder(context).setTitle(ResourcesUtil.getString("gc_dialog_information"))

				.setMessage(message).setCancelable(false)

				.setPositiveButton(ResourcesUtil.getString("gc_dialog_positive"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (positiveListener != null) {
							positiveListener.onClick(null);
						}
					}
				})

				.setNeutralButton(ResourcesUtil.getString("gc_dialog_neutral"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (neutralListener != null) {
							neutralListener.onClick(null);
						}
					}
				})

				.setNegativeButton(ResourcesUtil.getString("gc_dialog_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (negativeListener != null) {
							negativeListener.onClick(null);
						}
					}
				}).create();

		alertDialog.show();

		return alertDialog;

	}

	public static final void showMessage(Context ctx, int resId) {
		// Short duration, not centered.
		showMessage(ctx, resId, Toast.LENGTH_SHORT, false);
	}

	public static final void showMessage(Context ctx, int resId, int time) {
		showMessage(ctx, resId, time, false);
	}

	public static final void showMessage(Context ctx, int resId, int time, boolean isCenter) {
		Toast toast = Toast.makeText(ctx, resId, time);
		toast.show();
		if (isCenter) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
	}

	public static final void showMessage(Context ctx, String msg) {
		showMessage(ctx, msg, Toast.LENGTH_SHORT);
	}

	public static final void showMessage(Context ctx, String msg, int time) {
		Toast.makeText(ctx, msg, time).show();
	}

	/**
	 * Returns the parsed object only when it is a User; null input, other result types and XML or
	 * IO errors give null, and only XML errors are printed.
	 */
	public static User userFromString(String value) {
		if (value == null) {
			return null;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(new String(value)));
			Object obj = new XmlResourceParser(xpp).parse();

			if (obj == null || !(obj instanceof User)) {
				return null;
			} else {
				return (User) obj;
			}
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
}
