/*
 * Lets the user draw over a room's picture and send the drawing to the room as a message. onCreate
 * sizes a 3:4 canvas, loads its background and builds one PopupWindow whose content is swapped
 * among text, stamp, stroke-size and colour panels. Each tool button sets the DrawPictureView
 * mode. Submit exports the drawing as a JSON file and a PNG preview and uploads both. Once both
 * file ids are known it sends the message, broadcasts a refresh, finishes and opens
 * PaintInfosActivity. Every network reply arrives on mHandler and is routed by msg.what; stamp
 * libraries and their items are paged in and cached per grid position.
 */
package com.caltetor.yb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.DrawBubPopGridviewAdapter;
import com.caltetor.yb.bean.rsp.AssetItemRspDto;
import com.caltetor.yb.bean.rsp.AssetItemsRspDto;
import com.caltetor.yb.bean.rsp.AssetRspDto;
import com.caltetor.yb.bean.rsp.AssetsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.MessageDetailRspDto;
import com.caltetor.yb.cache.ImageCache;
import com.caltetor.yb.drawpicture.TextAction;
import com.caltetor.yb.protocol.GetAssetItemsProtocol;
import com.caltetor.yb.protocol.GetAssetsProtocol;
import com.caltetor.yb.protocol.GetFileProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetPaintInfoProtocol;
import com.caltetor.yb.protocol.SendMsgProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.utils.DisplayUtils;
import com.caltetor.yb.utils.FileUtil;
import com.caltetor.yb.utils.GloabParamUtil;
import com.caltetor.yb.utils.SelfDefineDialog;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.widget.DrawPictureView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 重绘房间画布名片
 */
public class ReDrawPictureActivity extends BaseActivity {

	/**
	 * Canvas view that every tool delegates to; its allList decides whether leaving asks for
	 * confirmation.
	 */
	private DrawPictureView drawPictureView = null;

	private LinearLayout mActionBar, ll_return, ll_group;
	private Button mRevokeBtn, mRecoverBtn;
	private ImageView mDrawTextBtn, mDrawBubBtn, mPaintBtn, mPaintSizeBtn, mSubMitBtn;
	/**
	 * One popup shared by all four panels; its current content view tells the toolbar handlers
	 * which panel is open, so a second tap on the same button only closes it.
	 */
	private PopupWindow mPopupWindow;
	private View mPopBubView, mPopPaintSizeView, mPopChooseColorView, mPopTextView;
	/**
	 * Pointer image moved horizontally under the button whose panel is open and hidden by
	 * popupWindowDismiss.
	 */
	private ImageView mPopBgTrangle;

	private TextView mTextSmall, mTextMiddle, mTextBig;

	private ImageView mSize05, mSize1, mSize2, mSize4;

	private ImageView mColorBlack, mColorPurple, mColorPink, mColorRed, mColorOrange, mColorYellow, mColorGreen, mColorDarkGreen, mColorBlueSky, mColorBlue, mColorWhite;

	private GridView mPopBubGridView;
	private DrawBubPopGridviewAdapter mPopBubGvAdapter;
	/**
	 * isShowAssets is true while the stamp grid lists libraries and false while it lists one
	 * library's items; isGvCanClick is false while a library's items are being fetched.
	 */
	private boolean isShowAssets = true, isGvCanClick = true;

	/**
	 * File id of the background picture, 0 when there is none; handed to the canvas and forwarded
	 * to PaintInfosActivity only when nonzero.
	 */
	private Long bgId = 0l;
	private TextAction textAction = null;
	private ImageView ivTitleHeader;// 房间的头像图标
	private TextView tvGroupName;// 房间名称图标
	private Context mContext;
	private Long ownerId;// 创建者id
	private String roomId, roomDesc, roomName;// 房间id和房间描述,房间名称
	private String mUrl;
	private int type;// 房间类型
	private FrameLayout fl_content;// 显示房间流的布局
	private WindowManager manager;
	private GetPaintInfoProtocol getPaintInfoProtocol;
	private DisplayImageOptions options;
	/**
	 * Canvas size in pixels set in initView; backgrounds are loaded at or scaled to this size.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
	private MessageDetailRspDto messageDetailRspDto;
	private String imgUrl;
	private DisplayImageOptions optionsBg;
	/**
	 * Stays null until the first onPause, so onResume reloads the cached background only when
	 * coming back, not on first start.
	 */
	private Bundle bundle;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Bitmap mBgBitmap = null;
	private Bitmap mHeadBitmap = null;
	private UploadFileProtocol uploadJsonFileProtocol, uploadPreviewFileProtocol;

	private SendMsgProtocol sendMsgProtocol;

	private File mJsonFile, mPreviewFile;
	/**
	 * -1 means that upload has not reported an id yet; the message is sent only when neither is
	 * -1.
	 */
	private Long mJsonFileId = -1L, mPreviewFileId = -1L;

	private GetFilesProtocol mGetFilesProtocol;
	/**
	 * Preview URLs of the stamp libraries in grid order, matching the order of assets.
	 */
	private List<String> assetsUrls;
	private Map<Integer, List<String>> assetItemUrlsMap;// key为选中的画库位置，value为该画库明细的图片地址列表

	private GetFileProtocol mGetFileProtocol;
	private LinearLayout llPopwindowprogress;
	/**
	 * When true, leaving skips the confirmation dialog even if something was drawn.
	 */
	boolean isPlay = false;
	private GetAssetsProtocol mGetAssetsProtocol;
	/**
	 * Libraries gathered from every page of the asset list; index equals grid position in library
	 * mode.
	 */
	private List<AssetRspDto> assets;
	private GetAssetItemsProtocol mGetAssetItemsProtocol;
	private Map<Integer, List<AssetItemRspDto>> assetItemsMap;// key为选中的画库位置，value为该画库明细列表
	private List<AssetItemRspDto> assetItems;
	/**
	 * currentAssetItemId is the asset id whose items are being fetched; both page counters hold
	 * the last page requested and are incremented before each request, so the first request asks
	 * for page 1.
	 */
	private int currentAssetItemId, assetPage, assetItemPage;
	/**
	 * Grid position of the library whose items are shown or loading; it is the key into both item
	 * maps.
	 */
	private int assetItemSeletedPos;

