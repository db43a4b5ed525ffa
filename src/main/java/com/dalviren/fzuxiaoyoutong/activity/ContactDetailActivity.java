/*
 * Shows the details of either an alumni association or a single person in one screen. Callers
 * build the Intent with newSchoolIntent or newPersonIntent; each one stores a type flag and a
 * Serializable bean under fixed keys. init reads the flag, sets the title, and hides the other
 * kind's section. It then looks up that section's views and fills them from the bean. Every
 * optional text is passed through MyTextUtil.dealNullText before display, and the head image is
 * loaded with Glide using shared options. A type that is neither school nor person skips both
 * branches, so neither section is filled.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.bean.AlumniAssociationContactBean;
import com.dalviren.fzuxiaoyoutong.bean.SignUpPeopleDetailInfoBean;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.MyTextUtil;

/**
 * 联系人详细信息Activity
 */

public class ContactDetailActivity extends AppCompatActivity {

    //使用不一样的标识区分来自是校友会还是个人（统一封装为Intent）
    public static String TYPE = "type";
    /**
     * Extra key for the bean. Its class must match the TYPE value, since init casts according to
     * the type.
     */
    public static String DATA = "data";
    /**
     * init handles only TYPE_SCHOOL and TYPE_PERSON. With TYPE_NOT or any other value, both
     * sections stay visible and nothing is bound.
     */
    public static int TYPE_SCHOOL = 0;
    public static int TYPE_PERSON = 1;
    public static int TYPE_NOT = 3;

    ImageView backgroundImg;
    /**
     * Section containers; init sets the one that does not match the type to GONE.
     */
    LinearLayout mSchoolll;
    LinearLayout mPersonll;
    Toolbar toolbar;
    TextView toolbarText;
    ImageView header;
    TextView contactName;

    //校友会信息
    RelativeLayout contactSchoolTime;
    RelativeLayout contactSchoolLocation;
    RelativeLayout contactSchoolQQ;
    RelativeLayout contactSchoolWechat;
    RelativeLayout contactSchoolLinkman;
    RelativeLayout contactSchoolPresident;
    RelativeLayout contactSchoolSecretary;
    RelativeLayout contactSchoolPhone;
    RelativeLayout contactSchoolDescribe;
    /**
     * These views stay null unless initSchoolWidgets has run, which happens only on the school
     * path.
     */
    TextView contactSchoolTimeText;
    TextView contactSchoolLocationText;
    TextView contactSchoolQQText;
    TextView contactSchoolWechatText;
    TextView contactSchoolLinkmanText;
    TextView contactSchoolPresidentText;
    TextView contactSchoolSecretaryText;
    TextView contactSchoolPhoneText;
    TextView contactSchoolDescribeText;

