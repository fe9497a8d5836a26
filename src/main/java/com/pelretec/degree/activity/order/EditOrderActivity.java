/*
 * Order form for one product id. It requires login, then loads pre-order data: price, refund
 * amount, and the available dates, each with its time plans. The user picks a date, a time and a
 * headcount, and submitting the order opens the payment confirmation screen. onCreate either
 * starts login for a result or shows the loading view and calls loadData; onActivityResult
 * finishes on a failed login and reloads otherwise. loadData replaces preCreateOrder, and
 * refreshView then selects the first date and its first plan and computes the total. onClick
 * handles the pickers, the price-detail panel and paying, all reading the shared preCreateOrder
 * and the current selections.
 */
package com.pelretec.degree.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.TitleActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;
import com.pelretec.degree.common.net.model.CreateUserOrder;
import com.pelretec.degree.common.net.model.PreCreateOrder;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.ui.util.SwitchViewUtil;

import java.util.ArrayList;

public class EditOrderActivity extends TitleActivity implements View.OnClickListener{
    
    private static final String INPUT_PID = "INPUT_PID";
    private SwitchViewUtil switchViewUtil;
    /**
     * Request code used to recognise the login result in onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN = 1000;
    /**
     * Replaced by the server response in loadData. refreshView, the pickers and submitOrder all
     * read from it.
     */
    private PreCreateOrder preCreateOrder = new PreCreateOrder();
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * Headcount, starting at 1. The people picker limits it to 1 through 10.
     */
    private int currentPeople = 1;
    /**
     * Total shown to the user: headcount times product price, minus the refund amount.
     */
    private int currentPrice;
    private EditText phoneEdit;
    private String pid;
    /**
     * Selected date and time plan. submitOrder reads the date and the plan id from these two
     * fields.
     */
    private PreCreateOrder.ListInventoryRespItem currentListInventoryRespItem;
    private PreCreateOrder.ListInventoryRespItem.PlanListItem currentPlanListItem;
    
