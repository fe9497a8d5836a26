/*
 * Profile tab that shows the signed-in user's circular head picture and nickname, or a placeholder
 * and a "not logged in" text when no one is signed in. Each onResume first draws from the user
 * cached in LoginUtils. It then, when logged in with a phone number, posts a profile request and
 * copies the response onto that same cached user before redrawing. Clicks lead to login or the
 * profile screen, feedback, settings, or a share dialog.
 */
package com.pelretec.degree.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.BitmapTransformerFactory;
import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleFragment;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.RecyclingImageView;
import com.pelretec.degree.common.net.model.GetUserInfoByPhone;
import com.pelretec.degree.common.net.model.common.UserInfo;
import com.pelretec.degree.common.utils.ShareUtils;

public class UserFragment extends TitleFragment implements View.OnClickListener {

    private RecyclingImageView header;
    private TextView name;
    /**
     * One circle transformer is created per fragment and reused for every bind of the head
     * picture.
     */
    private BitmapTransformerFactory.CircleBitmapTransformer transformer = new BitmapTransformerFactory.CircleBitmapTransformer();

    @Override
    protected void initView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView only looks up views and wires clicks, and does not read the user. Content comes
        // from onResume, so it updates each time the tab is shown again.
        header = (RecyclingImageView) rootView.findViewById(R.id.user_iv_header);
        name = (TextView) rootView.findViewById(R.id.user_tv_name);
        rootView.findViewById(R.id.user_ll_root).setOnClickListener(this);
        rootView.findViewById(R.id.user_tv_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.user_tv_setting).setOnClickListener(this);
        rootView.findViewById(R.id.user_tv_recommend).setOnClickListener(this);
    }
    
    /**
     * Reads the user straight from LoginUtils each time, so it reflects whatever loadData last
     * stored. The nickname is shown when it is non-empty, and the phone number otherwise.
     */
    private void refreshView() {
        // bind receives the head picture URL, the default head icon in both drawable slots, and
        // the circle transformer.
        header.bind(LoginUtils.getInstance().getUser().userHeadPic, R.drawable.icon_head_n,
                R.drawable.icon_head_n, transformer);
        if (!TextUtils.isEmpty(LoginUtils.getInstance().getUser().userNick)) {
            name.setText(LoginUtils.getInstance().getUser().userNick);
        } else {
            name.setText(LoginUtils.getInstance().getUser().userPhone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out state is drawn directly and never touches getUser().
        if (!LoginUtils.getInstance().isLogin()) {
            header.setImageResource(R.drawable.icon_head_n);
            name.setText("未登录");
        } else {
            refreshView();
        }
        // Called in both branches; loadData checks the login state itself and returns without a
        // request when logged out.
        loadData();
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.user_fragment_unlogin;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_ll_root:
                // Logged out, the whole header row starts login. Logged in, it opens the profile
                // screen, and onResume redraws when the user comes back.
                if (!LoginUtils.getInstance().isLogin()) {
                    LoginUtils.getInstance().login(getActivity());
                } else {
                    startActivity(ProfileActivity.createIntent(getActivity()));
                }
                break;
            case R.id.user_tv_recommend:
                ShareUtils shareUtils = new ShareUtils();
                shareUtils.showShareDialogNg(getActivity(), "37度旅行", getString(R.string.share_weibo_invite_content),
                        "http://m.travel-site.example", getString(R.string.share_weibo_invite_content), "icon");
                break;
            case R.id.user_tv_feedback:
                startActivity(FeedbackActivity.createIntent(getActivity()));
                break;
            case R.id.user_tv_setting:
                startActivity(SettingActivity.createIntent(getActivity()));
                break;
        }
    }

    /**
     * Needs a logged-in user with a non-empty phone number; otherwise it sends nothing and the
     * view keeps the cached values.
     */
    private void loadData() {
        if (LoginUtils.getInstance().isLogin()) {
            String phone = LoginUtils.getInstance().getUser().userPhone;
            if (!TextUtils.isEmpty(phone)) {
                String url = GetUserInfoByPhone.Input.getUrlWithParam(phone);
                API.post(getActivity(), url, GetUserInfoByPhone.class,
                        new API.SuccessListener<GetUserInfoByPhone>() {

                            @Override
                            public void onResponse(GetUserInfoByPhone response) {
                                // The response fields are copied onto the existing cached user
                                // object. Fields outside these six, such as any token it holds,
                                // are kept.
                                UserInfo userInfo = LoginUtils.getInstance().getUser();
                                userInfo.userPhone = response.userPhone;
                                userInfo.userAbstract = response.userAbstract;
                                userInfo.userEmail = response.userEmail;
                                userInfo.userHeadPic = response.userHeadPic;
                                userInfo.userNick = response.userNick;
                                userInfo.userSex = response.userSex;
                                LoginUtils.getInstance().setUser(userInfo);
                                // Redraws only after setUser, so refreshView reads the merged
                                // values.
                                refreshView();
                            }
                        }, new API.ErrorListener() {
                            @Override
                            public void onErrorResponse(APIError error) {

                            }
                        });
            }
        }
    }

}
