/*
 * Shows one native ad from the Baidu SDK as a banner inside a parent layout supplied by the
 * caller. The constructor sizes the parent, picks one of three layouts by aspect ratio, wires the
 * close and click handlers and creates the SDK client. loadInProcess requests an ad; the nested
 * AdListener stores the first response, downloads its icon, and only then makes the banner visible
 * and reports onADLoaded. showAD records the impression and schedules run on mHandler, which
 * requests a fresh ad after RELOADTIME, and cancleAD or the close button drops that pending
 * reload.
 */
package com.norneVio.BaiduNativeAD;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.norneVio.ADAgents.BaiduMobNativeAgent;
import com.norneVio.ADParam;
import com.norneVio.utils.NormalLoadPictrue;

import java.util.List;

public class NativeBannerView extends RelativeLayout implements Runnable{
    private Context mContext;
    private Activity mActivity;

    //广告
    NativeResponse mAdData;
    //百度原生广告
    private BaiduNative mAdClient;

    /**
     * Filled once by the constructor from the inflated layout; the SDK callbacks later write the
     * icon and texts into these same views.
     */
    ViewHolder holder = new ViewHolder();

    //接口
    public interface BannerADListener {
        /*
         * 广告加载成功，可以在此回调中进行广告的展示操作
         */
        public void onADLoaded(NativeBannerView v);
        /*
         * 广告列表为空；错误原因请参考错误信息描述和*baidumobad.log文件
         */
        public void onADError(NativeBannerView v,int code, String msg);
        /*
         * 原生广告被点击
         */
        public void onADClicked(NativeBannerView v);
        /*
         * 广告已展示 */
        public void onADPresent(NativeBannerView v);

        public void onADClosed(NativeBannerView v);
    }

    /**
     * Set only by loadInProcess; every callback checks it for null, so a load without a listener
     * still fills the views.
     */
    BannerADListener mListener = null;

    //开启定时器的句柄
    private Handler mHandler = new Handler();
    //定时范围
    private final int RELOADTIME = 30000;

