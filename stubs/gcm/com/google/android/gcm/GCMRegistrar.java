// Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves, and for
// the GCM service behind it: register and unregister answer at once with the REGISTRATION broadcast
// that GCM would send the app. Written from this project's callers.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String senderId) {
		// the id GCM hands out stands for this sender and this app
		String id = UUID.nameUUIDFromBytes((senderId + "/" + context.getPackageName()).getBytes()).toString();
		answer(context, "registration_id", id);
	}

	public static void unregister(Context context) {
		answer(context, "unregistered", context.getPackageName());
	}

	private static void answer(Context context, String key, String value) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(key, value);
		context.sendBroadcast(intent);
	}
}
