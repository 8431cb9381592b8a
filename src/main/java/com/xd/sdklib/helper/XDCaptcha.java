/*
 * Hands out a single captcha dialog, styled with R.style.dialog and laid out from
 * R.layout.captcha.
 */
package com.xd.sdklib.helper;

import android.app.Dialog;
import android.content.Context;

import com.xd.sdklib.R;

/**
 * The captcha dialog, one per context.
 */
public class XDCaptcha extends Dialog {
	private static XDCaptcha instance;
	private final Context owner;

	private XDCaptcha(Context context) {
		super(context, R.style.dialog);
		owner = context;
		setContentView(R.layout.captcha);
	}

	public static XDCaptcha getInstance(Context context) {
		// Contexts are compared by reference: a different context replaces the cached dialog, and
		// the same context gets the existing one back.
		if (instance == null || instance.owner != context) {
			instance = new XDCaptcha(context);
		}
		return instance;
	}
}
