/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday and phone, plus
 * binding and unbinding of WeChat, QQ and Weibo accounts. The user is read from UserSession, drawn
 * by refreshUserInfo, and refreshed from the server through UserInfoPresenter.loadUser, whose
 * answer arrives in showUser. Avatar, sex and birthday edits each build a Detail holding one
 * changed field and send it through modifyUserInfo. Nickname and phone changes open other
 * activities, and onResume re-reads the session when the user returns. Avatars are picked with
 * ImagePicker, uploaded with OssManager, and the resulting address is saved as a profile edit.
 * Every successful bind, unbind or edit ends with another loadUser so the labels match the server.
 */
package com.veldavio.chain.module.me.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.Detail;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.UserInfoPresenter;
import com.veldavio.chain.module.me.view.callback.UserPointView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.ImagePicker;
import com.veldavio.chain.util.OssKeyGenerator;
import com.veldavio.chain.util.OssManager;
import com.veldavio.chain.util.SocialLogin;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UriCallback;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.umeng.socialize.UMShareAPI;

import java.util.Calendar;

/**
 * 个人资料：头像、昵称、性别、生日、手机号，以及微信、QQ、微博的绑定。
 */
public class UserInfoActivity extends BaseActivity implements UserPointView {
    private static final String TAG = "UserInfoActivity";

    /**
     * Parallel arrays: the dialog index chosen from SEX_ITEMS selects the value sent from
     * SEX_VALUES, and refreshUserInfo maps back the other way. Both arrays must keep the same
     * order and length.
     */
    private static final String[] SEX_ITEMS = {"男", "女"};
    private static final String[] SEX_VALUES = {"MALE", "FEMALE"};

    private FrescoCircleImageView avatarView;
    private TextView nicknameView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView phoneView;
    private TextView weixinView;
    private TextView qqView;
    private TextView weiboView;

    private ImagePicker imagePicker;
    private TipsDialog rewardDialog;

    /**
     * Working copy of the profile. It is replaced in onResume from the session and in showUser
     * from the server, and every handler reads the user id from its detail.
     */
    private User user;

