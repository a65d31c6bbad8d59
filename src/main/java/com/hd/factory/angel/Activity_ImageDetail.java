/*
 * Shows one remote image full-screen and lets the user zoom it, drag it, set it as the wallpaper
 * or save it as a JPEG, while running AdMob banner and interstitial ads. onCreate sets up the
 * image loader before initView, because initView starts the load through MyDatas.displayBigImage
 * with mImageLoader and mImageOptions. The loading listener stores the bitmap and sizes the view
 * from its aspect ratio, and the zoom and touch code then resize or scroll within that size.
 * Interstitials run as a timed cycle: AdmobHandler posts delayed messages, and the ad listeners
 * reschedule using the static MyDatas.full_ad_refresh_time.
 */
package com.hd.factory.angel;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Activity_ImageDetail extends Activity {
    /**
     * Intent extras that identify the image and name the saved file.
     */
    MyDB mDB;

    ImageView imageDetail;
    ProgressBar progressBar;
    TextView progressTxt;
    ImageView btnSetwallpaper;
    ImageView btnDownload;
    ImageView btnBackto;
    ImageView btnZoom;
    ImageView btnZoomout;

    Bitmap mBitmap;
    /**
     * View size in pixels. These defaults are replaced once the image loads, then rescaled by each
     * zoom step and used as the pan limits.
     */
    int imageWidth = 480;
    int imageHeight = 800;
    /**
     * Net zoom steps: +1 per zoom in, -1 per zoom out, kept within -4..4.
     */
    int zoomLevel = 0;
    /**
     * Bitmap height divided by width, set when loading completes; it stays 0 until then.
     */
    float h2w = 0;

    MyDatas md = new MyDatas();

    String fileName;
    String fileTitle;
    String favorite;

    ImageLoader mImageLoader;
    DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two lines come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_detail);
        // Options are built only on the first initialisation in the process; if the loader is
        // already initialised, mImageOptions stays null when initView passes it on.
        initImageLoader();
        initData();
        initView();
        initAdmobAd(this, admobAdView, adLayout, adSpaceLayout);
        mAdmobHandler.initAdmobFullAD(this, admobFullAd);
    }
    private void initData(){
        Intent intent = getIntent();
        // The extra keys are themselves string resources, so the caller must use the same resource
        // names.
        fileName = intent.getStringExtra(getString(R.string.fileName));
        fileTitle = intent.getStringExtra(getString(R.string.fileTitle));
        favorite = intent.getStringExtra(getString(R.string.favorite_title));
    }
    private void initView(){
        imageDetail = (ImageView)findViewById(R.id.image_detail);
        progressBar = (ProgressBar)findViewById(R.id.myprogress);
        progressTxt = (TextView)findViewById(R.id.myprogress_txt);
        btnBackto = (ImageView)findViewById(R.id.btn_backto);
        btnSetwallpaper = (ImageView)findViewById(R.id.btn_setwallpaper);
        btnDownload = (ImageView)findViewById(R.id.btn_download);
        btnZoom = (ImageView)findViewById(R.id.btn_zoom);
        btnZoomout = (ImageView)findViewById(R.id.btn_zoomout);

        btnBackto.setOnClickListener(onClickListener);
        btnSetwallpaper.setOnClickListener(onClickListener);
        btnDownload.setOnClickListener(onClickListener);
        btnZoom.setOnClickListener(onClickListener);
        btnZoomout.setOnClickListener(onClickListener);
        imageDetail.setOnTouchListener(onTouchListener);

        adLayout = (LinearLayout)findViewById(R.id.ad_content_layout);
        adLayout.setVisibility(View.GONE);
        adSpaceLayout = (FrameLayout)findViewById(R.id.ad_space_bar);
        // The ad space bar and the back button are shown or hidden together, following
        // MyDatas.isShowAD4Check.
        if(MyDatas.isShowAD4Check){
            adSpaceLayout.setVisibility(View.VISIBLE);
            btnBackto.setVisibility(View.VISIBLE);
        }
        else{
            adSpaceLayout.setVisibility(View.GONE);
            btnBackto.setVisibility(View.GONE);
        }
        // The target decode size is the screen size, so the bitmap is at most about screen
        // resolution.
        ImageSize imageSize = new ImageSize(MyDatas.screenWidth,MyDatas.screenHeight);
        if(md!=null)
            md.displayBigImage(this,MyDatas.wpsServer,fileName,mImageLoader,imageSize,mImageOptions,imageLoadingListener,imageLoadingProgressListener);
    }
    private void zoomIn(){
        // Allowed only while zoomLevel is in -4..3, so at most four steps above the start.
        if(this.zoomLevel >= 4 ||this.zoomLevel < -4)
            return;
        this.zoomLevel ++ ;
        float scale = 1.5f;
        ViewGroup.LayoutParams params = imageDetail.getLayoutParams();
        params.width = (int)(imageWidth*scale);
        // Height is recomputed from the new width through h2w, so the bitmap's aspect ratio is
        // kept. Example: width 480 and h2w 1.5 give 720 by 1080.
        params.height = (int)(imageWidth*h2w*scale);
        // The int casts truncate, so sizes can drift by a pixel over repeated steps: 480 → 320
        // (×2/3) → 480 (×1.5), but 481 → 320 → 480.
        imageWidth = params.width;
        imageHeight = params.height;
        imageDetail.setLayoutParams(params);
    }
    private void zoomOut(){
        // Allowed only while zoomLevel is in -3..4, so at most four steps below the start.
        if(this.zoomLevel >4 || this.zoomLevel <= -4)
            return;
        this.zoomLevel --;
        float scale = 2f/3;
        ViewGroup.LayoutParams params = imageDetail.getLayoutParams();
        params.width = (int)(imageWidth*scale);
        params.height = (int)(imageWidth*h2w*scale);
        imageWidth = params.width;
        imageHeight = params.height;
        imageDetail.setLayoutParams(params);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_backto:
                    finish();
                    break;
                case R.id.btn_setwallpaper:
                    // Before the bitmap arrives, the button does nothing and shows no message.
                    if(mBitmap!=null){
                        try{
                            WallpaperManager wpManager = WallpaperManager.getInstance(Activity_ImageDetail.this);
                            wpManager.setBitmap(mBitmap);
                            Toast.makeText(Activity_ImageDetail.this,getString(R.string.toast_settingwallpaper_success),Toast.LENGTH_SHORT).show();

                        }catch (Exception e){
                            Toast.makeText(Activity_ImageDetail.this,getString(R.string.toast_settingwallpaper_failed),Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.btn_zoom:
                    zoomIn();
                    break;
                case R.id.btn_zoomout:
                    zoomOut();
                    break;
                case R.id.btn_download:
                    if(mBitmap!=null){
                        try {
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                            // Spaces become underscores, both quote marks are removed, and the
                            // image id is appended. Example: title "Blue Sky" with fileName "12"
                            // gives Blue_Sky12.jpg.
                            String name = fileTitle.replaceAll(" ", "_").replaceAll("'","").replaceAll("\"","") + fileName + ".jpg";
                            File destFolder = new File(path);
                            if (!destFolder.exists())
                                destFolder.mkdirs();
                            File destFile = new File(path, name);
                            if (!destFile.exists())
                                destFile.createNewFile();
                            // FileOutputStream truncates, so saving the same image again
                            // overwrites the earlier file.
                            FileOutputStream fos = new FileOutputStream(destFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                            bos.close();
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri fileUri = Uri.fromFile(destFile);
                            i.setData(fileUri);
                            sendBroadcast(i);
                            Toast.makeText(Activity_ImageDetail.this,getString(R.string.toast_savewallpaper_success),Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Toast.makeText(Activity_ImageDetail.this,getString(R.string.toast_savewallpaper_failed),Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
            progressTxt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            K.v("******FAILED");
            progressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
            // The bitmap is kept for the wallpaper and download buttons and recycled in onDestroy.
            mBitmap = bitmap;
            if(mBitmap!=null){
                int bw = mBitmap.getWidth();
                int bh = mBitmap.getHeight();
                h2w = (float)bh/bw;
                ViewGroup.LayoutParams params = imageDetail.getLayoutParams();
                // Portrait fills the screen height and derives the width; landscape, and a square
                // screen, fill the width. Example: a 1080×1920 screen and a 1200×1600 bitmap give
                // 1920 high and 1920*1200/1600 = 1440 wide.
                if(MyDatas.screenHeight>MyDatas.screenWidth){//portrait
                    imageHeight = MyDatas.screenHeight;
                    // Integer arithmetic: the product is computed before dividing, so the fraction
                    // is truncated only once.
                    imageWidth = imageHeight*bw/bh;
                } else{//landscape
                    imageWidth = MyDatas.screenWidth;
                    imageHeight = imageWidth*bh/bw;
                }
                params.width = imageWidth;
                params.height =imageHeight;
                imageDetail.setLayoutParams(params);
                imageDetail.setImageBitmap(mBitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
        }
    };
    ImageLoadingProgressListener imageLoadingProgressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Example: 256 of 1024 bytes gives 25.0, shown as "25".
            float percent = ((float)current/total)*100;
            if(progressTxt!=null){
                progressTxt.setText(""+(int)percent);
            }
        }
    };

    /**
     * Last touch position, and the scroll offset accumulated so far, which is kept between 0 and
     * the overflow of the view over the screen.
     */
    float mx;
    float my;
    float moveX;
    float moveY;
    float totalMoveX;
    float totalMoveY;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float cx;
            float cy;

            switch (motionEvent.getAction()){
                // The start point is recorded on press; returning true below is what makes the
                // view receive the MOVE and UP events that follow.
                case MotionEvent.ACTION_DOWN:
                    mx = motionEvent.getX();
                    my = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    cx = motionEvent.getX();
                    cy = motionEvent.getY();
                    // The delta is last point minus current point, so dragging the finger left
                    // scrolls the content right.
                    moveX = mx-cx;
                    moveY = my-cy;
                    // A step is kept only if the new total stays strictly inside 0..(imageWidth -
                    // screenWidth); otherwise that axis is not moved. Example: total 100, step 50,
                    // overflow 1440-1080 = 360 gives 150, which is kept. If the image is no wider
                    // than the screen, horizontal panning never happens.
                    if(totalMoveX+moveX>0&&totalMoveX+moveX<imageWidth-MyDatas.screenWidth){
                        totalMoveX = totalMoveX + moveX;
                    } else {
                        moveX = 0;
                    }

                    if(totalMoveY+moveY>0&&totalMoveY+moveY<imageHeight-MyDatas.screenHeight){
                        totalMoveY = totalMoveY + moveY;
                    } else {
                        moveY = 0;
                    }
                    imageDetail.scrollBy((int)moveX, (int) moveY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    cx = motionEvent.getX();
                    cy = motionEvent.getY();
                    moveX = mx-cx;
                    moveY = my-cy;
                    if(totalMoveX+moveX>0&&totalMoveX+moveX<imageWidth-MyDatas.screenWidth){
                        totalMoveX = totalMoveX + moveX;
                    } else {
                        moveX = 0;
                    }

                    if(totalMoveY+moveY>0&&totalMoveY+moveY<imageHeight-MyDatas.screenHeight){
                        totalMoveY = totalMoveY + moveY;
                    } else {
                        moveY = 0;
                    }
                    imageDetail.scrollBy((int)moveX, (int) moveY);
                    // The reference point moves on after each MOVE, so every event scrolls only by
                    // its own step. UP does not reset it, since the next DOWN sets it again.
                    mx = cx;
                    my = cy;
                    break;
            }
            return true;
        }
    };

    private void initImageLoader(){
        mImageLoader = ImageLoader.getInstance();
        if(!mImageLoader.isInited()){
            // Disk caching only; the decoded bitmap is not kept in the loader's memory cache.
            mImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration mImageConfig = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(mImageOptions)
                    .build();
            mImageLoader.init(mImageConfig);
        }
    }

    // --------- ADMOB -----------
    static final int AD_WIDTH = 320;
    static final int AD_HEIGHT = 50;
    LinearLayout adLayout;
    FrameLayout adSpaceLayout;
    AdView admobAdView;
    boolean adRequestSuccess = false;
    /**
     * Adds a smart banner to aAdLayout, if it is not null. The aAdView parameter is not used.
     */
    public void initAdmobAd(final Activity mActivity, AdView aAdView,
                            final LinearLayout aAdLayout,
                            final FrameLayout aAdSpaceLayout) {

        // A new AdView is created for every call, and aAdLayout stays hidden until
        // MyAdmobAdListener reports a loaded ad.
        AdView adView = new AdView(mActivity);
        AdSize adSize = AdSize.SMART_BANNER;
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdListener(new MyAdmobAdListener(aAdLayout,aAdSpaceLayout));
        if(aAdLayout!=null)
            aAdLayout.addView(adView);
        // The emulator is registered as a test device, so requests from it get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }
    InterstitialAd admobFullAd;
    public void initAdmobFullAd(final Activity mActivity, final InterstitialAd itAd) {
        // Builds and loads a fresh interstitial each time AdmobHandler posts INIT_ADMOB_FULLAD;
        // MyAdmobFullListener then shows it and schedules reloads.
        final InterstitialAd interstitial = new InterstitialAd(mActivity);
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
        interstitial.setAdUnitId(adUnitId);
        AdRequest adRequestFull = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitial.setAdListener(new MyAdmobFullListener(interstitial, adRequestFull));
        interstitial.loadAd(adRequestFull);
    }
    private int toPixelUnits(final Activity aActivity, int dipUnit) {
        float density = aActivity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded. Example: 50 dp at density 2.0 gives 100 px.
        return Math.round(dipUnit * density);
    }

    /**
     * Shows the banner container only after an ad loads and hides it on failure. The space bar
     * follows MyDatas.isShowAD4Check in both cases.
     */
    public class MyAdmobAdListener extends AdListener {
        LinearLayout adLayout;
        FrameLayout adSpaceLayout;
        public MyAdmobAdListener(LinearLayout aAdLayout, FrameLayout aAdSpaceLayout) {
            adLayout = aAdLayout;
            adSpaceLayout = aAdSpaceLayout;
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adRequestSuccess = true;
            if(adLayout != null){
                adLayout.setVisibility(View.VISIBLE);
            }
            if(adSpaceLayout != null){
                if(MyDatas.isShowAD4Check){
                    adSpaceLayout.setVisibility(View.VISIBLE);
                }else{
                    adSpaceLayout.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            adRequestSuccess = false;
            if(adLayout != null){
                adLayout.setVisibility(View.GONE);
            }
            if(adSpaceLayout != null){
                if(MyDatas.isShowAD4Check){
                    adSpaceLayout.setVisibility(View.VISIBLE);
                }else{
                    adSpaceLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Keeps the interstitial cycling: each load schedules the next reload of the same ad and
     * request through mAdmobHandler.
     */
    public class MyAdmobFullListener extends AdListener {
        InterstitialAd itAd;
        AdRequest adRequestFull;
        public MyAdmobFullListener(InterstitialAd aItAd, AdRequest aAdRequest) {
            itAd = aItAd;
            adRequestFull = aAdRequest;
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            K.v("**** FULL AD SUCCESS*****");
            if(itAd!=null && itAd.isLoaded()){
                itAd.show();
                // After showing, the next reload waits three minutes; after a failure it waits 30
                // seconds. The value is a shared static that the handler reads when scheduling.
                MyDatas.full_ad_refresh_time = 180000;
                mAdmobHandler.showAdmobFullAD(itAd, adRequestFull);
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            K.v("**** FULL AD FAILED*****");
            MyDatas.full_ad_refresh_time = 30000;
            mAdmobHandler.showAdmobFullAD(itAd, adRequestFull);
        }
    }
    boolean adMMRequestSuccess = false;
    LinearLayout mmAdLayout;
    boolean adIMRequestSuccess = false;
    LinearLayout imAdLayout;

    static class MyHandler extends Handler{
        static final int MSG_SHOW_FULLAD = 0;
        static final int MSG_SHOW_VIDEOAD = 1;
        static final int MSG_SHOWAD = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SHOW_FULLAD:
                    break;
                case MSG_SHOW_VIDEOAD:
                    break;
                case MSG_SHOWAD:
                    break;
                default:
                    break;
            }
        }
        public void showFullADDelayed(int m){
            sendEmptyMessageDelayed(MSG_SHOW_FULLAD, m);
        }
        public void showVideoADDelayed(int m){
            sendEmptyMessageDelayed(MSG_SHOW_VIDEOAD, m);
        }
    }

    MyHandler mHandler = new MyHandler();
    /**
     * Built by a field initialiser with the no-argument Handler constructor while the activity is
     * constructed on the main thread, so its messages run on the main looper. Being an inner
     * class, it can call initAdmobFullAd on this activity.
     */
    class AdmobHandler extends Handler{
        static final int SHOW_ADMOB_FULLAD = 2;
        static final int INIT_ADMOB_FULLAD = 3;
        AdRequest adRequestFull;
        Activity context;
        InterstitialAd itAd;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SHOW_ADMOB_FULLAD:
                    // Reloads the same InterstitialAd with the stored request; the listener set
                    // earlier shows it and reschedules.
                    if(itAd!=null&&adRequestFull!=null){
                        itAd.loadAd(adRequestFull);
                    }
                    break;
                case INIT_ADMOB_FULLAD:
                    initAdmobFullAd(context,itAd);
                    break;
                default:
                    break;
            }
        }
        /**
         * Stores the ad and request for handleMessage, then posts a reload after the current
         * refresh time.
         */
        public void showAdmobFullAD(InterstitialAd aItAd, AdRequest aAdRequest){
            adRequestFull = aAdRequest;
            itAd = aItAd;
            sendEmptyMessageDelayed(SHOW_ADMOB_FULLAD, MyDatas.full_ad_refresh_time);
        }
        public void initAdmobFullAD(Activity aContext, InterstitialAd aItAd){
            context = aContext;
            itAd = aItAd;
            // On an emulator nothing is scheduled, so no interstitial is ever requested.
            if(!MyDatas.isEmulator(aContext)){
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // The SIM country code, uppercased. A non-empty code other than US, SG or CN gives
                // a 30-second first delay; anything else, including an empty code, gives 120
                // seconds.
                String countryName = tm.getSimCountryIso().toUpperCase().trim();
                if(countryName != null && !countryName.equals("US")&&!countryName.equals("SG")&&!countryName.equals("CN") && !countryName.equals("")){
                    MyDatas.full_ad_refresh_time = 30000;
                }else{
                    MyDatas.full_ad_refresh_time = 120000;
                }
                sendEmptyMessageDelayed(INIT_ADMOB_FULLAD, MyDatas.full_ad_refresh_time);
            }
        }
    }
    AdmobHandler mAdmobHandler = new AdmobHandler();
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the interstitial cycle with the screen, so no pending load outlives it.
        mAdmobHandler.removeCallbacksAndMessages(null);
        // The bitmap is recycled only after the cycle has stopped, and the reference is cleared so
        // later code sees null.
        if(mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }
        if(cacheFile!=null && cacheFile.exists()){
            cacheFile.delete();
        }
        System.gc();
    }
    File cacheFile;
}
