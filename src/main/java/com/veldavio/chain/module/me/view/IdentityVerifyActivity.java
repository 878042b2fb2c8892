/*
 * Runs the identity verification screen. The user picks front, back and hold pictures, and each
 * one is uploaded with the OSS resumable upload as soon as it is chosen; the resulting URLs are
 * kept in fields. The shared pickTarget field is set by the tap that opened the picker, and it
 * decides which image view and URL field a finished upload fills. Submitting validates the name,
 * an 18-character ID number and all three URLs, then a confirm dialog builds a Certification and
 * sends it through UserPresenter, whose answer comes back in onCodeResult. A user whose status is
 * PASS instead sees a masked, read-only summary.
 */
package com.veldavio.chain.module.me.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.bumptech.glide.Glide;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.Certification;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.UserPresenter;
import com.veldavio.chain.module.me.view.callback.CodeResultView;
import com.veldavio.chain.util.AesCrypto;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.ImagePicker;
import com.veldavio.chain.util.OssKeyGenerator;
import com.veldavio.chain.util.OssManager;
import com.veldavio.chain.util.UriCallback;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.StringUtils;

/**
 * Description: 实名认证
 */
public class IdentityVerifyActivity extends BaseActivity implements CodeResultView {
    private static final String TAG = "IdentityVerifyActivity";

    private TextView tipsText;
    /**
     * Which picture the next finished upload fills: 1 front, 2 back, 3 hold. It is set in onClick
     * before pick() and read only when an upload succeeds, so the URL goes to whichever frame was
     * tapped most recently.
     */
    private int pickTarget = 1;

    private EditText nameEdit;
    private EditText idCardEdit;
    private ImageView frontPicView;
    private ImageView backPicView;
    private ImageView holdPicView;
    private TextView confirmButton;

    private ImagePicker imagePicker;

    /**
     * Picker size settings for the front and back pictures: width 86 by height 54, with maxima
     * eight times each, 688 by 432.
     */
    private int cardWidth = 86;
    private int cardHeight = 54;

    private Dialog confirmDialog;

    /**
     * Written only in the upload success callback, on the UI thread. Each stays null until its
     * upload succeeds, and onClick blocks submission while any of them is empty.
     */
    private String frontPicUrl;
    private String backPicUrl;
    private String holdPicUrl;

    private User user;
    /**
     * Holds the AES-encrypted ID number, not the typed text. Like realname, it is set in onClick
     * during validation and read when the dialog's confirm button is tapped.
     */
    private String idCardNo;
    private String realname;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns the concrete UserPresenter, which the dialog's confirm handler relies on when it
     * casts presenter to call verifyIdentity.
     */
    protected UserPresenter newPresenter() {
        return new UserPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Session user that this screen later fills with a Certification and saves back in
        // onCodeResult.
        user = UserSession.getInstance().getUser();
        if (user == null){
            Log.e(TAG, "User info is null");
            finish();
        }
    }

    @Override
    protected void initView() {
        tipsText = findViewById(R.id.tvVerifyTips);
        nameEdit = findViewById(R.id.etName);
        idCardEdit = findViewById(R.id.etIDCard);
        frontPicView = findViewById(R.id.ivFrontPic);
        backPicView = findViewById(R.id.ivBackPic);
        holdPicView = findViewById(R.id.ivHoldPic);
        confirmButton = findViewById(R.id.tvConfirm);

        // Built once and reused for every submit attempt. initListener attaches handlers to its
        // buttons, so it calls findViewById on this dialog.
        confirmDialog = new Dialog(this, R.style.customDialog);
        confirmDialog.setContentView(R.layout.dialog_verify);
    }

