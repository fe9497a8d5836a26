/*
 * Lets the user rate an order with one to five stars and write a text review, then posts both with
 * the order id. createIntent carries the order id, and onCreate reads it and wires the five star
 * images to onClick. onClick keeps the chosen score in currentStar and repaints the stars. The
 * title bar's right button checks that the text is not empty, shows a waiting dialog and calls
 * submit. Both API callbacks dismiss the dialog and toast the result; the activity stays open
 * after success.
 */
package com.pelretec.degree.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.AddComment;
import com.pelretec.degree.common.ui.dialog.DialogUtil;

public class CommentActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Extra key shared by createIntent, which writes the order id, and onCreate, which reads it
     * back.
     */
    static private String INPUT_ORDERID = "INPUT_ORDERID";
    private String orderId;
    private EditText content;
    private ImageView star1,star2,star3,star4,star5;
    /**
     * The score sent is 5 when no star has been tapped.
     */
    private int currentStar=5;
    private DialogUtil dialogUtil = new DialogUtil();
    
    public static Intent createIntent(Context context,String orderId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(INPUT_ORDERID, orderId);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = this.getIntent().getStringExtra(INPUT_ORDERID);
        setContentView(R.layout.order_activity_comment);
        setRightText("提交");
        setTitleText("评价");
        content = (EditText)findViewById(R.id.comment_et_content);
        star1 = (ImageView)findViewById(R.id.comment_iv_1);
        star2 = (ImageView)findViewById(R.id.comment_iv_2);
        star3 = (ImageView)findViewById(R.id.comment_iv_3);
        star4 = (ImageView)findViewById(R.id.comment_iv_4);
        star5 = (ImageView)findViewById(R.id.comment_iv_5);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    @Override
    public void onRightClicked(View view) {
        super.onRightClicked(view);
        // Empty text blocks submission. Whitespace-only text passes, because TextUtils.isEmpty
        // does not trim.
        if(content.getText()==null||TextUtils.isEmpty(content.getText().toString())){
            dialogUtil.showToast(this, "评价内容不能为空", false);
            return;
        }
        dialogUtil.showWaitingDialog(this, "正在提交");
        submit(content.getText().toString(),currentStar);
    }

    private void submit(String content,int score){
        // The score is sent as a string, in argument order score, content, then order id.
        String url = AddComment.Input.getUrlWithParam(String.valueOf(score), content,orderId);
        API.post(this, url, AddComment.class, new API.SuccessListener<AddComment>() {
            @Override
            public void onResponse(AddComment response) {
                dialogUtil.dismissWaitingDialog();
                dialogUtil.showToast(CommentActivity.this, "提交成功", false);
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                dialogUtil.dismissWaitingDialog();
                // The error toast shows the text carried by the error code.
                dialogUtil.showToast(CommentActivity.this, e.getErrorCode().getErrorInfo(), false);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // All stars are first reset to filled, and each case then grays only the stars above the
        // tapped one. For example, tapping star 3 sets currentStar to 3 and grays stars 4 and 5,
        // while star 5 leaves all five filled.
        star1.setImageResource(R.drawable.comment_star);
        star2.setImageResource(R.drawable.comment_star);
        star3.setImageResource(R.drawable.comment_star);
        star4.setImageResource(R.drawable.comment_star);
        star5.setImageResource(R.drawable.comment_star);
        switch(v.getId()){
        case R.id.comment_iv_1:
            currentStar=1;
            star2.setImageResource(R.drawable.comment_star_gray);
            star3.setImageResource(R.drawable.comment_star_gray);
            star4.setImageResource(R.drawable.comment_star_gray);
            star5.setImageResource(R.drawable.comment_star_gray);
            break;
        case R.id.comment_iv_2:
            currentStar=2;
            star3.setImageResource(R.drawable.comment_star_gray);
            star4.setImageResource(R.drawable.comment_star_gray);
            star5.setImageResource(R.drawable.comment_star_gray);
            break;
        case R.id.comment_iv_3:
            currentStar=3;
            star4.setImageResource(R.drawable.comment_star_gray);
            star5.setImageResource(R.drawable.comment_star_gray);
            break;
        case R.id.comment_iv_4:
            currentStar=4;
            star5.setImageResource(R.drawable.comment_star_gray);
            break;
        case R.id.comment_iv_5:
            currentStar=5;
            break;
        }
    }
}
