/*
 * Sizes an image view to the picture's own pixel size before the image is loaded, keeping the
 * result between a minimum and a maximum box. The box starts as the dip constants converted to
 * pixels in init, and setMaxRect and setMinRect can replace it for later setPicture calls. Each
 * setPicture variant passes the picture's width and height to calcLayoutParams and applies the
 * params it returns. It then either binds a URL through the inherited bind or decodes a thumbnail
 * from a file. calcLayoutParams also picks the scale types for the case it chooses.
 */
package com.pelretec.degree.common.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.net.RecyclingImageView;
import com.pelretec.degree.common.net.model.common.Picture;
import com.pelretec.degree.common.ui.util.ScreenUtil;
import com.pelretec.degree.common.utils.BitmapUtil;
import com.pelretec.degree.common.utils.TextUtil;

import java.io.File;

/**
 * 根据图片大小条件自适应图片显示（从网络）
 */
public class ListImageView extends RecyclingImageView {
    /**
     * Passed as the first two scale types to setScaleTypes in every case of calcLayoutParams; only
     * the third one varies.
     */
    private final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private final int ERROR_DEFAULT_DRAWABLE = R.drawable.common_image_list_placeholder_loading;
    private final int LOADING_DEFAULT_DRAWABLE = R.drawable.common_image_list_placeholder_loading;
    /**
     * 以下数值单位为dip，使用时应转化为px
     * 
     */
    private static final float MAX_HEIGHT = 100;
    private static final float MAX_WIDTH = 260;
    private static final float MIN_HEIGHT = 50;
    private static final float MIN_WIDTH = 50;
    /**
     * 以下数值单位为px
     * 
     */
    private float maxHeight;
    private float maxWidth;
    private float minHeight;
    private float minWidth;

