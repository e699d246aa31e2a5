/*
 * Shows a room's drawings as a stack of cards in a MySnakeLayout, one card per message. msgs and
 * cards are parallel lists, so index i of one always matches index i of the other, and they run
 * from oldest to newest. Page 1 rebuilds everything and marks the room read. Each later page holds
 * older messages, which are inserted at the front while the card being viewed stays in view. After
 * every page, preview URLs are requested for messages that lack one, and praise counts are fetched
 * one message at a time in a chain. Every reply comes through mHandler, and an
 * ACTION_CHANGE_VIEW_LIST broadcast reloads from page 1.
 */
package com.caltetor.yb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.MessageRspDto;
import com.caltetor.yb.bean.rsp.MessagesRspDto;
import com.caltetor.yb.bean.rsp.PraiseRspDto;
import com.caltetor.yb.cache.ImageCache;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.protocol.GetFileProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetMsgsInRoomProtocol;
import com.caltetor.yb.protocol.GetPreviewPraisesNumProtocol;
import com.caltetor.yb.protocol.MsgReadProtocol;
import com.caltetor.yb.protocol.PreviewPraiseProtocol;
import com.caltetor.yb.utils.DisplayUtils;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.utils.Tools;
import com.caltetor.yb.widget.MySnakeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间详情页：房间里的画作叠成卡片（最新的在最前），可点赞、回放当前这张、画一张新的、进入房间设置
 */
public class PaintInfosActivity extends BaseActivity {
	/** ReDrawPictureActivity 发送画作后发出的广播 */
	public static final String ACTION_CHANGE_VIEW_LIST = "com.changeviewlist.receiver";
	private static final int CARD_OFFSET = 20;

	private Context mContext;
	private LinearLayout ll_return, ll_group;
	private ImageView ivTitleHeader, img_play, img_rewrite;
	private TextView tvGroupName;
	private RelativeLayout rlContent;
	private MySnakeLayout mSnakeLayout;

	/**
	 * Room fields read from the launching intent. p_roomid must be present and numeric because it
	 * is parsed as a Long.
	 */
	private Long roomId;
	private String roomName, headerUrl;
	private long ownerId, bgId;
	private int type;

	private GetMsgsInRoomProtocol mGetMsgsProtocol;
	private GetFileProtocol mGetFileProtocol;
	private GetFilesProtocol mGetFilesProtocol;
	private GetPreviewPraisesNumProtocol mPraiseNumProtocol;
	private PreviewPraiseProtocol mPraiseProtocol;
	private MsgReadProtocol mMsgReadProtocol;
	/**
	 * page is the last page loaded, requestPage is the page in flight, and totalPage comes from
	 * the latest reply. isLoading prevents a second older-page request while one is pending.
	 */
	private int page, requestPage, totalPage;
	private boolean isLoading;
	/**
	 * praiseNumMsgId is the message whose count is being fetched, or null when idle, which keeps
	 * count requests one at a time. praiseMsgId is the message of the pending praise.
	 */
	private Long praiseNumMsgId, praiseMsgId;

