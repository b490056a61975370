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
	private static final Lock c;
	@GuardedBy("sLk")
	private static Storage d;
	private final Lock a;
	@GuardedBy("mLk")
	private final SharedPreferences b;

	static {
		c = new ReentrantLock();
	}

	private Storage(final Context context) {
		this.a = new ReentrantLock();
		this.b = context.getSharedPreferences("com.google.android.gms.signin", 0);
	}

	public static Storage a(final Context context) {
		Preconditions.checkNotNull(context);
		// The static lock c guards creation of d, so concurrent first calls share one instance.
		Storage.c.lock();
		try {
			if (Storage.d == null) {
				// The instance is built from the application context, so it does not hold the
				// caller's context.
				Storage.d = new Storage(context.getApplicationContext());
			}
			final Storage instance = Storage.d;
			return instance;
		} finally {
			Storage.c.unlock();
		}
	}

	// Builds a preference key of the form "prefix:suffix"
	private static String c(final String str, final String str2) {
		// The builder is sized exactly. For example, ("googleSignInAccount", "abc") gives 19 + 1 +
		// 3 = 23 characters.
		final int n = String.valueOf(str).length() + 1;
		final String value = String.valueOf(str2);
		return new StringBuilder(n + value.length()).append(str).append(":").append(value).toString();
	}

	@Nullable
	private final GoogleSignInAccount d(final String str) {
		// A null or empty id returns null without reading preferences.
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		final String string = this.e(c("googleSignInAccount", str));
		if (string != null) {
			try {
				final GoogleSignInAccount googleSignInAccount = GoogleSignInAccount.zab(string);
				return googleSignInAccount;
			} catch (JSONException ex) {
				return null;
			}
		}
		return null;
	}

	@Nullable
	private final String e(final String s) {
		this.a.lock();
		try {
			return this.b.getString(s, null);
		} finally {
			this.a.unlock();
		}
	}

	@Nullable
	public GoogleSignInAccount b() {
		// This takes two reads: the default key holds an id, and that id selects the account
		// entry.
		return this.d(this.e("defaultGoogleSignInAccount"));
	}
}