    public ListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Pixel limits read by calcLayoutParams; they are set once per instance, so the dip
        // constants act only as defaults.
        maxHeight = ScreenUtil.dp2px(getContext(), MAX_HEIGHT);
        minHeight = ScreenUtil.dp2px(getContext(), MIN_HEIGHT);
        maxWidth = ScreenUtil.dp2px(getContext(), MAX_WIDTH);
        minWidth = ScreenUtil.dp2px(getContext(), MIN_WIDTH);
    }

    /**
     * 自定义最大尺寸(dp)
     * 
     * @param maxWidth
     * @param maxHeight
     */
    public void setMaxRect(int maxWidth, int maxHeight) {
        // Takes dp and stores pixels; a picture already shown keeps its size until the next
        // setPicture.
        this.maxWidth = ScreenUtil.dp2px(getContext(), maxWidth);
        this.maxHeight = ScreenUtil.dp2px(getContext(), maxHeight);
    }

    /**
     * 自定义最小尺寸(dp)
     * 
     * @param minWidth
     * @param minHeight
     */
    public void setMinRect(int minWidth, int minHeight) {
        this.minWidth = ScreenUtil.dp2px(getContext(), minWidth);
        this.minHeight = ScreenUtil.dp2px(getContext(), minHeight);
    }

    /**
     * 显示小图
     * 
     * @param picture
     */
    public void setPicture(Picture picture) {
        this.setPicture(picture, LOADING_DEFAULT_DRAWABLE, ERROR_DEFAULT_DRAWABLE, false);
    }

    /**
     * 显示大图或小图
     * 
     * @param picture
     * @param large
     *            显示大图
     */
    public void setPicture(Picture picture, boolean large) {
        this.setPicture(picture, LOADING_DEFAULT_DRAWABLE, ERROR_DEFAULT_DRAWABLE, large);
    }

    /**
     * 显示本地图片
     * 
     * @param filePath
     */
    public void setPicture(String filePath) {
        // The file's size is read first so the thumbnail can be decoded at exactly the computed
        // view size.
        Point point = BitmapUtil.getBitmapSize(filePath);
        ViewGroup.LayoutParams param = this.calcLayoutParams(point.x, point.y);
        this.setLayoutParams(param);
        Bitmap bitmap;
        try {
            bitmap = BitmapUtil.getThumbnailBitmapFromFile(new File(filePath), param.width, param.height);
            this.setImageBitmap(bitmap);
        } catch (Exception e) {
            // On failure the new layout params stay applied and the error placeholder is shown.
            e.printStackTrace();
            this.setImageResource(ERROR_DEFAULT_DRAWABLE);
        }
    }

    /**
     * 显示图片
     * 
     * 若width或height为数值，则根据图片长宽设置图片大小，可能会有图片拉伸的效果
     * 
     * @param picture
     * @param loadingDrawable
     * @param failDrawable
     * @param large
     */
    public void setPicture(Picture picture, int loadingDrawable, int failDrawable, boolean large) {
        // A missing picture, or one without positive dimensions, binds an empty URL and skips
        // calcLayoutParams, which divides by these values; the current layout params stay as they
        // are.
        if (null == picture || picture.width <= 0 || picture.height <= 0) {
            this.bind("", loadingDrawable, failDrawable);
        } else {
            // Layout params are set before binding so the view already has its final size when the
            // image arrives.
            this.setLayoutParams(this.calcLayoutParams(picture.width, picture.height));
            String url;
            if (large) {
                url = TextUtil.getBigPic(picture.pid);
            } else {
                url = TextUtil.getSmallPic(picture.pid);
            }
            this.bind(url, loadingDrawable, failDrawable);
        }
    }

    /**
     * 计算LayoutParams
     * 
     * @param originWidth
     * @param originHeight
     * @return
     */
    private ViewGroup.LayoutParams calcLayoutParams(float originWidth, float originHeight) {
        // The view's existing params object is changed in place and returned, so the view must
        // already have layout params. Example at density 1 (box 50..260 wide, 50..100 high): a
        // 30x20 image is below both minimums, so it gets height 50 and width 50/20*30 = 75.
        ViewGroup.LayoutParams param = this.getLayoutParams();
        if (originWidth < minWidth && originHeight < minHeight) {// 小于最小尺寸
            this.setScaleTypes(defaultScaleType, defaultScaleType, ImageView.ScaleType.FIT_START);
            param.height = (int) minHeight;
            param.width = (int) (minHeight / originHeight * originWidth);
        } else if (originHeight / originWidth >= maxHeight / minWidth) {// 高宽比大于最大框高宽余最小框高宽的比值
            this.setScaleTypes(defaultScaleType, defaultScaleType, ImageView.ScaleType.CENTER_CROP);
            param.height = (int) maxHeight;
            param.width = (int) minWidth;
        } else if (originWidth / originHeight >= maxWidth / minHeight) {// 宽高比大于最大框宽高余最小框宽高的比值
            this.setScaleTypes(defaultScaleType, defaultScaleType, ImageView.ScaleType.CENTER_CROP);
            param.width = (int) maxWidth;
            param.height = (int) minHeight;
        } else if (originHeight / originWidth >= maxHeight / maxWidth) {// 在框内，按高度最大显示
            this.setScaleTypes(defaultScaleType, defaultScaleType, ImageView.ScaleType.FIT_START);
            param.height = (int) maxHeight;
            param.width = (int) (maxHeight / originHeight * originWidth);
        } else if (originHeight / originWidth < maxHeight / maxWidth) {// 在框内，按宽度最大显示
            this.setScaleTypes(defaultScaleType, defaultScaleType, ImageView.ScaleType.FIT_START);
            param.width = (int) maxWidth;
            param.height = (int) (maxWidth / originWidth * originHeight);
        }
        // Padding is added after the case math, so the limits apply to the image area only.
        param.width += this.getPaddingLeft() + this.getPaddingRight();
        param.height += getPaddingTop() + getPaddingBottom();
        return param;
    }

}