	/** 消息和它们的卡片，按时间从旧到新，最后一张在最前 */
	private List<MessageRspDto> msgs = new ArrayList<MessageRspDto>();
	private List<View> cards = new ArrayList<View>();
	/**
	 * Maps a preview file id to its URL. It is not cleared on reload, so previews already resolved
	 * are not requested again.
	 */
	private Map<Long, String> imgUrlMap = new HashMap<Long, String>();
	/**
	 * Maps a message id to its count. A key holding null means the fetch returned nothing, and
	 * that message is not fetched again until a page-1 reload clears the map.
	 */
	private Map<Long, Integer> praiseNums = new HashMap<Long, Integer>();
	private DisplayImageOptions options;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_getMsgsInRoom) {
				handleGetMsgsResult();
			} else if (msg.what == Constants.MSG_getFile) {
				handleGetFileResult();
			} else if (msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			} else if (msg.what == Constants.MSG_getPreviewPraiseNum) {
				handlePraiseNumResult();
			} else if (msg.what == Constants.MSG_previewPraise) {
				handlePraiseResult();
			} else if (msg.what == Constants.MSG_connectWrong) {
				// A connection failure ends any page load so a later older-page request can start.
				isLoading = false;
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
			} else if (msg.what == Constants.MSG_error) {
				ErrorDto err = (ErrorDto) msg.obj;
				if (err != null) {
					// A server error ends any page load and closes the message-loading dialog.
					isLoading = false;
					if (mGetMsgsProtocol != null) {
						mGetMsgsProtocol.dismissLoading();
					}
					ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
				} else {
					// 点赞的xUtils请求失败时不带错误信息
					mPraiseProtocol = null;
					// Clearing both fields lets the next praise tap go out and lets a later
					// requestPraiseNum start a new chain.
					praiseNumMsgId = null;
				}
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from page 1 so a newly sent drawing appears.
			requestMsgs(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_paintinfos);
		initView();
		initListeners();
		registerReceiver(mReceiver, new IntentFilter(ACTION_CHANGE_VIEW_LIST));
		// A refresh request always creates mGetMsgsProtocol, so its dialog can be shown right
		// after.
		requestMsgs(true);
		mGetMsgsProtocol.showLoading(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The rename page returns the new name, which only updates the title here.
		if (resultCode == RESULT_OK && data != null) {
			roomName = data.getStringExtra("roomName");
			tvGroupName.setText(roomName);
		}
	}

	private void initView() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaut_pic)
				.showImageForEmptyUri(R.drawable.defaut_pic).showImageOnFail(R.drawable.defaut_pic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ivTitleHeader = (ImageView) findViewById(R.id.ivTitleHeader);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		img_play = (ImageView) findViewById(R.id.img_play);
		img_rewrite = (ImageView) findViewById(R.id.img_rewrite);

		Intent intent = getIntent();
		roomId = Long.valueOf(intent.getStringExtra("p_roomid"));
		roomName = intent.getStringExtra("p_name");
		type = intent.getIntExtra("p_type", -1);
		ownerId = intent.getLongExtra("p_ownerid", -1);
		bgId = intent.getLongExtra("p_bgid", 0);
		long avatarId = intent.getLongExtra("p_avatarId", 0);
		// Membership status comes from the intent when it is given, otherwise from the local
		// room-user table.
		int roomUserStatus = intent.hasExtra("p_roomUserStatus") ? intent.getIntExtra("p_roomUserStatus", -1)
				: new RoomUsersDao(mContext).getStatusByRoomId(roomId);
		tvGroupName.setText(roomName);
		// 团队只有关注者（状态0）能画
		if (type == 1 && roomUserStatus != 0) {
			img_rewrite.setVisibility(View.GONE);
		}
		// 从本房间的画布页回来时（flag），ImageCache里已是本房间的图片
		if (intent.getStringExtra("flag") != null && ImageCache.getInstance().getBgBitmap() != null) {
			ivTitleHeader.setImageBitmap(ImageCache.getInstance().getBgBitmap());
		} else {
			// Drops any cached bitmap from another room, then fetches the header using the avatar
			// id if set, or else the background id. If both are 0, no request is made.
			ImageCache.getInstance().setBgBitmap(null);
			long headerId = avatarId != 0 ? avatarId : bgId;
			if (headerId != 0) {
				mGetFileProtocol = new GetFileProtocol();
				mGetFileProtocol.setParams(headerId);
				mGetFileProtocol.request(mHandler);
			}
		}
	}

	private void initListeners() {
		ll_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RoomSettingActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("p_ownerid", ownerId);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		tvGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangeRoomNameActivity.class);
				intent.putExtra("roomName", roomName);
				// The rename page receives the room id as an int, while the settings page receives
				// it as a Long.
				intent.putExtra("roomId", roomId.intValue());
				intent.putExtra("type", type);
				startActivityForResult(intent, 0);
			}
		});
		img_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stack there is no card to replay. Otherwise the card at the stack's
				// current index is used, and that index also points into msgs.
				if (mSnakeLayout == null) {
					return;
				}
				MessageRspDto m = msgs.get(mSnakeLayout.getCurrentIndex());
				Intent intent = new Intent(mContext, DrawPictureActivity.class);
				intent.putExtra("file_id", String.valueOf(m.getFileId()));
				intent.putExtra("p_name", roomName);
				intent.putExtra("url", headerUrl);
				intent.putExtra("p_bgid", bgId);
				startActivity(intent);
			}
		});
		img_rewrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the drawing page sends a picture, its broadcast makes this page reload.
				Intent intent = new Intent(mContext, ReDrawPictureActivity.class);
				intent.putExtra("p_roomid", String.valueOf(roomId));
				intent.putExtra("p_ownerid", ownerId);
				intent.putExtra("p_name", roomName);
				intent.putExtra("p_type", type);
				intent.putExtra("p_bgid", bgId);
				intent.putExtra("url", headerUrl);
				startActivity(intent);
			}
		});
	}

	/** refresh 为 true 时从第一页重新加载，否则加载更早的下一页 */
	private void requestMsgs(boolean refresh) {
		// An older page is skipped while one is loading or once page reaches totalPage, so page 2
		// of 2 stops here. A refresh always goes ahead and asks for page 1.
		if (!refresh && (isLoading || page >= totalPage)) {
			return;
		}
		isLoading = true;
		requestPage = refresh ? 1 : page + 1;
		// A fresh protocol is made for each request; handleGetMsgsResult reads it and then sets it
		// to null.
		mGetMsgsProtocol = new GetMsgsInRoomProtocol();
		mGetMsgsProtocol.setParams(roomId);
		mGetMsgsProtocol.setPage(requestPage);
		mGetMsgsProtocol.request(mHandler);
	}

	private void handleGetMsgsResult() {
		// Nothing changes when there is no protocol or no result.
		MessagesRspDto rspDto = mGetMsgsProtocol == null ? null : mGetMsgsProtocol.getResult();
		if (rspDto == null) {
			return;
		}
		mGetMsgsProtocol.dismissLoading();
		mGetMsgsProtocol = null;
		isLoading = false;
		page = requestPage;
		// The paging block is read without a null check, so each reply must carry one.
		totalPage = rspDto.getPaging().getTotalPage();
		int current = -1;
		// Page 1 replaces all lists and marks the room read. A later page remembers which card is
		// being viewed.
		if (page == 1) {
			msgs.clear();
			cards.clear();
			praiseNums.clear();
			requestMsgRead();
		} else if (mSnakeLayout != null) {
			current = mSnakeLayout.getCurrentIndex();
		}
		List<MessageRspDto> newMsgs = rspDto.getMsgs();
		if (newMsgs != null) {
			// 每页从新到旧，逐条插到最前面
			for (MessageRspDto m : newMsgs) {
				msgs.add(0, m);
				cards.add(0, createCard(m));
			}
			// Putting k older messages in front shifts the viewed card by k. A card at index 3
			// moves to 13 after a page of 10.
			if (current >= 0) {
				current += newMsgs.size();
			}
		}
		// current -1, for page 1 or when no stack exists yet, shows the default card.
		showCards(current);
		requestImgUrls();
		requestPraiseNum();
	}

	private View createCard(final MessageRspDto m) {
		View card = LayoutInflater.from(mContext).inflate(R.layout.paints_info_item_layout, null);
		((TextView) card.findViewById(R.id.tvDate)).setText(Tools.dateToString(m.getCreated()));
		card.findViewById(R.id.paint_info_item_praise_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPraise(m.getMsgId());
			}
		});
		// Uses a URL that is already known; the others are filled in when handleGetFilesResult
		// runs.
		String url = imgUrlMap.get(m.getPreviewId());
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, (ImageView) card.findViewById(R.id.ivPicture), options);
		}
		return card;
	}

	/** 重建卡片堆；current 为 -1 时最新的一张在最前，否则停在原来那一张 */
	private void showCards(int current) {
		// The stack is rebuilt each time because MySnakeLayout receives its cards in the
		// constructor. It is given a copy of cards.
		if (mSnakeLayout != null) {
			mSnakeLayout.removeAllViews();
			rlContent.removeView(mSnakeLayout);
			mSnakeLayout = null;
		}
		if (cards.isEmpty()) {
			return;
		}
		// Stack height is the view height minus the status bar and two fixed layout dimensions.
		int height = DisplayUtils.GetMyViewHeight(this) - DisplayUtils.getStatusBarHeight(this)
				- getResources().getDimensionPixelSize(R.dimen.panit_infos_activity_layout_height_1)
				- getResources().getDimensionPixelSize(R.dimen.panit_infos_activity_layout_height_2);
		mSnakeLayout = new MySnakeLayout(mContext, new ArrayList<View>(cards), DisplayUtils.GetMyViewWidth(this), height, CARD_OFFSET);
		// Restores the viewed card after older cards were inserted and redraws at that index.
		if (current >= 0) {
			mSnakeLayout.currentIndex = current;
			mSnakeLayout.GetNewData(true);
			mSnakeLayout.DrawView();
		}
		mSnakeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MySnakeLayout snake = (MySnakeLayout) v;
				// The layout's own touch handler runs first, and its result is returned unchanged.
				boolean handled = snake.touchListener.onTouch(v, event);
				// 翻到已加载的最早一张时加载更早的一页
				if (event.getAction() == MotionEvent.ACTION_UP && snake.getCurrentIndex() == 0) {
					requestMsgs(false);
				}
				return handled;
			}
		});
		rlContent.addView(mSnakeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
	}

	private void requestMsgRead() {
		if (mMsgReadProtocol == null) {
			mMsgReadProtocol = new MsgReadProtocol();
		}
		// Sent on every page-1 load.
		mMsgReadProtocol.setParams(roomId);
		mMsgReadProtocol.request(mHandler);
	}

	private void handleGetFileResult() {
		FileRspDto file = mGetFileProtocol.getResult();
		if (file != null) {
			headerUrl = file.getUrl();
			// The loaded header bitmap is kept in ImageCache, which initView reuses when the
			// intent carries flag.
			ImageLoader.getInstance().displayImage(headerUrl, ivTitleHeader, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageCache.getInstance().setBgBitmap(loadedImage);
				}
			});
		}
	}

	/** 请求还没有地址的预览图 */
	private void requestImgUrls() {
		List<Long> fileIds = new ArrayList<Long>();
		for (MessageRspDto m : msgs) {
			// Messages without a preview id are skipped.
			if (m.getPreviewId() != null && !imgUrlMap.containsKey(m.getPreviewId())) {
				fileIds.add(m.getPreviewId());
			}
		}
		if (fileIds.isEmpty()) {
			return;
		}
		mGetFilesProtocol = new GetFilesProtocol();
		mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
		mGetFilesProtocol.request(mHandler);
	}

	private void handleGetFilesResult() {
		FilesRspDto rspDto = mGetFilesProtocol.getResult();
		if (rspDto == null || rspDto.getFiles() == null) {
			return;
		}
		// New URLs are merged in, then every card whose message has a known URL is loaded by
		// index.
		for (FileRspDto f : rspDto.getFiles()) {
			imgUrlMap.put(f.getFileId(), f.getUrl());
		}
		for (int i = 0; i < msgs.size(); i++) {
			String url = imgUrlMap.get(msgs.get(i).getPreviewId());
			if (url != null) {
				ImageLoader.getInstance().displayImage(url, (ImageView) cards.get(i).findViewById(R.id.ivPicture), options);
			}
		}
	}

	/** 逐条查询点赞数，一次一条 */
	private void requestPraiseNum() {
		// A fetch already in flight means the chain is running. Each step rescans msgs, so
		// messages added since are still picked up.
		if (praiseNumMsgId != null) {
			return;
		}
		// Takes the first message with no entry in praiseNums. When none remain, the chain stops.
		for (MessageRspDto m : msgs) {
			if (m.getMsgId() != null && !praiseNums.containsKey(m.getMsgId())) {
				praiseNumMsgId = m.getMsgId();
				mPraiseNumProtocol = new GetPreviewPraisesNumProtocol();
				mPraiseNumProtocol.setParams(praiseNumMsgId.intValue());
				mPraiseNumProtocol.request(mHandler);
				return;
			}
		}
	}

	private void handlePraiseNumResult() {
		// A reply that arrives after an error cleared praiseNumMsgId is dropped.
		if (praiseNumMsgId == null) {
			return;
		}
		PraiseRspDto rspDto = mPraiseNumProtocol.getResult();
		// Even a null count is recorded so this message is not requested again; then the next
		// message is started.
		praiseNums.put(praiseNumMsgId, rspDto == null ? null : rspDto.getPraiseNum());
		showPraiseNum(praiseNumMsgId);
		praiseNumMsgId = null;
		requestPraiseNum();
	}

	private void requestPraise(Long msgId) {
		// Only one praise request runs at a time; taps made during it are ignored.
		if (mPraiseProtocol != null) {
			return;
		}
		praiseMsgId = msgId;
		mPraiseProtocol = new PreviewPraiseProtocol();
		mPraiseProtocol.setParams(msgId);
		mPraiseProtocol.request(mHandler);
	}

	private void handlePraiseResult() {
		if (mPraiseProtocol == null) {
			return;
		}
		PraiseRspDto rspDto = mPraiseProtocol.getResult();
		if (rspDto != null) {
			// The server's returned count replaces the stored one, and only when a result exists.
			praiseNums.put(praiseMsgId, rspDto.getPraiseNum());
			showPraiseNum(praiseMsgId);
		}
		mPraiseProtocol = null;
	}

	private void showPraiseNum(Long msgId) {
		Integer num = praiseNums.get(msgId);
		for (int i = 0; i < msgs.size(); i++) {
			// Every card whose message has this id gets the text; a null count shows an empty
			// string.
			if (msgId.equals(msgs.get(i).getMsgId())) {
				((TextView) cards.get(i).findViewById(R.id.paint_info_item_praise_num_tv)).setText(num == null ? "" : String.valueOf(num));
			}
		}
	}
}