    /**
     * The ADParam width and height strings must be empty, which falls back to FILL_PARENT, or
     * parse as integer pixel counts. The parent must already have layout params, because they are
     * edited in place and then also handed to the inflated view.
     */
    public NativeBannerView(Activity context, String APPID, String PosID, ADParam Param, final RelativeLayout parent){
        super(context);
        Log.d("BaiduMobNativeAgent", "NativeBannerView()");
        mContext = context;
        mActivity = context;

        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();

        String width = Param.getValue("width");
        String height = Param.getValue("height");

        int _width = (width.length() > 0) ? Integer.parseInt(width):android.view.ViewGroup.LayoutParams.FILL_PARENT;
        int _height = (height.length() > 0) ? Integer.parseInt(height):android.view.ViewGroup.LayoutParams.FILL_PARENT;

        layoutParams.width = _width;
        layoutParams.height = _height;

        //获取宽度
        WindowManager wm = context.getWindowManager();
        // FILL_PARENT is resolved to real pixels here so the aspect-ratio test below divides
        // actual sizes; an explicit width from ADParam is kept as given.
        if (layoutParams.width == ViewGroup.LayoutParams.FILL_PARENT)
            layoutParams.width = wm.getDefaultDisplay().getWidth();
        // Without an explicit height, landscape gets 45 dp and portrait ends at 50 dp; at density
        // 3 that is 135 and 150 px.
        if (layoutParams.height == ViewGroup.LayoutParams.FILL_PARENT) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                layoutParams.height = dip2px(45);
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = layoutParams.width / 7;

                layoutParams.height = dip2px(50);
            }
        }
        Log.d(BaiduMobNativeAgent.class.getName(), "with=" + _width + "  height=" + _height);


        View view;
        // The width-to-height ratio picks the layout: at least 1.3 gives the traditional strip,
        // 0.67 up to 1.3 the square one, and anything narrower the vertical one. A 1080 px wide
        // portrait banner 150 px high gives 7.2, so the traditional layout.
        if ((float)layoutParams.width/(float)layoutParams.height >= 1.3){
            // Layouts and ids are looked up by name at run time, so they must exist under these
            // names in the host app's resources.
            view = context.getLayoutInflater().inflate(context.getResources().getIdentifier("bd_native_banner_tradition", "layout", context.getPackageName()), null);
        }
        else if (((float)layoutParams.width/(float)layoutParams.height < 1.3) && ((float)layoutParams.width/(float)layoutParams.height >= 0.67)){
            view = context.getLayoutInflater().inflate(context.getResources().getIdentifier("bd_native_banner_square", "layout", context.getPackageName()), null);
        }
        else{
            view = context.getLayoutInflater().inflate(context.getResources().getIdentifier("bd_native_banner_vertical", "layout", context.getPackageName()), null);
        }

        view.setLayoutParams(layoutParams);
        this.addView(view);

        //默认是不显示
        this.setVisibility(INVISIBLE);

        //宣传
        holder.app_name = view.findViewById(context.getResources().getIdentifier("label_app_name", "id", context.getPackageName()));
        //描述
        holder.desc = view.findViewById(context.getResources().getIdentifier("app_tv_desc", "id", context.getPackageName()));
        //图标
        holder.icon = view.findViewById(context.getResources().getIdentifier("resource_icon", "id", context.getPackageName()));
        //关闭按钮
        holder.close = view.findViewById(context.getResources().getIdentifier("close", "id", context.getPackageName()));
        holder.close.setVisibility(VISIBLE);
        holder.close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close removes every child of parent, this banner included, drops any pending
                // reload posted by showAD, and then reports onADClosed.
                parent.removeAllViews();
                mHandler.removeCallbacks(NativeBannerView.this);
                if (mListener != null) {
                    mListener.onADClosed(NativeBannerView.this);
                }
            }
        });

        //打开详情界面
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the click to the SDK response stored by the last successful load.
                mAdData.handleClick(v);
            }
        });

        if (mAdClient == null) {
            mAdClient = new BaiduNative(getContext(), PosID, new AdListener());
        }
    }

    /**
     * Stores the listener that all later callbacks use, then issues the first request.
     */
    public void loadInProcess(BannerADListener listener){
        mListener = listener;
        loadAD();
    }

    private void loadAD(){
        if (mAdClient != null){
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1).build();
            mAdClient.makeRequest(requestParameters);
        }

        Log.d("BaiduMobNativeAgent", "loadAD");
    }

    /**
     * Call only after onADLoaded, since it reads mAdData. Each call posts one reload 30 s later;
     * run issues the request but posts nothing itself, so another timed reload needs another
     * showAD.
     */
    public void showAD(){
        Log.d("BaiduMobNativeAgent", "showAD");

        mAdData.recordImpression(this);
        if (mListener != null){
            mListener.onADPresent(this);
        }
        mHandler.postDelayed(this, RELOADTIME);
    }

    /**
     * Reports onADClosed before removing the pending reload; unlike the close button, it leaves
     * the banner and its parent in place.
     */
    public void cancleAD(){
        Log.d("BaiduMobNativeAgent", "cancleAD");
        if (mListener != null){
            mListener.onADClosed(this);
        }
        mHandler.removeCallbacks(this);
    }

    /**
     * Serves both the first load and the timed reloads: each success replaces mAdData, the icon
     * and the texts, while failures only reach the listener.
     */
    class AdListener implements BaiduNative.BaiduNativeNetworkListener {
        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            Log.d("BaiduMobNativeAgent", "onSuccess: " + list.toString());
            mAdData = list.get(0);
            NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
            normalLoadPictrue.getPicture(list.get(0).getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // The banner turns visible only after the icon arrives, so on a first load a
                    // failed icon download leaves it hidden and reports error 404 instead.
                    holder.icon.setImageBitmap(bitmap);
                    //加载成功后才显示
                    NativeBannerView.this.setVisibility(VISIBLE);
                    if (mAdData == null) return;
                    // The response's description goes into the app_name label and its title into
                    // desc; a null value keeps whatever text the view already shows.
                    if(mAdData.getDesc() != null)
                        holder.app_name.setText(mAdData.getDesc());

                    if(mAdData.getTitle() != null)
                        holder.desc.setText(mAdData.getTitle());

                    if (mListener != null){
                        mListener.onADLoaded(NativeBannerView.this);
                    }
                }

                @Override
                public void onFail() {
                    if (mListener != null)
                        mListener.onADError(NativeBannerView.this, 404, "Picture download fail");
                }
            });
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            Log.d("BaiduMobNativeAgent", "onFailed: " + nativeErrorCode.toString());
            // SDK failures are reported with code 0 and the error code's text as the message.
            if(mListener != null)
                mListener.onADError(NativeBannerView.this, 0, nativeErrorCode.toString());
        }
    }

    /**
     * Runs on mHandler's thread after RELOADTIME and requests a new ad through the same client and
     * listener.
     */
    @Override
    public void run() {
        loadAD();
    }

    public static class ViewHolder {
        public TextView app_name;//app名字
        public TextView desc;//app的描述
        public ImageView icon;//app的icon
        private ImageView close;//关闭按钮
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 45 dp at density 2.75 is 123.75
     * + 0.5 = 124.25, giving 124.
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