    @Override
    protected BasePresenter createPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        user = UserSession.getInstance().getUser();
        // finish() is requested when the session has no user or no detail, since every later
        // handler dereferences user.getDetail().
        if (user == null || user.getDetail() == null) {
            Log.e(TAG, "User info is null");
            finish();
        }
    }

    @Override
    protected void initView() {
        avatarView = findViewById(R.id.cvAvatar);
        nicknameView = findViewById(R.id.tvNickname);
        sexView = findViewById(R.id.tvSex);
        birthdayView = findViewById(R.id.tvBirthday);
        phoneView = findViewById(R.id.tvPhone);
        weixinView = findViewById(R.id.tvWeixin);
        qqView = findViewById(R.id.tvQq);
        weiboView = findViewById(R.id.tvWeibo);

        rewardDialog = new TipsDialog(this);
        // One dialog is reused for every reward; showPointGain fills in coins and money before
        // each show.
        rewardDialog.setMessage("完善资料奖励");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.llAvatar).setOnClickListener(this);
        findViewById(R.id.llNickname).setOnClickListener(this);
        findViewById(R.id.llSex).setOnClickListener(this);
        findViewById(R.id.llBirthday).setOnClickListener(this);
        findViewById(R.id.llPhone).setOnClickListener(this);
        findViewById(R.id.llWeixin).setOnClickListener(this);
        findViewById(R.id.llQq).setOnClickListener(this);
        findViewById(R.id.llWeibo).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_user_info));

        // The picker's callback routes every chosen image into uploadAvatar. onActivityResult must
        // forward results to it for the callback to fire.
        imagePicker = new ImagePicker.Builder()
                .setActivity(this)
                .setCacheDir(ChainApplication.getInstance().getCacheDirPath())
                .setCallback(new UriCallback() {
                    @Override
                    public void onUriReceived(Uri uri) {
                        uploadAvatar(uri);
                    }
                }).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 昵称、手机号在其它页面修改后回到这里时刷新
        user = UserSession.getInstance().getUser();
        refreshUserInfo();
        ((UserInfoPresenter) presenter).loadUser(user.getDetail().getUserId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final String userId = user.getDetail().getUserId();
        switch (v.getId()) {
            case R.id.llAvatar:
                // Size limits are set on each avatar click, just before pick(), so they apply to
                // this pick.
                imagePicker.setWidth(1);
                imagePicker.setHeight(1);
                imagePicker.setMaxWidth(400);
                imagePicker.setMaxHeight(400);
                imagePicker.pick();
                break;
            case R.id.llNickname:
                Intent nicknameIntent = new Intent(this, ModifyNicknameActivity.class);
                nicknameIntent.putExtra("nickname", user.getDetail().getNickname());
                nicknameIntent.putExtra("userId", userId);
                startActivity(nicknameIntent);
                break;
            case R.id.llSex:
                // The which index from the list dialog picks the matching entry of SEX_VALUES.
                // Choosing the second item sends "FEMALE".
                new AlertDialog.Builder(this).setItems(SEX_ITEMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Detail detail = new Detail();
                        detail.setSex(SEX_VALUES[which]);
                        modifyUserInfo(detail);
                    }
                }).show();
                break;
            case R.id.llBirthday:
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Detail detail = new Detail();
                        // DatePicker months are zero-based, so one is added. A month index of 0 is
                        // written as 01, and a day of 5 as 05.
                        detail.setBirthday(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                        modifyUserInfo(detail);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.llPhone:
                Intent phoneIntent = new Intent(this, RebindPhoneNumberTips.class);
                phoneIntent.putExtra("phoneNumber", user.getDetail().getPhone());
                phoneIntent.putExtra("userId", userId);
                startActivity(phoneIntent);
                break;
            case R.id.llWeixin:
                // Each social row toggles: if UserSession reports the account as bound, it asks to
                // unbind; otherwise it starts that platform's login, and BindCallback binds the
                // result.
                if (UserSession.getInstance().isWxBound()) {
                    unbind(SocialLogin.WEIXIN_TYPE);
                } else {
                    SocialLogin.getInstance().loginWeixin(this, new BindCallback());
                }
                break;
            case R.id.llQq:
                if (UserSession.getInstance().isQqBound()) {
                    unbind(SocialLogin.QQ_TYPE);
                } else {
                    SocialLogin.getInstance().loginQq(this, new BindCallback());
                }
                break;
            case R.id.llWeibo:
                if (UserSession.getInstance().isWbBound()) {
                    unbind(SocialLogin.WEIBO_TYPE);
                } else {
                    SocialLogin.getInstance().loginWeibo(this, new BindCallback());
                }
                break;
        }
    }

    /**
     * 第三方授权成功后绑定到当前用户
     */
    private class BindCallback implements SocialLogin.LoginCallback<LoginData> {
        @Override
        public void onSuccess(LoginData data) {
            // Sends the authorization data from the social login to the server for the current
            // user id; the outcome arrives in onActionResult.
            showError("");
            ((UserInfoPresenter) presenter).bindThirdParty(user.getDetail().getUserId(), data);
        }

        @Override
        public void onError(String msg) {
            showNotice(msg);
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * 解除第三方绑定，确认后同时删除本地授权
     */
    private void unbind(final String type) {
        showTwoButtonDialog(null, "确定解除绑定吗？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showError("");
                ((UserInfoPresenter) presenter).clearThirdPartyBinding(user.getDetail().getUserId(), type);
                if (SocialLogin.WEIXIN_TYPE.equals(type)) {
                    SocialLogin.getInstance().deleteWeixinOauth(UserInfoActivity.this);
                } else if (SocialLogin.QQ_TYPE.equals(type)) {
                    SocialLogin.getInstance().deleteQqOauth(UserInfoActivity.this);
                } else {
                    SocialLogin.getInstance().deleteWeiboOauth(UserInfoActivity.this);
                }
            }
        }, null);
    }

    /**
     * 只提交改动的一项，其余字段为空时不上传
     */
    private void modifyUserInfo(Detail detail) {
        showError("");
        // The user id is copied onto the partial Detail so the server knows whose record to
        // change. Fields left unset in the new Detail stay empty.
        detail.setUserId(user.getDetail().getUserId());
        User modified = new User();
        modified.setDetail(detail);
        ((UserInfoPresenter) presenter).modifyUserInfo(modified);
    }

    private void uploadAvatar(Uri uri) {
        showError("");
        try {
            // The local file path of the picked image is uploaded under a freshly generated object
            // key. Success and failure arrive later in the callback.
            OssManager.uploadResumable(uri.getPath(), OssKeyGenerator.generateKey(), new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    // The saved avatar address is a fixed prefix followed by the object key
                    // returned by the upload.
                    final String url = "https://uploads.example/" + result.getObjectKey();
                    Log.e(TAG, "uploaded url:" + url);
                    // The profile edit is posted to the UI thread, since it updates views and
                    // calls the presenter from inside the upload callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Detail detail = new Detail();
                            detail.setAvatar(url);
                            modifyUserInfo(detail);
                        }
                    });
                }

                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    UserInfoActivity.this.hideLoading();
                    showStatusRes(R.string.toast_upload_image_failed);
                }
            });
        } catch (ApiException e) {
            // ApiException from starting the upload is reported as a network error, and loading is
            // hidden.
            hideLoading();
            showStatusRes(R.string.errorcode_no_network);
        }
    }

    private void refreshUserInfo() {
        Detail detail = user.getDetail();
        if (!StringUtils.isEmpty(detail.getAvatar())) {
            avatarView.setImageSrc(detail.getAvatar());
        } else {
            avatarView.setImageResource(R.drawable.my_head);
        }
        nicknameView.setText(detail.getNickname());
        // Unknown or empty sex values show a blank label instead of either option.
        sexView.setText("MALE".equals(detail.getSex()) ? SEX_ITEMS[0] : "FEMALE".equals(detail.getSex()) ? SEX_ITEMS[1] : "");
        birthdayView.setText(detail.getBirthday());
        String phone = detail.getPhone();
        // Only 11-character numbers are masked: the first three and last four characters are kept
        // and the middle four replaced. For example, "abcdefghijk" shows as "abc****hijk". Any
        // other value is shown as is.
        if (!StringUtils.isEmpty(phone) && phone.length() == 11) {
            phoneView.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        } else {
            phoneView.setText(phone);
        }
        // Binding labels come from UserSession flags, not from the user field, so they change only
        // when the session's flags change.
        weixinView.setText(UserSession.getInstance().isWxBound() ? "已绑定" : "未绑定");
        qqView.setText(UserSession.getInstance().isQqBound() ? "已绑定" : "未绑定");
        weiboView.setText(UserSession.getInstance().isWbBound() ? "已绑定" : "未绑定");
    }

    @Override
    public void showUser(User user) {
        // A null user or detail from the server is ignored, which keeps the last displayed data
        // and the non-null detail the handlers rely on.
        if (user != null && user.getDetail() != null) {
            this.user = user;
            refreshUserInfo();
        }
    }

    /**
     * 绑定第三方账号结果
     */
    @Override
    public void onActionResult(boolean success, String errorCode, String message) {
        hideLoading();
        if (success) {
            // A successful bind reloads the user, so showUser redraws the profile through
            // refreshUserInfo.
            showNotice("绑定成功");
            ((UserInfoPresenter) presenter).loadUser(user.getDetail().getUserId());
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
    }

    /**
     * 解除第三方绑定结果
     */
    @Override
    public void onUnbindResult(boolean success, String errorCode, String message) {
        hideLoading();
        if (success) {
            // Same reload as after binding, so the unbound account's label is redrawn after the
            // next refresh.
            showNotice("解绑成功");
            ((UserInfoPresenter) presenter).loadUser(user.getDetail().getUserId());
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
    }

    /**
     * 修改资料结果，资料首次完善时有奖励
     */
    @Override
    public void showPointGain(GetPointResult result) {
        hideLoading();
        if (result.isResultStatus()) {
            // The reward dialog appears only when the result carries a non-zero point gain. The
            // money figure is derived from those points and the returned exchange rate.
            if (result.getResultData() != null && result.getResultData().getGetPoint() != 0) {
                int getPoint = result.getResultData().getGetPoint();
                rewardDialog.setCoins(getPoint);
                rewardDialog.setMoney(getPoint, result.getResultData().getExchangeRate());
                rewardDialog.show();
            }
            ((UserInfoPresenter) presenter).loadUser(user.getDetail().getUserId());
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(result.getErrorCode()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to both the image picker and the UMShare social SDK, so that the
        // image pick and the social authorization each reach their own handler.
        imagePicker.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
