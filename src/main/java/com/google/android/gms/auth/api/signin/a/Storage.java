/*
 * Keeps one Storage per process and reads a saved sign-in account in two steps: the
 * "defaultGoogleSignInAccount" entry gives an account id, and the entry built from that id holds
 * the account as JSON. getInstance creates the object once, under a static lock. Every preference
 * read goes through getFromStore, which holds the instance lock while it reads.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

/**
 * Process-wide single instance that reads sign-in entries from the "com.google.android.gms.signin"
 * preferences file.
 */
public class Storage {
	/**
	 * Created in the static initializer, so it exists before any thread can call getInstance.
	 */
	private static final Lock sLk;
	@GuardedBy("sLk")
	private static Storage sInstance;
	/**
	 * Per-instance lock that serializes the reads of mPrefs made through getFromStore.
	 */
	private final Lock mLk;
	@GuardedBy("mLk")
	private final SharedPreferences mPrefs;

	static {
		sLk = new ReentrantLock();
	}

	private Storage(final Context context) {
		this.mLk = new ReentrantLock();
		this.mPrefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
	}

	public static Storage getInstance(final Context context) {
		Preconditions.checkNotNull(context);
		// The static lock sLk guards creation of sInstance, so concurrent first calls share one
		// instance.
		Storage.sLk.lock();
		try {
			// Only the first call builds the instance; later callers get the same object, whatever
			// context they pass.
			if (Storage.sInstance == null) {
				// The instance is built from the application context, so it does not hold the
				// caller's context.
				Storage.sInstance = new Storage(context.getApplicationContext());
			}
			return Storage.sInstance;
		} finally {
			Storage.sLk.unlock();
		}
	}

	// Builds a preference key of the form "prefix:suffix"
	private static String storageKey(final String prefix, final String suffix) {
		// The builder is sized exactly. For example, ("googleSignInAccount", "abc") gives 19 + 1 +
		// 3 = 23 characters.
		final int headLength = String.valueOf(prefix).length() + 1;
		// String.valueOf turns a null prefix or suffix into the text "null" instead of throwing.
		final String value = String.valueOf(suffix);
		return new StringBuilder(headLength + value.length()).append(prefix).append(":").append(value).toString();
	}

	@Nullable
	private final GoogleSignInAccount getGoogleSignInAccount(final String id) {
		// A null or empty id returns null without reading preferences.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		final String json = this.getFromStore(storageKey("googleSignInAccount", id));
		if (json != null) {
			try {
				// The stored text is parsed by GoogleSignInAccount.zab; malformed JSON gives null
				// instead of an exception.
				return GoogleSignInAccount.zab(json);
			} catch (JSONException ex) {
				return null;
			}
		}
		return null;
	}

	@Nullable
	private final String getFromStore(final String key) {
		this.mLk.lock();
		try {
			// A missing key gives the null default, which getGoogleSignInAccount then treats as no
			// saved account.
			return this.mPrefs.getString(key, null);
		} finally {
			this.mLk.unlock();
		}
	}

	@Nullable
	public GoogleSignInAccount getSavedDefaultGoogleSignInAccount() {
		// This takes two reads: the default key holds an id, and that id selects the account
		// entry.
		return this.getGoogleSignInAccount(this.getFromStore("defaultGoogleSignInAccount"));
	}
}
