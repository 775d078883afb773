/*
 * Builds the lock screen as a two-page ViewPager. The main page at index 1 holds the sliding
 * unlock text, a notification list, a camera shortcut and a slide-up control panel. The page at
 * PSW_PAGE_INDEX is either a password view or a plain page. onFinishInflate wires everything and
 * sets the services that the runnables and receivers depend on. onAttachedToWindow registers the
 * screen, phone-state and music receivers, and onDetachedFromWindow removes callbacks, receivers,
 * the service binding, bitmaps and the camera. Shortcuts and the slide gesture unlock through
 * dismissLock, while notifications reach the list through onNotificationPosted and
 * NotificationAdapter.
 */
package com.zenvavio.workspace.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.activity.Wallpaper;
import com.zenvavio.workspace.anim.UnlockAnimator;
import com.zenvavio.workspace.callback.LockListener;
import com.zenvavio.workspace.controlcenter.ControlLayout;
import com.zenvavio.workspace.controlcenter.ControlPrefs;
import com.zenvavio.workspace.controlcenter.SystemToggles;
import com.zenvavio.workspace.controlcenter.ThreeStateButton;
import com.zenvavio.workspace.controlcenter.ToggleImageButton;
import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.noti.NotificationItem;
import com.zenvavio.workspace.noti.NotificationListener;
import com.zenvavio.workspace.noti.NotificationService;
import com.zenvavio.workspace.password.screen.lock.R;
import com.zenvavio.workspace.service.ScreenLockService;
import com.zenvavio.workspace.util.LockUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LockView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, ThreeStateButton.OnStateChangedListener,
		ToggleImageButton.OnCheckedChangeListener, NotificationListener {

	/**
	 * Created on the constructing thread's looper. Every delayed runnable, fade step, adapter
	 * update and track-name update is posted here, and onDetachedFromWindow removes most of them.
	 */
	private Handler handler;

	private Context context;

	/**
	 * Re-syncs the play toggle with AudioManager.isMusicActive. onClick posts it 3000 ms after a
	 * previous or next command, so the state is read after the player has had that long to switch
	 * tracks.
	 */
	private Runnable playStateRunnable;

	/**
	 * Drives the shimmer on unlockView through setUnlockViewActive. It is released on detach.
	 */
	private UnlockAnimator unlockAnimator;
	
	private UnlockView unlockView;

	private TelephonyManager telephonyManager;

	private PowerManager powerManager;

	List<View> pages = new ArrayList<View>();
	ViewPager viewPager;
	View wallpaperView;

	AudioManager audioManager;
	private TextView musicNameView;

	/**
	 * Static, so it is shared by every LockView. onFinishInflate sets it to 0 in both branches,
	 * which leaves the password or plain page first and the main page second.
	 */
	public static int PSW_PAGE_INDEX = 2;
	/**
	 * Starts at 1 to match setCurrentItem(1), and onPageSelected updates it. The panel-slide and
	 * page-scroll code compare it with 1 to know when the main page is showing.
	 */
	int currentPage = 1;
	private int screenWidth;
	private int screenHeight;
	private SeekBar volumeSeekBar;
	private SeekBar brightnessSeekBar;
	/**
	 * True when LockUtils.getPasswordType returns non-zero. It routes unlock, camera, alarm,
	 * calculator and notification taps through the password page instead of acting at once.
	 */
	boolean pswMode;
	ControlLayout slidingLayout;

	private Runnable timeoutRunnable;

	private Runnable flashRunnable;
	ToggleImageButton musicPlayToggle;
	private Runnable wifiRunnable;
	private Runnable bluetoothRunnable;
	/**
	 * Position of the tapped or swipe-opened notification. launchNotification reads it later,
	 * which may happen only after the password page has accepted input.
	 */
	int selectedIndex;
	private NotificationAdapter notifyAdapter;

	private View backgroundView;

	/**
	 * Set true in loadWallpaper before the blur task starts. Together with a non-empty
	 * notification list, it decides whether the blurred layer is shown fully and locked.
	 */
	private boolean wallpaperReady;
	/**
	 * Blurred quarter-size copy of the wallpaper, made off the main thread by WallpaperLoadTask
	 * and shown on wallpaperView.
	 */
	private Bitmap scaledWallpaper;
	/**
	 * Full-size wallpaper drawn by the background drawable. It is recycled on detach after that
	 * drawable drops its reference.
	 */
	private Bitmap wallpaperBitmap;
	private WallpaperLoadTask loadTask;

	private FadeRunnable fadeRunnable;
	/**
	 * Strongest black overlay strength, used as FadeRunnable's target and as the scale of the
	 * dimming while swiping. A value of 0.5 gives overlay alpha (int)(255 * 0.5) = 127.
	 */
	private float dimAlpha = 0.5f;

	/**
	 * Once true, setViewAlpha ignores every later call, so the blurred wallpaper stays at whatever
	 * alpha it was last given. It is set after a notification arrives while wallpaperReady is
	 * true.
	 */
	private boolean alphaLocked = false;

	private LockListener lockListener;
	private LockListener.DismissCallback callback;
	private NotificationService notificationService;

	/**
	 * True only while the control panel is fully open. It blocks slide-to-unlock and makes
	 * setViewAlpha a no-op.
	 */
	boolean panelOpen = false;
	
	/**
	 * Screen sizes saved earlier through LockUtils. onSizeChanged stores a new measured size only
	 * when it is larger than these.
	 */
	private int defaultScreenWidth;

	private int defaultScreenHeight;

	/**
	 * From LockUtils.isLockActivityEnabled. When true, the list and unlock text fade with the
	 * panel instead of being hidden, and camera in password mode starts ScreenLockActivity.
	 */
	boolean useLockActivity;
	
	/**
	 * Cleared when a page scroll collapses a partly open panel. It is set again once the panel's
	 * slide offset reaches 0, and while it is false the panel slide leaves the wallpaper alpha
	 * alone.
	 */
	boolean settled = true;

	/**
	 * Also decides whether ScreenLockService is bound in onFinishInflate and unbound on detach, so
	 * the two calls always pair up.
	 */
	private boolean soundEnabled;
	/**
	 * Stays null when key_vibrate is off, which is how dismissLock skips the vibration.
	 */
	private Vibrator vibrator;

	private ScreenReceiver screenReceiver;
	private MusicReceiver musicReceiver;

	/**
	 * Opened lazily by setFlashlight and kept open between toggles. It is released only in
	 * onDetachedFromWindow.
	 */
	private Camera camera;
	private boolean flashOn;
	
	/**
	 * Interval in milliseconds between call-state checks by pollRunnable.
	 */
	private long pollDelay = 500;
	private Runnable pollRunnable;
	/*
	 * Constructor
	 */
	public LockView(Context context) {
		// pollRunnable uses telephonyManager and powerManager, which onFinishInflate assigns, so
		// it must not run before inflation finishes.
		super(context);
		this.handler = new Handler();
		this.screenReceiver = new ScreenReceiver();
		this.musicReceiver = new MusicReceiver();
		// Reposts itself every pollDelay ms while the screen is on. It shows or hides the lock by
		// passing View.VISIBLE or View.GONE depending on whether a call is in progress. It stops
		// when the screen is off or when onDetachedFromWindow has nulled pollRunnable.
		this.pollRunnable = new Runnable() {
			public final void run() {
				try {
					if (
						LockView.this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						if (LockView.this.lockListener != null) {
							LockView.this.lockListener.setLockVisibility(View.GONE);
						}
					} else {
						if (LockView.this.lockListener != null) {
							LockView.this.lockListener.setLockVisibility(View.VISIBLE);
						}
					}
					if (!LockView.this.powerManager.isScreenOn()
							|| LockView.this.pollRunnable == null) {
						return;
					}
					LockView.this.handler.postDelayed(
							LockView.this.pollRunnable, LockView.this.pollDelay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Unlocks through the listener directly, so the vibration, sound and DismissCallback in
		// dismissLock are skipped on this path.
		this.timeoutRunnable = new Runnable() {
			public final void run() {
				if (LockView.this.lockListener != null) {
					LockView.this.lockListener.onUnlock();
				}
			}
		};
		// Runs on the handler. The null check covers the time before onFinishInflate has found the
		// toggle.
		this.playStateRunnable = new Runnable() {
			public final void run() {
				if (LockView.this.musicPlayToggle != null) {
					LockView.this.musicPlayToggle
							.setChecked(LockView.this.audioManager.isMusicActive());
				}
			}
		};
		// Reads flashOn only when it runs. Because onClick removes and reposts it, several taps
		// within delayMs make one toggle.
		this.flashRunnable = new Runnable() {
			public final void run() {
				LockView.this.setFlashlight(!LockView.this.flashOn);
			}
		};
		// Reads wifiChecked when it runs, so only the last toggle state within delayMs reaches
		// SystemToggles.
		this.wifiRunnable = new Runnable() {
			public final void run() {
				SystemToggles.setWifiEnabled(LockView.this.context,
						LockView.this.wifiChecked);
			}
		};
		// Works like wifiRunnable, applying the latest bluetoothChecked after the debounce delay.
		this.bluetoothRunnable = new Runnable() {
			public final void run() {
				SystemToggles.setBluetoothEnabled(LockView.this.bluetoothChecked);
			}
		};
		this.context = context;
	}

	/*
	 * Constructor
	 */
	public LockView(Context context, AttributeSet attrs) {
		// XML inflation uses this constructor, and onFinishInflate follows it. The runnables below
		// behave the same as in the one-argument constructor.
		super(context, attrs);
		this.handler = new Handler();
		this.screenReceiver = new ScreenReceiver();
		this.musicReceiver = new MusicReceiver();
		// Shows the lock while the phone is idle and hides it during a call, reposting every
		// pollDelay ms until the screen goes off or pollRunnable is nulled.
		this.pollRunnable = new Runnable() {
			public final void run() {
				try {
					if (LockView.this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						if (LockView.this.lockListener != null) 
							LockView.this.lockListener.setLockVisibility(View.GONE);						
					} 
					else {
						if (LockView.this.lockListener != null) 
							LockView.this.lockListener.setLockVisibility(View.VISIBLE);						
					}
					if (!LockView.this.powerManager.isScreenOn()
							|| LockView.this.pollRunnable == null) {
						return;
					}
					LockView.this.handler.postDelayed(
							LockView.this.pollRunnable, LockView.this.pollDelay);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		this.timeoutRunnable = new Runnable() {
			public final void run() {
				if (LockView.this.lockListener != null) {
					LockView.this.lockListener.onUnlock();
				}
			}
		};
		this.playStateRunnable = new Runnable() {
			public final void run() {
				if (LockView.this.musicPlayToggle != null) {
					LockView.this.musicPlayToggle.setChecked(LockView.this.audioManager.isMusicActive());
				}
			}
		};
		
		this.flashRunnable = new Runnable() {
			public final void run() {
				LockView.this.setFlashlight(!LockView.this.flashOn);
			}
		};
		this.wifiRunnable = new Runnable() {
			public final void run() {
				SystemToggles.setWifiEnabled(LockView.this.context,
						LockView.this.wifiChecked);
			}
		};
		
		this.bluetoothRunnable = new Runnable() {
			public final void run() {
				SystemToggles.setBluetoothEnabled(LockView.this.bluetoothChecked);
			}
		};
		this.context = context;
	}

	/**
	 * dismissLock notifies the callback once and then clears it. onDetachedFromWindow also clears
	 * it.
	 */
	public final void setDismissCallback(LockListener.DismissCallback callback) {
		this.callback = callback;
	}

	/*
	 * Inflate
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Created here so that its targetAlpha captures dimAlpha. Page scrolling and detach both
		// dereference it, so it must exist before the pager is wired below.
		this.fadeRunnable = new FadeRunnable();

		this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		this.telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		this.pswMode = (LockUtils.getPasswordType(this.context) != 0);
		this.useLockActivity = LockUtils.isLockActivityEnabled(this.context);

		this.defaultScreenWidth = LockUtils.getSavedScreenWidth(this.context);
		this.defaultScreenHeight = LockUtils.getSavedScreenHeight(this.context);

		LockUtils.getScale();
		// When key_statu_bar is true, the in-view notification bar is hidden, and setupStatusBar
		// receives the same flag.
		boolean hideStatusBar = ControlPrefs.getBoolean(this.context,
				"key_statu_bar", false);
		if (hideStatusBar) {
			findViewById(R.id.notifi_view).setVisibility(View.GONE);
		}

		LockUtils.setupStatusBar(this, hideStatusBar);

		// The main page is not yet part of this hierarchy, because the pager adds it only in
		// instantiateItem. That is why its controls are looked up on view rather than on this.
		View view = inflate(this.context, R.layout.activity_demo, null);

		// key_camera defaults to true. When it is off, the camera button is hidden instead of
		// getting a listener.
		boolean hasCamera = ControlPrefs.getBoolean(this.context,
				"key_camera", true);
		if (hasCamera) {
			view.findViewById(R.id.camera).setOnClickListener(
					new View.OnClickListener() {
						public final void onClick(View v) {
							LockView.this.openCameraOrUnlock();
						}
					});
		} else {
			view.findViewById(R.id.camera).setVisibility(View.GONE);
		}
		View pageView = inflate(this.context, R.layout.other,
				null);

		// In password mode the first page is the password view, linked back so it can call
		// dismissLock. Otherwise it is a plain page, and settling on it unlocks through
		// onPageSelected.
		if (this.pswMode) {
			PSW_PAGE_INDEX = 0;
			pageView = inflate(this.context, R.layout.psw_view, null);
			PswView pswView = (PswView) pageView.findViewById(R.id.psw_view);
			pswView.setLockView(this);
		} else {
			PSW_PAGE_INDEX = 0;
			pageView = inflate(this.context, R.layout.other,
					null);
		}
		// With PSW_PAGE_INDEX at 0, the list ends up as [pageView, view]. LockPagerAdapter serves
		// pages from this list by position.
		this.pages.add(PSW_PAGE_INDEX, pageView);
		this.pages.add(1, view);

		this.viewPager = ((ViewPager) findViewById(R.id.viewpager));
		this.viewPager.setAdapter(new LockView.LockPagerAdapter());
		// Opens on the main page, and swiping back one page reaches index 0.
		this.viewPager.setCurrentItem(1);
		this.viewPager.setOnPageChangeListener(new LockView.PageChangeListener());

		// The animator starts only when setUnlockViewActive(true) is called, below or from
		// ScreenReceiver.
		this.unlockView = (UnlockView) view.findViewById(R.id.unlock_view);
		this.unlockAnimator = new UnlockAnimator();
		this.unlockView.setTextColor(Color.GRAY);
		this.unlockView.setGlowColor(ControlPrefs.getInt(this.context, "key_text_color", Color.WHITE));
		Typeface typeface = LockUtils.getTypeface(this.context);
		this.unlockView.setTypeface(typeface);

		// A saved text such as "Hello" becomes "> Hello", while an empty string stays empty and
		// gets no prefix. fitText then fits it to the screen width using the view's paint.
		String slidingText = ControlPrefs.getString(this.context, "key_sliding_text",
				this.context.getString(R.string.slide_to_unlock));
		if (!"".equals(slidingText)) {
			slidingText = "> " + slidingText;
		}
		this.unlockView.setText(LockUtils.fitText(this.unlockView.getPaint(), slidingText,
				LockUtils.getScreenWidth(this.context)));

		// The shimmer and text settings above are applied before refresh.
		this.unlockView.refresh();
		// loadWallpaper sets this view's background, so it must be found first.
		this.backgroundView = findViewById(R.id.backgroud);

		loadWallpaper();
		// The shimmer starts only when the screen is already on. ScreenReceiver starts and stops
		// it afterwards.
		if (this.powerManager.isScreenOn()) {
			setUnlockViewActive(true);
		}
		boolean vibrateEnabled = ControlPrefs.getBoolean(this.context,
				"key_vibrate", true);
		if (vibrateEnabled) {
			this.vibrator = ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE));
		}
		this.soundEnabled = ControlPrefs.getBoolean(this.context,
				"key_sound", true);
		// screenLockService stays null until onServiceConnected, so unlock sounds before that are
		// skipped.
		if (this.soundEnabled) {
			try {
				this.context.bindService(new Intent(this.context,
						ScreenLockService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// When reflectNativeDip0 returns 0 or less, timeoutRunnable unlocks through the listener
		// after 300000 ms, which is five minutes.
		if (new ZenvavioWorkspace().reflectNativeDip0(this.context) <= 0) {
			this.handler.postDelayed(this.timeoutRunnable, 300000L);
		}
		// The controls below read their current system state before their listeners are attached,
		// so the initial setChecked and setProgress calls do not feed back into onCheckedChanged
		// or onProgressChanged.
		this.audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
		this.musicNameView = ((TextView) view.findViewById(R.id.music_name));
		
		view.findViewById(R.id.imv_flash).setOnClickListener(this);
		view.findViewById(R.id.imv_calculator).setOnClickListener(this);
		view.findViewById(R.id.imv_timmer).setOnClickListener(this);
		((ToggleImageButton) view.findViewById(R.id.toggle_wifi))
				.setChecked(SystemToggles.isWifiEnabled(this.context));
		((ToggleImageButton) view.findViewById(R.id.toogle_bluetooth))
				.setChecked(SystemToggles.isBluetoothEnabled());
		((ToggleImageButton) view.findViewById(R.id.toogle_orientation))
				.setChecked(SystemToggles.isAutoRotateEnabled(this.context));

		((ToggleImageButton) view.findViewById(R.id.toggle_wifi))
				.setOnCheckedChangeListener(this);
		((ToggleImageButton) view.findViewById(R.id.toogle_bluetooth))
				.setOnCheckedChangeListener(this);
		((ToggleImageButton) view.findViewById(R.id.toogle_orientation))
				.setOnCheckedChangeListener(this);
		
		// Above Build.VERSION_CODES.M, mode_ring is a two-state toggle handled by
		// onCheckedChanged. Below that it is a ThreeStateButton whose ringer state drives
		// onStateChanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			((ToggleImageButton) view.findViewById(R.id.mode_ring))
					.setOnCheckedChangeListener(this);
			((ToggleImageButton) view.findViewById(R.id.mode_ring))
					.setChecked(SystemToggles.isVibrateMode(getContext()));
		} else {
			((ThreeStateButton) view.findViewById(R.id.mode_ring))
					.setOnStateChangedListener(this);
			((ThreeStateButton) view.findViewById(R.id.mode_ring))
					.setState(SystemToggles.getRingerMode(getContext()));
		}
		view.findViewById(R.id.music_prev).setOnClickListener(this);
		this.musicPlayToggle = ((ToggleImageButton) view.findViewById(R.id.music_play));
		this.musicPlayToggle.setOnClickListener(this);
		view.findViewById(R.id.btn_layout_slideup__next).setOnClickListener(this);
		view.findViewById(R.id.imv_camera).setOnClickListener(this);
		this.volumeSeekBar = ((SeekBar) view
				.findViewById(R.id.seekbar_volumn));
		// The slider range equals the music stream's maximum volume.
		this.volumeSeekBar.setMax(this.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		this.volumeSeekBar.setProgress(this.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		this.volumeSeekBar.setOnSeekBarChangeListener(this);
		this.brightnessSeekBar = ((SeekBar) view
				.findViewById(R.id.skb_layout_slideup_brightness));
		// Brightness runs from 0 to 255. onProgressChanged forwards the value to the LockListener
		// instead of setting it here.
		this.brightnessSeekBar.setMax(255);
		this.brightnessSeekBar.setProgress(SystemToggles
				.getBrightness(this.context));
		this.brightnessSeekBar.setOnSeekBarChangeListener(this);
		this.slidingLayout = ((ControlLayout) view
				.findViewById(R.id.sliding_layout));
		this.slidingLayout
				.setPanelSlideListener(new ControlLayout.PanelSlideListener() {
					// f is the panel's slide fraction from 0 to 1. With useLockActivity the list
					// and unlock text fade to 1 - f, so f = 0.25 gives alpha 0.75.
					public final void onPanelSlide(float f) {
						if (LockView.this.useLockActivity) {
							LockView.this.findViewById(R.id.notify_listview).setAlpha(1.0f - f);
							LockView.this.findViewById(R.id.unlock_view).setAlpha(1.0f - f);
						}
						// Once fully open, panelOpen is set, which makes setViewAlpha ignore calls
						// until the panel moves back below 1. The play toggle is also re-synced
						// with the player.
						if (f >= 1.0f) {
							if (LockView.this.musicPlayToggle != null) {
								LockView.this.musicPlayToggle
										.setChecked(LockView.this.audioManager.isMusicActive());
							}
							LockView.this.panelOpen = true;
						} else {
							LockView.this.panelOpen = false;
						}
						// An offset of 0 or less means the panel is fully closed, which ends the
						// wait that onPageScrolled started by clearing settled.
						if (slidingLayout.getSlideOffset() <= 0.0F) {
							settled = true;
						}
						// The wallpaper alpha follows f only on the main page once settled. For
						// example, f = 0.6 sets alpha 0.6 unless alphaLocked or panelOpen makes
						// setViewAlpha ignore it.
						if ((LockView.this.currentPage == 1)
								&& (LockView.this.settled)) {
							LockView.this.setViewAlpha(LockView.this.wallpaperView,
									f);
						}
					}

					public final void onPanelStateChanged(ControlLayout.PanelState panelState) {
						// Without useLockActivity, the list and unlock text are hidden during a
						// drag and shown again on collapse. The camera row is hidden in both
						// modes, and any other state leaves visibility as it is.
						if (ControlLayout.PanelState.DRAGGING == panelState) {
							LockView.this.findViewById(R.id.camera_layout).setVisibility(View.INVISIBLE);
							if (!LockView.this.useLockActivity) {
								LockView.this.findViewById(R.id.notify_listview).setVisibility(View.INVISIBLE);
								LockView.this.findViewById(R.id.unlock_view).setVisibility(View.INVISIBLE);
							}
						} else {
							if (ControlLayout.PanelState.COLLAPSED == panelState) {
								LockView.this.findViewById(R.id.camera_layout).setVisibility(View.VISIBLE);
								if (!LockView.this.useLockActivity) {
									LockView.this.findViewById(R.id.notify_listview).setVisibility(View.VISIBLE);
									LockView.this.findViewById(R.id.unlock_view).setVisibility(View.VISIBLE);
								}
								return;
							}
						}
					}
				});		
		this.slidingLayout
				.setOnUnlockListener(new ControlLayout.OnUnlockListener() {
					// The slide gesture does nothing while the panel is fully open. In password
					// mode it moves one page back from the main page to the password page, and
					// otherwise it resets the faded alphas and unlocks.
					public final void onUnlock() {
						if (LockView.this.panelOpen) 
							return;
						if (LockView.this.viewPager == null)
							return;
						try {
							if (LockView.this.pswMode) {
								LockView.this.viewPager.setCurrentItem(LockView.this.currentPage - 1);
							} else {
								if (LockView.this.useLockActivity) {
									LockView.this.findViewById(R.id.notify_listview).setAlpha(1.0f);
									LockView.this.findViewById(R.id.unlock_view).setAlpha(1.0f);
								}
								LockView.this.dismissLock();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// NotificationService is used only on KitKat and later. When getInstance gives null, the
		// list gets no adapter and no notifications appear.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.notificationService = NotificationService.getInstance();
		}		
		// The adapter is created before setListener(this) below, because onNotificationPosted uses
		// notifyAdapter.
		if (this.notificationService != null) {
			this.notificationService.refresh();
			this.notifyAdapter = new NotificationAdapter(this.context);
			NotifyListView notifyListView = (NotifyListView) view.findViewById(R.id.notify_listview);			
			notifyListView.setAdapter(this.notifyAdapter);
			notifyListView.setOnItemClickListener(this);
			notifyListView.setSwipeEnabled(true);
			// A swipe-open on a list item behaves like onItemClick. In password mode the launch is
			// deferred to the password page through setPendingNotification.
			notifyListView.setOnItemOpenListener(new NotifyListView.OnItemOpenListener() {
				public final void onItemOpen(int position) {					
					try {
						LockView.this.selectedIndex = position;
						if (LockView.this.pswMode) {
							((PswView) LockView.this.pages.get(LockView.PSW_PAGE_INDEX)
							.findViewById(R.id.psw_view)).setPendingNotification(true);
							LockView.this.viewPager.setCurrentItem(LockView.PSW_PAGE_INDEX);
						} else {
							LockView.this.launchNotification();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			this.notificationService.setListener(this);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {		
		// Receivers are registered on attach and unregistered on detach, and the pair must stay
		// matched. The first filter covers screen on, screen off and phone-state changes at
		// priority 1000.
		super.onAttachedToWindow();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.setPriority(1000);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		this.context.registerReceiver(this.screenReceiver, localIntentFilter);
		try {
			// Track-change and play-state actions from many music players. MusicReceiver pulls a
			// track name from any of them.
			localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("com.android.music.metachanged");
			localIntentFilter.addAction("com.android.music.playstatechanged");
			localIntentFilter.addAction("com.android.music.playbackcomplete");
			localIntentFilter.addAction("com.android.music.queuechanged");
			localIntentFilter.addAction("com.nullsoft.winamp.metachanged");
			localIntentFilter.addAction("com.amazon.mp3.metachanged");
			localIntentFilter.addAction("com.sonyericsson.music.metachanged");
			localIntentFilter
					.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			localIntentFilter.addAction("com.andrew.apollo.metachanged");
			localIntentFilter.addAction("com.htc.music.playstatechanged");
			localIntentFilter.addAction("com.htc.music.playbackcomplete");
			localIntentFilter.addAction("com.htc.music.metachanged");
			localIntentFilter.addAction("com.miui.player.playstatechanged");
			localIntentFilter.addAction("com.miui.player.playbackcomplete");
			localIntentFilter.addAction("com.miui.player.metachanged");
			localIntentFilter.addAction("com.real.IMP.playstatechanged");
			localIntentFilter.addAction("com.real.IMP.playbackcomplete");
			localIntentFilter.addAction("com.real.IMP.metachanged");
			localIntentFilter
					.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
			localIntentFilter
					.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
			localIntentFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
			localIntentFilter.addAction("com.sonyericsson.music.metachanged");
			localIntentFilter.addAction("com.sonyericsson.music.playbackcomplete");
			localIntentFilter.addAction("com.sonyericsson.music.playstatechanged");
			localIntentFilter.addAction("com.rdio.android.metachanged");
			localIntentFilter.addAction("com.rdio.android.playstatechanged");
			localIntentFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
			localIntentFilter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
			localIntentFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			localIntentFilter.addAction("com.sec.android.app.music.playstatechanged");
			localIntentFilter.addAction("com.sec.android.app.music.playbackcomplete");
			localIntentFilter.addAction("com.sec.android.app.music.metachanged");			
			localIntentFilter.addAction("com.nullsoft.winamp.playstatechanged");
			localIntentFilter.addAction("com.spotify.music.metadatachanged");
			localIntentFilter.addAction("com.amazon.mp3.playstatechanged");
			localIntentFilter.addAction("com.rhapsody.playstatechanged");
			localIntentFilter.addAction("com.maxmpz.audioplayer.playstatechanged");
			localIntentFilter.addAction("fm.last.android.metachanged");
			localIntentFilter.addAction("fm.last.android.playbackpaused");
			localIntentFilter.addAction("fm.last.android.playbackcomplete");
			localIntentFilter.addAction("com.adam.aslfms.notify.playstatechanged");
			localIntentFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
			this.context.registerReceiver(this.musicReceiver, localIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending runnables are removed first. pollRunnable is nulled so that a tick already
		// running sees null and does not repost itself.
		try {
			if (this.handler != null) {
				this.handler.removeCallbacks(this.fadeRunnable);
				this.handler.removeCallbacks(this.playStateRunnable);
			}
			if (this.unlockAnimator != null) {
				this.unlockAnimator.release();
			}
			if (this.pollRunnable != null) {
				this.handler.removeCallbacks(this.pollRunnable);
				this.pollRunnable = null;
			}
			if (this.handler != null) {
				this.handler.removeCallbacks(this.flashRunnable);
				this.handler.removeCallbacks(this.wifiRunnable);
				this.handler.removeCallbacks(this.bluetoothRunnable);
			}
			if (this.notificationService != null) {
				this.notificationService.setListener(null);
			}
			// The background drawable is detached and its bitmap reference dropped before
			// wallpaperBitmap is recycled, so no later draw touches a recycled bitmap.
			this.fadeRunnable.paused = true;
			Drawable localDrawable = this.backgroundView.getBackground();
			this.backgroundView.setBackgroundDrawable(null);
			if ((localDrawable instanceof WallpaperDrawable)) {
				((WallpaperDrawable) localDrawable).clearBitmap(null);
			}
			if (this.wallpaperBitmap != null) {
				this.wallpaperBitmap.recycle();
				this.wallpaperBitmap = null;
			}
			this.pages.clear();
			// Unregistering a receiver that was never registered throws. The inner try keeps that
			// from skipping the unbinding and camera release below.
			try {
				this.context.unregisterReceiver(this.screenReceiver);
				this.context.unregisterReceiver(this.musicReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unbinding only when soundEnabled mirrors the conditional bindService in
			// onFinishInflate.
			if (this.soundEnabled) {
				this.screenLockService = null;
				this.context.unbindService(this.serviceConnection);
			}
			this.callback = null;
			if (this.camera != null) {
				this.camera.release();
				this.camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if cleanup threw, since the whole body above is inside one try.
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void setLockListener(LockListener lockListener) {
		this.lockListener = lockListener;
	}

	/**
	 * Serves the fixed pages list. instantiateItem adds the page to the container and returns the
	 * page itself as the key, so isViewFromObject is an identity check.
	 */
	final class LockPagerAdapter extends PagerAdapter {
		LockPagerAdapter() {
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(LockView.this.pages.get(position));
		}

		@Override
		public final int getCount() {
			return LockView.this.pages.size();
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(LockView.this.pages.get(position), 0);
			return LockView.this.pages.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	final class PageChangeListener implements ViewPager.OnPageChangeListener {
		PageChangeListener() {
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Any horizontal scroll while the panel is even partly open collapses it and clears
			// settled. That stops the collapse's slide callbacks from moving the wallpaper alpha
			// until the panel is fully closed.
			if (LockView.this.slidingLayout.getSlideOffset() > 0.0F) {
				LockView.this.panelOpen = false;
				LockView.this.settled = false;
				LockView.this.slidingLayout.setPanelState(ControlLayout.PanelState.COLLAPSED);
			}
			try {
				// Dimming applies only in password mode. Without a password, reaching page 0
				// simply unlocks.
				if (!LockView.this.pswMode) {
					return;
				}
				// Dim strength shrinks as the swipe goes on. For example, offset 0.4 gives
				// remaining = 0.6 and dim = 0.5 * 0.6 = 0.3, which is overlay alpha
				// (int)(255 * 0.3) = 76.
				float remaining = 1.0F - Math.abs(positionOffset);
				float dim = LockView.this.dimAlpha * remaining;

				// swiping is a swipe in progress from the password page, or the main page
				// reporting a full offset. settledOnPswPage is a completed offset while on the
				// password page, which restarts the fade-in.
				boolean swiping = ((position == LockView.PSW_PAGE_INDEX)
						&& (positionOffset > 0.0F) && (positionOffset < 1.0F))
						|| ((LockView.this.currentPage == 1) && (positionOffset == 1.0F));
				boolean settledOnPswPage = (position == LockView.PSW_PAGE_INDEX)
						&& (positionOffset == 0.0F);

				// Black with the computed alpha, applied to both page backgrounds below.
				int argb = Color.argb((int) (255.0F * dim), 0, 0, 0);
				if (swiping) {
					// The fade is paused and its alpha set to the current dim, so a later fade-in
					// continues from this strength instead of jumping.
					if (LockView.this.useLockActivity) {
						LockView.this.pages.get(LockView.PSW_PAGE_INDEX)
								.findViewById(R.id.psw_view)
								.setBackgroundColor(argb);
						LockView.this.pages.get(1).findViewById(R.id.main_bg)
								.setBackgroundColor(argb);
					}
					LockView.this.fadeRunnable.paused = true;
					LockView.this.fadeRunnable.alpha = dim;
					// Offset 0.3, for example, sets wallpaper alpha 0.7.
					if (LockView.this.wallpaperReady) {
						LockView.this.setViewAlpha(LockView.this.wallpaperView,
								1.0F - positionOffset);
					}
				} else if (settledOnPswPage) {
					// Any pending fade is removed before reposting, so only one fade chain runs,
					// stepping every 10 ms.
					LockView.this.handler
							.removeCallbacks(LockView.this.fadeRunnable);
					LockView.this.fadeRunnable.paused = false;
					LockView.this.handler.postDelayed(LockView.this.fadeRunnable,
							10L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void onPageSelected(int position) {
			try {
				// Reaching the first page without password mode counts as unlocking. Any other
				// page resets the password view's input and its pending-notification flag.
				if (position == LockView.PSW_PAGE_INDEX) {
					if (!LockView.this.pswMode) {
						LockView.this.dismissLock();
					}
				} else if (position != LockView.PSW_PAGE_INDEX) {
					((PswView) LockView.this.pages.get(LockView.PSW_PAGE_INDEX)
							.findViewById(R.id.psw_view)).clearInput();
					((PswView) LockView.this.pages.get(LockView.PSW_PAGE_INDEX)
							.findViewById(R.id.psw_view)).setPendingNotification(false);
				}
				// Any page change marks the panel as not open, and currentPage is recorded for the
				// panel and scroll logic.
				LockView.this.panelOpen = false;
				LockView.this.currentPage = position;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reacts to screen and call-state broadcasts registered in onAttachedToWindow. Screen on
	 * refreshes a non-empty list and restarts the shimmer, and screen off stops it.
	 */
	final class ScreenReceiver extends BroadcastReceiver {
		private LockView lockView;

		ScreenReceiver() {
			this.lockView = LockView.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					if ((this.lockView.notifyAdapter != null)
							&& (this.lockView.notifyAdapter.getCount() > 0)) {
						this.lockView.notifyAdapter.notifyDataSetInvalidated();
					}
					this.lockView.setUnlockViewActive(true);
					// The call-state poll restarts on screen on only below Build.VERSION_CODES.O
					// and only while pollRunnable has not been nulled by detach.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
					{
						if ((this.lockView.lockListener != null)
								&& (this.lockView.pollRunnable != null)) {
							this.lockView.handler.postDelayed(this.lockView.pollRunnable,
									this.lockView.pollDelay);
						}
					}
				} else {					
						if (Intent.ACTION_SCREEN_OFF.equals(action)) {
							this.lockView.setUnlockViewActive(false);
						} else		
							if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
								// An idle call state shows the lock and any other state hides it.
								// If reading the state throws, the lock is shown.
								try {
									if (((TelephonyManager) this.lockView.context
											.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
										if (this.lockView.lockListener != null) {
											this.lockView.lockListener.setLockVisibility(View.VISIBLE);
										}
									} else if (this.lockView.lockListener != null) {
										this.lockView.lockListener.setLockVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (this.lockView.lockListener != null) {
										this.lockView.lockListener.setLockVisibility(View.VISIBLE);
									}
								}
							}
					}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Raises the overlay alpha by 0.05 every 10 ms up to targetAlpha, clamping at the target.
	 * Starting from 0, it reaches 0.5 in about ten steps, roughly 100 ms.
	 */
	final class FadeRunnable implements Runnable {
		private LockView lockView;
		public float alpha;
		public boolean paused;
		private float targetAlpha;

		FadeRunnable() {
			this.lockView = LockView.this;
			this.paused = false;
			this.targetAlpha = this.lockView.dimAlpha;
		}

		@Override
		public final void run() {
			// The first check performs one step. The second reposts only while still unpaused and
			// below target, so setting paused ends the chain at its next run.
			if ((!this.paused) && (this.alpha < this.targetAlpha)) {
				this.alpha += 0.05F;
				if (this.alpha >= this.targetAlpha) {
					this.alpha = this.targetAlpha;
				}
				// Only useLockActivity mode paints the overlay on the two page backgrounds.
				// Otherwise alpha still advances, but nothing is drawn.
				if (this.lockView.useLockActivity) {
					int argb = Color.argb((int) (255.0F * this.alpha), 0, 0, 0);
					this.lockView.pages.get(LockView.PSW_PAGE_INDEX)
							.findViewById(R.id.psw_view).setBackgroundColor(argb);
					this.lockView.pages.get(1).findViewById(R.id.main_bg)
							.setBackgroundColor(argb);
				}
			}
			if ((!this.paused) && (this.alpha < this.targetAlpha)) {
				this.lockView.handler.postDelayed(this, 10L);
			}
		}
	}

	/**
	 * Draws the whole bitmap stretched into dstRect. The SRC transfer mode replaces destination
	 * pixels instead of blending, which matches the OPAQUE result of getOpacity.
	 */
	final class WallpaperDrawable extends Drawable {
		private LockView lockView;
		private int intrinsicWidth;
		private int intrinsicHeight;
		private final Paint paint;
		private Bitmap bitmap;
		private Rect srcRect;
		private Rect dstRect;

		private WallpaperDrawable(Bitmap bitmap, Context context) {
			this.lockView = LockView.this;

			this.bitmap = bitmap;

			this.intrinsicWidth = LockUtils.getScreenWidth(context);
			this.intrinsicHeight = LockUtils.getScreenHeight(context);
			// Swaps the sizes without a temporary so that the drawable is portrait. For 1920 x
			// 1080: width = 3000, height = 3000 - 1080 = 1920, then width = 3000 - 1920 = 1080.
			if (this.intrinsicWidth > this.intrinsicHeight) {
				this.intrinsicWidth += this.intrinsicHeight;
				this.intrinsicHeight = (this.intrinsicWidth - this.intrinsicHeight);
				this.intrinsicWidth -= this.intrinsicHeight;
			}
			// A size already measured by onSizeChanged takes priority over LockUtils' screen size.
			if ((LockView.this.screenWidth > 0) && (LockView.this.screenHeight > 0)) {
				this.intrinsicWidth = LockView.this.screenWidth;
				this.intrinsicHeight = LockView.this.screenHeight;
			}
			this.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			this.dstRect = new Rect(0, 0, this.intrinsicWidth, this.intrinsicHeight);
			this.paint = new Paint();
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		@Override
		public final void draw(Canvas canvas) {
			// dstRect follows the latest measured size on each draw, so a size change after
			// construction stretches the image to the new size.
			if ((this.lockView.screenHeight > 0)
					&& (this.dstRect.bottom != this.lockView.screenHeight)) {
				this.dstRect.bottom = this.lockView.screenHeight;
			}
			if ((this.lockView.screenWidth > 0)
					&& (this.dstRect.right != this.lockView.screenWidth)) {
				this.dstRect.right = this.lockView.screenWidth;
			}
			if (this.bitmap != null) {
				canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
			}
		}

		@Override
		public final int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		/**
		 * Bounds passed in by the view are ignored, and drawing always uses dstRect.
		 */
		@Override
		public final void setBounds(int left, int top, int right, int bottom) {
		}

		/**
		 * Alpha, color filter, dither and filter-bitmap setters all throw. No caller may apply
		 * these to this drawable.
		 */
		@Override
		public final void setAlpha(int alpha) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final void setColorFilter(ColorFilter colorFilter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final void setFilterBitmap(boolean filterBitmap) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public final int getIntrinsicWidth() {
			return this.intrinsicWidth;
		}

		@Override
		public final int getIntrinsicHeight() {
			return this.intrinsicHeight;
		}

		@Override
		public final int getMinimumWidth() {
			return this.intrinsicWidth;
		}

		@Override
		public final int getMinimumHeight() {
			return this.intrinsicHeight;
		}

		/**
		 * The argument is ignored. Dropping the reference turns later draws into no-ops before the
		 * caller recycles the bitmap.
		 */
		public final void clearBitmap(Bitmap bitmap) {
			this.bitmap = null;
		}
	}

	/**
	 * Shrinks the wallpaper to a quarter in each dimension and blurs it in doInBackground, so 1080
	 * x 1920 becomes 270 x 480. onPostExecute then installs the result on the main thread.
	 */
	final class WallpaperLoadTask extends AsyncTask<Void, Void, Void> {
		private LockView lockView;

		private WallpaperLoadTask() {
			this.lockView = LockView.this;
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			return loadScaledWallpaper();
		}

		@Override
		protected final void onPostExecute(Void result) {
			if (this.lockView.scaledWallpaper != null) {
				this.lockView.wallpaperView
						.setBackgroundDrawable(this.lockView.new WallpaperDrawable(
								this.lockView.scaledWallpaper, this.lockView.context));
				// If notifications arrived before the blur finished, the blurred layer is shown
				// fully and locked, matching what postNotification does.
				if ((this.lockView.wallpaperReady)
						&& (LockView.this.notifications.size() > 0)) {
					this.lockView.setViewAlpha(this.lockView.wallpaperView, 1.0f);
					this.lockView.alphaLocked = true;
				}
			}
			super.onPostExecute(result);
		}

		private Void loadScaledWallpaper() {
			try {
				if (this.lockView.wallpaperBitmap != null) {
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.lockView.wallpaperBitmap,
							this.lockView.wallpaperBitmap.getWidth() / 4,
							this.lockView.wallpaperBitmap.getHeight() / 4, true);
					this.lockView.scaledWallpaper = LockUtils.blur(scaledBitmap,
							this.lockView.context);
					// createScaledBitmap can return its source when no scaling is needed. The
					// intermediate is recycled only when it differs from the full wallpaper, which
					// must stay usable.
					if (scaledBitmap != this.lockView.wallpaperBitmap) {
						scaledBitmap.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Callback and listener are each notified at most once, then cleared, so repeated calls do
	 * not unlock twice.
	 */
	public final void dismissLock() {
		try {
			if (this.callback != null) {
				this.callback.onDismiss();
				this.callback = null;
			}
			// The password view's link back is cut, so it cannot start a second unlock.
			if (this.pswMode) {
				((PswView) this.pages.get(PSW_PAGE_INDEX)
						.findViewById(R.id.psw_view)).setLockView(null);
			}
			if (this.vibrator != null) {
				this.vibrator.vibrate(50L);
			}
			if (this.soundEnabled) {
				try {
					// The sound plays only once the bound service has connected. Before that, the
					// unlock is silent.
					if (this.screenLockService != null) {
						this.screenLockService.playUnlockSound();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (this.lockListener != null) {
				this.lockListener.onUnlock();
				this.lockListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In password mode, useLockActivity starts ScreenLockActivity. Otherwise a pending-camera flag
	 * is set and the pager moves to the password page, which is expected to open the camera after
	 * a correct password. Without a password, the camera opens at once.
	 */
	public final void openCameraOrUnlock() {
		if (this.pswMode) {
			if (this.useLockActivity) {
				Intent localIntent = new Intent(this.context,
						ScreenLockActivity.class);
				localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				this.context.startActivity(localIntent);
			} else {
				((PswView) this.pages.get(PSW_PAGE_INDEX)
						.findViewById(R.id.psw_view)).setPendingCamera(true);
				this.viewPager.setCurrentItem(PSW_PAGE_INDEX);
			}
		} else {
			openCamera();
		}
	}

	/**
	 * The lock is dismissed even when no still-image camera activity can be started.
	 */
	public final void openCamera() {
		try {
			Intent localIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			this.context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissLock();
	}

	/**
	 * Scans installed package names for "calcul", ignoring case. It tries a launch intent for the
	 * first match, then the second when the first has none. The lock is dismissed even when no
	 * calculator launches.
	 */
	public final void openCalculator() {
		PackageManager pm = this.context.getPackageManager();
		ArrayList<CharSequence> arrayList = new ArrayList<CharSequence>();
		try {
			for (PackageInfo onePackage : pm.getInstalledPackages(0)) {
				if (onePackage.packageName.toString().toLowerCase(Locale.US)
						.contains("calcul")) {
					arrayList.add(onePackage.packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent launchIntentForPackage = arrayList.isEmpty() ? null : pm
				.getLaunchIntentForPackage((String) arrayList.get(0));
		if (launchIntentForPackage == null) {
			if (arrayList.size() > 1) {
				launchIntentForPackage = pm.getLaunchIntentForPackage((String) arrayList.get(1));
			}
		}
		if (launchIntentForPackage != null) {
			launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(launchIntentForPackage);
		}
		dismissLock();
	}

	/**
	 * Starting the set-alarm activity may fail silently, and the lock is dismissed either way.
	 */
	public final void openAlarm() {
		try {
			Intent localIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(localIntent);
		} catch (Exception e) {
		}
		dismissLock();
	}

	private void setUnlockViewActive(boolean active) {
		if (this.unlockAnimator != null) {
			if (active) {
				this.unlockAnimator.start(this.unlockView);
			} else {
				this.unlockAnimator.stop(this.unlockView);
			}
		}
	}

	/**
	 * Uses LockUtils' wallpaper, falling back to the first bundled raw wallpaper when that returns
	 * null. The stream is closed after decoding.
	 */
	private void loadWallpaper() {
		InputStream inputStream = null;
		"".equals(ControlPrefs.getString(this.context, "key_set_gallery", ""));
		this.wallpaperBitmap = LockUtils.getWallpaperBitmap(this.context);
		WallpaperDrawable wallpaperDrawable;
		if (this.wallpaperBitmap != null) {
			wallpaperDrawable = new WallpaperDrawable(this.wallpaperBitmap,
					this.context);
		} else {
			inputStream = getResources().openRawResource(
					Wallpaper.WALLPAPER_IDS[0].intValue());
			this.wallpaperBitmap = BitmapFactory.decodeStream(inputStream);
			wallpaperDrawable = new WallpaperDrawable(this.wallpaperBitmap,
					this.context);
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.backgroundView.setBackgroundDrawable(wallpaperDrawable);
		// The blurred layer starts invisible at alpha 0, and panel slides, page scrolls or
		// notifications raise it later.
		this.wallpaperView = findViewById(R.id.iv_image);
		this.wallpaperReady = true;
		if (this.wallpaperReady) {
			setViewAlpha(this.wallpaperView, 0.0f);
			this.loadTask = new WallpaperLoadTask();
			this.loadTask.execute(new Void[0]);
		} else {
			this.wallpaperView.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores a null view, and ignores every call once alphaLocked is set or while the panel is
	 * fully open.
	 */
	private void setViewAlpha(View view, float alpha) {
		if ((view == null) || (this.alphaLocked) || (this.panelOpen)) {
			return;
		}
		view.setAlpha(alpha);
	}

	/**
	 * Torch through the legacy Camera API: torch flash mode plus a preview on an unused
	 * SurfaceTexture turns the light on. Turning it off stops the preview but keeps the camera
	 * open. flashOn changes only when every step succeeds.
	 */
	public final void setFlashlight(boolean state) {
		try {
			if (this.camera == null) {
				this.camera = Camera.open();
			}
			Camera.Parameters parameters = this.camera.getParameters();
			if (!state) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				this.camera.setParameters(parameters);
				this.camera.stopPreview();
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				this.camera.setParameters(parameters);
				SurfaceTexture texture = new SurfaceTexture(0);
				this.camera.setPreviewTexture(texture);
				this.camera.startPreview();
			}
			this.flashOn = state;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as the swipe-open listener. In password mode the launch waits for the password
	 * page, and otherwise it happens now and unlocks.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			this.selectedIndex = position;
			if (this.pswMode) {
				((PswView) this.pages.get(PSW_PAGE_INDEX)
						.findViewById(R.id.psw_view)).setPendingNotification(true);
				this.viewPager.setCurrentItem(PSW_PAGE_INDEX);
			} else {
				launchNotification();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The measured size feeds WallpaperDrawable. It is stored only when larger than the saved
	 * default, so a saved width of 1080 is kept when a 720 width is measured.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		this.screenWidth = width;
		this.screenHeight = height;
		if (this.screenWidth > this.defaultScreenWidth) {
			ControlPrefs.putInt(this.context, "key_screen_width", this.screenWidth);
		}
		if (this.screenHeight > this.defaultScreenHeight) {
			ControlPrefs.putInt(this.context, "key_screen_height", this.screenHeight);
		}
	}

	/**
	 * Sends the selected notification's content PendingIntent, and dismisses the lock even when
	 * the send fails.
	 */
	public final void launchNotification() {
		try {
			this.notifications.get(this.selectedIndex).contentIntent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissLock();
	}
	
	/**
	 * Adapts the outer notifications list for the list view. getItem returns the position itself,
	 * and getView reads the item directly from the list.
	 */
	final class NotificationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public NotificationAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * The change runs on the handler so the list is edited on the main thread. An update
		 * copies the new text into the first entry with the same package and id, and a new item is
		 * appended.
		 */
		public final void postNotification(final NotificationItem item, final boolean isNew) {
			handler.post(new Runnable() {
				public final void run() {
					if (notifications == null) 
						return;
					if (!isNew) {
						Iterator<NotificationItem> localIterator = notifications.iterator();
						while (true) {
							if (!localIterator.hasNext()) {
								break;
							}
							NotificationItem notification = localIterator.next();
							if ((!item.packageName.equals(notification.packageName))
									|| (item.id != notification.id)) {
								continue;
							}
							notification.text = item.text;
							break;
						}
					} else {
						notifications.add(item);
					}
					notifyDataSetChanged();
					// As soon as the list is non-empty, the blurred wallpaper is shown fully and
					// locked there.
					if ((wallpaperReady)
							&& (notifications.size() > 0)) {
						setViewAlpha(wallpaperView, 1.0f);
						alphaLocked = true;
					}
				}
			});
		}

		@Override
		public final int getCount() {
			return LockView.this.notifications == null ? 0 : LockView.this.notifications.size();
		}

		@Override
		public final Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and inflates a new row only when none
		 * is given. A failing bind leaves the row's old contents in place.
		 */
		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				view = this.inflater.inflate(R.layout.abs_notification, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = ((ImageView) view
						.findViewById(R.id.imageView));
				viewHolder.title = ((TextView) view
						.findViewById(R.id.name));
				viewHolder.message = ((TextView) view
						.findViewById(R.id.msg));
				viewHolder.time = ((TextView) view
						.findViewById(R.id.when));
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			try {
				NotificationItem item = LockView.this.notifications.get(position);
				viewHolder.icon.setImageDrawable(item.icon);
				viewHolder.title.setText(item.title);
				viewHolder.message.setText(item.text);
				viewHolder.time.setText(item.time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		final class ViewHolder {
			ImageView icon;
			TextView message;
			TextView time;
			TextView title;
			ViewHolder() {
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Volume is set on the music stream with no flags, so no system volume UI appears.
		// Brightness is only forwarded, and it is dropped when no listener is set.
		if (seekBar == this.volumeSeekBar) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		} else if ((seekBar == this.brightnessSeekBar) && (this.lockListener != null)) {
			this.lockListener.onBrightnessChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Maps the ringer mode to the matching icon on the main page, and unknown modes leave the icon
	 * unchanged.
	 */
	@Override
	public final void onStateChanged(int mode) {
		int resource = -1;
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			resource = R.drawable.mode_mute;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			resource = R.drawable.mode_vibrate;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			resource = R.drawable.mode_ring;
			break;
		default:
		    break;
		}
		if (resource != -1) {
			((ThreeStateButton) this.pages.get(1).findViewById(R.id.mode_ring))
					.setImageResource(resource);
		}
	}

	/**
	 * Latest requested states, read by wifiRunnable and bluetoothRunnable when they finally run.
	 */
	private boolean wifiChecked;
	private boolean bluetoothChecked;
	
	/**
	 * Wi-Fi and Bluetooth are debounced by delayMs. Toggling on, off and on again within 500 ms
	 * applies only the final on. Rotation applies at once.
	 */
	@Override
	public final void onCheckedChanged(ToggleImageButton toggleImageButton, boolean checked) {
		switch (toggleImageButton.getId()) {
		case R.id.toggle_wifi:
			this.wifiChecked = checked;
			this.handler.removeCallbacks(this.wifiRunnable);
			this.handler.postDelayed(this.wifiRunnable, this.delayMs);
			
			break;
		case R.id.toogle_bluetooth:
			this.bluetoothChecked = checked;
			this.handler.removeCallbacks(this.bluetoothRunnable);
			this.handler.postDelayed(this.bluetoothRunnable, this.delayMs);
			break;
		case R.id.toogle_orientation:
			SystemToggles.setAutoRotateEnabled(this.context, checked);
			break;
		case R.id.mode_ring:
			try {
				// Checked means vibrate, unchecked means normal. Nothing changes when the ringer
				// mode is locked.
				if (!SystemToggles.isRingerModeLocked(this.context)) {
					SystemToggles.setRingerMode(this.context,checked ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;		
	}
}
	/**
	 * Debounce delay in milliseconds for the flash, Wi-Fi and Bluetooth actions.
	 */
	private long delayMs = 500;

	private String[] numbers = { "number", "type", "name", "date" };

	private String[] smsProjections = { "_id", "date", "body", "person",
			"address", "read", "type", "thread_id" };
	
	@Override
	public void onClick(View view) {
		// In password mode, the alarm and calculator shortcuts set a pending flag, collapse the
		// panel and move to the password page instead of acting. The flash is debounced like the
		// toggles.
		switch (view.getId()) {
		case R.id.imv_flash:
			this.handler.removeCallbacks(this.flashRunnable);
			this.handler.postDelayed(this.flashRunnable, this.delayMs);
			break;
		case R.id.imv_timmer:
			if (this.pswMode) {
				((PswView) this.pages.get(PSW_PAGE_INDEX)
						.findViewById(R.id.psw_view)).setPendingAlarm(true);
				this.slidingLayout.setPanelState(ControlLayout.PanelState.COLLAPSED);
				this.viewPager.setCurrentItem(PSW_PAGE_INDEX);
			} else {
				openAlarm();
			}
			break;
		case R.id.imv_calculator:
			if (this.pswMode) {
				((PswView) this.pages.get(PSW_PAGE_INDEX)
						.findViewById(R.id.psw_view)).setPendingCalculator(true);
				this.slidingLayout.setPanelState(ControlLayout.PanelState.COLLAPSED);
				this.viewPager.setCurrentItem(PSW_PAGE_INDEX);
			} else {
				openCalculator();
			}
			break;
		case R.id.music_prev:
			ControlPrefs.sendMediaCommand(this.context, "previous");
			this.handler.removeCallbacks(this.playStateRunnable);
			this.handler.postDelayed(this.playStateRunnable, 3000L);
			break;
		case R.id.music_play:
			// Sends pause when music is active and play otherwise, so the same button toggles
			// playback.
			String musicStatus = this.audioManager.isMusicActive() ? "pause" : "play";
			ControlPrefs.sendMediaCommand(this.context, musicStatus);
			break;
		case R.id.btn_layout_slideup__next:
			ControlPrefs.sendMediaCommand(this.context, "next");
			this.handler.removeCallbacks(this.playStateRunnable);
			this.handler.postDelayed(this.playStateRunnable, 3000L);
			break;
		case R.id.imv_camera:
			openCameraOrUnlock();
			break;
		}
	}

	/**
	 * Matches only the first entry with the same package. If both texts are non-null and differ,
	 * an update is posted. Any other match drops the item and clears its icon, and no match
	 * appends it. Posting "a" then "b" from one package updates the text, while repeating "a" is
	 * ignored.
	 */
	@Override
	public final void onNotificationPosted(NotificationItem item) {
		try {		
			Iterator<NotificationItem> localIterator = notifications.iterator();
		    boolean isNew = true;
		    boolean updated = false;
		    NotificationItem notification;
		    while (localIterator.hasNext()) {
		      notification = localIterator.next();
		      if (item.packageName.equals(notification.packageName)) {
		    	if ((item.text != null) && (notification.text != null) &&
		    			!item.text.equals(notification.text)) {
		    		this.notifyAdapter.postNotification(item, false);
		    		isNew = false;
		    		updated = true;
		    	}	    	 
		        else {
		        	isNew = false;
		        	updated = false;
		        }
		        break;
		      }
		    }
		    if (isNew) {
		    	this.notifyAdapter.postNotification(item, true);
		    }
		    else if (!updated) 
		    	item.icon = null;		      	      
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the track name from "track", then "TRACK_NAME", then a third player-specific key, and
	 * the first non-null value wins. The text view is updated on the handler.
	 */
	final class MusicReceiver extends BroadcastReceiver {
		MusicReceiver() {
		}

		@Override
		public final void onReceive(Context arg1, Intent intent) {
			String str;
			try {
				str = null;
				if (intent.hasExtra("track")) {
					str = intent.getStringExtra("track");
				}
				if (str == null) {
					if (intent.hasExtra("TRACK_NAME")) {
						str = intent.getStringExtra("TRACK_NAME");
					}
				}
				if (str == null) {
					if (intent.hasExtra("com.amazon.mp3.track")) {
						str = intent.getStringExtra("com.amazon.mp3.track");
					}
				}
				if (str != null) {
					final String track = str;
					handler.post(new Runnable() {
						public final void run() {
							musicNameView.setText(track);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the service only when the binder is ScreenLockService.LocalBinder, and loads sounds
	 * then. Other binders and disconnects are ignored.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			if ((binder instanceof ScreenLockService.LocalBinder)) {
				screenLockService = ((ScreenLockService.LocalBinder) binder)
						.getService();
				screenLockService.loadSounds();
			}
		}
	};
	private ScreenLockService screenLockService;

	/**
	 * Backing list for NotificationAdapter. postNotification appends to it and edits it on the
	 * handler thread.
	 */
	private ArrayList<NotificationItem> notifications = 
			new ArrayList<NotificationItem>();

}
