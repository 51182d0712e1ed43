/*
 * Runs the whole puzzle game as one activity: it builds the four screens inside a ScreenSwitcher,
 * wires their listeners so that taps, back presses and shakes move the player between intro,
 * difficulty, menu and puzzle, and loads button, music and per-letter sounds through SoundManager.
 * The unlocked state comes from GoogleInApp through onEntitlementChanged, is kept under
 * "ContentUnlocked" in the "ContentDB" preferences, and is read back at startup to lock or unlock
 * menu content. Menu progress is saved to the activity's own preferences when a puzzle is
 * completed and in onStop. Lifecycle callbacks pause and resume shake detection, mute and unmute
 * sound, and register a receiver for the user-present broadcast.
 */
package com.brarezo.myfirstpuzzlesdino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class MyFirstPuzzles extends Activity {

	/**
	 * These indexes must match the order of the screens array built in onCreate: intro 0,
	 * difficulty 1, menu 2, puzzle 3.
	 */
	private static final int MENU_IDX = 2;
	private static final int PUZZLE_IDX = 3;
	private static final int DIFFICULTY_IDX = 1;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final boolean INTERNAL_MORE_GAMES = false;
	private static final boolean FUHU = false;
	private static final boolean AMAZON = false;

	private static final String AMAZON_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";

	private ScreenSwitcher m_switcher;
	private boolean m_unlocked;
	private IntroScreen m_intro;
	private DifficultyScreen m_difficulty;
	private MenuScreen m_menu;
	private PuzzleScreen m_puzzle;
	private int m_buttonClickedSnd;
	private int m_letterSnd[];

	private ShakeHandler m_shakeHandler;
	private WebView mMore;
	private Handler mMoreHandler;

	private BroadcastReceiver mUnlockedReceiver;
	private ProgressBar mLoading;

	private static final String PRODUCTID = "lvlunlock";

	/**
	 * Dialog id for the parental question shown before a purchase; it shares one id space with
	 * DIALOG_CANNOT_CONNECT_ID in onCreateDialog.
	 */
	private static final int PARENTAL_CONTROL = 3;

	private GoogleInApp mInAppHandler;

	private static String TAG = "MyFirstPuzzlesTransactions";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Calls onResume again once the user dismisses the keyguard, so sound that stayed muted
		// while the screen was locked is unmuted at that point.
		mUnlockedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				MyFirstPuzzles.this.onResume();
			}
		};

		SoundManager.init(this);

		// Each entitlement change updates the menu lock and persists the flag, so the next
		// onCreate starts with the last known state before the store answers.
		mInAppHandler = new GoogleInApp(MyFirstPuzzles.this) {

			@Override
			protected void onEntitlementChanged(boolean entitled) {
				m_unlocked = entitled;
				m_menu.setLocked(!m_unlocked);
				SharedPreferences content = getSharedPreferences("ContentDB",
						MODE_PRIVATE);
				SharedPreferences.Editor contentEdit = content.edit();
				contentEdit.putBoolean("ContentUnlocked", entitled);
				contentEdit.commit();
			}
		};

		m_buttonClickedSnd = SoundManager.load(getApplicationContext(),
				R.raw.button);
		m_switcher = findViewById(R.id.switcher);
		mMore = findViewById(R.id.more);
		mLoading = findViewById(R.id.loading);
		WebViewClient client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				Uri uri = Uri.parse(url);
				if (uri.getHost().equals("market.android.com")) {
					String app = uri.getQueryParameter("id");
					final Intent intent = new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse("market://details?id=" + app));
					final PackageManager manager = getPackageManager();
					final List<ResolveInfo> list = manager
							.queryIntentActivities(
									intent,
									PackageManager.MATCH_DEFAULT_ONLY);

					// With no activity able to handle the market link, a toast is shown and no
					// activity is started.
					if (list.size() > 0) {
						startActivity(intent);
					} else {
						Toast.makeText(MyFirstPuzzles.this,
								R.string.marketNotFound,
								1000).show();
					}

					ret = true;
				}

				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoading.setVisibility(View.INVISIBLE);
			}

		};
		mMore.setInitialScale(1);
		mMore.setWebViewClient(client);
		// This handler is created on the main thread, so setMoreVisibility can be called from
		// anywhere and the WebView is still touched on the thread that owns it. A visible request
		// also reloads the website page.
		mMoreHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int viz = msg.getData().getInt("viz");
				if (viz == View.VISIBLE) {
					mMore.loadUrl(getString(R.string.website_uri));
				}
				mMore.setVisibility(viz);
			}
		};

		try {
			// The order of this array sets the screen indexes used by changeScreen. If any
			// constructor throws, the error is only logged.
			m_switcher.mScreens = new Screen[] {
					m_intro = new IntroScreen(m_switcher),
					m_difficulty = new DifficultyScreen(m_switcher),
					m_menu = new MenuScreen(m_switcher),
					m_puzzle = new PuzzleScreen(m_switcher) {

						private Bitmap m_order;
						private Paint mOrderTextPaint;
						private float mOrderTextPosX;
						private float mOrderTextPosY;
						private float mOrderTextSpaceX;
						private int m_nPieces;

						@Override
						protected void redrawOrderPanel(Canvas canvas,
								float slideFactor, int nPieces) {
							// Must run before drawOrder, which reuses the paint, positions and
							// piece count set here. The panel bitmap is decoded on each call and
							// recycled right after drawing.
							m_nPieces = nPieces;

							m_order = BitmapFactory.decodeResource(
									m_switcher.getResources(),
									R.drawable.order_panel);

							int orderPanelY = Math.round(m_switcher
									.getActualHeight() / slideFactor)
									- m_order.getHeight();

							canvas.drawBitmap(m_order, 0, orderPanelY, null);
							m_order.recycle();

							mOrderTextPaint = new TextPaint(
									Paint.ANTI_ALIAS_FLAG);
							mOrderTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
							mOrderTextPaint.setTextSize(35.0f);

							mOrderTextPosX = 15.0f;
							// ascent() is negative, so subtracting it sets the baseline such that
							// the top of the letters sits about 13 px below the panel top.
							mOrderTextPosY = orderPanelY + 13
									- mOrderTextPaint.ascent();

							// Integer division: with 4 pieces the spacing is 310 / 3 = 103, so
							// letters land at x = 15, 118, 221 and 324.
							mOrderTextSpaceX = 310 / (m_nPieces - 1);

						}

						@Override
						protected void drawOrder(Canvas canvas, int pieceIdx) {
							// Draws one letter per piece, starting at 'A' plus the puzzle's shift.
							// The piece at pieceIdx is drawn white and the rest black.
							for (int i = 0; i < m_nPieces; i++) {
								if (i == pieceIdx) {
									mOrderTextPaint.setColor(Color.WHITE);
								} else {
									mOrderTextPaint.setColor(Color.BLACK);
								}

								canvas.drawText(
										Character
												.toString((char) ('A'
														+ i
														+ getCharShift(MyFirstPuzzles.this.m_puzzle
																.getPuzzleId()))),
										mOrderTextPosX + mOrderTextSpaceX * i,
										mOrderTextPosY, mOrderTextPaint);
							}

						}

					} };

		} catch (Exception e) {
			Log.e(getClass().getName(), "Could not load screen", e);
		}

		// Index 0 is the "a" sound through index 25 for "z". onPieceLocked picks from this table
		// with the same shift used for the drawn letters, so the sound matches the letter shown.
		m_letterSnd = new int[] {
				SoundManager.load(getApplicationContext(), R.raw.a),
				SoundManager.load(getApplicationContext(), R.raw.b),
				SoundManager.load(getApplicationContext(), R.raw.c),
				SoundManager.load(getApplicationContext(), R.raw.d),
				SoundManager.load(getApplicationContext(), R.raw.e),
				SoundManager.load(getApplicationContext(), R.raw.f),
				SoundManager.load(getApplicationContext(), R.raw.g),
				SoundManager.load(getApplicationContext(), R.raw.h),
				SoundManager.load(getApplicationContext(), R.raw.i),
				SoundManager.load(getApplicationContext(), R.raw.j),
				SoundManager.load(getApplicationContext(), R.raw.k),
				SoundManager.load(getApplicationContext(), R.raw.l),
				SoundManager.load(getApplicationContext(), R.raw.m),
				SoundManager.load(getApplicationContext(), R.raw.n),
				SoundManager.load(getApplicationContext(), R.raw.o),
				SoundManager.load(getApplicationContext(), R.raw.p),
				SoundManager.load(getApplicationContext(), R.raw.q),
				SoundManager.load(getApplicationContext(), R.raw.r),
				SoundManager.load(getApplicationContext(), R.raw.s),
				SoundManager.load(getApplicationContext(), R.raw.t),
				SoundManager.load(getApplicationContext(), R.raw.u),
				SoundManager.load(getApplicationContext(), R.raw.v),
				SoundManager.load(getApplicationContext(), R.raw.w),
				SoundManager.load(getApplicationContext(), R.raw.x),
				SoundManager.load(getApplicationContext(), R.raw.y),
				SoundManager.load(getApplicationContext(), R.raw.z) };

		// A shake resets only the puzzle or the menu screen. On the other screens it is ignored.
		m_shakeHandler = new ShakeHandler() {

			@Override
			protected void onShake() {
				Screen screen = m_switcher.getCurrentScreen();
				if (screen == m_puzzle) {
					m_puzzle.reset();
				} else if (screen == m_menu) {
					m_menu.reset();
				}
			}
		};

		m_intro.setListener(new IntroScreen.ButtonClickedListener() {

			@Override
			public void onButtonClicked() {
				SoundManager.play(m_buttonClickedSnd);
				changeScreen(DIFFICULTY_IDX, 1);
				SoundManager.playMusic(getApplicationContext(), R.raw.ambiant,
						true);
			}

		});

		m_difficulty
				.setListener(new DifficultyScreen.DifficultyListener() {

					@Override
					public void onDifficultyChanged(int level) {
						SoundManager.play(m_buttonClickedSnd);
						// A level of -1 stands for the more-games button rather than a difficulty.
						if (level == -1) {
							showMoreGames();
						} else {
							m_menu.setDifficulty(level);
							changeScreen(MENU_IDX, 1);
						}
					}
				});

		m_menu.setListener(new MenuScreen.MenuListener() {

			@Override
			public void onMenuItemActivated(int itemIdx) {
				SoundManager.play(m_buttonClickedSnd);
				if (itemIdx == -1) {
					showMoreGames();
				} else {
					selectPuzzle(itemIdx);
					SoundManager.playMusic(getApplicationContext(),
							R.raw.startlevel);
					changeScreen(PUZZLE_IDX, 1);
				}
			}

			@Override
			public void onBackPressed() {
				SoundManager.play(m_buttonClickedSnd);
				changeScreen(DIFFICULTY_IDX, 0);
			}

			// Any failure while checking purchase support, not only a false result, falls back to
			// the cannot-connect dialog.
			@Override
			public void onLockedContentPressed() {
				try {
					if (mInAppHandler.isPurchaseSupported()) {
						showDialog(PARENTAL_CONTROL);
					} else {
						showDialog(DIALOG_CANNOT_CONNECT_ID);
					}
				} catch (Throwable e) {
					showDialog(DIALOG_CANNOT_CONNECT_ID);
				}
			}

		});

		m_puzzle.setListener(new PuzzleScreen.PuzzleStatusListener() {

			@Override
			public void onPuzzleCompleted() {
				// Progress is saved at once, not only in onStop, so a completed puzzle stays
				// recorded even if the process ends before the activity stops.
				m_menu.setCompleted(m_puzzle.getPuzzleId());
				m_menu.saveState(getPreferences(MODE_PRIVATE));
			}

			@Override
			public void onBackPressed() {
				SoundManager.play(m_buttonClickedSnd);
				changeScreen(MENU_IDX, 0);
				SoundManager.playMusic(getApplicationContext(), R.raw.ambiant,
						true);
			}

			@Override
			public void onPieceLocked(int idx) {
				// Letter sounds play only at difficulty 1 or 2. Example: puzzle 3 has shift 23, so
				// locking piece 0 plays m_letterSnd[23], the "x" sound, matching the letter 'X'
				// drawn in the order panel.
				if (m_menu.getDifficulty() > 0) {
					SoundManager.play(m_letterSnd[getCharShift(m_puzzle
							.getPuzzleId()) + idx]);
				}
			}

		});

		SharedPreferences content = getSharedPreferences("ContentDB",
				MODE_PRIVATE);

		// Reads the flag that onEntitlementChanged writes. It stays false until an entitlement has
		// been stored.
		m_unlocked = content.getBoolean("ContentUnlocked", false);

		m_menu.setLocked(!m_unlocked);

		m_menu.restoreState(getPreferences(MODE_PRIVATE));
	}

	/**
	 * Maps a puzzle id to an offset from 'A' for both the drawn letters and the letter sounds. Ids
	 * not listed, such as 1 or 5, give 0, so their letters start at 'A'.
	 */
	private static int getCharShift(int idx) {
		int shift = 0;

		switch (idx) {
		case 2:
			shift = 4;
			break;
		case 3:
			shift = 23;
			break;
		case 4:
			shift = 10;
			break;
		case 6:
			shift = 5;
			break;
		case 7:
			shift = 17;
			break;
		case 8:
			shift = 6;
			break;
		case 9:
			shift = 14;
			break;
		case 10:
			shift = 20;
			break;
		case 11:
			shift = 2;
			break;
		case 12:
			shift = 11;
			break;
		case 13:
			shift = 7;
			break;
		case 14:
			shift = 17;
			break;
		}

		return shift;
	}

	private void changeScreen(int screenIdx, int trans) {
		m_switcher.switchScreen(screenIdx, trans);

	}

	/**
	 * Shake detection may not exist on the device, and that is only logged. Sound is unmuted only
	 * while the keyguard is not showing. If it is showing, sound stays muted until the
	 * user-present receiver calls this method again.
	 */
	@Override
	protected void onResume() {
		try {
			m_shakeHandler.resume(this);
		} catch (UnsupportedOperationException ex) {
			Log.w(getClass().getName(), "Shake not supported", ex);
		}
		super.onResume();

		if (SoundManager.isMuted()) {
			KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			boolean isLocked = kgm.inKeyguardRestrictedInputMode();
			if (!isLocked) {
				SoundManager.unmute();
			}
		}
	}

	@Override
	protected void onPause() {
		// Muting here pairs with the conditional unmute in onResume.
		m_shakeHandler.pause(this);
		super.onPause();
		SoundManager.mute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the receiver only runs while the
		// activity is visible.
		registerReceiver(mUnlockedReceiver, new IntentFilter(
				Intent.ACTION_USER_PRESENT));
	}

	@Override
	protected void onStop() {
		// Menu state is saved before the receiver is removed, to the same preferences that
		// onCreate restores from.
		m_menu.saveState(getPreferences(MODE_PRIVATE));
		super.onStop();
		unregisterReceiver(mUnlockedReceiver);
	}

	@Override
	protected void onDestroy() {
		// Sound and switcher cleanup sit inside a catch-all, so a failure there is printed instead
		// of escaping from onDestroy.
		mInAppHandler.destroy();
		super.onDestroy();
		try {
			SoundManager.stopMusic();
			SoundManager.unload(m_buttonClickedSnd);
			for (int i = 0; i < m_letterSnd.length; i++) {
				SoundManager.unload(m_letterSnd[i]);
			}
			m_switcher.release();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// While the switcher is animating, every key is swallowed: false is returned and neither
		// the click sound nor the default handling runs.
		if (!m_switcher.isAnimating()) {
			SoundManager.play(m_buttonClickedSnd);
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				Screen screen = m_switcher.getCurrentScreen();
				// Back first closes the more-games view, then goes from puzzle to menu, then from
				// menu to difficulty after turning off help. On any other screen it falls through
				// to the default handling, which typically finishes the activity.
				if (mMore.getVisibility() == View.VISIBLE) {
					hideMoreGames();
					ret = true;
				} else if (screen == m_puzzle) {
					changeScreen(MENU_IDX, 0);
					ret = true;
				} else if (screen == m_menu) {
					m_menu.m_showHelp = false;
					changeScreen(DIFFICULTY_IDX, 0);
					ret = true;
				}
			}
			if (!ret) {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case PARENTAL_CONTROL: {

			final EditText input = new EditText(this);

			input.setInputType(InputType.TYPE_CLASS_NUMBER);

			final String answer = getResources().getText(
					R.string.parental_control_answer).toString();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.parental_control)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.parental_control_question)
					.setView(input)
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									// The purchase request is made only when the typed digits
									// match the parental_control_answer resource exactly.
									// Otherwise a short toast is shown and the dialog closes.
									if (input.getText().toString()
											.equals(answer)) {
										mInAppHandler
												.requestPurchase(PRODUCTID);
									} else {
										Toast.makeText(MyFirstPuzzles.this,
												R.string.parental_control_wrong,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
			dialog = builder.create();
			break;
		}
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;

		}
		return dialog;
	}

	/**
	 * The dialog cannot be cancelled with back. OK only dismisses it, while the learn-more button
	 * opens the help URL, after its placeholders are filled in, in whatever app handles
	 * ACTION_VIEW.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();

	}

	/**
	 * Example: with a default locale of English in the US, ".../%lang%/%region%/" becomes
	 * ".../en/us/". Strings without either placeholder are returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		// substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	private void selectPuzzle(int puzzleID) {
		try {
			// The intro screen is released the first time a puzzle is chosen. Nulling the field
			// keeps it from being released twice.
			if (m_intro != null) {
				m_intro.release();
				m_intro = null;
			}

			{
				int level = m_menu.getDifficulty();
				// The two flags come from the menu difficulty: level 0 gives false, false; level 1
				// gives true, false; level 2 gives true, true.
				m_puzzle.setPuzzle(puzzleID, level > 0, level == 2);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Could not select puzzle", ex);
		}
	}

	private void hideMoreGames() {
		setMoreVisibility(View.INVISIBLE);
	}

	private void showMoreGames() {
		// With INTERNAL_MORE_GAMES false, the website opens in an external app through
		// ACTION_VIEW, and the in-app WebView path is not used.
		if (INTERNAL_MORE_GAMES) {
			setMoreVisibility(View.VISIBLE);
		} else {
			String website = getString(R.string.website_uri);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
		}
	}

	private void setMoreVisibility(int viz) {
		Message msg = mMoreHandler.obtainMessage();
		msg.getData().putInt("viz", viz);
		mMoreHandler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to the in-app billing handler, which needs these results to
		// finish a purchase flow.
		mInAppHandler.handleActivityResult(requestCode, resultCode, data);
	}
}
