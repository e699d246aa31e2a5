/*
 * Lets the user create a room by entering a name, choosing a background and optionally choosing
 * friends, then opens the new room. On start it pages through every asset group of type bg,
 * collects each group's preview file id and turns them into URLs with one files request. Tapping a
 * group pages through its items the same way and caches the items and their URLs by group
 * position. Every network reply comes back through mHandler: isShowAssets decides whether a URL
 * result belongs to the group list or to the open group, and isLvCanClick blocks list taps while a
 * group is loading. Building the room first adds any chosen friends, then enterRoom saves the room
 * locally, broadcasts a home refresh and launches the room page.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.BuildPaintingChooseBgListviewAdapter;
import com.caltetor.yb.bean.rsp.AssetItemRspDto;
import com.caltetor.yb.bean.rsp.AssetItemsRspDto;
import com.caltetor.yb.bean.rsp.AssetRspDto;
import com.caltetor.yb.bean.rsp.AssetsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.protocol.GetAssetItemsProtocol;
import com.caltetor.yb.protocol.GetAssetsProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 造书页：新建约画（type 0）或车队（type 1），填写名称、选背景、选提醒好友，建好后进入该房间
 */
public class BuildPaintingActivity extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a friend-picker reply from a system
	 * image-picker reply.
	 */
	private static final int REQUEST_FRIENDS = 1;
	private static final int REQUEST_PHOTO = 2;
	/** 背景素材库的类型 */
	private static final String ASSET_TYPE_BG = "bg";

	private Context mContext;
	/**
	 * Room kind taken from the launching intent. Value 1 changes the title, colours, hint, error
	 * text and invite mode; any other value keeps the defaults.
	 */
	private int type;
	private EditText mNameEt;
	private TextView mFriendsNumTv;
	private ImageView mShowBgIv;
	private ListView mBgListView;
	private BuildPaintingChooseBgListviewAdapter mAdapter;

	private GetAssetsProtocol mGetAssetsProtocol;
	private GetAssetItemsProtocol mGetAssetItemsProtocol;
	private GetFilesProtocol mGetFilesProtocol;
	private UploadFileProtocol mUploadFileProtocol;
	private BuildRoomProtocol mBuildRoomProtocol;
	private AddUsersInRoomProtocol mAddUsersInRoomProtocol;

	/**
	 * Asset groups gathered from every page. List rows are offset by one because row 0 has its own
	 * action, so row 3 shows assets.get(2).
	 */
	private List<AssetRspDto> assets = new ArrayList<AssetRspDto>();
	/**
	 * Preview URLs of the groups, set by showUrls while the group list is showing, and reused when
	 * the user goes back from a group.
	 */
	private List<String> assetsUrls;
	/**
	 * Accumulator for the group being loaded. It is replaced with a fresh list before the group's
	 * first page so pages from different groups never mix.
	 */
	private List<AssetItemRspDto> assetItems;
	/**
	 * Per-group caches keyed by group index. The URL at index i is read as belonging to item i,
	 * and reopening a cached group needs no request.
	 */
	private Map<Integer, List<AssetItemRspDto>> assetItemsMap = new HashMap<Integer, List<AssetItemRspDto>>();
	private Map<Integer, List<String>> assetItemUrlsMap = new HashMap<Integer, List<String>>();
	/**
	 * Page counters go up before each request, so starting from 0 the first request asks for page
	 * 1. assetSelectedPos is the open group's index, which is its list row minus one.
	 */
	private int assetPage, assetItemPage, assetSelectedPos;
	/**
	 * isLvCanClick is cleared while a group's items load and set again in showUrls, on a missing
	 * item reply, or on any error.
	 */
	private boolean isShowAssets = true, isLvCanClick = true;

	/** 选中的背景文件id */
	private Long bgId;
	/**
	 * Cached copy of the picked photo. It is kept so the preview can show the local file once the
	 * upload returns an id.
	 */
	private File mPhotoFile;
	/**
	 * Chosen friend ids, added to the room after it is built. Their picker positions are sent back
	 * to the picker on the next open. Both are null until friends are chosen.
	 */
	private int[] selectedUserIds;
	private int[] selectedPositions;
	/**
	 * Room returned by the build request. The add-users step and enterRoom both read it.
	 */
	private RoomRspDto mRoom;

	/**
	 * Receives replies from every protocol on the main thread. An error does not say which request
	 * failed, so both error branches close all loading dialogs and re-enable list taps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
				dismissLoading();
				isLvCanClick = true;
			} else if (msg.what == Constants.MSG_error) {
				// An error message may carry no ErrorDto; in that case no toast is shown, but the
				// dialogs are still closed.
				ErrorDto err = (ErrorDto) msg.obj;
				if (err != null) {
					ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
				}
				dismissLoading();
				isLvCanClick = true;
			} else if (msg.what == Constants.MSG_getAssets) {
				handleGetAssetsResult();
			} else if (msg.what == Constants.MSG_getAssetItems) {
				handleGetAssetItemsResult();
			} else if (msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			} else if (msg.what == Constants.MSG_uploadFile) {
				handleUploadFileResult();
			} else if (msg.what == Constants.MSG_buildRoom) {
				handleBuildRoomResult();
			} else if (msg.what == Constants.MSG_addUsersInRoom) {
				// The add-users reply content is not read. Its arrival alone leads into the room.
				mAddUsersInRoomProtocol.dismissLoading();
				enterRoom();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_painting_activity);
		mContext = this;
		type = getIntent().getIntExtra("type", 0);
		// 从个人主页发起时带上该好友
		int userId = getIntent().getIntExtra("userId", getIntent().getIntExtra("user_id", -1));

		TextView titleTv = (TextView) findViewById(R.id.build_painting_title);
		mNameEt = (EditText) findViewById(R.id.build_painting_name);
		mFriendsNumTv = (TextView) findViewById(R.id.build_painting_friends_num);
		mShowBgIv = (ImageView) findViewById(R.id.build_painting_show_bg_iv);
		mBgListView = (ListView) findViewById(R.id.build_painting_choose_bg_lv);
		Button beginBtn = (Button) findViewById(R.id.build_painting_begin_btn);
		// Type 1 turns the title's parent view and the start button the same blue.
		if (type == 1) {
			int blue = getResources().getColor(R.color.tab_blue);
			titleTv.setText("创建车队");
			((View) titleTv.getParent()).setBackgroundColor(blue);
			beginBtn.setBackgroundColor(blue);
			mNameEt.setHint("请输入车队名称");
		}
		// A friend passed in by the intent is preselected. selectedPositions stays null, so only
		// the id goes to the picker.
		if (userId != -1) {
			selectedUserIds = new int[] { userId };
			showFriendsNum(1);
		}

		mAdapter = new BuildPaintingChooseBgListviewAdapter(mContext);
		mAdapter.setType(type);
		mBgListView.setAdapter(mAdapter);

		findViewById(R.id.build_painting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.build_painting_choose_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddUsersInRoomActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("showBack", true);
				intent.putExtra("selectedUserIds", selectedUserIds);
				intent.putExtra("selectedPositions", selectedPositions);
				startActivityForResult(intent, REQUEST_FRIENDS);
			}
		});
		// Taps are ignored while a group's items are being fetched.
		mBgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isLvCanClick) {
					onBgItemClick(position);
				}
			}
		});
		beginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestBuildRoom();
			}
		});

		// Loads the first asset page. handleGetAssetsResult continues the chain until every page
		// is in.
		requestGetAssetsProtocol();
	}

	/** 第0行：素材库列表时为从手机选图，素材明细时为返回素材库列表 */
	private void onBgItemClick(int position) {
		if (isShowAssets) {
			if (position == 0) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_PHOTO);
			} else {
				isShowAssets = false;
				assetSelectedPos = position - 1;
				// A cached group is shown at once. Otherwise paging and the accumulator are reset,
				// page 1 is fetched, and taps stay blocked until its URLs arrive.
				if (assetItemUrlsMap.get(assetSelectedPos) != null) {
					mAdapter.setItems(assetItemUrlsMap.get(assetSelectedPos), isShowAssets);
				} else {
					isLvCanClick = false;
					assetItemPage = 0;
					assetItems = new ArrayList<AssetItemRspDto>();
					requestGetAssetItemsProtocol();
				}
			}
		} else if (position == 0) {
			isShowAssets = true;
			mAdapter.setItems(assetsUrls, isShowAssets);
		} else {
			// Item row n maps to item n-1 of the open group, so row 1 is item 0. Its file id
			// becomes the background, the preview loads its URL, and the row is marked selected.
			bgId = Long.valueOf(assetItemsMap.get(assetSelectedPos).get(position - 1).getFileId());
			ImageLoader.getInstance().displayImage(assetItemUrlsMap.get(assetSelectedPos).get(position - 1), mShowBgIv);
			mAdapter.setSelect(position, true);
		}
	}

	private void requestGetAssetsProtocol() {
		if (mGetAssetsProtocol == null) {
			mGetAssetsProtocol = new GetAssetsProtocol();
		}
		// Each call asks for the next page of assets of type bg.
		assetPage++;
		mGetAssetsProtocol.setParams(ASSET_TYPE_BG);
		mGetAssetsProtocol.setPage(assetPage);
		mGetAssetsProtocol.request(mHandler);
	}

	private void handleGetAssetsResult() {
		AssetsRspDto rspDto = mGetAssetsProtocol.getResult();
		if (rspDto == null) {
			return;
		}
		if (rspDto.getAssets() != null) {
			assets.addAll(rspDto.getAssets());
		}
		// Paging continues while the page just loaded is below totalPage. With totalPage 3, the
		// replies to pages 1 and 2 request the next page and page 3 falls through. A reply without
		// paging ends the loop after one page.
		if (rspDto.getPaging() != null && assetPage < rspDto.getPaging().getTotalPage()) {
			requestGetAssetsProtocol();
			return;
		}
		// Runs only after the last page: the preview file ids of all groups are resolved in a
		// single request.
		List<Integer> previewIds = new ArrayList<Integer>();
		for (AssetRspDto a : assets) {
			previewIds.add(a.getPreviewId());
		}
		requestImgUrls(previewIds);
	}

	private void requestGetAssetItemsProtocol() {
		if (mGetAssetItemsProtocol == null) {
			mGetAssetItemsProtocol = new GetAssetItemsProtocol();
		}
		// Same paging as the groups, scoped to the asset id of the open group.
		assetItemPage++;
		mGetAssetItemsProtocol.setParams(assets.get(assetSelectedPos).getAssetId());
		mGetAssetItemsProtocol.setPage(assetItemPage);
		mGetAssetItemsProtocol.request(mHandler);
	}

	private void handleGetAssetItemsResult() {
		AssetItemsRspDto rspDto = mGetAssetItemsProtocol.getResult();
		// A reply with no result re-enables taps so the list is usable again.
		if (rspDto == null) {
			isLvCanClick = true;
			return;
		}
		if (rspDto.getItems() != null) {
			assetItems.addAll(rspDto.getItems());
		}
		if (rspDto.getPaging() != null && assetItemPage < rspDto.getPaging().getTotalPage()) {
			requestGetAssetItemsProtocol();
			return;
		}
		// All pages are in, so the items are cached under the open group before their URLs are
		// requested.
		assetItemsMap.put(assetSelectedPos, assetItems);
		List<Integer> fileIds = new ArrayList<Integer>();
		for (AssetItemRspDto a : assetItems) {
			fileIds.add(a.getFileId());
		}
		requestImgUrls(fileIds);
	}

	/** 文件id换成图片地址，结果按 isShowAssets 归到素材库列表或当前素材明细 */
	private void requestImgUrls(List<Integer> fileIds) {
		// With no ids there is nothing to ask for. An empty list still goes through showUrls so
		// the list updates and taps are re-enabled.
		if (fileIds.isEmpty()) {
			showUrls(new ArrayList<String>());
			return;
		}
		if (mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		// The ids are sent as one string built by StringUtils with ',' as the separator.
		mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
		mGetFilesProtocol.request(mHandler);
	}

	private void handleGetFilesResult() {
		FilesRspDto rspDto = mGetFilesProtocol.getResult();
		// URLs keep the order in which the reply lists the files.
		if (rspDto != null && rspDto.getFiles() != null) {
			List<String> urls = new ArrayList<String>();
			for (FileRspDto f : rspDto.getFiles()) {
				urls.add(f.getUrl());
			}
			showUrls(urls);
		}
	}

	private void showUrls(List<String> urls) {
		// Stores the URLs for the list that is showing, displays them, scrolls to the top and
		// re-enables taps.
		if (isShowAssets) {
			assetsUrls = urls;
		} else {
			assetItemUrlsMap.put(assetSelectedPos, urls);
		}
		mAdapter.setItems(urls, isShowAssets);
		mBgListView.setSelection(0);
		isLvCanClick = true;
	}

	/** 手机选取的图片先复制到缓存目录再上传，上传得到的文件id作为背景 */
	private void uploadPhoto(Uri uri) {
		try {
			// The picked image is copied to one fixed cache file, which overwrites any earlier
			// pick, because the upload protocol is given a File.
			mPhotoFile = new File(getCacheDir(), "build_painting_bg.jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(mPhotoFile);
			// Copies in 8 KB chunks until read returns no more bytes.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// A new upload protocol is made for each photo; its reply arrives as MSG_uploadFile.
			mUploadFileProtocol = new UploadFileProtocol();
			mUploadFileProtocol.setParams(mPhotoFile, "bg", "image/jpeg");
			mUploadFileProtocol.request(mHandler);
			mUploadFileProtocol.showLoading(mContext);
		} catch (Exception e) {
			ToastUtil.showToast(mContext, "图片读取失败", Toast.LENGTH_SHORT);
		}
	}

	private void handleUploadFileResult() {
		mUploadFileProtocol.dismissLoading();
		FileRspDto rspDto = mUploadFileProtocol.getResult();
		// Only a reply with a file id sets the background. The preview then shows the local cached
		// copy, not a server URL.
		if (rspDto != null && rspDto.getFileId() != null) {
			bgId = rspDto.getFileId();
			ImageLoader.getInstance().displayImage(Uri.fromFile(mPhotoFile).toString(), mShowBgIv);
		}
	}

	private void requestBuildRoom() {
		// The trimmed name must be non-empty and at most 30 characters, so a 31-character name is
		// rejected. A background, from an asset item or an uploaded photo, is also required.
		String name = mNameEt.getText().toString().trim();
		if (name.length() == 0) {
			ToastUtil.showToast(mContext, type == 1 ? "车队名称不能为空" : "约画主题不能为空", Toast.LENGTH_SHORT);
			return;
		}
		if (name.length() > 30) {
			ToastUtil.showToast(mContext, "不能超过30个字符", Toast.LENGTH_SHORT);
			return;
		}
		if (bgId == null) {
			ToastUtil.showToast(mContext, "请选择背景", Toast.LENGTH_SHORT);
			return;
		}
		if (mBuildRoomProtocol == null) {
			mBuildRoomProtocol = new BuildRoomProtocol();
		}
		mBuildRoomProtocol.setParams(name, "", null, bgId, type);
		mBuildRoomProtocol.request(mHandler);
		mBuildRoomProtocol.showLoading(mContext);
	}

	private void handleBuildRoomResult() {
		mBuildRoomProtocol.dismissLoading();
		mRoom = mBuildRoomProtocol.getResult();
		// Without a room result, only the loading dialog is closed and the page stays open.
		if (mRoom == null) {
			return;
		}
		if (selectedUserIds != null && selectedUserIds.length > 0) {
			// 约画的好友直接成为成员（0），车队的好友收到邀请（1）
			mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
			// All chosen friends go in one request with the new room id.
			mAddUsersInRoomProtocol.setParams(mRoom.getRoomId(), selectedUserIds, type == 1 ? 1 : 0);
			mAddUsersInRoomProtocol.request(mHandler);
			mAddUsersInRoomProtocol.showLoading(mContext);
		} else {
			enterRoom();
		}
	}

	/** 新房间存库并刷新首页对应tab，然后进入房间 */
	private void enterRoom() {
		// Saves the room and, when the reply includes it, the room's user record, so local lists
		// already contain the new room.
		new RoomsDao(mContext).addARoom(mRoom);
		if (mRoom.getUser() != null) {
			new RoomUsersDao(mContext).addARoomUser(mRoom.getUser());
		}
		// The home page refreshes only the tab that matches this room's type.
		Intent refreshIntent = new Intent(HomeActivity.ACTION_REFRESH);
		refreshIntent.putExtra(type == 1 ? HomeActivity.REFRESH_TEAM_TAB : HomeActivity.REFRESH_YO_TAB, true);
		sendBroadcast(refreshIntent);

		Intent intent = new Intent(mContext, PaintInfosActivity.class);
		// CLEAR_TOP plus finish() keeps this page out of the back stack. The room page receives
		// the room fields as p_ extras, with the room id as a string.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("p_roomid", String.valueOf(mRoom.getRoomId()));
		intent.putExtra("p_avatarId", mRoom.getAvatarId());
		intent.putExtra("p_name", mRoom.getName());
		intent.putExtra("p_desc", mRoom.getDescription());
		intent.putExtra("p_type", mRoom.getType());
		intent.putExtra("p_bgid", mRoom.getBgImageId());
		intent.putExtra("p_ownerid", mRoom.getOwnerId());
		startActivity(intent);
		finish();
	}

	private void showFriendsNum(int count) {
		// A count of 3 shows the three-friend text; a count of 0 shows the unselected text.
		mFriendsNumTv.setText(count > 0 ? "已选" + count + "位好友" : "未选择");
	}

	/** 选择结果中取消勾选的项为 -1，去掉 */
	private int[] checkedOnly(int[] values) {
		// Compacts the array in place, with n counting the values kept, so {4,-1,9} becomes {4,9}.
		// A null input gives an empty array, so the selection is never null after a picker result.
		int n = 0;
		int[] checked = new int[values == null ? 0 : values.length];
		for (int i = 0; i < checked.length; i++) {
			if (values[i] != -1) {
				checked[n++] = values[i];
			}
		}
		return Arrays.copyOf(checked, n);
	}

	/**
	 * Each protocol is checked for null because any of them may not have been created yet.
	 */
	private void dismissLoading() {
		if (mBuildRoomProtocol != null) {
			mBuildRoomProtocol.dismissLoading();
		}
		if (mAddUsersInRoomProtocol != null) {
			mAddUsersInRoomProtocol.dismissLoading();
		}
		if (mUploadFileProtocol != null) {
			mUploadFileProtocol.dismissLoading();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_FRIENDS) {
			// The picker's result replaces the previous selection entirely.
			selectedUserIds = checkedOnly(data.getIntArrayExtra("userIds"));
			selectedPositions = checkedOnly(data.getIntArrayExtra("positions"));
			showFriendsNum(selectedUserIds.length);
		} else if (requestCode == REQUEST_PHOTO && data.getData() != null) {
			uploadPhoto(data.getData());
		}
	}
}
