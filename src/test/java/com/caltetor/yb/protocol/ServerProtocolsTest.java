/*
 * Runs the app's protocol classes against AppHost's server. send clears got, fires request with a
 * main-looper Handler and calls AppHost.settle(); only after that do the tests read the first
 * collected Message's what and the protocol's getResult(). logIn fills the UserInfo singleton, and
 * the expired-token case shows that later uploads depend on the token stored there.
 */
package com.caltetor.yb.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.AppHost;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's protocol classes, called as its screens call them, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolsTest {

	/**
	 * Copies of each message the handler receives; get(0) is the first reply to the latest send.
	 */
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The Looper recycles msg once handleMessage returns, so the copy from
			// Message.obtain(msg) is kept instead.
			got.add(Message.obtain(msg));
		}
	};

	private void send(BaseProtocol p) {
		got.clear();
		p.request(handler);
		AppHost.settle();
	}

	private LoginProtocol login(String mobile, String code) {
		LoginProtocol p = new LoginProtocol();
		p.setParams(mobile, code);
		send(p);
		return p;
	}

	/** Logs in as LoginActivity does: the userId and token go to UserInfo, which later protocols read. */
	private void logIn(String mobile) {
		// The value AppHost.register returns serves as the login code here, and loginRules shows
		// it also works as the password.
		LoginProtocol p = login(mobile, AppHost.register(mobile));
		UserInfo.getInstance().setUserId(p.getResult().getUserId());
		UserInfo.getInstance().setToken(p.getResult().getToken());
	}

	@Test
	public void loginRules() {
		String mobile = "13903000001", pwd = AppHost.register(mobile);

		// A null code gives message 51 and no result, and afterwards the server holds a six-digit
		// code for this number.
		LoginProtocol ask = login(mobile, null);
		assertEquals(51, got.get(0).what);
		assertNull(ask.getResult());
		String code = AppHost.SERVER.code(mobile);
		assertTrue(code.matches("\\d{6}"));

		// The code login and the password login must name the same user, and the password login
		// also carries a token.
		int userId = login(mobile, code).getResult().getUserId();
		LoginProtocol right = login(mobile, pwd);
		assertEquals(51, got.get(0).what);
		assertEquals(userId, right.getResult().getUserId());
		assertNotNull(right.getResult().getToken());

		// A password with an extra digit yields exactly one message, 241, carrying ErrorDto code
		// 10019, and no result.
		LoginProtocol wrong = login(mobile, pwd + "0");
		assertEquals(241, got.get(0).what);
		assertEquals(10019, ((ErrorDto) got.get(0).obj).getCode());
		assertEquals(1, got.size());
		assertNull(wrong.getResult());

		// A number never registered yields 241 with code 10007, even with a password valid for
		// another number.
		login("13903000009", pwd);
		assertEquals(241, got.get(0).what);
		assertEquals(10007, ((ErrorDto) got.get(0).obj).getCode());
	}

	@Test
	public void roomsComeInPages() {
		logIn("13903000002");
		for (int i = 1; i <= 21; i++) {
			BuildRoomProtocol build = new BuildRoomProtocol();
			build.setParams("yo " + i, "", null, null, RoomsRspDto.TYPE_PERSONAL);
			send(build);
			assertEquals(34, got.get(0).what);
		}
		// 21 rooms at 20 per page give two pages, newest first: page 1 starts with "yo 21" and
		// page 2 holds only "yo 1".
		GetRoomsProtocol rooms = new GetRoomsProtocol();
		rooms.setParams(RoomsRspDto.TYPE_PERSONAL, 1);
		send(rooms);
		assertEquals(33, got.get(0).what);
		assertEquals(20, rooms.getResult().getRooms().size());
		assertEquals("yo 21", rooms.getResult().getRooms().get(0).getName());
		assertEquals(2, rooms.getResult().getPaging().getTotalPage());
		rooms.setPage(2);
		send(rooms);
		assertEquals(1, rooms.getResult().getRooms().size());
		assertEquals("yo 1", rooms.getResult().getRooms().get(0).getName());
		assertEquals(2, rooms.getResult().getPaging().getPage());
	}

	@Test
	public void fileUploadedThenDownloaded() throws Exception {
		logIn("13903000003");
		// The avatar holds CRLF and "--" like a multipart boundary line. The drawing bytes wrap,
		// so i = 40 stores 280 as 24.
		byte[] drawing = new byte[3000], avatar = "\r\n--not a boundary\r\n".getBytes();
		for (int i = 0; i < drawing.length; i++) {
			drawing[i] = (byte) (i * 7);
		}
		File file = File.createTempFile("preview", ".png");
		Files.write(file.toPath(), drawing);
		UploadFileProtocol byFile = new UploadFileProtocol();
		byFile.setParams(file, "preview", "image/png");
		send(byFile);
		assertEquals(144, got.get(0).what);
		UploadFileProtocol byResource = new UploadFileProtocol();
		// ByteArrayResource has no filename by default, so this one supplies it; the expired-token
		// case below uses a plain one.
		byResource.setParams(new ByteArrayResource(avatar) {
			@Override
			public String getFilename() {
				return "avatar.jpg";
			}
		}, "avatar", "image/jpeg", MediaType.IMAGE_JPEG);
		send(byResource);
		assertEquals(144, got.get(0).what);

		GetFileProtocol get = new GetFileProtocol();
		get.setParams(byFile.getResult().getFileId());
		send(get);
		assertEquals(145, got.get(0).what);
		// Bytes fetched through formatLargeImageUrl at 600 × 600 must still equal the uploaded
		// file.
		assertArrayEquals(drawing, download(ImageUtils.formatLargeImageUrl(get.getResult().getUrl(), 600, 600)));

		GetFilesProtocol batch = new GetFilesProtocol();
		// The ids are joined by a comma and the files come back in that order, so index 1 is the
		// avatar.
		batch.setParams(byFile.getResult().getFileId() + "," + byResource.getResult().getFileId());
		send(batch);
		assertEquals(146, got.get(0).what);
		List<FileRspDto> files = batch.getResult().getFiles();
		assertEquals(2, files.size());
		assertArrayEquals(avatar, download(files.get(1).getUrl()));

		send(byFile);
		assertEquals(144, got.get(0).what);
		assertTrue(byFile.getResult().getFileId() > files.get(1).getFileId());
		UserInfo.getInstance().setToken("expired");
		UploadFileProtocol expiredFile = new UploadFileProtocol(), expiredResource = new UploadFileProtocol();
		expiredFile.setParams(file, "preview", "image/png");
		expiredResource.setParams(new ByteArrayResource(avatar), "avatar", "image/jpeg", MediaType.IMAGE_JPEG);
		// With the token replaced, both the file upload and the resource upload must produce a
		// single 241 message with code 50002.
		for (UploadFileProtocol upload : new UploadFileProtocol[] {expiredFile, expiredResource}) {
			send(upload);
			assertEquals(1, got.size());
			assertEquals(241, got.get(0).what);
			assertEquals(50002, ((ErrorDto) got.get(0).obj).getCode());
		}
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