    public static Intent createIntent(Context context,String pid){
        Intent intent = new Intent(context,EditOrderActivity.class);
        intent.putExtra(INPUT_PID, pid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_edit);
        setTitleText("订单填写");
        initView();
        pid = getIntent().getStringExtra(INPUT_PID);
        switchViewUtil = new SwitchViewUtil(this, mRootView);
        // Without a login, data loading waits for the login result, which arrives in
        // onActivityResult.
        if(!LoginUtils.getInstance().isLogin()){
            LoginUtils.getInstance().login(this,REQUEST_CODE_LOGIN);
        }else{
            switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);
            loadData(pid);
        }
    }
    
    private void initView(){
        phoneEdit = (EditText)findViewById(R.id.edit_et_phone);
        
        findViewById(R.id.edit_rl_detail).setOnClickListener(this);
        findViewById(R.id.edit_rl_time).setOnClickListener(this);
        findViewById(R.id.edit_rl_people).setOnClickListener(this);
        findViewById(R.id.edit_rl_phone).setOnClickListener(this);
        findViewById(R.id.edit_rl_discount).setOnClickListener(this);
        
        findViewById(R.id.edit_tv_sum_detail).setOnClickListener(this);
        findViewById(R.id.edit_tv_sum_pay).setOnClickListener(this);
        
        findViewById(R.id.edit_v_float).setOnClickListener(this);
        
        // The account phone goes in as a hint, not as text. submitOrder falls back to this hint
        // when the field is left empty.
        if(LoginUtils.getInstance().isLogin()){
            if(!TextUtils.isEmpty(LoginUtils.getInstance().getUser().userPhone)){
                phoneEdit.setHint(LoginUtils.getInstance().getUser().userPhone);
            }
        }
    }
    
    private void refreshView(){
        ((TextView)findViewById(R.id.edit_tv_num)).setText(currentPeople+"人");
        ((TextView)findViewById(R.id.edit_tv_fee)).setText("+￥"+currentPeople*preCreateOrder.productPrice);
        ((TextView)findViewById(R.id.edit_tv_refund)).setText("-￥"+(getInteger(preCreateOrder.refundContent)));
        // Example: 3 people at productPrice 100 with refundContent "20" shows +￥300 and -￥20 and
        // gives a total of 280.
        currentPrice=currentPeople*preCreateOrder.productPrice-getInteger(preCreateOrder.refundContent);
        ((TextView)findViewById(R.id.edit_tv_sum_price)).setText("合计："+currentPrice);
        // Defaults the selection to the first date and its first plan. Both lists must be
        // non-empty here, or get(0) throws.
        currentListInventoryRespItem = preCreateOrder.listInventoryResp.get(0);
        currentPlanListItem = currentListInventoryRespItem.planList.get(0);
        ((TextView)findViewById(R.id.edit_tv_detail)).setText(currentListInventoryRespItem.inventoryDate);
        ((TextView)findViewById(R.id.edit_tv_time)).setText(currentPlanListItem.time);
        ((TextView)findViewById(R.id.edit_tv_title)).setText(preCreateOrder.productName);
        ((TextView)findViewById(R.id.edit_tv_price)).setText("￥"+preCreateOrder.productPrice+"元");
    }
    
    /**
     * Returns 0 on any parse failure, including null or non-numeric text. For example, "20" gives
     * 20 and "abc" gives 0.
     */
    private int getInteger(String refund){
        int i=0;
        try {
            i=Integer.parseInt(refund);
        } catch (Exception e) {
        }
        return i;
    }
    
    private void loadData(String pid){
        String url = PreCreateOrder.Input.getUrlWithParam(pid);
        API.post(this, url, PreCreateOrder.class, new API.SuccessListener<PreCreateOrder>() {
            @Override
            public void onResponse(PreCreateOrder response) {
                // The main view is shown first and then swapped for the error layout when the
                // response is null.
                switchViewUtil.showMainView();
                if(response==null){
                    switchViewUtil.showCustomView(R.layout.common_layout_listview_error);
                }else{
                    preCreateOrder = response;
                    refreshView();
                }
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                switchViewUtil.showMainView();
                dialogUtil.showToast(EditOrderActivity.this, e.getErrorCode().getErrorInfo(), false);
                switchViewUtil.showCustomView(R.layout.common_layout_listview_error);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login request that did not return RESULT_OK closes the screen. Any other result,
        // including other request codes, shows the loading view, refreshes the phone hint from the
        // logged-in user and reloads.
        if(requestCode==REQUEST_CODE_LOGIN&&resultCode!=RESULT_OK){
            finish();
        }else{
            switchViewUtil.showCustomView(R.layout.common_layout_listview_loading);
            phoneEdit.setHint(LoginUtils.getInstance().getUser().userPhone);
            loadData(pid);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // Tapping the overlay closes the price-detail panel together with the overlay.
        case R.id.edit_v_float:
            findViewById(R.id.edit_ll_detail).setVisibility(View.GONE);
            findViewById(R.id.edit_v_float).setVisibility(View.GONE);
            break;
        case R.id.edit_rl_detail:
            final ArrayList<String> dates = new ArrayList<String>();
            for(PreCreateOrder.ListInventoryRespItem item:preCreateOrder.listInventoryResp){
                dates.add(item.inventoryDate);
            }
            dialogUtil.showListDialog(this, "选择日期", null,null, null, dates, new DialogUtil.ListItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Choosing a date resets the time to that date's first plan and updates the
                    // time label to match.
                    currentPlanListItem=null;
                    ((TextView)findViewById(R.id.edit_tv_detail)).setText(dates.get(position));
                    currentListInventoryRespItem = preCreateOrder.listInventoryResp.get(position);
                    currentPlanListItem = currentListInventoryRespItem.planList.get(0);
                    ((TextView)findViewById(R.id.edit_tv_time)).setText(currentPlanListItem.time);
                }
            }, null);
            break;
        case R.id.edit_rl_time:
            // Stays null until refreshView or a date pick has set it.
            if(currentListInventoryRespItem==null){
                dialogUtil.showToast(this, "请先选择日期", false);
                return;
            }
            final ArrayList<String> times = new ArrayList<String>();
            for(PreCreateOrder.ListInventoryRespItem.PlanListItem item:currentListInventoryRespItem.planList){
                times.add(item.time);
            }
            dialogUtil.showListDialog(this, "选择时间", null,null, null, times, new DialogUtil.ListItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ((TextView)findViewById(R.id.edit_tv_time)).setText(times.get(position));
                    currentPlanListItem = currentListInventoryRespItem.planList.get(position);
                }
            }, null);
            break;
        case R.id.edit_rl_people:
            final ArrayList<String> numbers = new ArrayList<String>();
            // Choices are 1 to 10, so list position 0 means 1 person.
            for(int i=1;i<=10;i++){
                numbers.add(String.valueOf(i));
            }
            dialogUtil.showListDialog(this, "选择人数", null,null, null, numbers, new DialogUtil.ListItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    currentPeople=Integer.parseInt(numbers.get(position));
                    ((TextView)findViewById(R.id.edit_tv_num)).setText(currentPeople+"人");
                    ((TextView)findViewById(R.id.edit_tv_people)).setText(numbers.get(position));
                    ((TextView)findViewById(R.id.edit_tv_fee)).setText("+￥"+currentPeople*preCreateOrder.productPrice);
                    // Same formula as refreshView. The refund is subtracted once and is not
                    // multiplied by the headcount: 2 people at 150 with refund "30" gives 270.
                    currentPrice=currentPeople*preCreateOrder.productPrice-getInteger(preCreateOrder.refundContent);
                    ((TextView)findViewById(R.id.edit_tv_sum_price)).setText("合计："+currentPrice);
                }
            }, null);
            break;
        case R.id.edit_tv_sum_detail:
            // Toggles the detail panel and the overlay together, so they are always shown or
            // hidden as a pair.
            if(findViewById(R.id.edit_ll_detail).getVisibility()==View.VISIBLE){
                findViewById(R.id.edit_ll_detail).setVisibility(View.GONE);
                findViewById(R.id.edit_v_float).setVisibility(View.GONE);
            }else{
                findViewById(R.id.edit_ll_detail).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_v_float).setVisibility(View.VISIBLE);
            }
            break;
        case R.id.edit_tv_sum_pay:
            submitOrder();
            break;
        }
    }
    
    private void submitOrder(){
        dialogUtil.showWaitingDialog(this, "正在创建订单");
        String phone;
        Editable phoneEditable = phoneEdit.getText();
        // A typed phone number takes priority; otherwise the hint, which holds the account phone,
        // is sent.
        if(phoneEditable!=null&&!TextUtils.isEmpty(phoneEditable.toString())){
            phone = phoneEditable.toString();
        }else{
            phone = phoneEdit.getHint().toString();
        }
        // pid is parsed as a long. The request sends the date, product id, plan id, headcount,
        // phone, note text and discount text.
        String url = CreateUserOrder.Input.getUrlWithParam(currentListInventoryRespItem.inventoryDate, 
                Long.parseLong(pid), currentPlanListItem.planId, currentPeople, 
                phone, 
                ((EditText)findViewById(R.id.edit_et_note)).getText().toString(), 
                ((EditText)findViewById(R.id.edit_et_discount)).getText().toString());
        API.post(this, url, CreateUserOrder.class, new API.SuccessListener<CreateUserOrder>() {
            @Override
            public void onResponse(CreateUserOrder response) {
                if(response==null){
                    dialogUtil.dismissWaitingDialog();
                    dialogUtil.showToast(EditOrderActivity.this, "创建订单失败", false);
                }else{
                    dialogUtil.dismissWaitingDialog();
                    // The order id from the response goes to the payment confirmation screen. This
                    // screen is not finished and stays in the back stack.
                    startActivity(PayConfirmActivity.createIntent(EditOrderActivity.this,response.orderId));
                }
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                dialogUtil.dismissWaitingDialog();
                dialogUtil.showToast(EditOrderActivity.this, e.getErrorCode().getErrorInfo(), false);
            }
        });
    }
}
