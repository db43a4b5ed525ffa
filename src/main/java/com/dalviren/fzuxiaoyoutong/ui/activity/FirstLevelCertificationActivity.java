/*
 * Runs the first-level identity certification screen. On open it asks the server for the user's
 * certification status, unless it was started with certificate_again set to 1. From the returned
 * status code it shows a pending, rejected or authenticated result layout, or the entry form. The
 * form sends student number, name, grade, college, major and identity as JSON, with the stored
 * access token. College and major come back from MajorSelectorActivity through onActivityResult.
 * The three handlers each take the HTTP reply, read a three-character error code from it and
 * dismiss the shared progressDialog, which initData shows before any request is made.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.activity.MajorSelectorActivity;
import com.dalviren.fzuxiaoyoutong.activity.SecondLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.picker.SinglePicker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLevelCertificationActivity extends BaseActivity implements OnClickListener {
	
	
	/**
	 * The form views are bound only in setupForm, so they stay null while one of the status
	 * layouts is shown.
	 */
	private EditText stuNumInput;
	private EditText nameInput;
	private EditText gradeInput;
	private TextView collegeView;

	private TextView majorView;
	/**
	 * Holds the college position returned by the college picker. It stays -1 until a college is
	 * picked, and the major picker refuses to open while it is -1.
	 */
	private int collegeIndex = -1;
	/**
	 * These are sent only when the identity is not 教职工 and the college is not 校部机关.
	 */
	private String majorId, majorName;
	//记录认证是否已通过
	private boolean canBack = false;
	/**
	 * Both come from the picker result. collegeName also decides whether the major row is shown
	 * and whether the major fields are sent.
	 */
	private String collegeId, collegeName;
	EditText identityInput;
	LinearLayout majorLayout;


	SharedPreferences userInfoPrefs;
	/**
	 * Read from preferences in initData, with an empty string as the default. It is passed to
	 * every request and to SecondLevelCertificationActivity.
	 */
	String accessToken;
	/**
	 * Shared by all requests. initData shows a loading dialog, submitting replaces it with a new
	 * one, and each handler dismisses whichever one is current.
	 */
	ProgressDialog progressDialog;

	/**
	 * Receives the submission reply. 000 closes the screen and 010 reports that advanced
	 * certification has already passed. Any other code asks the user to retry and leaves the form
	 * open for another attempt.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // 处理消息
	        Bundle b = msg.getData();
	        String result = b.getString("result");
	        progressDialog.dismiss();
	        
	        /*解析出错标志error*/
			String error = result.substring(result.indexOf("error")+7,result.indexOf("error")+10);
			// The code is the three characters that start seven characters after the "e" of
			// "error". For a body containing "error":000 this gives 000. If "error" is absent,
			// indexOf returns -1 and the slice is characters 6 to 8 of the body.
			if(error.equals("000")){
				Toasty.normal(FirstLevelCertificationActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				if(error.equals("010")){
					Toasty.normal(FirstLevelCertificationActivity.this, "你已通过高级认证",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toasty.normal(FirstLevelCertificationActivity.this, "出错,请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
	    }

	};
	/**
	 * Reads the code with the same slice as the handler above. It only reports failure; on 000 it
	 * just dismisses the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler secondLevelAuthHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String result = b.getString("result");
			/*解析出错标志error*/
			String error = result.substring(result.indexOf("error")+7,result.indexOf("error")+10);
			progressDialog.dismiss();
			if(!error.equals("000")){
				Toasty.normal(FirstLevelCertificationActivity.this, "出错,请重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Receives the status reply requested in onCreate. A 000 error code means the body can be
	 * parsed, and its status field then picks the screen to show.
	 */
	@SuppressLint("HandlerLeak")
	Handler levelStatusHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        // 处理消息
	        Bundle b = msg.getData();
	        String result = b.getString("result");

	        /*解析出错标志error*/
			String error = result.substring(result.indexOf("error")+7, result.indexOf("error")+10);
			progressDialog.dismiss();
			if(error.equals("000")){
				try {
					JSONObject json = new JSONObject(result);
					String time = json.getString("submitTime");
					String phone = json.getString("officePhone");
					String status = json.getString("status");
					// 001 is pending, 002 is rejected and 000 is certified. 201 and 200 open the
					// form with or without the stored real name locked in. Any other status
					// dismisses the dialog and changes nothing else.
					switch(status){
						/*审核中*/
						case "001":
							showPendingStatus(time, phone);
							break;
						/*审核不通过*/
						case "002":
							// The reason field is read only for a rejection.
							String reason = json.getString("reason");
							showFailedStatus(reason, phone);
							break;
						/*通过身份认证*/
						case "000":
							showAuthenticatedView();
							break;
						case "201":
							setupForm(true);
							break;
						case "200":
							setupForm(false);
							break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				Toasty.normal(FirstLevelCertificationActivity.this,
						"出错,请重试", Toast.LENGTH_SHORT).show();
			}
	    }

	};

	/**
	 * 显示认证成功界面
	 */
	final void showAuthenticatedView() {
		/*认证成功*/
		setContentView(R.layout.activity_firstlevelcertificationsuccess);
		// Replacing the content view takes the form off screen, so this toolbar belongs to the
		// result layout.
		Toolbar toolBar = findViewById(R.id.firstlevelsuccess_title);
		toolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
		toolBar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// canBack is set to true just below, before any tap can reach this listener, so
				// leaving from here always reports the finished certification.
				if (canBack) {
					ActivityCollector.onCertificationDone(getApplicationContext());
				}
			}
		});
		canBack = true;
		Button bt = findViewById(R.id.failt_to_certification);
		bt.setVisibility(View.VISIBLE);
		bt.setText("认证其他身份");
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts this screen with certificate_again set to 1, so onCreate skips the
				// status request and opens the form directly. finish drops the current instance.
				Intent i = new Intent(FirstLevelCertificationActivity.this, FirstLevelCertificationActivity.class);
				i.putExtra("certificate_again", 1);
				startActivity(i);
				finish();
			}
		});
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the college picker (type 1) and 2 is the major picker (type 2),
		// matching the startActivityForResult calls in onClick.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				collegeName = data.getStringExtra("collegeName");
				collegeId = data.getStringExtra("collegeId");
				collegeIndex = data.getIntExtra("collegeIndex", -1);
				collegeView.setText(collegeName);
				// The shown major belonged to the previous college, so it is cleared. While the
				// major row is visible, submitting then needs a new pick.
				majorView.setText("");
				//如果是校部,就把专业这一栏隐藏
				if (collegeName.equals("校部机关")) {
					majorLayout.setVisibility(View.GONE);
				}
				else {
					majorLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				majorName = data.getStringExtra("majorName");
				majorId = data.getStringExtra("majorId");
				majorView.setText(majorName);

			}
			break;
		default:
			break;
		}
	}





	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Only the authenticated view sets canBack, so only leaving that view reports completion
		// to ActivityCollector.
		if(canBack){
			ActivityCollector.onCertificationDone(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.firstlevel_major:
			// A pick of the major needs the college chosen first. collegeIndex is set only by a
			// request-code-1 result.
			if(collegeIndex != -1){
				Intent i = new Intent(FirstLevelCertificationActivity.this,MajorSelectorActivity.class);
				i.putExtra("type", 2);
				i.putExtra("collegeIndex",collegeIndex);
				startActivityForResult(i, 2);
			}
			else{
				Toasty.normal(FirstLevelCertificationActivity.this,
						"别着急,学院是不是还没选择呢",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.firstlevel_college:
			Intent i = new Intent(FirstLevelCertificationActivity.this, MajorSelectorActivity.class);
			i.putExtra("type", 1);
			startActivityForResult(i, 1);
			break;
		case R.id.gotosecondlevel_view:
			// This is the manual certification route. It passes the token and
			// isCertificationAgain=1 and then closes this screen, the same as the dialog's 前往
			// button in setupForm.
			Intent intent = new Intent(FirstLevelCertificationActivity.this, SecondLevelCertificationActivity.class);
			intent.putExtra("access_token", accessToken);
			intent.putExtra("isCertificationAgain", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.firstlevel_identity:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// These six labels are the only values the picker offers. 教职工 is matched by exact text
			// at submit time to relax the major rule.
			ArrayList<String> options1Items = new ArrayList<>();
			options1Items.add("大专");
			options1Items.add("本科");
			options1Items.add("硕士");
			options1Items.add("博士");
			options1Items.add("教职工");
			options1Items.add("名誉校友");
			SinglePicker pvOptions = new SinglePicker<>(FirstLevelCertificationActivity.this, options1Items);
			// 选中后把身份填入输入框
			pvOptions.setOnItemPickListener(new IdentityPickListener(this));
			pvOptions.setWheelModeEnable(true);
			pvOptions.setSelectedTextColor(getResources().getColor(R.color.red));
			LineConfig pickerConfig = new LineConfig();
			pickerConfig.setColor(getResources().getColor(R.color.red));
			pvOptions.setLineConfig(pickerConfig);
			pvOptions.setTitleText("请选择身份");
			pvOptions.show();
			break;
		default:
			// Of the views registered with this listener, only the submit button firstlevel_btn
			// reaches this branch. The checks run in order, and the first empty field shows a
			// toast and stops submission.
			String stuNum = stuNumInput.getText().toString().trim();
			String name = nameInput.getText().toString().trim();
			String grade = gradeInput.getText().toString().trim();
			String college = collegeView.getText().toString().trim();
			String major = majorView.getText().toString().trim();
			String identity = identityInput.getText().toString().trim();
			if("".equals(stuNum)){
				Toasty.normal(FirstLevelCertificationActivity.this,
						"别着急,学号是不是还没填呢",
						Toast.LENGTH_LONG).show();
			}
			else{
				if("".equals(name)){
					Toasty.normal(FirstLevelCertificationActivity.this,
							"别着急,姓名是不是还没填呢",
							Toast.LENGTH_LONG).show();
				}
				else{
					if("".equals(grade)){
						Toasty.normal(FirstLevelCertificationActivity.this,
								"别着急,年级是不是还没填呢",
								Toast.LENGTH_LONG).show();
					}
					else{
						if("".equals(college)){
							Toasty.normal(FirstLevelCertificationActivity.this,
								"别着急,学院是不是还没选择呢",
								Toast.LENGTH_LONG).show();
						}
					else{
						// The major is required only when it is empty, its row is visible and the
						// identity is not 教职工. For example, 教职工 with no major passes.
						if("".equals(major) && majorLayout.getVisibility() == View.VISIBLE && !"教职工".equals(identity)){
							Toasty.normal(FirstLevelCertificationActivity.this,
									"别着急,专业是不是还没选择呢",
									Toast.LENGTH_LONG).show();
						}
						else{
							if ("".equals(identity)) {
								Toasty.normal(FirstLevelCertificationActivity.this, "别着急,身份是不是还没选择呢", Toast.LENGTH_LONG).show();
							}
							else {
								// A new dialog replaces the field, so the submission handler
								// dismisses this one and not the loading dialog.
								progressDialog = new ProgressDialog(FirstLevelCertificationActivity.this);
								progressDialog.setMessage("正在提交中...");
								progressDialog.setCancelable(false);
								progressDialog.show();
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("sno", stuNumInput.getText().toString().trim());
									jsonObject.put("name", nameInput.getText().toString().trim());
									jsonObject.put("grade", gradeInput.getText().toString().trim());
									// The college code and name come from the picker fields, not
									// the displayed text. The non-empty college check guarantees a
									// pick has happened.
									jsonObject.put("collegeCode", collegeId);
									jsonObject.put("collegeName", collegeName);
									jsonObject.put("identityauth", identity);
									// The major is left out for 教职工 or 校部机关. This mirrors the
									// validation rule, since the row visibility follows
									// collegeName.
									if (!identity.equals("教职工") && !collegeName.equals("校部机关")) {
										jsonObject.put("majorCode", majorId);
										jsonObject.put("majorName", majorName);
									}
									// The reply arrives in handler, which dismisses the dialog and
									// reads the error code.
									HttpUtils.sendJsonWithToken(jsonObject.toString(), URLStr.firstLevelUrl, handler, accessToken);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstlevelcertification);
		// initData must run first, because it loads accessToken and creates the progressDialog
		// that both branches below depend on.
		initData();

		// By default the status is fetched and levelStatusHandler picks the screen.
		// certificate_again=1 comes from this screen's own retry buttons.
		if (getIntent().getIntExtra("certificate_again",0) != 1) {
			HttpUtils.requestWithToken(URLStr.getUserLevel, accessToken, levelStatusHandler);
		} else {
			// certifying again needs no status: the form opens at once, with the real name when there is one
			progressDialog.dismiss();
			setupForm(!"".equals(userInfoPrefs.getString("realname", "")));
		}
	}

	private void initData() {
		Toolbar toolBar = findViewById(R.id.firstlevel_title);
		toolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
		toolBar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog cannot be cancelled. It is dismissed by levelStatusHandler, or straight away
		// in onCreate's certify-again path.
		progressDialog = new ProgressDialog(FirstLevelCertificationActivity.this);
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		userInfoPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		accessToken = userInfoPrefs.getString("access_token", "");
	}
	/**
	 * Shows the form on the current layout and wires its listeners. It also opens a warning dialog
	 * offering manual certification over the form.
	 */
	private void setupForm(boolean useRealName) {
		SweetAlertDialog dialog = new SweetAlertDialog(FirstLevelCertificationActivity.this, SweetAlertDialog.WARNING_TYPE);
		dialog.getProgressHelper().setBarColor(R.color.red);
		dialog.setContentText("98级以前/博士/教职工/忘记个人信息的校友\n请前往人工认证");
		// 放弃 closes the whole screen, not just the dialog.
		dialog.setCancelButton("放弃", sweetAlertDialog -> finish());
		dialog.setConfirmButton("前往", sweetAlertDialog -> {
			Intent intent = new Intent(FirstLevelCertificationActivity.this, SecondLevelCertificationActivity.class);
			intent.putExtra("access_token", accessToken);
			intent.putExtra("isCertificationAgain", 1);
			startActivity(intent);
			finish();
		});
		// Dismissing the dialog in any other way keeps the form open.
		dialog.setCancelable(true);
		dialog.show();
		RelativeLayout contentLayout = findViewById(R.id.firstlevel_content);
		contentLayout.setVisibility(View.VISIBLE);
		stuNumInput = findViewById(R.id.firstlevel_stunum);
		nameInput = findViewById(R.id.firstlevel_name);
		gradeInput = findViewById(R.id.firstlevel_grade);
		collegeView = findViewById(R.id.firstlevel_college);
		majorView = findViewById(R.id.firstlevel_major);
		identityInput = findViewById(R.id.firstlevel_identity);
		majorLayout = findViewById(R.id.firstlevel_layout_QQ);
		// When a stored real name exists, the name field is filled with it and locked.
		if (useRealName) {
			nameInput.setEnabled(false);
			nameInput.setText(userInfoPrefs.getString("realname",""));
		}
		Button btn = findViewById(R.id.firstlevel_btn);
		btn.setOnClickListener(FirstLevelCertificationActivity.this);

		TextView gotoSecondLevel = findViewById(R.id.gotosecondlevel_view);
		gotoSecondLevel.setText(Html.fromHtml("98级以前的校友/博士/教职工<br />忘记下述信息的校友点击<font color='#ce3c3d'>人工认证</font>"));
		gotoSecondLevel.setOnClickListener(this);

		collegeView.setOnClickListener(this);
		majorView.setOnClickListener(this);

		CircleImageView headImageView = findViewById(R.id.firstlevel_headimg);

		// The gender defaults to 保密 when it is unset and selects the placeholder options. An empty
		// URL is loaded when no head picture is stored.
		RequestOptions options = HeadImgUtil.getHeadImgOptions(userInfoPrefs.getString("gender", "保密"));
		Glide.with(this)
				.load(userInfoPrefs.getString("headPicUrl", ""))
				.apply(options)
				.into(headImageView);
		identityInput.setOnClickListener(this);
	}


	/**
	 * 显示待审核界面
	 * @param time 提交时间
	 * @param phone 咨询电话
     */
	final void showPendingStatus(String time, String phone) {
		/*在审核中*/
		setContentView(R.layout.activity_firstlevelcertificationsuccess);
		((ImageView)findViewById(R.id.certification_imgview)).setImageDrawable(getResources().getDrawable(R.drawable.ingcertification));
		// Uses the same result layout as the authenticated view with the pending image. canBack
		// stays false here, so back only finishes.
		Toolbar toolBar = findViewById(R.id.firstlevelsuccess_title);
		toolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
		toolBar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView initView = findViewById(R.id.certification_initview);
		// Without a time, the layout's own text stays.
		if(time != null){
			initView.setText("提交时间:" + time + "\n工作人员会在提交后3个工作日内完成审核\n请您耐心等候,若有疑问可咨询"+phone);

		}
	}

	/**
	 * 显示一级认证失败界面
	 * @param reason 失败理由
	 * @param phone 咨询电话
     */
	private void showFailedStatus(String reason, String phone) {
		/*审核不通过*/
		setContentView(R.layout.activity_firstlevelcertificationsuccess);
		((ImageView)findViewById(R.id.certification_imgview)).setImageDrawable(getResources().getDrawable(R.drawable.failedcertification));
		// This is the rejected view on the shared result layout. Back only finishes, because
		// canBack is not set here.
		Toolbar toolBar = findViewById(R.id.firstlevelsuccess_title);
		toolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
		toolBar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView initView = findViewById(R.id.certification_initview);
		if(reason != null){
			initView.setText("审核未通过原因:" + reason + "\n若有疑问可咨询" + phone);

		}
		// The retry button restarts the screen straight into the form, as the authenticated view's
		// button does.
		Button bt = findViewById(R.id.failt_to_certification);
		bt.setVisibility(View.VISIBLE);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FirstLevelCertificationActivity.this,FirstLevelCertificationActivity.class);
				i.putExtra("certificate_again", 1);
				startActivity(i);
				finish();
			}
		});
	}
}
