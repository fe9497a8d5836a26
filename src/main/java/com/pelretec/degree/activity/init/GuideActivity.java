/*
 * Shows a swipeable series of three full-screen introduction images, with a page indicator that
 * follows the selected page and a start button on the last page only. onCreate attaches the inner
 * adapter to the ViewPager and a page-change listener to the indicator. The adapter inflates one
 * layout per page and reads the shared image-id array, which also sets the page count. Tapping
 * start records in preferences that the guide was shown, then opens the index screen with a fade
 * transition and finishes this activity.
 */
package com.pelretec.degree.activity.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.BaseActivity;
import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.common.ui.widget.PageIndicator;
import com.pelretec.degree.common.utils.PreferenceUtils;

public class GuideActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }
    
    /**
     * Array order is page order. Its length sets getCount, the indicator's page count and the
     * last-page test in instantiateItem, so adding an entry adds a page and moves the start button
     * to the new last page.
     */
    private int[] mImageIds = new int[] { 
            R.drawable.init_introduce_1,
            R.drawable.init_introduce_2,R.drawable.init_introduce_3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_activity);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        ViewPager imageViewPager = (ViewPager) findViewById(R.id.image_view_pager);
        imageViewPager.setAdapter(adapter);
        imageViewPager.setCurrentItem(0);
        final PageIndicator pageIndicator = (PageIndicator) findViewById(R.id.init_guide_indicator);
        // The indicator is set to GONE, but it is still configured here and kept in sync by the
        // listener below.
        pageIndicator.setVisibility(View.GONE);
        pageIndicator.setPageCount(mImageIds.length);
        pageIndicator.setCurrentPage(0);
        // Both colors are ARGB: 0x80FFFFFF is white at about half alpha, and 0xFFFFFFFF is opaque
        // white.
        pageIndicator.setPaintColor(0x80FFFFFF, 0xFFFFFFFF);
        pageIndicator.setRadius(6);
        // Without this listener the indicator would stay on page 0 while the user swipes.
        imageViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentPage(position);
            }
        });
    }

    private final class GuidePagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public GuidePagerAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with no parent and then added to the container by hand. The
            // same view is returned as the page key, which is why isViewFromObject compares by
            // identity.
            View layout = mInflater.inflate(R.layout.guide_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
            imageView.setImageResource(mImageIds[position]);
            final Button btnStart = (Button) layout.findViewById(R.id.btn_start);
            // With three images, only position 2 gets the click listener and a visible button.
            if (position == mImageIds.length - 1) {
                // 只有最后一页显示开始按钮
                btnStart.setOnClickListener(mOnClickListener);
                btnStart.setVisibility(View.VISIBLE);
            } else {
                btnStart.setVisibility(View.GONE);
            }
            container.addView(layout);
            return layout;
        }

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doStartActivity();
            }

        };

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }

    }

    private void doStartActivity() {
        // The flag is set before leaving, so InitActivity goes straight to the index screen on
        // later launches.
        PreferenceUtils.getPreference().setBoolean(InitPreference.KEY_IS_SHOWED_GUIDE, true);
        startActivity(IndexActivity.createIntent(this,0));
        finish();
        overridePendingTransition(R.anim.common_activity_fade_in, R.anim.common_activity_fade_out);
    }
}
