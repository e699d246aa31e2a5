/*
 * Replays a recorded drawing on a SurfaceView. importActionList parses JSON into stroke, bubble
 * and text actions. play() then copies them into playedList, pausing to follow the recorded
 * timing, while a background thread redraws the background bitmap and playedList in a loop. A
 * bubble image missing from the GloabParamUtil cache is fetched in two steps: GetFilesProtocol
 * returns its URL to mHandler, and an ImageTask downloads it. Parsing pauses on putBub until that
 * bubble has its image. Actions take viewWidth and viewHeight at parse time, so surfaceChanged
 * must run before an import.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.drawpicture.BaseDrawAction;
import com.caltetor.yb.drawpicture.BubAction;
import com.caltetor.yb.drawpicture.DoodleAction;
import com.caltetor.yb.drawpicture.PlayTextAction;
import com.caltetor.yb.drawpicture.PointDto;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.GloabParamUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayPictureView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    private Context context = null;
    private Paint mPaint = null;
    private Bitmap bitmap = null;

    /**
     * Written by surface callbacks and setLoop, read by the loop thread; volatile makes each write
     * visible to that loop.
     */
    private volatile boolean isLoop = true;
    private Thread loopThread = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * actionList holds the parsed drawing. playedList holds what the render thread has drawn
     * so far during playback. Both are synchronized lists because the loop thread reads them while
     * another thread writes them.
     */
    public List<BaseDrawAction> actionList = Collections.synchronizedList(new ArrayList<BaseDrawAction>());
    private List<BaseDrawAction> playedList = Collections.synchronizedList(new ArrayList<BaseDrawAction>());
    private boolean isPlaying = false;
    /**
     * Set by importActionList and cleared only by GetDrawData when at least one action was parsed.
     * While it is true, play() does nothing.
     */
    private boolean isImporting = false;


    //背景图
    private int bgBitmapX = 0;
    private int bgBitmapY = 0;
    /**
     * Set to the surface size in surfaceChanged and lowered to the bitmap size in drawMainPallent.
     * The background is drawn only while both values are above zero.
     */
    public int bgBitmapWidth = 0;
    public int bgBitmapHeight = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;

    //历史回放速度
    private int MAX_TIME = 3000;//两个动作最大间隔时间
    private float lastFocusX = -1;
    private float lastFocusY = -1;

    //触摸距离变量
    private float mPosX;
    private float mPosY;
    private int viewCenterX;
    private int viewCenterY;

    public static final int STATUS_INIT = 1;
    public static final int STATUS_ZOOM_OUT = 2;
    public static final int STATUS_ZOOM_IN = 3;
    public static final int STATUS_MOVE = 4;

    private float focusX;
    private float focusY;

    private GetFilesProtocol mGetFilesProtocol = new GetFilesProtocol();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsBg = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    /**
     * The bubble most recently parsed. ImageTask.onPostExecute attaches its download to whatever
     * this field holds when it finishes, which is why parsing waits on putBub before making
     * another bubble.
     */
    private BubAction bubAction = null;
    /**
     * True while a bubble image download is pending. It is cleared by onPostExecute, by the
     * handler on a failed request, or when the URL response lists no files.
     */
    private volatile boolean putBub = false;

    public PlayPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //初始化
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setFilterBitmap(true);
        // bgBitmapWidth is still 0 here, so strokes are hairlines until surfaceChanged sets a real
        // width.
        mPaint.setStrokeWidth(bgBitmapWidth * 0.0075f);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        isLoop = true;
        // The render loop starts from the constructor; surfaceCreated starts it again only once it
        // has stopped with an earlier surface.
        loopThread = new Thread(this);
        loopThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clamps to the range 0 to viewWidth; with viewWidth 1080, -5 becomes 0 and 1200 becomes 1080.
     * getMyY does the same with viewHeight.
     */
    public float getMyX(float x) {
        if (x < 0)
            x = 0;
        if (x > viewWidth)
            x = viewWidth;
        return x;
    }

    public float getMyY(float y) {
        if (y < 0)
            y = 0;
        if (y > viewHeight)
            y = viewHeight;
        return y;
    }

    /**
     * 自定义设置画图的图片
     * @param bitmap
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isplaying) {
        isPlaying = isplaying;
    }

    /**
     * lockCanvas gives null when no valid surface exists, so that frame is skipped. Otherwise the
     * canvas is cleared white, painted and posted.
     */
    public void draw() {
        // 获取画布
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (mSurfaceHolder != null) {
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                drawMainPallent(canvas);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawMainPallent(Canvas canvas) {
        mPaint.setAntiAlias(true);

        //触摸用
        canvas.scale(1, 1, viewCenterX, viewCenterY);
        canvas.translate(mPosX, mPosY);

        if (bitmap != null) {
            if (bgBitmapWidth > bitmap.getWidth())
                bgBitmapWidth = bitmap.getWidth();
            if (bgBitmapHeight > bitmap.getHeight())
                bgBitmapHeight = bitmap.getHeight();

            if (bgBitmapWidth > 0 && bgBitmapHeight > 0) {
                // A null source rect draws the whole bitmap, stretched from the view origin to the
                // full view size.
                canvas.drawBitmap(bitmap, null, new RectF(bgBitmapX, bgBitmapY, viewWidth, viewHeight), mPaint);
            }
        }

        canvas.drawColor(Color.TRANSPARENT);

        // Play and import fill and clear the list on other threads; its lock keeps it whole while
        // it is drawn.
        synchronized (playedList) {
            // Each action draws itself scaled to the current view size with the shared paint.
            for (int i = 0; i < playedList.size(); i++) {
                playedList.get(i).draw(canvas, viewWidth, viewHeight, mPaint);
            }
        }
    }

    @Override
    public void run() {
        // Redraws about every millisecond until setLoop(false) or surfaceDestroyed stops the
        // thread.
        while (isLoop) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            draw();
        }

    }


    /**
     * 自定义，停止绘图
     *
     * @param isLoop
     */
    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * 自定义，透析线程开始播放历史回放
     */
    public void play() {
        // Blocks the calling thread for the whole replay, because every pause is a Thread.sleep
        // here. Meanwhile the loop thread shows playedList as it grows.
        if (!isImporting) {
            isPlaying = true;
            if (actionList != null && actionList.size() > 0) {
                try {
                    playedList.clear();
                    for (BaseDrawAction actionBase : actionList) {
                        // 绘制画笔
                        if (actionBase instanceof DoodleAction) {
                            DoodleAction action = (DoodleAction) actionBase;
                            List<PointDto> jsonList = action.getNs();
                            if (jsonList != null && jsonList.size() > 0) {
                                // An empty copy goes into playedList first and its points are
                                // added one at a time, so each frame shows the stroke a little
                                // longer.
                                DoodleAction tempAction = new DoodleAction();
                                tempAction.setColor(action.getColor());
                                tempAction.setDs(action.getDs());
                                playedList.add(tempAction);

                                // Starting from the first point makes the first pause fall back to
                                // the action's own dt, since the difference is 0.
                                PointDto oldDto = jsonList.get(0);
                                for (PointDto newDto : jsonList) {
                                    int pause = 0;
                                    // Quick play pauses a fixed 15 ms per point.
                                    if (UserInfo.getInstance().getQuickPlayBtnisOpen()) {
                                        pause = 15;
                                        Thread.sleep(pause);
                                    } else {
                                        // Example: points stamped 1000 and 1040 pause 40 ms. A
                                        // zero or negative gap uses the action's dt instead, and a
                                        // gap of 5000 is cut to 3000.
                                        pause = (int) (newDto.getDt() - oldDto.getDt() > 0 ? (newDto.getDt() - oldDto.getDt()) : action.getDt());
                                        if (pause > MAX_TIME) {
                                            pause = MAX_TIME;
                                        }
                                        Thread.sleep(pause);
                                    }

                                    tempAction.addPoint(newDto.getX(), newDto.getY(), newDto.getDt());
                                    oldDto = newDto;
                                }
                            }
                        } else if (actionBase instanceof BubAction) {
                            // Bubbles and text appear whole after a fixed 300 ms pause.
                            Thread.sleep(300);
                            playedList.add(actionBase);
                        } else if (actionBase instanceof PlayTextAction) {
                            Thread.sleep(300);
                            playedList.add(actionBase);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, interruption included, ends the replay early; isPlaying is
                    // still reset below.
                    e.printStackTrace();
                }
            }

            isPlaying = false;
        }
    }

    /**
     * Clears both lists, then reads each element of the "ss" array: type 0 is a stroke, 1 a
     * bubble, 2 a text. Other types are skipped. A JSONException stops parsing but keeps the
     * actions already parsed.
     */
    public void importActionList(String string) {
        isImporting = true;
        actionList.clear();
        playedList.clear();

        try {
            JSONObject object = new JSONObject(string);
            JSONArray sArray = object.getJSONArray("ss");
            Gson gson = new Gson();
            if (sArray != null && sArray.length() > 0) {
                for (int i = 0; i < sArray.length(); i++) {
                    object = new JSONObject(sArray.get(i).toString());
                    int type = object.getInt("type");

                    if (type == 0) {
                        JSONArray nsArray = object.getJSONArray("ns");

                        DoodleAction doodleAction = new DoodleAction();
                        // optLong gives 0 when "dt" is missing, while the other keys are required.
                        // Points are mapped to PointDto with Gson.
                        doodleAction.setC(object.getString("c"));
                        doodleAction.setDs(object.getDouble("ds"));
                        doodleAction.setDt(object.optLong("dt"));
                        for (int j = 0; j < nsArray.length(); j++) {
                            PointDto point = gson.fromJson(nsArray.get(j).toString(), PointDto.class);
                            doodleAction.addPoint(point.getX(), point.getY(), point.getDt());
                        }
                        actionList.add(doodleAction);
                    } else if (type == 1) {
                        // 等待上一张气泡图片下载完成
                        while (putBub) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        bubAction = new BubAction();
                        int id = object.getInt("id");
                        bubAction.setId(id);
                        bubAction.setR(object.getDouble("r"));

                        Bitmap bubBitmap = GloabParamUtil.getInstance().getBitmapById(id);
                        String cpString = object.getString("cp");
                        // "cp" holds two numbers separated by a comma; "0.5,0.25" gives 0.5f and
                        // 0.25f.
                        String[] cpStrings = cpString.split(",");
                        // The current view size is stored in the action here, which is why the
                        // surface size must be known before importing.
                        bubAction.setDataPlay(Float.parseFloat(cpStrings[0]), Float.parseFloat(cpStrings[1]),
                                (float) object.getDouble("ws"), (float) object.getDouble("hs"), viewWidth, viewHeight);
                        // The bubble is listed at once and gets its image later, when the download
                        // completes.
                        actionList.add(bubAction);

                        if (bubBitmap == null) {
                            putBub = true;
                            requestImgUrl(id + "");
                        } else {
                            bubAction.setBground(bubBitmap);
                        }

                    } else if (type == 2) {
                        PlayTextAction tAction = new PlayTextAction();
                        String cpString = object.getString("cp");
                        String[] cpStrings = cpString.split(",");
                        tAction.setData(object.getString("txt"), Float.parseFloat(cpStrings[0]),
                                Float.parseFloat(cpStrings[1]), (float) object.getDouble("ws"),
                                (float) object.getDouble("hs"), (float) object.getDouble("fs"), viewWidth, viewHeight);
                        actionList.add(tAction);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求文件的URL
     *
     * @param fileIds
     */
    private void requestImgUrl(String fileIds) {
        // The response arrives as a message to mHandler.
        mGetFilesProtocol.setParams(fileIds);
        mGetFilesProtocol.request(mHandler);
    }

    private void handleGetFilesResult() {
        if (mGetFilesProtocol != null) {
            FilesRspDto resultDto = mGetFilesProtocol.getResult();
            if (resultDto != null) {
                for (FileRspDto f : resultDto.getFiles()) {
                    // Each task gets the file id as text and the URL; doInBackground only reads
                    // the URL.
                    ImageTask task = new ImageTask();
                    task.execute(f.getFileId() + "", f.getUrl());
                }
            }
            // With no file to download, no ImageTask clears putBub, so the import goes on here.
            if (resultDto == null || resultDto.getFiles().isEmpty()) {
                putBub = false;
            }
        }
    }

    /**
     * Message 146 is the file-URL response, and it starts one download per returned file. A
     * failed request (240, 241) downloads nothing, so the import waiting on putBub goes on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is built with no Looper argument, so it runs on the thread that created
            // the view, and ImageTask is started from there.
            switch (msg.what) {
                case Constants.MSG_getFiles: {
                    handleGetFilesResult();
                }
                break;
                case Constants.MSG_connectWrong:
                case Constants.MSG_error:
                    putBub = false;
                    break;
            }
        }
    };

    /**
     * 自定义作图
     *
     * @param result
     */
    public void GetDrawData(String result) {
        // Parses and plays on the caller's thread, so this call returns only after the whole
        // replay. With no parsed actions it does not play, and isImporting stays true.
        importActionList(result);
        if (actionList != null && actionList.size() > 0) {
            isImporting = false;
            play();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        bgBitmapWidth = width;
        bgBitmapHeight = height;
        viewWidth = width;
        viewHeight = height;
        int[] location = new int[2];
        // Screen position of the view; the array is filled and then not read.
        getLocationOnScreen(location);
        //触摸用
        viewCenterX = viewWidth / 2;
        // Pivot for the canvas scale in drawMainPallent.
        viewCenterY = viewHeight / 2;

        // Example: a surface 1080 px wide gives strokes 8.1 px wide.
        float strokeWidth = bgBitmapWidth * 0.0075f;
        mPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isLoop = true;
        // A thread still running from before keeps going with isLoop true again; a new one starts
        // only if it has ended.
        if (!loopThread.isAlive()) {
            loopThread = new Thread(this);
            loopThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop ends after its current pass; surfaceCreated restarts it.
        isLoop = false;
    }
    /*************************************************************************************************************************************************************************
     * 下载背景图任务
     *************************************************************************************************************************************************************************/

    private void handleGetFilesResult(int field, BubAction bubAction) {
        if (mGetFilesProtocol != null) {
            FilesRspDto resultDto = mGetFilesProtocol.getResult();
            if (resultDto != null) {
                for (FileRspDto f : resultDto.getFiles()) {
                    ImageTask task = new ImageTask();
                    task.execute(f.getFileId() + "", f.getUrl());
                }
            }
        }
    }


    /**
     * Downloads one image over HTTP off the main thread and hands it to the current bubble.
     */
    class ImageTask extends AsyncTask<String, Integer, Bitmap> {
        int fileId = 0;

        /**
         * Runs on the main thread. fileId is never set, so every image is cached under key 0. A
         * failed download passes null on, and still clears putBub so the import can continue.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            GloabParamUtil.getInstance().putBitmap(fileId, bitmap);
            bubAction.setBground(bitmap);
            putBub = false;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream is = null;
            Bitmap bitmap = null;
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(params[1]);
                HttpResponse getResponse = client.execute(getRequest);
                int stateCode = getResponse.getStatusLine().getStatusCode();
                if (stateCode == 200) {
                    is = getResponse.getEntity().getContent();
                    long file_length = getResponse.getEntity().getContentLength();
                    // The body is read in 1 KB chunks into memory and decoded once it is complete.
                    byte[] data = new byte[1024];

                    int total_length = 0;
                    int len = 0;
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    byte[] databuf = null;
                    while ((len = is.read(data)) != -1) {
                        total_length += len;
                        // Example: 512 bytes of 2048 read gives 25.
                        int value = (int) ((total_length / (float) file_length) * 100);
                        publishProgress(value);
                        bytearrayoutputstream.write(data, 0, len);
                    }
                    databuf = bytearrayoutputstream.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(databuf, 0, databuf.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including after an exception.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
    }
}
