package com.veldavio.chain.module.me.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.Detail;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.UserInfoPresenter;
import com.veldavio.chain.module.me.view.callback.UserPointView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 描述：修改昵称
 */
public class ModifyNicknameActivity extends BaseActivity implements UserPointView {

    private EditText nicknameEdit;
    private String userId;
    /**
     * Holds the starting nickname from the intent; the save click overwrites it with the edited
     * text, which showPointGain then writes into the session user.
     */
    private String nickname;

    /**
     * Other methods cast presenter to UserInfoPresenter, so this must keep returning one.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected UserInfoPresenter newPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        nickname = getIntent().getStringExtra("nickname");
        userId = getIntent().getStringExtra("userId");

        // Without a userId the save request can't name the user, so the screen is closed.
        if (StringUtils.isEmpty(userId)) {
            finish();
        }
    }

    @Override
    protected void initView() {
        nicknameEdit = findViewById(R.id.etNickname);

        nicknameEdit.setText(nickname);
        // Places the cursor after the existing text; a null or empty nickname puts it at 0.
        nicknameEdit.setSelection(StringUtils.isEmpty(nickname) ? 0 : nickname.length());
    }

    @Override
    protected void initListener() {
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            //监听改变
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", "onTextChanged----------");
                // Calling setText here fires this watcher again. The second pass finds the text
                // already filtered, so the equality check ends the loop, and the cursor is moved
                // to the end of the cleaned text.
                String text = nicknameEdit.getText().toString();
                String temp = filterNickname(text.toString());
                if (!text.equals(temp)) {
                    nicknameEdit.setText(temp);
                    nicknameEdit.setSelection(temp.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_modify_nickcname));
        setOperatorVisible(true);
        setOperatorText(getString(R.string.str_save));
        setStatusBarColor(R.color.white);
        setOperatorOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //确认修改昵称
                nickname = nicknameEdit.getText().toString();
                if (StringUtils.isEmpty(nickname)) {
                    showStatusRes(R.string.toast_nickname_empty);
                    return;
                }
                // Uses the weighted length, not String.length(): "ab" counts 2 and is rejected,
                // while "中文" counts 4 and passes. Over 16, for example nine ideographs counting
                // 18, is also rejected.
                if (getNicknameLength(nickname) < 4) {
                    showNotice("昵称不能少于4个字符");
                    return;
                }
                if (getNicknameLength(nickname) > 16) {
                    showNotice("昵称不能多于16个字符");
                    return;
                }

                showError("");
                // Only userId and nickname are set on a fresh User and Detail, so the request
                // carries just the fields being changed.
                User user = new User();
                user.setDetail(new Detail());
                user.getDetail().setUserId(userId);
                user.getDetail().setNickname(nickname);
                //更改用户信息
                ((UserInfoPresenter) presenter).modifyUserInfo(user);
            }
        });
    }

    /**
     * 昵称 过滤字母数字汉字(过滤特殊字符)
     */
    public static String filterNickname(String str)
            throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /*
    * 计算昵称长度，汉字长度2,数字字母长度1
    * */
    public static int getNicknameLength(String nickname) {
        int valueLength = 0;
        // 汉字的正则表达式
        String chinese = "[\u0391-\uFFE5]";
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < nickname.length(); i++) {
            String temp = nickname.substring(i, i + 1);// 获取一个字符
            if (temp.matches(chinese)) {// 判断是否为中文字符
                valueLength += 2;// 中文字符长度为2
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    @Override
    public void showUser(User user) {

    }

    @Override
    public void onActionResult(boolean actionDone, String errorCode, String errorMsg) {

    }

    @Override
    public void showPointGain(GetPointResult pointGain) {
        hideLoading();
        // On success the nickname is saved into the cached session user, when one exists, so other
        // screens reading UserSession see the new name; on failure the error code is mapped to a
        // message and the screen stays open.
        if (pointGain.isResultStatus()) {
            showStatusRes(R.string.toast_modify_nickname_succ);
            User user = UserSession.getInstance().getUser();
            if (null != user) {
                user.getDetail().setNickname(nickname);
                UserSession.getInstance().saveUser(user);
            }
            finish();
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(pointGain.getErrorCode()));
        }
    }

    @Override
    public void onUnbindResult(boolean actionDone, String errorCode, String errorMsg) {

    }
}