    //个人信息
    TextView contactPersonCollegeText;
    /**
     * These views stay null unless initPersonWidget has run, which happens only on the person
     * path.
     */
    TextView contactPersonMajorText;
    TextView contactPersonGradText;
    TextView contactPersonPositionText;
    TextView contactPersonPhoneText;
    TextView contactPersonMailText;
    TextView contactPersonQQText;
    TextView contactPersonWechatText;
    TextView contactPersonWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        init();
    }

    private void init(){
        Intent it = getIntent();

        toolbar = findViewById(R.id.contact_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarText = findViewById(R.id.contact_title_text);
        header = findViewById(R.id.contact_header_image);
        contactName = findViewById(R.id.contact_name_text);
        backgroundImg = findViewById(R.id.contact_background_image);
        mSchoolll = findViewById(R.id.contact_school_ll);
        mPersonll = findViewById(R.id.contact_person_ll);

        // A missing type extra defaults to 0, which is TYPE_SCHOOL, so that Intent is treated as a
        // school contact.
        int type = it.getIntExtra(TYPE,0);
        if(type == TYPE_SCHOOL){
            toolbarText.setText("校友会详情");

            mPersonll.setVisibility(View.GONE);

            // The cast holds for intents from newSchoolIntent, which stores this bean type
            // together with TYPE_SCHOOL.
            AlumniAssociationContactBean bean = (AlumniAssociationContactBean) it.getSerializableExtra(DATA);
            // The views must be looked up before binding, because bindSchoolData writes to fields
            // that are null until then.
            initSchoolWidgets();
            bindSchoolData(bean);

        }else if(type == TYPE_PERSON){

            toolbarText.setText("用户信息");

            SignUpPeopleDetailInfoBean bean = (SignUpPeopleDetailInfoBean) it.getSerializableExtra(DATA);

            mSchoolll.setVisibility(View.GONE);

            // Same order as the school branch: look up the views first, then bind.
            initPersonWidget();
            bindPersonData(bean);
        }
    }

    /**
     * 初始化校友会的控件
     */
    private void initSchoolWidgets(){
        //初始化控件
        contactSchoolTime = findViewById(R.id.contact_school_time);
        contactSchoolLocation = findViewById(R.id.contact_school_location);
        contactSchoolQQ = findViewById(R.id.contact_school_qq);
        contactSchoolWechat = findViewById(R.id.contact_school_wechat);
        contactSchoolLinkman = findViewById(R.id.contact_school_linkman);
        contactSchoolPresident= findViewById(R.id.contact_school_president);
        contactSchoolSecretary = findViewById(R.id.contact_school_secretary);
        contactSchoolPhone = findViewById(R.id.contact_school_phone);
        contactSchoolDescribe = findViewById(R.id.contact_school_describe);
        contactSchoolTimeText = findViewById(R.id.contact_school_time_text);
        contactSchoolLocationText = findViewById(R.id.contact_school_location_text);
        contactSchoolQQText = findViewById(R.id.contact_school_qq_text);
        contactSchoolWechatText = findViewById(R.id.contact_school_wechat_text);
        contactSchoolLinkmanText = findViewById(R.id.contact_school_linkman_text);
        contactSchoolPresidentText = findViewById(R.id.contact_school_president_text);
        contactSchoolSecretaryText = findViewById(R.id.contact_school_secretary_text);
        contactSchoolPhoneText = findViewById(R.id.contact_school_phone_text);
        contactSchoolDescribeText = findViewById(R.id.contact_school_describe_text);
    }

    /**
     * Requires initSchoolWidgets to have run; the name and header come from shared views found in
     * init.
     */
    private void bindSchoolData(AlumniAssociationContactBean bean){
        //加载数据
        contactName.setText(bean.getName());
        RequestOptions options = HeadImgUtil.getAlumniAssociationHeadImgOptions();
        // Glide loads the picture asynchronously into header, using the options from HeadImgUtil.
        Glide.with(this).load(bean.getXyhPicDiskName()).apply(options).into(header);

        // Each nullable bean field goes through dealNullText so the row always gets a displayable
        // value.
        contactSchoolTimeText.setText(MyTextUtil.dealNullText(bean.getFoundingTime()));
        contactSchoolLocationText.setText(MyTextUtil.dealNullText(bean.getAddress()));
        //多个QQ群以"/"分隔，逐行显示
        String qqGroup = bean.getQqGroup();
        // The null check comes before replace, which would throw on null. For example, "123/456"
        // is shown as "123" and "456" on two lines.
        contactSchoolQQText.setText(MyTextUtil.dealNullText(qqGroup == null ? null : qqGroup.replace("/","\n")));
        contactSchoolWechatText.setText(MyTextUtil.dealNullText(bean.getWeixinPublicNumber()));
        contactSchoolLinkmanText.setText(MyTextUtil.dealNullText(bean.getContactPerson()));
        contactSchoolPresidentText.setText(MyTextUtil.dealNullText(bean.getPresident()));
        contactSchoolSecretaryText.setText(MyTextUtil.dealNullText(bean.getSecretary()));
        contactSchoolPhoneText.setText(MyTextUtil.dealNullText(bean.getContactPhone()));
        contactSchoolDescribeText.setText(MyTextUtil.dealNullText(bean.getSummary()));
    }

    /**
     * Only the person text views are looked up; the school section is hidden on this path.
     */
    private void initPersonWidget(){

        //初始化TextView
        contactPersonCollegeText = findViewById(R.id.contact_person_college_text);
        contactPersonMajorText = findViewById(R.id.contact_person_major_text);
        contactPersonGradText = findViewById(R.id.contact_person_grad_text);
        contactPersonPositionText = findViewById(R.id.contact_person_position_text);
        contactPersonPhoneText = findViewById(R.id.contact_person_phone_text);
        contactPersonMailText = findViewById(R.id.contact_person_mail_text);
        contactPersonQQText = findViewById(R.id.contact_person_qq_text);
        contactPersonWechatText = findViewById(R.id.contact_person_wechat_text);
        contactPersonWork = findViewById(R.id.contact_person_work_text);

    }

    /**
     * Requires initPersonWidget to have run. The header uses the same HeadImgUtil options as the
     * school view.
     */
    private void bindPersonData(SignUpPeopleDetailInfoBean bean){
        contactName.setText(bean.getName());
        RequestOptions options = HeadImgUtil.getAlumniAssociationHeadImgOptions();
        Glide.with(this).load(bean.getHeadImg()).apply(options).into(header);


        // Each person field is routed through dealNullText, the same way as the school fields.
        contactPersonCollegeText.setText(MyTextUtil.dealNullText(bean.getCollege()));
        contactPersonMajorText.setText(MyTextUtil.dealNullText(bean.getMajor()));
        contactPersonGradText.setText(MyTextUtil.dealNullText(bean.getGrad()));
        contactPersonPositionText.setText(MyTextUtil.dealNullText(bean.getPosition()));
        contactPersonPhoneText.setText(MyTextUtil.dealNullText(bean.getPhone()));
        contactPersonMailText.setText(MyTextUtil.dealNullText(bean.getMail()));
        contactPersonQQText.setText(MyTextUtil.dealNullText(bean.getQQ()));
        contactPersonWechatText.setText(MyTextUtil.dealNullText(bean.getWechat()));
        contactPersonWork.setText(MyTextUtil.dealNullText(bean.getWork()));
    }


    /**
     * Builds the Intent for the school branch of init; the bean travels as a Serializable extra
     * under DATA.
     */
    public static Intent newSchoolIntent(Context context,AlumniAssociationContactBean bean){
        Intent it = new Intent(context,ContactDetailActivity.class);
        it.putExtra(TYPE,TYPE_SCHOOL);
        it.putExtra(DATA,bean);
        return it;
    }

    /**
     * Builds the Intent for the person branch; init reads this bean back with getSerializableExtra
     * and casts it.
     */
    public static Intent newPersonIntent(Context context,SignUpPeopleDetailInfoBean bean){
        Intent it = new Intent(context,ContactDetailActivity.class);
        it.putExtra(TYPE,TYPE_PERSON);
        it.putExtra(DATA,bean);
        return it;
    }

}
