package com.caltetor.yb.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.LoginProtocol;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.user.UserInfo;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;

import java.io.ByteArrayOutputStream;

/**
 * Other users, each made as on its own phone through the app's protocols: registered, logged in,
 * named (with an avatar if asked), adding the numbers given. The tests then log in as their own user.
 */
final class Others {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Others() {
	}

	/** Makes a user; returns its password. */
	static String make(String mobile, String nickname, boolean avatar, String... adds) {
		// The password returned at the end is the one the host handed out here. The caller needs
		// it to log this user in again.
		String pwd = AppHost.register(mobile);
		Handler h = new Handler(Looper.getMainLooper());
		LoginProtocol login = new LoginProtocol();
		login.setParams(mobile, pwd);
		login.request(h);
		// The answer reaches the handler only when the main looper runs, so the result is read
		// after settling.
		AppHost.settle();
		// This overwrites the shared UserInfo. Once make returns, UserInfo holds the new user, not
		// the caller's, and callers read this user's id from it.
		UserInfo.getInstance().setUserId(login.getResult().getUserId());
		UserInfo.getInstance().setToken(login.getResult().getToken());
		Long avatarId = null;
		if (avatar) {
			// A 40 by 40 red square, so an avatar can be told apart from the default. PNG is
			// lossless, so the quality argument has no effect.
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.RED);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			UploadFileProtocol up = new UploadFileProtocol();
			// A ByteArrayResource has no file name of its own, so the part is given one for the
			// multipart upload.
			up.setParams(new ByteArrayResource(png.toByteArray()) {
				@Override
				public String getFilename() {
					return "avatar.png";
				}
			}, "avatar", "image/png", MediaType.IMAGE_PNG);
			up.request(h);
			AppHost.settle();
			avatarId = up.getResult().getFileId();
		}
		ModifyUserInfoProtocol m = new ModifyUserInfoProtocol();
		// Without an avatar the id stays null.
		m.setParams(nickname, null, avatarId, "F");
		m.request(h);
		AppHost.settle();
		// With no numbers given, no contacts request is sent at all.
		if (adds.length > 0) {
			AddContactsProtocol a = new AddContactsProtocol();
			a.setParams(login.getResult().getUserId(), adds, "mobile");
			a.request(h);
			AppHost.settle();
		}
		return pwd;
	}
}
