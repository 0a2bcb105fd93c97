package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvotor.mobile.framework.c.Platform;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.sdk.common.ResourceHelper;
import standin.community.CommunityServer;

/**
 * The start: the host's part only. Runs game.main.MIDlet under Robolectric (the device stand-in,
 * graphics NATIVE, an 800x480 landscape screen) with the stand-in community server from stubs/ on a
 * free port, idles the main looper while the GameLoop thread runs, and feeds it a script (file
 * argument, else stdin), one command a line:
 *
 *   tap X Y                  touch down and up at X Y (screen pixels)
 *   drag X1 Y1 X2 Y2         touch down, move, up
 *   key NAME                 a key press: BACK, MENU, VOLUME_UP, VOLUME_DOWN, ENTER, ... (KeyEvent.KEYCODE_NAME)
 *   wait MS                  let the program run
 *   until STATE [MS]         let it run until GameScreen.state is STATE (at most MS, default 60000)
 *   shot [FILE.png]          screenshot: the game's back buffer, or the view tree of a community screen
 *   open Activity [k=v ...]  start an Activity (short names: cn.telvebex.gamecommunity.activity); k:int=5, k:bool=true
 *   click ID|TEXT            click the view with that id name (or that text) in the top window
 *   hold MS X Y|ID|TEXT      a touch held MS ms (a long press) at X Y, or on that view
 *   type ID TEXT             set the text of that view
 *   dump                     the top window's view tree: class, #id name, "text"
 *   until login [MS]         let it run until the community has a logged-in user
 *   charge CODE MOBILE [VERI]  the billing host's Charge.charge at the stand-in's /charging ("-": empty)
 *   rank MSISDN SCORE        the host's GameCommunity.commitScoreWithRank (its rank dialog shows)
 *
 * After each line it prints the GameScreen state, the top screen, a dialog shown and a new toast.
 * What the device would do it does here: it starts the Activities the program asks for (singleTask
 * brings the old one back, FLAG_ACTIVITY_SINGLE_TOP hands the intent to the top one of that class),
 * closes finished ones (a covered one before a new screen is created) and hands their result to the
 * screen that asked for it, and hands a sent text message to the stand-in's /sms (from this phone's number) and reports it sent.
 *
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=launcher.Launcher -Dexec.args=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launcher {
	/** This handset: its SIM and number (Alice's msisdn in the stand-in's seed data). */
	static final String PHONE = "13800000001";
	static final String IMSI = "460001380000001";

	public static void main(String[] args) {
		System.setProperty("launcher.args", String.join("\u001f", args));
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = new JUnitCore().run(Launcher.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Screens started for a result: who asked, with which request code. */
	private final Map<Activity, Request> requests = new HashMap<Activity, Request>();
	private Application app;
	private CommunityServer server;
	private volatile Throwable crash;
	private long clock;
	private int toasts;
	private int shots;
	/** The window the touch now going on started on. */
	private View touched;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = CommunityServer.start(0);
		System.setProperty("community.server.url", server.getBaseUrl());
		System.setProperty("community.proxy.host", "127.0.0.1"); // never the fixed cmwap proxy the code names
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setSubscriberId(IMSI);
		phone.setLine1Number(PHONE);
		// The device stand-in's media player knows no file: each sound plays as a day of silence (a
		// short one that loops sends Robolectric's player round in circles on a seek past its end).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
		System.out.println("community stand-in server " + server.getBaseUrl() + ", phone " + PHONE);

		String args = System.getProperty("launcher.args", "");
		BufferedReader script = args.isEmpty()
				? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(args.split("\u001f")[0]), StandardCharsets.UTF_8);
		clock = System.currentTimeMillis();
		startActivity(new Intent(app, Class.forName("game.main.MIDlet")));
		settle(200);
		System.out.println("0: start -> " + status());
		int n = 0;
		for (String line; (line = script.readLine()) != null; ) {
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			try {
				perform(line);
			} catch (ScriptError e) {
				System.out.println("  " + e.getMessage());
			}
			settle(100);
			System.out.println(n + ": " + line + " -> " + status());
		}
		server.stop();
	}

	private void perform(String line) throws Exception {
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "tap":
				touch(num(w, 1), num(w, 2), num(w, 1), num(w, 2), 0, TAP);
				break;
			case "drag":
				touch(num(w, 1), num(w, 2), num(w, 3), num(w, 4), 10, TAP);
				break;
			case "hold":
				if (w.length == 4 && w[2].matches("\\d+") && w[3].matches("\\d+")) {
					touch(num(w, 2), num(w, 3), num(w, 2), num(w, 3), 0, num(w, 1));
				} else {
					click(find(line.substring(line.indexOf(w[1]) + w[1].length()).trim()), num(w, 1));
				}
				break;
			case "key":
				key(w.length > 1 ? w[1] : "");
				break;
			case "wait":
				settle(num(w, 1));
				break;
			case "until":
				if (w.length > 1 && w[1].equals("login")) {
					for (long end = System.currentTimeMillis() + (w.length > 2 ? num(w, 2) : 60000); !GameCommunityMain.getInstance().getLoginControllor().isUserLoggedIn(); ) {
						if (System.currentTimeMillis() > end) {
							throw new ScriptError("no login");
						}
						settle(50);
					}
					break;
				}
				for (long end = System.currentTimeMillis() + (w.length > 2 ? num(w, 2) : 60000); !String.valueOf(num(w, 1)).equals(state()); ) {
					if (System.currentTimeMillis() > end) {
						throw new ScriptError("state " + w[1] + " not reached");
					}
					settle(50);
				}
				break;
			case "shot":
				shot(w.length > 1 ? w[1] : "shot-" + (++shots) + ".png");
				break;
			case "open":
				open(w);
				break;
			case "click":
				click(find(line.substring(line.indexOf(w[1]))), TAP);
				break;
			case "type":
				View field = find(w.length > 1 ? w[1] : "");
				if (!(field instanceof TextView)) {
					throw new ScriptError(w[1] + " takes no text");
				}
				((TextView) field).setText(line.substring(line.indexOf(w[1]) + w[1].length()).trim());
				break;
			case "dump":
				for (View root : windows()) {
					dump(root, "  ");
				}
				break;
			case "charge":
				charge(w);
				break;
			case "rank":
				GameCommunity.commitScoreWithRank(top(), w.length > 1 ? w[1] : "", num(w, 2));
				break;
			default:
				throw new ScriptError("unknown command: " + w[0]);
		}
	}

	private static int num(String[] w, int i) throws ScriptError {
		try {
			return Integer.parseInt(w[i]);
		} catch (RuntimeException e) {
			throw new ScriptError("a number is missing in: " + String.join(" ", w));
		}
	}

	/** A script line that can't be done; the script goes on. */
	static final class ScriptError extends Exception {
		ScriptError(String message) {
			super(message);
		}
	}

	// ---------------------------------------------------------------- time

	/** Runs the main looper for ms of real time, its clock kept with the wall clock. */
	private void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			forwardSms();
			closeFinished(false);
			startRequested();
			closeFinished(true);
			focus();
			if (crash != null) {
				throw new IllegalStateException("the program crashed", crash);
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	// ---------------------------------------------------------------- input

	/** How long a tap holds the touch, ms. */
	private static final int TAP = 60;

	private void touch(int x1, int y1, int x2, int y2, int moves, long hold) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x1, y1, 0));
		settle(hold);
		for (int i = 1; i <= moves; i++) {
			touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0));
			settle(30);
		}
		touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/**
	 * A gesture goes to the window it starts on: a dialog takes every touch; a popup takes those on
	 * it, one elsewhere closes it (outside touchable) and goes to the window below.
	 */
	private void touch(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			List<View> roots = windows();
			touched = roots.get(0);
			for (int i = roots.size() - 1; i > 0 && touched == roots.get(0); i--) {
				PopupWindow popup = shadowOf(app).getLatestPopupWindow();
				if (dialog() != null || frame(roots.get(i)).contains((int) e.getX(), (int) e.getY())) {
					touched = roots.get(i);
				} else if (popup != null && popup.isOutsideTouchable()) {
					popup.dismiss();
				}
			}
		}
		Rect at = frame(touched);
		e.offsetLocation(-at.left, -at.top);
		touched.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A window's place on the screen, as the window manager puts it by its gravity and offset. */
	private Rect frame(View root) {
		View screen = top().getWindow().getDecorView();
		Rect whole = new Rect(0, 0, screen.getWidth(), screen.getHeight());
		if (root == screen || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
			return whole;
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		Rect r = new Rect();
		Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), whole, lp.x, lp.y, r);
		return r;
	}

	private void key(String name) throws Exception {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new ScriptError("unknown key: " + name);
		}
		key(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 0));
		settle(60);
		key(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
	}

	/** Keys go to the focused window: a dialog, else the top screen (the popups here take no focus). */
	private void key(KeyEvent e) {
		Dialog d = dialog();
		if (d != null) {
			d.dispatchKeyEvent(e);
		} else {
			top().dispatchKeyEvent(e);
		}
	}

	/** The view with that id name, else with that text, in the windows from the top down. */
	private View find(String name) throws ScriptError {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = id != 0 ? roots.get(i).findViewById(id) : withText(roots.get(i), name);
			if (v != null) {
				return v;
			}
		}
		throw new ScriptError("no view " + name);
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A touch held hold ms on the view's middle; one not on the screen is clicked, or the clickable one
	 * around it, or its list row.
	 */
	private void click(View v, long hold) throws Exception {
		Rect shown = new Rect();
		if (v.isShown() && v.getGlobalVisibleRect(shown)) {
			Rect at = frame(v.getRootView());
			shown.offset(at.left, at.top);
			touch(shown.centerX(), shown.centerY(), shown.centerX(), shown.centerY(), 0, hold);
			return;
		}
		if (hold > TAP) {
			throw new ScriptError("the view is not on the screen");
		}
		for (View t = v; ; t = (View) t.getParent()) {
			ViewParent p = t.getParent();
			if (t.isClickable() || !(p instanceof View)) {
				t.performClick();
				return;
			}
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(t);
				list.performItemClick(t, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	private void open(String[] w) throws Exception {
		if (w.length < 2) {
			throw new ScriptError("open needs an Activity class");
		}
		String name = w[1].contains(".") ? w[1] : "cn.telvebex.gamecommunity.activity." + w[1];
		Intent intent;
		try {
			intent = new Intent(app, Class.forName(name));
		} catch (ClassNotFoundException e) {
			throw new ScriptError("no class " + name);
		}
		for (int i = 2; i < w.length; i++) {
			String[] kv = w[i].split("=", 2);
			String value = kv.length > 1 ? kv[1] : "";
			if (kv[0].endsWith(":int")) {
				intent.putExtra(kv[0].substring(0, kv[0].length() - 4), num(kv, 1));
			} else if (kv[0].endsWith(":bool")) {
				intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(value));
			} else {
				intent.putExtra(kv[0], value);
			}
		}
		top().startActivity(intent);
	}

	/** The billing client's host: sets it up on the top screen and charges at the stand-in's billing URL. */
	private void charge(String[] w) {
		ResourceHelper.init(app);
		GameInterface.getInstance().initialize(top());
		Charge.charge(server.getBaseUrl() + "/charging", value(w, 1), value(w, 2), value(w, 3), new Charge.ChargeCallback() {
			@Override
			public void onSuccess() {
				System.out.println("  (billing) charge: paid");
			}

			@Override
			public void onFailure(String message) {
				System.out.println("  (billing) charge failed: " + message);
			}
		});
	}

	/** A script's value; "-" or none is empty. */
	private static String value(String[] w, int i) {
		return i < w.length && !w[i].equals("-") ? w[i] : "";
	}

	// ---------------------------------------------------------------- the device's part

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The top screen's window, then the dialogs and the popup shown over it. */
	private List<View> windows() {
		List<View> roots = new ArrayList<View>();
		roots.add(top().getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				roots.add(d.getWindow().getDecorView());
			}
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView().getRootView());
		}
		return roots;
	}

	/** The top screen has the window focus unless a dialog shows over it. */
	private void focus() {
		if (!stack.isEmpty() && top().hasWindowFocus() != (dialog() == null)) {
			stack.get(stack.size() - 1).windowFocusChanged(dialog() == null);
		}
	}

	private void startRequested() throws Exception {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			// The same start as its caller logged it, with the request code (-1: no result asked).
			Activity caller = stack.isEmpty() ? null : top();
			ShadowActivity.IntentForResult asked = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
			ComponentName c = next.getComponent();
			if (c == null) {
				System.out.println("  (device) nothing here opens " + next);
				continue;
			}
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass().getName().equals(c.getClassName())
						&& (app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
						|| i == stack.size() - 1 && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
					while (stack.size() > i + 1) {
						stack.get(stack.size() - 1).get().finish();
						closeFinished(true);
					}
					stack.get(i).newIntent(next);
					next = null;
					break;
				}
			}
			if (next != null) {
				Activity started = startActivity(next);
				if (asked != null && asked.requestCode >= 0) {
					requests.put(started, new Request(caller, asked.requestCode));
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Activity startActivity(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
		return top();
	}

	/** A screen started for a result: the caller and its request code. */
	private record Request(Activity caller, int code) {
	}

	/**
	 * Closes the finished screens; a covered one goes at once, before a screen asked for after it is
	 * created, the top one (withTop) only after the new one shows.
	 */
	private void closeFinished(boolean withTop) {
		for (int i = stack.size() - (withTop ? 1 : 2); i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (stack.isEmpty()) {
				System.out.println("  (device) the last screen closes: the program ends");
			}
			if (wasTop) {
				c.windowFocusChanged(false).pause();
			}
			c.stop().destroy();
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).restart();
			}
			// The result goes to the screen that asked, before it resumes.
			Request r = requests.remove(c.get());
			if (r != null && stack.stream().anyMatch(s -> s.get() == r.caller())) {
				shadowOf(r.caller()).callOnActivityResult(r.code(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).resume();
			}
		}
	}

	/** A text message the program sent: the stand-in server gets it, the program hears it was sent. */
	private void forwardSms() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		if (p == null) {
			return;
		}
		sms.clearLastSentTextMessageParams();
		String form = "from=" + URLEncoder.encode(PHONE, "UTF-8") + "&text=" + URLEncoder.encode(p.getText(), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + "/sms").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String reply;
		try (InputStream in = conn.getInputStream()) {
			reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		System.out.println("  (device) SMS to " + p.getDestinationAddress() + " \"" + p.getText() + "\": stand-in says " + reply);
		report(p.getSentIntent());
		report(p.getDeliveryIntent());
	}

	/** The radio's report: result OK. One at a time, as a receiver holds one pending result. */
	private void report(PendingIntent pending) {
		if (pending != null) {
			app.sendOrderedBroadcast(shadowOf(pending).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// ---------------------------------------------------------------- output

	/** GameScreen.state, "-" before the screen exists. */
	private static String state() {
		try {
			Class<?> type = Class.forName("game.main.GameScreen");
			Object screen = type.getMethod("getInstance").invoke(null);
			Field state = type.getDeclaredField("state");
			state.setAccessible(true);
			return screen == null ? "-" : String.valueOf(state.get(screen));
		} catch (ReflectiveOperationException e) {
			return "?";
		}
	}

	private String status() {
		StringBuilder s = new StringBuilder("state ").append(state());
		if (stack.isEmpty()) {
			return s.append(", ended").toString();
		}
		if (!top().getClass().getName().equals("game.main.MIDlet")) {
			s.append(", screen ").append(top().getClass().getSimpleName());
		}
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			ShadowAlertDialog a = shadowOf((AlertDialog) d);
			CharSequence message = a.getMessage();
			s.append(", dialog \"").append(a.getTitle()).append(message == null || message.length() == 0 ? "" : ": " + message).append('"');
		} else if (d != null) {
			s.append(", dialog ").append(d.getClass().getSimpleName());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			s.append(", toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		return s.toString();
	}

	private void shot(String file) throws Exception {
		List<View> roots = windows();
		Bitmap b;
		if (top().getClass().getName().equals("game.main.MIDlet")) {
			b = Platform.buffer.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		} else {
			b = Bitmap.createBitmap(roots.get(0).getWidth(), roots.get(0).getHeight(), Bitmap.Config.ARGB_8888);
			roots.get(0).draw(new Canvas(b));
		}
		for (View above : roots.subList(1, roots.size())) {
			Canvas c = new Canvas(b);
			Rect at = frame(above);
			c.translate(at.left, at.top);
			above.draw(c);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new ScriptError("can't write " + file + ": " + e.getMessage());
		}
		System.out.println("  saved " + file);
	}

	private void dump(View v, String indent) {
		if (v.getVisibility() == View.GONE) {
			return;
		}
		StringBuilder s = new StringBuilder(indent).append(v.getClass().getName().replaceFirst("^android\\.(widget|view)\\.", ""));
		if (v.getId() != View.NO_ID) {
			try {
				s.append(" #").append(app.getResources().getResourceEntryName(v.getId()));
			} catch (android.content.res.Resources.NotFoundException e) {
				s.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.getVisibility() == View.INVISIBLE) {
			s.append(" (invisible)");
		}
		System.out.println(s);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
