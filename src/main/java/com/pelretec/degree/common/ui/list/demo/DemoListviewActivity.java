/*
 * A demo screen that fills a pull-to-refresh list with generated strings, ten at a time. Both at
 * start and on each update callback, addList appends ten rows to mList and the adapter is
 * notified. After an update, the activity waits three seconds and then calls refresh on the
 * ListPullView.
 */
package com.pelretec.degree.common.ui.list.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.ui.list.ListPullView;

import java.util.ArrayList;

public class DemoListviewActivity extends Activity {
    private ListPullView mListPullView;
    private ListView mListView;
    private MyAdapter mAdapter;

    private ArrayList<String> mList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.demo_listview);

        initView();
    }

    private void initView() {
        mListPullView = (ListPullView) this.findViewById(R.id.list_pullview);
        mListView = mListPullView.getListView();

        ArrayList<String> mList = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            mList.add("我是第" + i + "条数据");
        }
        mAdapter = new MyAdapter();

        mListView.setAdapter(mAdapter);

        // The adapter must already be set, because beginLoad notifies it right away.
        beginLoad();

        mListPullView.setOnUpdateListener(new ListPullView.OnUpdateListener() {

            @Override
            public void onUpdate(boolean isNextpage) {
                addList();
                mAdapter.update();

                // A Handler built without a Looper binds to the looper of the thread running
                // onUpdate; the refresh call runs 3000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListPullView.refresh(false, false, false);
                    }
                }, 3000);
            }
        });
    }

    private void beginLoad() {
        addList();
        mAdapter.update();
    }

    private void addList() {
        for (int i = 0; i < 10; i++) {
            // count is static, so numbering continues across updates and across activity
            // instances. For example, rows 0–9 are added at start and rows 10–19 after the first
            // update.
            mList.add("这是第几个数据呢=" + count++);
        }
    }

    static int count = 0;

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            String result = null;
            // Out-of-range positions return null instead of throwing; getView turns that into an
            // empty string.
            if (position >= 0 && position <= mList.size() - 1) {
                result = mList.get(position);
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. Each row is a new TextView with a fixed height of 50 pixels.
            TextView textView = new TextView(DemoListviewActivity.this);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 50));

            String content = getItem(position);
            if (content == null) {
                content = "";
            }
            textView.setText(content);
            return textView;
        }

        /**
         * Called after every mList change so the ListView re-reads getCount and its rows.
         */
        public void update() {
            this.notifyDataSetChanged();
        }
    }

    int i = 0;
}
