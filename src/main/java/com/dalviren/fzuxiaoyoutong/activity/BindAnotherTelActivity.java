/*
 * Runs the screen for changing the bound phone number: the user enters a new number, requests an
 * SMS code, and then confirms the number with that code. Tapping the send-code button sends a form
 * request whose results arrive on handler, and it starts a worker thread that posts one tick per
 * second to the same handler. Those ticks update the button label and unlock it when the countdown
 * ends. Tapping confirm posts a JSON body whose result reaches modifyHandler; on success that
 * handler returns the number to the caller under "newTel" and closes the screen. Both handlers
 * share phoneNum, countdown and thread with onClick, and both requests carry the access_token that
 * onCreate reads.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码的Activity;
 * 修改手机号需要获取验证码以确保新手机号可用
 */

public class BindAnotherTelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input fields for the new number and the SMS code; both are looked up in init, so onClick
     * must not run before onCreate.
     */
    private EditText phone,textcode;
    private Button sendmsg;
    private ProgressDialog progressDialog;
    /**
     * The current countdown worker. It is replaced on each send and interrupted by handler's
     * failure branches and by onDestroy.
     */
    private Thread thread;
    /**
     * Trimmed phone input, read again on every click. modifyHandler returns the value from the
     * latest click, not necessarily the one the code was sent to.
     */
    String phoneNum = "";
    /**
     * Seconds left before a resend is allowed. The worker thread decrements it and the UI thread
     * reads it for the label. It goes back to 60 only in the -2 branch.
     */
    int countdown = 60;

    SharedPreferences sp=null;
    /**
     * Token sent with both requests; it is an empty string when user_info holds no access_token.
     */
    String access_token;


    //获取验证码的handler
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes 0, 403, 1001, 500 and -999 report the send-code request. The negative codes -1
            // and -2 come from the countdown thread in onClick.
            switch (msg.what){
                //验证码成功发送
                case 0:
                    Toasty.normal(BindAnotherTelActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    Toasty.normal(BindAnotherTelActivity.this,"登录已过期,请重新登录",Toast.LENGTH_SHORT).show();
                    // The interrupt wakes the worker from sleep, so its loop breaks and it posts
                    // -2. That resets the button without waiting out the minute.
                    if (thread!=null){
                        thread.interrupt();//停止计时线程
                    }
                    ActivityCollector.logout(getApplicationContext());
                    break;
                case -1:
                    // Shows the value at the moment the message is handled. The first tick shows
                    // "60 s", and the last shows "1 s" before -2 arrives.
                    sendmsg.setText(countdown+" s");
                    break;
                //发送验证码倒计时结束
                case -2:
                    sendmsg.setText("重新发送");
                    sendmsg.setClickable(true);
                    // Resetting here lets the next send count down a full 60 s again.
                    countdown = 60;
                    break;
                //发送验证码失败
                case 1001:
                    try {
                        // msg.obj is expected to be a JSON body with a "message" field. If it
                        // fails to parse, only a stack trace is printed and no toast appears, but
                        // the countdown is still stopped below.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(BindAnotherTelActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (thread!=null){
                        thread.interrupt();//停止计时线程
                    }
                    break;
                case 500:
                    Toasty.normal(BindAnotherTelActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                    if (thread!=null){
                        thread.interrupt();//停止计时线程
                    }
                    break;
                case -999:
                    // Unlike the other failure branches, a timeout does not interrupt the
                    // countdown, so the button stays locked until the 60 s run out.
                    Toasty.normal(getApplicationContext(),"连接超时,请稍候重试",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(BindAnotherTelActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
                    if (thread!=null){
                        thread.interrupt();//停止计时线程
                    }
                    break;
            }
        }
    };

    //确认修改的handler
    @SuppressLint("HandlerLeak")
    Handler modifyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog exists only after a confirm tap. Cancelling before the switch dismisses
            // it for every result code.
            if (progressDialog!=null){
                progressDialog.cancel();//取消等待框
            }
            switch (msg.what){
                //确认修改成功
                case 0:
                    Toasty.normal(BindAnotherTelActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    //finish()关闭当前页面前。将新手机号传回上一个Activity更新UI
                    Intent intent=new Intent();
                    // phoneNum holds the number from the last click; the caller receives it as the
                    // "newTel" extra.
                    intent.putExtra("newTel",phoneNum);
                    // When this activity runs inside a parent activity, the result must be set on
                    // the parent for it to reach the caller.
                    if (getParent() == null) {
                        setResult(RESULT_OK, intent);
                    } else {
                        getParent().setResult(RESULT_OK, intent);
                    }
                    finish();
                    break;
                case 403:
                    Toasty.normal(getApplicationContext(),"登录已过期,请重新登录",Toast.LENGTH_SHORT).show();
                    // Unlike the send-code handler, there is no countdown to stop here; the
                    // session is ended straight away.
                    ActivityCollector.logout(getApplicationContext());
                    break;
                //确认修改失败
                case 1001:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    Toasty.normal(BindAnotherTelActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(),"连接超时,请稍候重试",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    progressDialog.cancel();
                    Toasty.normal(BindAnotherTelActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindanothertel);

        //拿到access_token
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Read once at creation, so a token stored later is not seen until the screen is opened
        // again.
        access_token = sp.getString("access_token","");

        init();
    }

    private void init(){
        Toolbar toolbar = findViewById(R.id.bindanothertel_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        phone = findViewById(R.id.bindanothertel_inputphone);
        textcode = findViewById(R.id.bindanothertel_inputcode);
        sendmsg = findViewById(R.id.bindanothertel_getcode);
        Button btn_binddone = findViewById(R.id.bindanothertel_btn);
        // Both buttons go through this activity's onClick, which tells them apart by view id.
        sendmsg.setOnClickListener(this);
        btn_binddone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Read before the switch so both buttons validate and send the same trimmed value.
        phoneNum = phone.getText().toString().trim();
        switch (view.getId()){
            //获取验证码
            case R.id.bindanothertel_getcode:
                // Only the length is checked, so any 11 characters pass; a 10-digit input gets the
                // length toast.
                if (phoneNum.length()==11){
                    Map<String,String> params = new HashMap<>();
                    params.put("newPhoneNumber",phoneNum);
                    HttpUtil.formRequestWithokHttp(params,URLStr.changetelSendMsg,
                            handler,access_token,0);
                    // The button ignores taps from now until handler processes -2.
                    sendmsg.setClickable(false);//禁止60s内重发
                    //倒计时60s
                    thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Starting from 60, each pass posts -1, sleeps one second and then
                            // decrements. That makes 60 ticks over about a minute, after which the
                            // loop ends and -2 is posted.
                            while(countdown>0){
                                //倒计时
                                handler.sendEmptyMessage(-1);
                                if(countdown <= 0){
                                    break;
                                }
                                // An interrupt during the sleep breaks the loop without
                                // decrementing, yet -2 is still posted after the loop.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                countdown--;
                            }
                            //倒计时结束
                            handler.sendEmptyMessage(-2);
                        }
                    });
                    // The request was already sent above; the countdown runs alongside it, and
                    // handler's failure codes may cut it short.
                    thread.start();
                }else{
                    Toasty.normal(getApplicationContext(),"手机号长度是不是11位呢?",Toast.LENGTH_SHORT).show();
                }
                break;
                //确认更换
            case R.id.bindanothertel_btn:
                String code = textcode.getText().toString().trim();//验证码
                // Checks run in order: phone length, then empty code, then a code length of
                // exactly 6. Only the first failure is reported.
                if (phoneNum.length()!=11){
                    Toasty.normal(getApplicationContext(),"手机号长度是不是11位呢?",Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(code)){
                    Toasty.normal(getApplicationContext(),"验证码不能为空",Toast.LENGTH_SHORT).show();
                }else if (code.length()!=6){
                    Toasty.normal(getApplicationContext(),"验证码长度为6位",Toast.LENGTH_SHORT).show();
                }else {
                    progressDialog = new ProgressDialog(this);
                    // Not cancelable, so the user cannot interact until modifyHandler cancels it
                    // when any result comes back.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在修改中...");
                    progressDialog.show();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("newPhoneNumber",phoneNum);
                        jsonObject.put("smsCode",code);
                        // Unlike the form request for the code, this call sends a JSON string
                        // body; its result goes to modifyHandler rather than handler.
                        HttpUtil.sendRequestWithokHttp(jsonObject.toString(),URLStr.changeTel,
                                modifyHandler,access_token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the code countdown, which would otherwise keep posting to this screen for up to a minute.
        if (thread != null) thread.interrupt();
        super.onDestroy();
    }
}
