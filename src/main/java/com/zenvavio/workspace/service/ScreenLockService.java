package com.zenvavio.workspace.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import com.zenvavio.workspace.password.screen.lock.R;

/**
 * Bound by the lock view to play the unlock sound.
 */
public class ScreenLockService extends Service {

	private final IBinder binder = new LocalBinder();
	private SoundPool soundPool;
	private int unlockSoundId;

	public class LocalBinder extends Binder {
		public ScreenLockService getService() {
			return ScreenLockService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	public void loadSounds() {
		if (this.soundPool == null) {
			this.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
			this.unlockSoundId = this.soundPool.load(this, R.raw.unlock, 1);
		}
	}

	public void playUnlockSound() {
		if (this.soundPool != null) {
			this.soundPool.play(this.unlockSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	@Override
	public void onDestroy() {
		if (this.soundPool != null) {
			this.soundPool.release();
			this.soundPool = null;
		}
		super.onDestroy();
	}
}
