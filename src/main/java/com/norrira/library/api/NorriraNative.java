/*
 * Wraps a ContentAdLoader as a native ad for the host app. The app sets an ad unit id, a callback
 * and the ad's look, calls load, and learns the outcome through Callback. Status codes from the
 * loader become callback calls, and a ready ad view gets the configured text colours, background
 * colour and background image. Ready ads are taken with requestReadyContent and shown or removed
 * through the returned content object, whose bind and unbind hand its AdView back to the loader.
 * The style is fixed at construction, is passed to the loader, and decides whether the content
 * getters return data.
 */
package com.norrira.library.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrira.library.ads.AdLoadController;
import com.norrira.library.ads.view.ContentAdLoader;
import com.norrira.library.ads.view.AdView;
import com.norrira.library.util.ColorUtils;

public class NorriraNative {

    public enum NorriraNativeContentType{
        App,
        Image,
        Unknown
    }

    /**
     * Non-static so it can read the outer mStyle and reach the outer loader; in Default style its
     * title, content and icon getters return null.
     */
    public class NorriraNativeContent{

        private AdView mCore;

        public NorriraNativeContentType contentType;

        NorriraNativeContent(AdView adView) {
            mCore = adView;
            contentType = NorriraNativeContentType.App;
        }

        public String getTitle(){
            if(mStyle == NorriraNativeStyle.Manual) {
                return mCore.getLoader().getTitle();
            }else{
                return null;
            }
        }

        public String getContent(){
            if(mStyle == NorriraNativeStyle.Manual) {
                return mCore.getLoader().getContent();
            }else{
                return null;
            }
        }

        public Bitmap getIcon() {
            if(mStyle == NorriraNativeStyle.Manual) {
                return mCore.getLoader().getBitmap();
            }else{
                return null;
            }
        }

        public float getPrice(){
            return 0;
        }

        public void bind(ViewGroup container){
            bind(container, null);
        }

        public void bind(ViewGroup container, String btnText){
            // The qualified outer mCore names the ContentAdLoader, while the bare mCore here is
            // this content's AdView, which is passed as the ad to show.
            NorriraNative.this.mCore.showAd(container, mCore);
        }

        public void unbind(ViewGroup container){
            NorriraNative.this.mCore.removeAd(container, mCore);
        }

    }

    public enum NorriraNativeStyle{
        Default,
        Manual,
    }

    /**
     * Callback interface
     */
    public interface Callback{
        void norriraNativeDidPreparedAd(NorriraNative ad, int error);
        void norriraNativeDidSelected(NorriraNative ad);
    }

    /**
     * Created once in initialize with the style flag, and mStyle has no setter, so the style
     * cannot change after construction.
     */
    private ContentAdLoader mCore;
    private NorriraNativeStyle mStyle = NorriraNativeStyle.Default;
    private String mAdUnitID;
    private Callback mCallback;

    private int mTitleColor;
    private int mSubTitleColor;
    private int mBackgroundColor;
    private int mBackgroundImage;
    private ImageView.ScaleType mBackgroundScaleType;

    public NorriraNative(Context context){
        mStyle = NorriraNativeStyle.Default;
        initialize(context);
    }

    public NorriraNative(Context context, NorriraNativeStyle style){
        mStyle = style;
        initialize(context);
    }

    /**
     * Maps loader status codes to callbacks: 1 reports error 1, 3 reports error 2, 4 reports
     * success (0) and styles the view, 5 reports a selection; any other code is ignored.
     */
    private void handleCoreAction(int action, Object data){
        if(action == 1 && mCallback != null){
            mCallback.norriraNativeDidPreparedAd(this, 1);
        }

        if(action == 3 && mCallback != null){
            mCallback.norriraNativeDidPreparedAd(this, 2);
        }

        // action 4 carries the ready ad view, which gets the configured look
        if(action == 4){
            if(mCallback != null) {
                mCallback.norriraNativeDidPreparedAd(this, 0);
            }

            ((AdView)data).setTextColors(mTitleColor, mSubTitleColor);
            ((AdView)data).setBackgroundColor(mBackgroundColor);
            ((AdView)data).setImageResource(mBackgroundImage, mBackgroundScaleType);
        }

        if(action == 5 && mCallback != null){
            mCallback.norriraNativeDidSelected(this);
        }
    }

    private void initialize(Context appContext){
        mTitleColor = ColorUtils.parseColor("#333333");
        mSubTitleColor = ColorUtils.parseColor("#323232");
        mBackgroundColor = Color.TRANSPARENT;
        mBackgroundScaleType = ImageView.ScaleType.FIT_XY;

        // The Manual flag tells the loader which style to build, and the listener routes every
        // status change through handleCoreAction.
        mCore = new ContentAdLoader(appContext, mStyle == NorriraNativeStyle.Manual);
        mCore.setListener(new AdLoadController.StatusListener() {
            @Override
            public void onStatusChanged(int action, Object data) {
                handleCoreAction(action, data);
            }
        });
    }

    /**
     * Sends whatever id is set at the time of the call, so setAdUnitID must come first.
     */
    public void load(){
        mCore.start(mAdUnitID);
    }

    /**
     * Takes one ready view from the loader and wraps it, or returns null when none is ready.
     */
    public NorriraNativeContent requestReadyContent(){
        AdView adView = mCore.pollContent();
        if(adView != null) {
            return new NorriraNativeContent(adView);
        }else{
            return null;
        }
    }

    public void setAdUnitID(String id){
        mAdUnitID = id;
    }


    /**
     * The appearance setters only store values, which reach an ad view when status 4 arrives, so
     * they must be called before that ad is prepared.
     */
    public void setAdBackgroundImage(int drawableImage, ImageView.ScaleType scaleType){
        mBackgroundImage = drawableImage;
        mBackgroundScaleType = scaleType;
    }

    public void setAdBackgroundColor(int color){
        mBackgroundColor = color;
    }

    public void setAdTitleColor(int titleColor, int subTitleColor){
        mTitleColor = titleColor;
        mSubTitleColor = subTitleColor;
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }
}
