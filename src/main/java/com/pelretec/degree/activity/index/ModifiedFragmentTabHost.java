package com.pelretec.degree.activity.index;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The tab host of IndexActivity. Unlike FragmentTabHost, the frame the tab fragments go in may
 * lie outside the tab host (index_vw_tabs puts it above the tab bar), so hiding the tab host, as
 * HomeFragment does on inner web pages, hides only the tab bar.
 * <p>
 * Tab switches still detach the old tab's fragment and attach the new one: each tab's onResume
 * runs again when it comes back (OrderFragment and UserFragment refresh there), and TitleFragment
 * hands back the view it built before, so the home WebView keeps its page.
 */
public class ModifiedFragmentTabHost extends FragmentTabHost {

    public ModifiedFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        // FragmentTabHost.setup only checks that it holds a view with this id and never uses it
        // afterwards; the fragment manager looks the id up from the activity and so finds the
        // real frame first, as it comes before the tab host in the layout. A hidden empty frame
        // passes that check.
        if (findViewById(containerId) == null) {
            FrameLayout placeholder = new FrameLayout(context);
            placeholder.setId(containerId);
            placeholder.setVisibility(View.GONE);
            addView(placeholder, new LayoutParams(0, 0));
        }
        super.setup(context, manager, containerId);
    }
}