    @Override
    protected void initListener() {
        // All four taps go to this activity's onClick, which switches on the view id.
        findViewById(R.id.flFront).setOnClickListener(this);
        findViewById(R.id.flBack).setOnClickListener(this);
        findViewById(R.id.flHold).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        confirmDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showError is called with an empty string before submitting, and onCodeResult
                // always calls hideLoading when the result arrives.
                confirmDialog.dismiss();
                showError("");
                if (user != null){
                    // A fresh Certification replaces any existing one, so an earlier check status
                    // or reject reason is not sent along. All five values come from onClick's
                    // validation and the upload callbacks.
                    user.setCertification(new Certification());
                    user.getCertification().setFrontPicture(frontPicUrl);
                    user.getCertification().setBackPicture(backPicUrl);
                    user.getCertification().setHoldPicture(holdPicUrl);
                    user.getCertification().setIdcardNo(idCardNo);
                    user.getCertification().setRealname(realname);
                    ((UserPresenter) presenter).verifyIdentity(user);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_identity_verify);

        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_user_verify));

        // The picker's callback uploads the chosen image straight away under a newly generated
        // key, using uri.getPath() as the local file.
        imagePicker = new ImagePicker.Builder()
                .setActivity(this)
                .setCacheDir(ChainApplication.getInstance().getCacheDirPath())
                .setCallback(new UriCallback() {
                    @Override
                    public void onUriReceived(Uri uri) {
                        OssKeyGenerator.generateKey();
                        showError("");
                        try {
                            OssManager.uploadResumable(uri.getPath(), OssKeyGenerator.generateKey(), new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                                @Override
                                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                                    // hideLoading is called on every outcome: success, upload
                                    // failure, or an ApiException thrown while starting the
                                    // upload.
                                    IdentityVerifyActivity.this.hideLoading();
                                    final String url = "https://uploads.example/" + result.getObjectKey();
                                    Log.e(TAG, "uploaded url:"+url);
                                    // The upload callback may arrive off the main thread, so the
                                    // Glide load and the URL field write are posted with
                                    // runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any other pickTarget value leaves all three pictures
                                            // unchanged.
                                            if (pickTarget == 1){
                                                Glide.with(IdentityVerifyActivity.this)
                                                        .load(url)
                                                        .into(frontPicView);
                                                frontPicUrl = url;

                                            }else if (pickTarget == 2){
                                                Glide.with(IdentityVerifyActivity.this)
                                                        .load(url)
                                                        .into(backPicView);
                                                backPicUrl = url;

                                            }else if (pickTarget == 3){
                                                Glide.with(IdentityVerifyActivity.this)
                                                        .load(url)
                                                        .into(holdPicView);
                                                holdPicUrl = url;

                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                    IdentityVerifyActivity.this.hideLoading();
                                    // 请求异常
                                    if (clientExcepion != null && serviceException != null) {
                                        Log.e("OSS", "上传照片失败 ,  ClientException: " + clientExcepion.toString() +", ServiceException: "+serviceException);
                                    }
                                    showStatusRes(R.string.toast_upload_image_failed);
                                }
                            });
                        } catch (ApiException e) {
                            // An ApiException from starting the upload is reported to the user as
                            // no network.
                            IdentityVerifyActivity.this.hideLoading();
                            showStatusRes(R.string.errorcode_no_network);
                        }
                    }
                }).build();

        // initData's finish() does not stop onCreate: with no user there is nothing to show.
        if (user == null) {
            return;
        }
        // Only REJECT and PASS, compared ignoring case, change the screen. A null certification or
        // any other status leaves the empty, editable form.
        if (user.getCertification() != null && "REJECT".equalsIgnoreCase(user.getCertification().getCheckStatus())){
            // 审核不通过
            tipsText.setText(String.format(getString(R.string.str_identity_verify_reject), user.getCertification().getRejectReason()));
            tipsText.setTextColor(getResources().getColor(R.color.middle_red));
        }else if (user.getCertification() != null && "PASS".equalsIgnoreCase(user.getCertification().getCheckStatus())){
            // 审核通过
            tipsText.setText(getString(R.string.str_identity_verify_succ));

            // 姓名
            String name = user.getCertification().getRealname();
            if (!StringUtils.isEmpty(name)){
                // Keeps the first character and replaces every later one with an asterisk, so a
                // three-character name shows as its first character followed by two asterisks.
                StringBuilder builder = new StringBuilder(name.charAt(0));
                for (int i=0; i<name.length(); i++){
                    if (i == 0){
                        builder.append(name.charAt(i));
                    }else{
                        builder.append("*");
                    }
                }
                nameEdit.setText(builder.toString());
                nameEdit.setEnabled(false);
            }
            // The stored ID number is in the encrypted form that onClick produces with
            // AesCrypto.encryptString, so it is decrypted before masking.
            String idcardNo = AesCrypto.decryptString(user.getCertification().getIdcardNo());
            if (!StringUtils.isEmpty(idcardNo)){
                int length = idcardNo.length();
                StringBuilder builder = new StringBuilder();
                for (int i=0; i<length; i++){
                    // Keeps the first and last characters. An 18-character number shows as one
                    // character, 16 asterisks and one character; a one-character value is shown
                    // unchanged.
                    if (i == 0 || i == length - 1){
                        builder.append(idcardNo.charAt(i));
                    }else{
                        builder.append("*");
                    }
                }
                idCardEdit.setText(builder.toString());
                idCardEdit.setEnabled(false);
            }
            // Once verification has passed, the tips, picture areas and confirm button are hidden,
            // leaving only the masked read-only fields.
            findViewById(R.id.tvTips1).setVisibility(View.GONE);
            findViewById(R.id.tvTips2).setVisibility(View.GONE);
            findViewById(R.id.llFrontBack).setVisibility(View.GONE);
            findViewById(R.id.llHold).setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCodeResult(boolean success, int code, String message) {
        hideLoading();
        if (success){
            // Success marks the local copy WAIT_CHECK, saves it to UserSession and closes this
            // screen.
            user.getCertification().setCheckStatus("WAIT_CHECK");
            UserSession.getInstance().saveUser(user);
            showStatusRes(R.string.toast_commit_verify_succ);
            finish();
        }else{
            // The server message is mapped through ErrorCodeMessages to get the notice text.
            showNotice(ErrorCodeMessages.getErrorMessage(message));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each activity result on to ImagePicker after the base class has handled it.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.tvConfirm:
                // Checks run in this order and stop at the first failure with a toast: name, ID
                // number, then the front, back and hold pictures. Only when all of them pass is
                // the confirm dialog shown.
                String name = nameEdit.getText().toString();
                if (StringUtils.isEmpty(name)){
                    showStatusRes(R.string.toast_input_name);
                    break;
                }
                // realname and idCardNo are assigned as their checks pass, so after a failed
                // attempt they may hold partial values. The dialog reads them only after a
                // complete pass.
                realname = name;
                String idCard = idCardEdit.getText().toString();
                // The length is measured on the trimmed text, so 18 digits followed by a trailing
                // space pass this check.
                if (StringUtils.isEmpty(idCard) || idCard.trim().length() != 18){
                    showStatusRes(R.string.toast_input_idcard);
                    break;
                }
                idCardNo = AesCrypto.encryptString(idCard);
                if (StringUtils.isEmpty(frontPicUrl)){
                    showStatusRes(R.string.toast_upload_front_pic);
                    break;
                }
                if (StringUtils.isEmpty(backPicUrl)){
                    showStatusRes(R.string.toast_upload_back_pic);
                    break;
                }
                if (StringUtils.isEmpty(holdPicUrl)){
                    showStatusRes(R.string.toast_upload_hold_pic);
                    break;
                }
                confirmDialog.show();
                break;
            case R.id.flFront:
                pickTarget = 1;
                // Front and back both use the 86 by 54 settings. Only pickTarget differs between
                // the two cases.
                imagePicker.setWidth(cardWidth);
                imagePicker.setHeight(cardHeight);
                imagePicker.setMaxWidth(cardWidth * 8);
                imagePicker.setMaxHeight(cardHeight * 8);
                imagePicker.pick();
                break;
            case R.id.flBack:
                pickTarget = 2;
                imagePicker.setWidth(cardWidth);
                imagePicker.setHeight(cardHeight);
                imagePicker.setMaxWidth(cardWidth * 8);
                imagePicker.setMaxHeight(cardHeight * 8);
                imagePicker.pick();
                break;
            case R.id.flHold:
                pickTarget = 3;
                // The hold picture uses a 1 by 1 width and height with an 800 by 800 maximum,
                // instead of the card sizes.
                imagePicker.setWidth(1);
                imagePicker.setHeight(1);
                imagePicker.setMaxWidth(800);
                imagePicker.setMaxHeight(800);
                imagePicker.pick();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing as the activity goes away avoids a leaked
        // window.
        if (confirmDialog != null && confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }
    }
}
