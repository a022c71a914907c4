/*
 * Loads one native ad from the Baidu SDK and shows it as a square interstitial in a Dialog. The
 * constructor creates the SDK client, derives the box size and close-icon scale from the shorter
 * screen side, and creates the frame that every later load rebuilds. loadInProcess issues the
 * request; on success the nested AdListener stores the first response and calls addView, which
 * builds the header, big image and close button and starts the picture downloads. The big image's
 * arrival sets mIsReady and fires onADLoaded, after which showAD puts frame into a fresh dialog
 * and records the impression, and cancleAD closes it.
 */
package com.norneVio.BaiduNativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.norneVio.Baidu.R;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.RoundImageView;
import com.norneVio.utils.NormalLoadPictrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NativePlaqueLoader {
    private Context mContext;
    private Activity mActivity;
    //广告
    NativeResponse mAdData;
    //广告是否加载成功
    private boolean mIsReady;
    //百度原生广告
    private BaiduNative mAdClient;

    private LinearLayout rootContainer;
    private ImageView mCloseImgView;
    private LinearLayout headContainer;
    private ViewGroup rootLayout;
    RoundImageView icon;
    private TextView title;
    private AutoAdjustSizeTextView description;
    ImageView adBigImage;

    //接口
    public interface DialogADListener {
        /*
         * 广告加载成功，可以在此回调中进行广告的展示操作
         */
        public void onADLoaded(NativePlaqueLoader v);
        /*
         * 广告列表为空；错误原因请参考错误信息描述和*baidumobad.log文件
         */
        public void onADError(NativePlaqueLoader v, int code, String msg);
        /*
         * 原生广告被点击
         */
        public void onADClicked(NativePlaqueLoader v);
        /*
         * 广告已展示 */
        public void onADPresent(NativePlaqueLoader v);
        /*
         * 广告已关闭
         */
        public void onADClosed(NativePlaqueLoader v);
    }

    /**
     * Set only by loadInProcess; every callback checks it for null before use.
     */
    DialogADListener mListener = null;

    /**
     * Holds the whole ad, rootContainer plus the close image, and is moved into each dialog's
     * layout by showAD.
     */
    private FrameLayout frame;
    private Dialog dialog;


    /**
     * Side of the square ad box in pixels, 0 until the constructor sets it; scaleX and scaleY
     * enlarge the close icon by the same factor.
     */
    private int width = 0 ;
    private float scaleX = 0 ;
    private float scaleY = 0 ;

    /**
     * context must be an Activity, since it is cast to one and its layout inflater is used by
     * showAD.
     */
    public NativePlaqueLoader(Context context, String APPID, String PosID){
        mIsReady = false;
        mContext = context;
        mActivity = (Activity)context;

        if (mAdClient == null) {
            mAdClient = new BaiduNative(mContext, PosID, new AdListener());
        }

        int screenWidth =NativePlaqueLoader.getScreenWidth(context);
        int screenHeight = NativePlaqueLoader.getScreenHeight(context);

        // Sizes come from the shorter screen side. On 1080x1920, width is 1080/10*8 = 864. scaleX
        // is computed with integer division before widening, so 1080/350 gives 3.0, not 3.086; a
        // side below 350 gives 1, not 0, which would make the scaled close bitmap empty.
        if (screenWidth < screenHeight) {
            width = screenWidth / 10 * 8;
            scaleX = Math.max(screenWidth /350, 1) ;
            scaleY = scaleX;
        }else {
            width = screenHeight / 10 * 8;
            scaleX = Math.max(screenHeight /350, 1) ;
            scaleY = scaleX;
        }

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        frame = new FrameLayout(mContext);
        frame.setLayoutParams(flp);

    }

    private void addView(){

        // The container is a width by width square centred in frame, 864 by 864 px on a 1080x1920
        // screen.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(width,width);
        containerLayoutParams.gravity=Gravity.CENTER;

        rootContainer = new LinearLayout(mContext);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setBackgroundColor(mContext.getResources().getColor(R.color.baidu_plaque_background_color));
        rootContainer.setGravity(Gravity.CENTER);
        // A later load replaces the views of the one before.
        frame.removeAllViews();
        frame.addView(rootContainer, containerLayoutParams);

        // Header height is width/9*2 with integer division, 864/9*2 = 192 px; the icon below is a
        // width/5 square, 172 px, with the text column beside it.
        LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,width/9*2);
        headLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        headContainer = new LinearLayout(mContext);
        headContainer.setLayoutParams(headLayoutParams);
        headContainer.setOrientation(LinearLayout.HORIZONTAL);
        headContainer.setGravity(Gravity.CENTER_VERTICAL);
        headContainer.setPadding(dpToPx(8), 0, dpToPx(8),0);
        rootContainer.addView(headContainer);

        icon = new RoundImageView(mContext);
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(width/5,width/5);
        iconLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconLayoutParams);
        icon.setScaleType(ScaleType.CENTER_CROP);
        // The icon downloads separately from the big image; its failure is ignored and affects
        // neither readiness nor the listener.
        NormalLoadPictrue loadPictrue = new NormalLoadPictrue();
        loadPictrue.getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }

            @Override
            public void onFail() {

            }
        });
        headContainer.addView(icon);

        LinearLayout headLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams headTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        headLayout.setOrientation(LinearLayout.VERTICAL);
        headLayout.setGravity(Gravity.CENTER_VERTICAL);
        headContainer.addView(headLayout,headTextLayoutParams);

        title = new TextView(mContext);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams (
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleLayoutParams);
        title.setPadding(dpToPx(8), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine();
        // getTextSize is in pixels, so the bold title ends up 4 px larger than the default size,
        // not 4 sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()+4);
        title.setTextColor(mContext.getResources().getColor(R.color.baidu_plaque_tittle_color));
        title.setSingleLine();
        // The response's description becomes the bold title line and its title the auto-sized line
        // below.
        title.setText(mAdData.getDesc());
        headLayout.addView(title);

        description = new AutoAdjustSizeTextView(mContext);
        LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams (
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.gravity=Gravity.CENTER;
        description.setLayoutParams(descriptionLayoutParams);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        description.setText(mAdData.getTitle());
        headLayout.addView(description);

        // createRootLayout also starts the big-image download whose result decides readiness, so
        // this happens while the views are built, before any showAD.
        createRootLayout();
        rootContainer.addView(rootLayout);
        // A tap anywhere on the box reports onADClicked first, then lets the SDK handle the
        // click-through.
        rootContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener != null){
                    mListener.onADClicked(NativePlaqueLoader.this);
                }
                mAdData.handleClick(view);
            }
        });

        mCloseImgView = new ImageView(mContext);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        mCloseImgView
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancleAD();
                    }
                });
        // The close icon comes from the bnclose.png asset; if it cannot be opened, the exception
        // is only printed and the close view keeps no image.
        Bitmap bit = null;
        AssetManager assetManager = mContext.getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open("bnclose.png");
            bit = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bit != null){

            // The decoded icon is scaled with filtering by the whole factor from the constructor,
            // e.g. 3 times on a 1080 px short side.
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);

            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix,true);
            mCloseImgView.setImageBitmap(bit);
        }
        // Added after rootContainer, so it draws above it in the frame's top-right corner.
        frame.addView(mCloseImgView, closeLayoutParams);
    }

    /**
     * Builds the image area under the header: a frame width pixels wide holding the big picture
     * stretched with FIT_XY, plus a 25 dp ad mark in its bottom-left corner, found by drawable
     * name at run time.
     */
    private void createRootLayout() {
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(mContext);
        rootLayout.setLayoutParams(rootParams);
        adBigImage = new ImageView(mContext);
        // 显示原生大图
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adBigImage.setLayoutParams(params);
        adBigImage.setScaleType(ScaleType.FIT_XY);
        rootLayout.addView(adBigImage);
        NormalLoadPictrue loadPictrue = new NormalLoadPictrue();
        loadPictrue.getPicture(mAdData.getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The listener hears onADLoaded only once the big image, not the icon, has
                // arrived.
                adBigImage.setImageBitmap(bitmap);
                mIsReady = true;
                if (mListener != null){
                    mListener.onADLoaded(NativePlaqueLoader.this);
                }
            }

            @Override
            public void onFail() {
                // A failed big image is reported as code 404 and leaves mIsReady unchanged.
                if (mListener != null){
                    mListener.onADError(NativePlaqueLoader.this, 404, "Picture download fail");
                }
            }
        });

        FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView adMark = new ImageView(mContext);
        adMark.setImageResource(mContext.getResources().getIdentifier("vigame_baidu_guanggao", "drawable", mContext.getPackageName()));

        markParams = new FrameLayout.LayoutParams(dpToPx(25),dpToPx(25));
        markParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        adMark.setScaleType(ScaleType.FIT_XY);
        adMark.setLayoutParams(markParams);
        rootLayout.addView(adMark);
    }

    //加载广告
    public void loadInProcess(DialogADListener listener){
        // The listener is stored before the request so every SDK callback for this load can reach
        // it; each call issues a new request that rebuilds frame on success.
        mListener = listener;
        if (mAdClient != null){
            RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
            mAdClient.makeRequest(requestParameters);
        }
        Log.d("BaiduMobNativeAgent", "loadAD");
    }

    /**
     * Must follow a successful load, since it reads mAdData. If the SDK says the response is no
     * longer available, nothing is shown and onADError gets code -1.
     */
    public void showAD(){
        if (mAdData.isAdAvailable(mContext)) {
            if (mListener != null){
                mListener.onADPresent(this);
            }
            FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            LayoutInflater mLi = mActivity.getLayoutInflater();


            // Each show inflates a new outer layout from baidu_native_plaque and wraps frame in
            // it.
            FrameLayout layout = (FrameLayout) mLi.inflate(R.layout.baidu_native_plaque,null);

            // frame is created once in the constructor and a view can have only one parent, so it
            // leaves the layout of an earlier show first.
            if (frame.getParent() != null) {
                ((ViewGroup) frame.getParent()).removeView(frame);
            }
            layout.addView(frame);

            // A new Dialog is created on every show; the dialog field then refers to the newest
            // one, and that is the one cancleAD closes.
            createDialog();
            dialog.setContentView(layout, fllp);
            dialog.show();
            // The impression is recorded against rootContainer after the dialog is shown.
            mAdData.recordImpression(rootContainer);

        } else if (mListener != null) {
            mListener.onADError(NativePlaqueLoader.this, -1, "广告已经无效");
        }
    }

    private void createDialog(){
        dialog = new Dialog( mContext, R.style.NativeExpressDialog );
        // Touching outside does not close the dialog, so the close image, through cancleAD, is how
        // this class closes it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Cancels the current dialog if one was ever created, and always reports onADClosed, even when
     * nothing was shown.
     */
    public void cancleAD(){
        if (dialog != null) {
            dialog.cancel();
        }
        if (mListener != null){
            mListener.onADClosed(this);
        }
    }

    /**
     * True once a big image has loaded since construction; nothing in this class sets it back to
     * false.
     */
    public boolean isReady(){
        return mIsReady;
    }

    class AdListener implements BaiduNative.BaiduNativeNetworkListener {
        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            Log.d("BaiduMobNativeAgent", "onSuccess");
            // Only the first response is used; it replaces any earlier one before addView rebuilds
            // the views from it.
            mAdData = list.get(0);
            Log.d("BaiduMobNativeAgent", "onSuccess adData.getImgUrl():" + mAdData.getImageUrl());
            addView();
            // A null image URL is reported as error 404 only after addView has built the views and
            // requested the picture.
            if (null == mAdData.getImageUrl() && null != mListener) {
                mListener.onADError(NativePlaqueLoader.this, 404,"请检查您的网络");
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            Log.d("BaiduMobNativeAgent", "onFailed: " + nativeErrorCode.toString());
            // SDK failures come through with code 0 and the error code's text.
            if(mListener != null)
                mListener.onADError(NativePlaqueLoader.this, 0, nativeErrorCode.toString());
        }
    }

    //根据手机的分辨率从 dp 的单位转成为 px(像素)
    public static int dpToPx(float dpValue){
        // Uses the system display density rather than mContext's and rounds to the nearest pixel:
        // 8 dp at density 2.75 is 22 px, and 25 dp at density 3 is 75 px.
        final  float  scale  = Resources.getSystem().getDisplayMetrics().density;
        return  Math.round(dpValue * scale);
    }

    /**
     * Both screen helpers read the default display's metrics, whose width and height swap when the
     * device rotates, which is why the constructor compares the two.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
