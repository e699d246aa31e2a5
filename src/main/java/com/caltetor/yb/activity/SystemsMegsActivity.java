/*
 * Shows the user's system messages in a paged pull-to-refresh list whose rows can be slid open to
 * delete. Each server request reports to the shared handler, and its message code routes the reply
 * to a result method. A page of messages is merged into allItems, which then starts an icon URL
 * request; that reply rebuilds the adapter with the icons. currentPage and totalPage, taken from
 * each page's paging, decide whether load-more asks for another page, and removePositon carries
 * the row chosen for deletion from the confirm dialog to the delete reply. Tapping a row either
 * marks it read on the server or opens the detail screen.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.base.bean.PageDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.SlideAdapter;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.SysmessageRspDto;
import com.caltetor.yb.bean.rsp.SysmessagesRspDto;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetSysmegsProtocol;
import com.caltetor.yb.protocol.RemoveSysMessageProtocol;
import com.caltetor.yb.protocol.SysMsgReadProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.view.SlidingDeleteListView;
import com.caltetor.yb.view.SlidingDeleteSlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemsMegsActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private SysMsgReadProtocol msgReadProtocol;
	/**
	 * Last page received; onLoadMore asks for currentPage + 1 while it is below totalPage.
	 */
	private int currentPage = 1;
	/**
	 * Page count used by onLoadMore, overwritten from the paging data of each message reply.
	 */
	private int totalPage = 3;
	private List<SysmessageRspDto> mMessageItems;
	/**
	 * Backing list for the adapter holding every loaded page in order; clicks, deletes and the
	 * icon request all index into it.
	 */
	private List<SysmessageRspDto> allItems = new ArrayList<SysmessageRspDto>();
	private LinearLayout emptyLin;
	/**
	 * Maps file id to URL from the latest icon reply; it is cleared and refilled on each reply.
	 */
	private Map<Long, String> imgUrlMap;
	private GetFilesProtocol getFilesProtocol;

	private GetSysmegsProtocol getSysmegsProtocol;
	private PageDto pageDto;
	private Context mContext;
	private SysmessagesRspDto sysmessagesRspDto;

	private SlidingDeleteListView mListView;
	private SlideAdapter slideAdapter;
	private LayoutInflater mInflater;
	private ImageView mBackBtn;
	private RemoveSysMessageProtocol removeSysMessageProtocol;
	/**
	 * Index in allItems of the row whose delete was confirmed, read back when the delete reply
	 * arrives.
	 */
	private int removePositon;
	/**
	 * The row currently slid open, kept so that opening another row can close it first.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmegs_main);
		mContext = this;
		init();
		// Starts on page 1. onRefresh reuses this protocol without a null check, so it must exist
		// before the list can call back.
		getSysmegsProtocol = new GetSysmegsProtocol();
		getSysmegsProtocol.setParams(UserInfo.getInstance().getUserId(), 1);
		getSysmegsProtocol.request(handler);
		getSysmegsProtocol.showLoading(mContext);
		
	}

	private void init() {
		emptyLin = (LinearLayout) findViewById(R.id.sysmeg_empty);
		mBackBtn = (ImageView) findViewById(R.id.sysmegs_main_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (SlidingDeleteListView) findViewById(R.id.xListView);
		mInflater = getLayoutInflater();

		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		// Pull-load and sliding delete are turned on here, so load-more requests reach onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
	}

	/**
	 * 请求图片URL
	 * 
	 */
	private void requestImgUrl() {
		// A new files protocol is made whenever the previous icon reply has cleared the field.
		if (getFilesProtocol == null) {
			getFilesProtocol = new GetFilesProtocol();
		}
		if (allItems != null) {
			List<Long> fileIds = new ArrayList<Long>();
			// Adds one id per message in list order, and a message without an icon adds -1; icons
			// 5, none and 9 give the ids 5, -1 and 9, joined with ','.
			for (int i = 0; i < allItems.size(); i++) {
				if(allItems.get(i).getIconId()!=null){
					fileIds.add(allItems.get(i).getIconId());
				}else{
					fileIds.add((long)-1);
				}
			}
			getFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
			getFilesProtocol.request(handler);
		}
	}

	private void handleGetSysMegsResult() {
		// Loading and pull indicators are stopped before the result is read.
		getSysmegsProtocol.dismissLoading();
		onLoad();
		sysmessagesRspDto = getSysmegsProtocol.getResult();
		mMessageItems = sysmessagesRspDto.getSysMsgs();
		Log.i("zk", mMessageItems.size() + "   ");
		// Load-more pages are appended; page 1 (the first load or a refresh) replaces the list.
		if (sysmessagesRspDto.getPaging().getPage() == 1) {
			allItems.clear();
		}
		allItems.addAll(mMessageItems);
		// The messages show at once; the icon reply then rebuilds the adapter with their icons.
		if (slideAdapter == null) {
			slideAdapter = new SlideAdapter(mContext, mInflater, new onSlideListener(), new onDeleteListen());
			slideAdapter.setItems(allItems);
			mListView.setAdapter(slideAdapter);
		}
		slideAdapter.notifyDataSetChanged();
		Log.i("zk", allItems.size() + "   ");
		// With no messages the empty view is shown and no icon request is made. Otherwise icons
		// are requested for the whole list, not just the new page.
		if (allItems.size() <= 0) {
			emptyLin.setVisibility(View.VISIBLE);
		}else{
			requestImgUrl();
		}
		// Paging is stored last; onLoadMore reads these values to decide whether another page
		// exists.
		pageDto = sysmessagesRspDto.getPaging();
		currentPage = pageDto.getPage();
		totalPage = pageDto.getTotalPage();
	}

	/** 图标URL请求返回数据处理 */
	private void handleGetFilesResult() {
		if (getFilesProtocol != null) {
			FilesRspDto resultDto = getFilesProtocol.getResult();
			if (resultDto != null) {
				if (imgUrlMap == null) {
					imgUrlMap = new HashMap<Long, String>();
				} else {
					imgUrlMap.clear();
				}
				List<FileRspDto> files = resultDto.getFiles();
				// Keyed by file id, so URLs are matched to messages by icon id rather than by
				// position.
				for (FileRspDto f : files) {
					imgUrlMap.put(f.getFileId(), f.getUrl());
				}
				// A fresh adapter over the same allItems list replaces the current one. The
				// slideAdapter field now points at it, so later notifyDataSetChanged calls reach
				// the adapter the list is showing.
				slideAdapter = new SlideAdapter(mContext, mInflater, new onSlideListener(), new onDeleteListen());
				slideAdapter.setItems(allItems);
				slideAdapter.setImgs(imgUrlMap);
				if (imgUrlMap != null) {
					slideAdapter.setImgs(imgUrlMap);
				}
				slideAdapter.notifyDataSetChanged();
				mListView.setAdapter(slideAdapter);
			}
			// Clearing the protocol makes requestImgUrl create a new one for the next page.
			getFilesProtocol = null;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes come from the protocol classes: 240 connection failure, 241 server
			// error, 146 file URLs, 136 message page, 144 read mark, 137 delete.
			if (msg.what == Constants.MSG_connectWrong || msg.what == Constants.MSG_error) {
				//请求失败，关闭加载提示
				if (msgReadProtocol != null) {
					msgReadProtocol.dismissLoading();
				}
				if (getSysmegsProtocol != null) {
					getSysmegsProtocol.dismissLoading();
				}
				if (removeSysMessageProtocol != null) {
					removeSysMessageProtocol.dismissLoading();
				}
				onLoad();
			}else if (msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			}else if (msg.what == Constants.MSG_getSysmegs) {
				handleGetSysMegsResult();
			}else if (msg.what == Constants.MSG_readSysMsg) {
				msgReadProtocol.dismissLoading();
			}else if(msg.what == Constants.MSG_deleteSysMsg){
				removeSysMessageProtocol.dismissLoading();
				// A null error result counts as success: the row saved in removePositon is removed
				// from allItems and the list is redrawn. Otherwise the row stays.
				ErrorDto dto=removeSysMessageProtocol.getResult();
				if(dto==null){
					allItems.remove(removePositon);
					slideAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Ends both the pull-to-refresh and the load-more states. It runs on every message-page reply,
	 * on failure, and when no further page exists.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Refresh always reloads page 1, which handleGetSysMegsResult treats as a replacement of
		// allItems.
		getSysmegsProtocol.setParams(UserInfo.getInstance().getUserId(), 1);
		getSysmegsProtocol.request(handler);
	}

	@Override
	public void onLoadMore() {
		// currentPage moves on only with the reply's paging, so a failed page is asked for again
		// on the next load-more.
		if (currentPage < totalPage) {
			if (getSysmegsProtocol == null) {
				getSysmegsProtocol = new GetSysmegsProtocol();
			}
			getSysmegsProtocol.setParams(UserInfo.getInstance().getUserId(), currentPage + 1);
			getSysmegsProtocol.request(handler);
		} else {
			onLoad();
		}
	}

	@Override
	public void onScrollListener(int position) {

	}

	@Override
	public void onScrollListenerBottom() {

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is offset by one because the list view counts its header row, so allItems
		// index is position - 1; tapping the header itself would give -1.
		if (allItems.get(position - 1).getContentUrl() == null && allItems.get(position - 1).getStatus() == 1) {
			msgReadProtocol = new SysMsgReadProtocol();
			msgReadProtocol.setParams(UserInfo.getInstance().getUserId(), allItems.get(position - 1).getSysMsgId());
			msgReadProtocol.request(handler);
			msgReadProtocol.showLoading(mContext);
		} else if (allItems.get(position - 1).getContentUrl() != null) {
			Intent intentsSysDetail = new Intent(this, SystemsMegsDetailActivity.class);
			intentsSysDetail.putExtra("sysMsgId", allItems.get(position - 1).getSysMsgId());
			intentsSysDetail.putExtra("status", allItems.get(position - 1).getStatus());
			intentsSysDetail.putExtra("contentUrl", allItems.get(position - 1).getContentUrl());
			intentsSysDetail.putExtra("title", allItems.get(position - 1).getTitle());
			mContext.startActivity(intentsSysDetail);
		}
	}

	private class onDeleteListen implements SlideAdapter.OnDeleteListener {
		@Override
		public void onDelete(View view, final int position) {
			final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(mContext);
			final AlertDialog dialog=alertBuilder.create();
			View dialogView=LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_sysmsg, null);
			TextView okBtn=(TextView)dialogView.findViewById(R.id.button_delete_sysmeg_confirm);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Made only once a delete is confirmed, so a failure reply always finds its task.
					if(removeSysMessageProtocol==null){
						removeSysMessageProtocol=new RemoveSysMessageProtocol();
					}
					removeSysMessageProtocol.setParams(UserInfo.getInstance().getUserId(), allItems.get(position).getSysMsgId());
					// Saved so that the delete reply knows which row to drop.
					removePositon=position;
					removeSysMessageProtocol.request(handler);
					removeSysMessageProtocol.showLoading(mContext);
				}
			});
			TextView cancelBtn=(TextView)dialogView.findViewById(R.id.button_delete_sysmeg_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// The custom layout is set after show(), so it replaces the window content the dialog
			// sets up when it is first shown.
			dialog.getWindow().setContentView(dialogView);
		}
	}

	/** 处理滑动状态 */
	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {
		@Override
		public void onSlide(View view, int status) {
			// Keeps at most one row open: sliding a different row shrinks the last opened one, and
			// a row that reaches SLIDE_STATUS_ON becomes the new open row.
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			if (status == SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}
	}

}
