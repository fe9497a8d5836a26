/*
 * Feeds a ViewPager with one full-size image view per banner, loaded from the banner's picture
 * URL. update replaces the list and notifies the pager. Because getItemPosition answers
 * POSITION_NONE for every page, all pages are rebuilt after each update.
 */
package com.pelretec.degree.activity.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.net.RecyclingImageView;
import com.pelretec.degree.common.net.model.ProductBanner;

import java.util.ArrayList;

/**
 * Banner pages of the old list home page, one picture per banner.
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<ProductBanner.ListItem> banners = new ArrayList<ProductBanner.ListItem>();

    public BannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing first means an empty banner list leaves no pages.
     */
    public void update(ProductBanner banner) {
        banners.clear();
        banners.addAll(banner);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets a fresh view, which is also the key object that isViewFromObject compares
        // by identity.
        RecyclingImageView imageView = new RecyclingImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both drawable arguments are the same list placeholder.
        imageView.bind(banners.get(position).picUrl, R.drawable.common_image_list_placeholder_loading,
                R.drawable.common_image_list_placeholder_loading);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the pager drop pages it no longer keeps.
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after update(), since the banners behind them may have changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