	/**
	 * Paint-button icon whose opaque pixels are recoloured by getPixColor when a colour is picked.
	 */
	private Bitmap srcBitmap;

	/* 消息处理 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread; each protocol request in this screen passes this handler and
		// reports back with its own message code.
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
				llPopwindowprogress.setVisibility(View.GONE);
			} else if (msg.what == Constants.MSG_getPaintInfo) {
				// On success the JSON at the returned URL is fetched in the background; the
				// progress overlay is hidden when that task ends or right away when there is no
				// result.
				messageDetailRspDto = getPaintInfoProtocol.getResult();
				if (messageDetailRspDto != null) {
					new ProgressBarAsyncTask(messageDetailRspDto.getUrl()).execute();
				} else {
					llPopwindowprogress.setVisibility(View.GONE);
				}
			} else if (msg.what == Constants.MSG_uploadFile) {
				// Both uploads report with this same code; handleUploadFileResult works out which
				// one finished.
				handleUploadFileResult();
			} else if (msg.what == Constants.MSG_sendMsg) {
				// 发送画布消息需要返回操作

				llPopwindowprogress.setVisibility(View.GONE);
				// Send succeeded: delete the local preview, broadcast so listening screens refresh
				// their lists, close this screen and open PaintInfosActivity with CLEAR_TOP.
				ToastUtil.showToast(mContext, "发送成功", Toast.LENGTH_LONG);
				FileUtil.deleteFile(mPreviewFile);
				Intent intent = new Intent("com.changeviewlist.receiver");
				sendBroadcast(intent);
				finish();
				intentToDrawPicActivity();

			} else if (msg.what == Constants.MSG_getFile) {
				handleGetFileResult();
			} else if (msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			} else if (msg.what == Constants.MSG_getAssets) {
				handleGetAssetsResult();
			} else if (msg.what == Constants.MSG_getAssetItems) {
				handleGetAssetItemsResult();
			} else if (msg.what == Constants.MSG_error) {
				// The error object may be absent; the overlay is hidden in either case.
				ErrorDto err = (ErrorDto) msg.obj;
				if (err != null) {
					ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
				}
				llPopwindowprogress.setVisibility(View.GONE);
			} else if (msg.what == Constants.MSG_getPaintInfos) {
				msg.obj.toString().split(",");
			}
			// A failed fetch of a library's items gives the grid back: it still shows the libraries.
			if ((msg.what == Constants.MSG_connectWrong || msg.what == Constants.MSG_error) && !isGvCanClick) {
				isGvCanClick = true;
				isShowAssets = true;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first: it finds the views and computes bitmapWidth and bitmapHeight,
		// which initPopupWindow, initLinstener and initData then rely on.
		super.onCreate(savedInstanceState);
		mContext = this;
		manager = this.getWindowManager();
		setContentView(R.layout.activity_redraw_picture);
		initView();// 初始化ui
		initPopupWindow();// 初始化弹框
		initLinstener();// 初始化事件
		initData();

	}

	/**
	 * A "filePath" extra is loaded at canvas size and set as background. The loads started in
	 * initView are also asynchronous, so whichever finishes last decides the background.
	 */
	private void initData() {
		String filePath = getIntent().getStringExtra("filePath");
		if (filePath != null) {

			ImageSize mImageSize = new ImageSize(bitmapWidth, bitmapHeight);
			ImageLoader.getInstance().loadImage(filePath, mImageSize, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
					super.onLoadingComplete(imageUri, view, bm);
					mBgBitmap = bm;
					drawPictureView.setImage(bm);

				}

			});
		}
	}

	/**
	 * The top of the window's visible frame is the status bar height. When that reads 0, the
	 * internal dimen status_bar_height is read by reflection instead, and 0 is returned if that
	 * also fails.
	 */
	public int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect visibleFrame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		statusHeight = visibleFrame.top;
		if (statusHeight == 0) {
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimens).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * Only when launched with a "flag" extra does this open PaintInfosActivity with the room's
	 * extras; otherwise leaving simply finishes.
	 */
	private void initRoom() {
		if (getIntent().getStringExtra("flag") != null) {// 校验是否是查看详情页面跳转过来的
			Intent intent = new Intent(mContext, PaintInfosActivity.class);
			intent.putExtra("p_roomid", roomId);
			intent.putExtra("p_ownerid", ownerId);
			intent.putExtra("p_type", type);
			intent.putExtra("p_name", roomName);
			intent.putExtra("p_bgid", getIntent().getLongExtra("p_bgid", 0));

			/* 传递房间id */
			mContext.startActivity(intent);
		}
	}

	/* 初始化UI */
	private void initView() {

		// Background images fetched by file id are cached in memory and on disk and follow EXIF
		// orientation.
		optionsBg = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		mActionBar = (LinearLayout) findViewById(R.id.redraw_pic_action_bar_layout);
		mRevokeBtn = (Button) findViewById(R.id.redraw_pic_revoke_btn);
		mRecoverBtn = (Button) findViewById(R.id.redraw_pic_recover_btn);
		mDrawTextBtn = (ImageView) findViewById(R.id.redraw_pic_draw_text_btn);
		mDrawBubBtn = (ImageView) findViewById(R.id.redraw_pic_draw_bub_btn);
		mPaintBtn = (ImageView) findViewById(R.id.redraw_pic_draw_paint_btn);
		mPaintSizeBtn = (ImageView) findViewById(R.id.redraw_pic_draw_paint_size_btn);
		mSubMitBtn = (ImageView) findViewById(R.id.redraw_pic_submit_btn);
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ivTitleHeader = (ImageView) this.findViewById(R.id.ivTitleHeader);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		llPopwindowprogress = (LinearLayout) findViewById(R.id.llPopwindowprogress);

		// The overlay consumes every touch, so the canvas and toolbar cannot be used while it is
		// visible during loads and uploads.
		llPopwindowprogress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		llPopwindowprogress.setVisibility(View.GONE);

		srcBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_paint_normal);

		drawPictureView = (DrawPictureView) this.findViewById(R.id.darw_view);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) fl_content.getLayoutParams();
		// Canvas fits a 3:4 width-to-height box. Width is the view width less 80 px and a padding
		// on both sides; height is the view height less twice a line height. With width 600 and
		// height 1000, 600*4/3 = 800 fits, so the canvas is 600x800. With height 700, 800 does not
		// fit, so height stays 700 and width becomes 700*3/4 = 525.
		flp.width = DisplayUtils.GetMyViewWidth(this) - 80 - getResources().getDimensionPixelSize(R.dimen.panit_infos_padding_1) * 2;
		flp.height = DisplayUtils.GetMyViewHeight(this) - getResources().getDimensionPixelSize(R.dimen.panit_infos_line_height_1) * 2;
		this.bitmapWidth = flp.width;
		int tempHeight = this.bitmapWidth * 4 / 3;
		if (flp.height >= tempHeight) {
			this.bitmapHeight = flp.height = tempHeight;
		} else {
			this.bitmapHeight = flp.height;
			flp.width = this.bitmapWidth = flp.height * 3 / 4;
		}

		fl_content.setLayoutParams(flp);
		// Placeholder shown while the room header image loads, when its URL is empty, or when
		// loading fails.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaut_pic) // resource or drawable
		.showImageForEmptyUri(R.drawable.defaut_pic) // resource or drawable
		.showImageOnFail(R.drawable.defaut_pic) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		roomId = getIntent().getStringExtra("p_roomid");
		// Missing extras default to -1 for owner and type and 0 for the background id.
		ownerId = getIntent().getLongExtra("p_ownerid", -1);// 默认为-1
		roomName = getIntent().getStringExtra("p_name");/* 获取房间名称 */
		bgId = getIntent().getLongExtra("p_bgid", 0);// 如果没有占位图，则默认为0
		type = getIntent().getIntExtra("p_type", -1);
		// Type 0 shows the room-settings entry and type 1 hides it; other values keep the layout's
		// default.
		if (type == 0) {
			ll_group.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			ll_group.setVisibility(View.GONE);
		}
		tvGroupName.setText(roomName);
		/* 获取房间图像 */
		String bgUrl = getIntent().getStringExtra("bg_url");
		getIntent().getStringExtra("filePath");
		// The header uses the cached background bitmap when present, otherwise the "url" extra.
		if (ImageCache.getInstance().getBgBitmap() != null) {
			mBgBitmap = ImageCache.getInstance().getBgBitmap();
			ivTitleHeader.setImageBitmap(mBgBitmap);
		} else {
			mUrl = getIntent().getStringExtra("url");

			imageLoader.displayImage(mUrl, ivTitleHeader, options);
		}
		// Background source order: a non-empty "bg_url" extra, else a fetch by bgId, else the
		// cached bitmap scaled to the canvas size. With none available the canvas keeps no
		// background.
		if (bgUrl != null && !bgUrl.equals("")) {
			ImageSize mImageSize = new ImageSize(bitmapWidth, bitmapHeight);
			ImageLoader.getInstance().loadImage(bgUrl, mImageSize, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
					super.onLoadingComplete(imageUri, view, bm);
					mBgBitmap = bm;
					drawPictureView.setImage(bm);
				}

			});
		}else if(bgId!=0){
			requestImgUrl(bgId);
		}else{
			if (ImageCache.getInstance().getBgBitmap() != null) {
				mBgBitmap = ImageCache.getInstance().getBgBitmap();
				mBgBitmap = Bitmap.createScaledBitmap(mBgBitmap, bitmapWidth, bitmapHeight, true);
				drawPictureView.setImage(mBgBitmap);
				
			}
		}
		drawPictureView.setBgId(bgId);

		sendMsgProtocol = new SendMsgProtocol();

		// Both maps are keyed by the grid position of a library and filled as its items are
		// loaded.
		assetItemsMap = new HashMap<Integer, List<AssetItemRspDto>>();
		assetItemUrlsMap = new HashMap<Integer, List<String>>();

	}

	/**
	 * The popup is created once, spans the full width and takes focus;
	 * DisplayUtils.setPopupWindowTouchModal is passed false. The four panel views are inflated
	 * once here and swapped in as content.
	 */
	private void initPopupWindow() {
		// 初始化PopupWindow，设置大小和焦点
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow();
			mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setFocusable(true);

			DisplayUtils.setPopupWindowTouchModal(mPopupWindow, false);
		}

		// PopupWindow小三角
		mPopBgTrangle = (ImageView) findViewById(R.id.redraw_pic_pop_bg_trangle);

		LayoutInflater inflater = LayoutInflater.from(mContext);

		// 初始化气泡View
		mPopBubView = inflater.inflate(R.layout.draw_pic_pop_bub_layout, null);
		mPopBubGridView = (GridView) mPopBubView.findViewById(R.id.pop_bub_gv);
		mPopBubGvAdapter = new DrawBubPopGridviewAdapter(mContext);
		mPopBubGridView.setAdapter(mPopBubGvAdapter);

		// 初始化文字View
		mPopTextView = inflater.inflate(R.layout.draw_pic_pop_text_layout, null);
		mTextSmall = (TextView) mPopTextView.findViewById(R.id.pop_text_small);
		mTextMiddle = (TextView) mPopTextView.findViewById(R.id.pop_text_middle);
		mTextBig = (TextView) mPopTextView.findViewById(R.id.pop_text_big);

		// 初始化笔触粗细View
		mPopPaintSizeView = inflater.inflate(R.layout.draw_pic_pop_paint_size_layout, null);
		mSize05 = (ImageView) mPopPaintSizeView.findViewById(R.id.pop_paint_size_0_5);
		mSize1 = (ImageView) mPopPaintSizeView.findViewById(R.id.pop_paint_size_1);
		mSize2 = (ImageView) mPopPaintSizeView.findViewById(R.id.pop_paint_size_2);
		mSize4 = (ImageView) mPopPaintSizeView.findViewById(R.id.pop_paint_size_4);

		// 初始化选择画笔颜色View
		mPopChooseColorView = inflater.inflate(R.layout.draw_pic_pop_choose_color_layout, null);
		mColorBlack = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_black);
		mColorPurple = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_purple);
		mColorPink = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_pink);
		mColorRed = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_red);
		mColorOrange = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_orange);
		mColorYellow = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_yellow);
		mColorGreen = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_green);
		mColorDarkGreen = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_dark_green);
		mColorBlueSky = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_blue_sky);
		mColorBlue = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_blue);
		mColorWhite = (ImageView) mPopChooseColorView.findViewById(R.id.pop_choose_color_white);

	}


	// 初始化各控件的事件监听
	private void initLinstener() {

		// With drawn actions present, a confirmation dialog is shown whose confirm button runs
		// sureClickListener; with none, the screen is left at once.
		ll_return.setOnClickListener(new View.OnClickListener() {// 点击返回
					@Override
					public void onClick(View arg0) {
						if (isPlay) {
							initRoom();
							finish();
						} else {
							if (drawPictureView != null && drawPictureView.allList != null && drawPictureView.allList.size() > 0) {
								SelfDefineDialog.PopupSureAlwaysDialog(mContext, R.layout.dialog_surealways, manager, new int[] { -2, -2 }, sureClickListener);// 弹出确认退出编辑弹框

							} else {
								initRoom();
								finish();
							}
						}
					}
				});

		ll_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RoomSettingActivity.class);
				intent.putExtra("p_ownerid", ownerId);
				// roomId must be a numeric string here, because Long.valueOf parses it.
				intent.putExtra("roomId", Long.valueOf(roomId));
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		mRevokeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Revoke delegates to drawPictureView.preAction; the recover button below
				// delegates to fowardAction.
				drawPictureView.preAction();
			}
		});

		mDrawTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.i("mDrawTextBtn");

				// Toggle rule shared by all four tool buttons: if any panel is open, close it and
				// reset every icon; if the open panel was this one, stop there so the tap acts as
				// a close.
				if (mPopupWindow.isShowing()) {
					popupWindowDismiss();

					if (mPopupWindow.getContentView() == mPopTextView) {
						return;
					}
				}

				// The popup is 150 dp tall and shifted up by its own height plus 48 dp, so its
				// bottom edge ends 48 dp above the action bar's bottom. At density 2 that is a
				// height of 300 px and an offset of -396 px.
				int popH = DisplayUtils.dip2px(mContext, 150);
				int yOff = -popH - DisplayUtils.dip2px(mContext, 48);
				mPopupWindow.setContentView(mPopTextView);
				mPopupWindow.setHeight(popH);
				mPopupWindow.showAsDropDown(mActionBar, 0, yOff);
				// Mode 2 is passed for text, 3 for stamps and 1 for painting; the stroke-size
				// button leaves the mode unchanged.
				drawPictureView.setDrawModel(2);
				mDrawTextBtn.setImageResource(R.drawable.btn_text_selected);
				// Centres the pointer under the button. For a button at x 100 and 80 px wide with
				// a 20 px pointer, x = 100 + 60/2 = 130.
				float x = mDrawTextBtn.getX() + (mDrawTextBtn.getWidth() - mPopBgTrangle.getWidth()) / 2;
				mPopBgTrangle.setX(x);
				mPopBgTrangle.setVisibility(View.VISIBLE);

				// The 5 ms delay lets the text panel lay out so the option widths are known; each
				// option is then made half as tall as it is wide, so a width of 120 gives a height
				// of 60.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {

						LinearLayout.LayoutParams smallLinearParams = (android.widget.LinearLayout.LayoutParams) mTextSmall.getLayoutParams(); // 取控件当前的布局参数
						smallLinearParams.height = (mTextSmall.getWidth() / 2);
						mTextSmall.setLayoutParams(smallLinearParams);

						LinearLayout.LayoutParams middleLinearParams = (android.widget.LinearLayout.LayoutParams) mTextMiddle.getLayoutParams(); // 取控件当前的布局参数
						middleLinearParams.height = (mTextMiddle.getWidth() / 2);
						mTextMiddle.setLayoutParams(middleLinearParams);

						LinearLayout.LayoutParams bigLinearParams = (android.widget.LinearLayout.LayoutParams) mTextBig.getLayoutParams(); // 取控件当前的布局参数
						bigLinearParams.height = (mTextBig.getWidth() / 2);
						mTextBig.setLayoutParams(bigLinearParams);
					}
				}, 5);
			}
		});

		mDrawBubBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.i("mDrawBubBtn");

				if (mPopupWindow.isShowing()) {
					popupWindowDismiss();

					if (mPopupWindow.getContentView() == mPopBubView) {
						return;
					}
				}

				int popH = DisplayUtils.dip2px(mContext, 150);
				int yOff = -popH - DisplayUtils.dip2px(mContext, 48);
				mPopupWindow.setContentView(mPopBubView);
				mPopupWindow.setHeight(popH);
				mPopupWindow.showAsDropDown(mActionBar, 0, yOff);
				// Opening the stamp panel always returns the grid to library mode.
				isShowAssets = true;
				drawPictureView.setDrawModel(3);
				mDrawBubBtn.setImageResource(R.drawable.btn_bub_selected);

				float x = mDrawBubBtn.getX() + (mDrawBubBtn.getWidth() - mPopBgTrangle.getWidth()) / 2;
				mPopBgTrangle.setX(x);
				mPopBgTrangle.setVisibility(View.VISIBLE);
				
				// The library list is fetched only once; later openings reuse the stored preview
				// URLs.
				if(assetsUrls==null || assetsUrls.size() == 0) {
					requestGetAssetsProtocol();
				}else {
					mPopBubGvAdapter.setItems(assetsUrls, isShowAssets);
				}
				
			}
		});

		mPaintSizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.i("mPaintSizeBtn");

				if (mPopupWindow.isShowing()) {
					popupWindowDismiss();

					if (mPopupWindow.getContentView() == mPopPaintSizeView) {
						return;
					}
				}

				// The size and colour panels are 60 dp tall and placed with the same offset rule
				// as the larger panels.
				int popH = DisplayUtils.dip2px(mContext, 60);
				int yOff = -popH - DisplayUtils.dip2px(mContext, 48);
				mPopupWindow.setContentView(mPopPaintSizeView);
				mPopupWindow.setHeight(popH);
				mPopupWindow.showAsDropDown(mActionBar, 0, yOff);

				mPaintSizeBtn.setImageResource(R.drawable.btn_paint_size_selected);

				float x = mPaintSizeBtn.getX() + (mPaintSizeBtn.getWidth() - mPopBgTrangle.getWidth()) / 2;
				mPopBgTrangle.setX(x);
				mPopBgTrangle.setVisibility(View.VISIBLE);

			}
		});

		mPaintBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.i("mPaintBtn");
				if (mPopupWindow.isShowing()) {
					popupWindowDismiss();

					if (mPopupWindow.getContentView() == mPopChooseColorView) {
						return;
					}
				}

				int popH = DisplayUtils.dip2px(mContext, 60);
				int yOff = -popH - DisplayUtils.dip2px(mContext, 48);
				mPopupWindow.setContentView(mPopChooseColorView);
				mPopupWindow.setHeight(popH);
				mPopupWindow.showAsDropDown(mActionBar, 0, yOff);
				drawPictureView.setDrawModel(1);
				mPaintBtn.setImageResource(R.drawable.btn_paint_selected);

				float x = mPaintBtn.getX() + (mPaintBtn.getWidth() - mPopBgTrangle.getWidth()) / 2;
				mPopBgTrangle.setX(x);
				mPopBgTrangle.setVisibility(View.VISIBLE);
			}
		});

		mSubMitBtn.setOnClickListener(new View.OnClickListener() {// 提交画布上传
			@Override
			public void onClick(View arg0) {
				// Uploading starts only when both files exist; if either is null nothing is sent
				// and the overlay stays hidden. Both uploads run at once and reply with the same
				// message code.
				mJsonFile = drawPictureView.exportLines();
				// The preview stops the drawing loop, so it is made only for an exported drawing.
				mPreviewFile = mJsonFile == null ? null : drawPictureView.saveImage();

				if (mJsonFile != null && mPreviewFile != null) {
					llPopwindowprogress.setVisibility(View.VISIBLE);
					uploadJsonFile(mJsonFile);
					uploadPreviewFile(mPreviewFile);

				}
			}
		});

		mRecoverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				drawPictureView.fowardAction();

			}
		});

		mPopBubGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while a library's item list is being fetched. This flag is
				// reset when the URLs arrive, or when the fetch fails or brings nothing.
				if (isGvCanClick) {
					// In library mode a tap either shows that library's cached item URLs or starts
					// a paged fetch of its items, blocking taps until it ends. In item mode
					// position 0 is the back entry, so the item index is position - 1. Tapping
					// position 3 uses item 2 of both maps.
					if (isShowAssets) {
						isShowAssets = false;
						assetItemSeletedPos = position;
						if (assetItemUrlsMap.get(assetItemSeletedPos) != null) {
							mPopBubGridView.setSelection(0);
							mPopBubGvAdapter.setItems(assetItemUrlsMap.get(assetItemSeletedPos), isShowAssets);
						} else {
							currentAssetItemId = assets.get(position).getAssetId();
							assetItemPage = 0;
							assetItems = new ArrayList<AssetItemRspDto>();
							requestGetAssetItemsProtocol(currentAssetItemId);
							isGvCanClick = false;
						}
					} else {
						// 第0项为返回画库列表
						if (position == 0) {
							isShowAssets = true;
							mPopBubGvAdapter.setItems(assetsUrls, isShowAssets);
						} else {
							drawPictureView.createBub(assetItemsMap.get(assetItemSeletedPos).get(position - 1).getFileId(),
									assetItemUrlsMap.get(assetItemSeletedPos).get(position - 1));
						}
					}
				}

			}
		});

		// Every swatch shares one listener; the colour comes from each view's tag.
		mColorBlack.setOnClickListener(onChooseColorListener);
		mColorPurple.setOnClickListener(onChooseColorListener);
		mColorPink.setOnClickListener(onChooseColorListener);
		mColorRed.setOnClickListener(onChooseColorListener);
		mColorOrange.setOnClickListener(onChooseColorListener);
		mColorYellow.setOnClickListener(onChooseColorListener);
		mColorGreen.setOnClickListener(onChooseColorListener);
		mColorDarkGreen.setOnClickListener(onChooseColorListener);
		mColorBlueSky.setOnClickListener(onChooseColorListener);
		mColorBlue.setOnClickListener(onChooseColorListener);
		mColorWhite.setOnClickListener(onChooseColorListener);

		mTextSmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Text sizes 1, 2 and 3 match the small, middle and big options.
				drawPictureView.createTxt(1);
				mPopupWindow.dismiss();
			}
		});

		mTextMiddle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				drawPictureView.createTxt(2);
				mPopupWindow.dismiss();
			}
		});

		mTextBig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				drawPictureView.createTxt(3);
				mPopupWindow.dismiss();
			}
		});

		mSize05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each size option highlights itself, resets the other three icons and closes the
				// popup.
				drawPictureView.setPaintSize(0.5f);
				mSize05.setImageResource(R.drawable.btn_paint_size_0_5_selected);
				mSize1.setImageResource(R.drawable.btn_paint_size_1_normal);
				mSize2.setImageResource(R.drawable.btn_paint_size_2_normal);
				mSize4.setImageResource(R.drawable.btn_paint_size_4_normal);

				mPopupWindow.dismiss();
			}
		});

		mSize1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawPictureView.setPaintSize(1.0f);
				mSize05.setImageResource(R.drawable.btn_paint_size_0_5_normal);
				mSize1.setImageResource(R.drawable.btn_paint_size_1_selected);
				mSize2.setImageResource(R.drawable.btn_paint_size_2_normal);
				mSize4.setImageResource(R.drawable.btn_paint_size_4_normal);
				mPopupWindow.dismiss();
			}
		});

		mSize2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawPictureView.setPaintSize(2.0f);
				mSize05.setImageResource(R.drawable.btn_paint_size_0_5_normal);
				mSize1.setImageResource(R.drawable.btn_paint_size_1_normal);
				mSize2.setImageResource(R.drawable.btn_paint_size_2_selected);
				mSize4.setImageResource(R.drawable.btn_paint_size_4_normal);
				mPopupWindow.dismiss();
			}
		});

		mSize4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawPictureView.setPaintSize(4.0f);
				mSize05.setImageResource(R.drawable.btn_paint_size_0_5_normal);
				mSize1.setImageResource(R.drawable.btn_paint_size_1_normal);
				mSize2.setImageResource(R.drawable.btn_paint_size_2_normal);
				mSize4.setImageResource(R.drawable.btn_paint_size_4_selected);
				mPopupWindow.dismiss();
			}
		});

	}

	// 取消对画布的编辑状态
	private void popupWindowDismiss() {
		// Restores all four tool icons because each show handler marks its own icon selected; this
		// also replaces a recoloured paint icon with the normal resource.
		mPopupWindow.dismiss();

		mDrawTextBtn.setImageResource(R.drawable.btn_text_normal);
		mDrawBubBtn.setImageResource(R.drawable.btn_bub_normal);
		mPaintSizeBtn.setImageResource(R.drawable.btn_paint_size_normal);
		mPaintBtn.setImageResource(R.drawable.btn_paint_normal);

		mPopBgTrangle.setVisibility(View.GONE);
	}

	/* 重绘后页面跳转 */

	private void intentToDrawPicActivity() {
		// Height left for the next screen is the display height less the status bar, two layout
		// dimensions and a further 200 px; width is the display width less 40 px. On 1080x1920
		// with a 60 px bar and dimensions of 100 and 150, that gives 1040 by 1350.
		Display display = this.getWindowManager().getDefaultDisplay();
		int imgWidth = display.getWidth();
		int imgHight = display.getHeight() - getStatusHeight(this);
		int constHight = imgHight - getResources().getDimensionPixelSize(R.dimen.panit_infos_activity_layout_height_1) - getResources().getDimensionPixelSize(R.dimen.panit_infos_activity_layout_height_2)
				- 160 - 40;
		int maxWidth = imgWidth - 40;
		Intent intent = new Intent(mContext, PaintInfosActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("view_width", maxWidth);
		intent.putExtra("view_hight", constHight);
		intent.putExtra("p_roomid", String.valueOf(roomId));
		intent.putExtra("p_ownerid", ownerId);
		intent.putExtra("p_type", type);
		intent.putExtra("p_name", roomName);
		// The "flag" extra makes the next screen come from a redraw; p_bgid is added only when a
		// background id exists.
		intent.putExtra("flag", "flag");
		if(bgId!=0){
			intent.putExtra("p_bgid", bgId);
		}
		startActivity(intent);
	}

	// popWindow的取色功能
	private View.OnClickListener onChooseColorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be a colour string Color.parseColor accepts, or it throws; the same
			// value recolours the paint button icon.
			drawPictureView.setColor(Color.parseColor(v.getTag().toString()));
			Bitmap bitmapPaint = getPixColor(srcBitmap, v.getTag().toString());
			mPaintBtn.setImageBitmap(bitmapPaint);
			mPopupWindow.dismiss();
		}
	};

	// 上传json文件
	private void uploadJsonFile(File file) {
		// Upload as JSON; the result is read back in handleUploadFileResult.
		uploadJsonFileProtocol = new UploadFileProtocol();
		uploadJsonFileProtocol.setParams(file, "drawing message", "application/json");
		uploadJsonFileProtocol.request(mHandler);
	}

	// 上传预览图片文件
	private void uploadPreviewFile(File file) {
		// Upload as PNG image; its id becomes mPreviewFileId.
		uploadPreviewFileProtocol = new UploadFileProtocol();
		uploadPreviewFileProtocol.setParams(file, "preview", "image/png");
		uploadPreviewFileProtocol.request(mHandler);
	}

	// 处理文件上传结果
	private void handleUploadFileResult() {

		// A reply is read from the JSON upload while uploadJsonFileProtocol is non-null. Once its
		// id is stored that field is cleared, so the next reply is read from the preview upload,
		// which also deletes the local JSON file on a background thread. The message is sent only
		// after both ids are set.
		FileRspDto jsonFile = null;
		FileRspDto previewFile = null;
		if (uploadJsonFileProtocol != null) {
			jsonFile = uploadJsonFileProtocol.getResult();
		}

		else if (uploadPreviewFileProtocol != null) {
			previewFile = uploadPreviewFileProtocol.getResult();
			/**
			 * 删除sd卡上的json数据文件，放到子线程执行
			 */
			if (mJsonFile.exists())// 如果json文件存在
				new Thread() {
					public void run() {
						mJsonFile.delete();
					}
				}.start();
		}
		if (jsonFile != null) {
			mJsonFileId = jsonFile.getFileId();
			LogUtils.i("json file id:" + mJsonFileId);
			uploadJsonFileProtocol = null;
		} else if (previewFile != null) {
			mPreviewFileId = previewFile.getFileId();
			LogUtils.i("preview file id:" + mPreviewFileId);
			uploadPreviewFileProtocol = null;
		}
		if (mJsonFileId != -1 && mPreviewFileId != -1) {
			sendMsg();
		}
	}

	// 发送消息
	private void sendMsg() {
		// Sends message type 1 to the room with the JSON and preview file ids; the reply arrives
		// as MSG_sendMsg.
		sendMsgProtocol.setParams(Long.valueOf(roomId), 1, mJsonFileId, mPreviewFileId);
		sendMsgProtocol.request(mHandler);
	}

	/**
	 * Downloads the text at the given URL off the main thread; the progress overlay is hidden
	 * whether or not the body was read.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<Void, Void, String> {

		public String jsonUrl;

		public ProgressBarAsyncTask(String url) {
			this.jsonUrl = url;

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				llPopwindowprogress.setVisibility(View.GONE);
			} else {
				llPopwindowprogress.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(Void... params) {
			// 请求json内容并返回

			String jsonString = null;
			// Connect timeout is 10 s and read timeout 30 s. The body is read whatever the status
			// code, and any exception leaves the result null.
			String url = jsonUrl;
			try {
				System.out.println(url);
				HttpGet get = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();

				HttpParams paramBase = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(paramBase, 10000);// 连接超时
				HttpConnectionParams.setSoTimeout(paramBase, 30000);// 响应超时
				get.setParams(paramBase);

				get.addHeader("Accept-Language", "zh-cn");

				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					response.getStatusLine().getStatusCode();
				}
				jsonString = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}
	}

	/**
	 * 取得指定颜色的单色图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap getPixColor(Bitmap bitmap, String colorValue) {
		// 得到bitmap的宽和高
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int len = height * width;
		int[] pixels = new int[len];
		// 定义新的图像的数组
		int newimage[] = new int[len];
		int pixel;
		int alpha, red, green, blue;
		// 循环逐个取出像素
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixel = bitmap.getPixel(x, y);
				alpha = Color.alpha(pixel);
				red = Color.red(pixel);
				green = Color.green(pixel);
				blue = Color.blue(pixel);
				if (alpha == 0) {
					newimage[y * width + x] = -1;
				} else {
					newimage[y * width + x] = Color.parseColor(colorValue);
				}
			}
		}
		return Bitmap.createBitmap(newimage, width, height, Bitmap.Config.RGB_565);
	}

	/**
	 * 得到绘图指定颜色图片 resId
	 * 
	 * @param resId
	 * @return
	 */
	public Bitmap getAlphaBitmap(int resId, int color) {
		// The drawable must be a BitmapDrawable. Its alpha mask is drawn with the paint colour
		// onto a transparent ARGB bitmap, giving a tinted silhouette that keeps the original
		// transparency.
		BitmapDrawable mBitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(resId);
		Bitmap mBitmap = mBitmapDrawable.getBitmap();
		Bitmap mAlphaBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mAlphaBitmap);
		Paint mPaint = new Paint();
		mPaint.setColor(color);
		Bitmap alphaBitmap = mBitmap.extractAlpha();
		mCanvas.drawBitmap(alphaBitmap, 0, 0, mPaint);

		return mAlphaBitmap;
	}

	/**
	 * 处理获取多个图片资源的结果
	 */
	private void handleGetFilesResult() {
		// The same reply serves library previews and item images; isShowAssets decides where the
		// URLs are stored. Grid positions index both the URL list and assets or assetItems, so
		// they are matched by order. On failure taps are re-enabled and the grid returns to
		// library mode.
		if (mGetFilesProtocol != null) {
			FilesRspDto resultDto = mGetFilesProtocol.getResult();
			if (resultDto != null) {
				List<String> urls = new ArrayList<String>();
				for (FileRspDto f : resultDto.getFiles()) {
					urls.add(f.getUrl());
				}
				if (isShowAssets) {
					assetsUrls = urls;
				} else {
					assetItemUrlsMap.put(assetItemSeletedPos, urls);
				}
				mPopBubGridView.setSelection(0);
				mPopBubGvAdapter.setItems(urls, isShowAssets);
				isGvCanClick = true;
			} else {
				isGvCanClick = true;
				isShowAssets = true;
			}
			mGetFilesProtocol = null;

		}
	}

	/**
	 * 获取大图图片背景资源(重绘)
	 * @param fileId
	 */
	private void requestImgUrl(Long fileId) {
		// The protocol object is reused across calls; its reply arrives as MSG_getFile.
		if (mGetFileProtocol == null) {
			mGetFileProtocol = new GetFileProtocol();
		}
		mGetFileProtocol.setParams(fileId);
		mGetFileProtocol.request(mHandler);

	}

	/**
	 * 获取图片背景资源
	 */
	private void handleGetFileResult() {
		// The loaded image is scaled to the exact canvas size before it becomes the background.
		FileRspDto rspDto = mGetFileProtocol.getResult();
		if (rspDto != null) {
			String imgUrl = rspDto.getUrl();
			imageLoader.loadImage(imgUrl, optionsBg, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
					super.onLoadingComplete(imageUri, view, bm);
					mBgBitmap = Bitmap.createScaledBitmap(bm, bitmapWidth, bitmapHeight, true);
					drawPictureView.setImage(mBgBitmap);
				}

			});
		}
	}

	/**
	 * 请求多个图片资源
	 * 
	 * @param fileIds
	 */
	private void requestImgUrl(List<Integer> fileIds) {
		// All ids go in one request, joined with ',' by StringUtils.listToString.
		if (mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
		mGetFilesProtocol.request(mHandler);
	}
	
	/**
	 * 获取画库列表
	 */
	private void requestGetAssetsProtocol() {
		if (mGetAssetsProtocol == null) {
			mGetAssetsProtocol = new GetAssetsProtocol();
		}
		// The page counter is advanced before the request, so the first call asks for page 1.
		assetPage++;
		mGetAssetsProtocol.setParams("stamp");
		mGetAssetsProtocol.setPage(assetPage);
		mGetAssetsProtocol.request(mHandler);

	}

	/**
	 * 处理获取画库列表结果
	 */

	private void handleGetAssetsResult() {
			// Pages are appended to assets until assetPage reaches the reported total. With 3
			// pages, pages 1, 2 and 3 are requested, then one request for all preview URLs. The
			// protocol is kept between pages and cleared only at the end or on a null result.
			AssetsRspDto rspDto = mGetAssetsProtocol.getResult();
			if (rspDto != null) {
				List<AssetRspDto> newAssets = rspDto.getAssets();
				if (assets == null) {
					assets = new ArrayList<AssetRspDto>();
				}
				assets.addAll(newAssets);

				if (assetPage < rspDto.getPaging().getTotalPage()) {
					requestGetAssetsProtocol();
					return;
				}
				List<Integer> previewIds = new ArrayList<Integer>();
				for (AssetRspDto a : assets) {
					previewIds.add(a.getPreviewId());
				}
				requestImgUrl(previewIds);
			}
			mGetAssetsProtocol = null;

	}

	/**
	 * 请求画库明细
	 * @param assetId
	 */
	private void requestGetAssetItemsProtocol(int assetId) {
		if (mGetAssetItemsProtocol == null) {
			mGetAssetItemsProtocol = new GetAssetItemsProtocol();
		}
	
		// Same paging as the library list, for the items of one asset id.
		assetItemPage++;
		mGetAssetItemsProtocol.setParams(assetId);
		mGetAssetItemsProtocol.setPage(assetItemPage);
		mGetAssetItemsProtocol.request(mHandler);

	}

	/**
	 * 处理画库明细结果
	 */

	private void handleGetAssetItemsResult() {
		// Items are appended to the list created when the library was tapped. After the last page
		// their image ids are requested and the list is stored under the library's position. On a
		// null result taps are re-enabled and the grid returns to library mode.
		AssetItemsRspDto rspDto = mGetAssetItemsProtocol.getResult();
		if (rspDto != null) {
			List<AssetItemRspDto> newAssetItems = rspDto.getItems();
				assetItems.addAll(newAssetItems);
	
			if (assetItemPage < rspDto.getPaging().getTotalPage()) {
				requestGetAssetItemsProtocol(currentAssetItemId);
				return;
			}
			List<Integer> fileIds = new ArrayList<Integer>();
			for (AssetItemRspDto a : assetItems) {
				fileIds.add(a.getFileId());
			}
			requestImgUrl(fileIds);
			assetItemsMap.put(assetItemSeletedPos, assetItems);
		} else {
			isGvCanClick = true;
			isShowAssets = true;
		}
		mGetAssetItemsProtocol = null;

	}

	// 点击确认按钮之后的退出操作回调接口
	public View.OnClickListener sureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Confirm from the leave dialog: close it, reopen the details screen when flagged,
			// then finish.
			SelfDefineDialog.CloseCurrentAlertDialog();// 关闭dialog
			initRoom();
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// 将内存中保存的背景图动态实时的加入drawPictureView中
		if (bundle != null) {
			// Runs only after a pause, so a background cached in ImageCache while away is applied
			// and redrawn at once.
			Bitmap bitmap = ImageCache.getInstance().getBgBitmap();
			if (bitmap != null) {
				drawPictureView.setImage(bitmap);
				drawPictureView.draw();
				drawPictureView.invalidate();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		bundle = new Bundle();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the canvas view's drawing loop when the screen is destroyed.
		drawPictureView.setLoop(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the return button. With unsaved actions it shows the dialog and
		// returns false without calling super, so the default back handling does not finish the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPlay) {
				initRoom();
				finish();
				return super.onKeyDown(keyCode, event);
			} else {
				if (drawPictureView != null && drawPictureView.allList != null && drawPictureView.allList.size() > 0) {
					SelfDefineDialog.PopupSureAlwaysDialog(mContext, R.layout.dialog_surealways, manager, new int[] { -2, -2 }, sureClickListener);// 弹出确认退出编辑弹框
					return false;
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 监听数据
	 */
	public void updateDrawText(TextAction textAction) {
		// The text action is stored in GloabParamUtil; the text typed in the dialog is later saved
		// through the same object.
		this.textAction = textAction;
		showDrawTextDialog("");
		GloabParamUtil.getInstance().setTextAction(textAction);
	}

	private void showDrawTextDialog(String drawText) {
		// The editor is prefilled only for non-empty text, with the cursor at the end; saving
		// writes the text to GloabParamUtil and closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.CustomDialogStyle);
		View contentView = getLayoutInflater().inflate(R.layout.change_signature_activity, null);
		ImageView backBtn = (ImageView) contentView.findViewById(R.id.rel_icon_back_sign);
		ImageView saveBtn = (ImageView) contentView.findViewById(R.id.change_sign_save);
		final EditText signEditText = (EditText) contentView.findViewById(R.id.sign_edit_text);
		if (drawText != null && drawText.length() >= 1) {
			signEditText.setText(drawText);
			signEditText.setSelection(signEditText.getText().length());
		}
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sign = signEditText.getEditableText().toString();
				GloabParamUtil.getInstance().setTextActionValue(sign);
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();

	}

}
