/*
 * Translates an error code string into a user-facing message by looking up a string resource
 * through ResourceUtil each time it is called. Several codes share one message, and any code not
 * listed falls through to a generic unknown-error text. As a result, every non-null code returns
 * some message.
 */
package com.veldavio.chain.util;

import com.veldavio.chain.R;

public class ErrorCodeMessages {

    public static String getErrorMessage(String errorCode){
        String message;

        // A switch on a String throws NullPointerException when errorCode is null, so callers must
        // always pass a code.
        switch (errorCode){
            case "000003":
                message = ResourceUtil.getStringById(R.string.errorcode_no_network);
                break;
            case "000001":
                message = ResourceUtil.getStringById(R.string.errorcode_network_error);
                break;
            case "200001":
                message = ResourceUtil.getStringById(R.string.errorcode_user_or_pwd_error);
                break;
            case "200003":
                message = ResourceUtil.getStringById(R.string.errorcode_phone_number_is_registed);
                break;
            case "200004":
                message = ResourceUtil.getStringById(R.string.errorcode_invalid_phone_number);
                break;
            case "200005":
                message = ResourceUtil.getStringById(R.string.errorcode_user_not_exist);
                break;
            // These three codes all show the same validate-code error message.
            case "200002":
            case "200009":
            case "010030":
                message =ResourceUtil.getStringById(R.string.toast_validate_code_error);
                break;
            case "200007":
                message = ResourceUtil.getStringById(R.string.errorcode_resetpwd_validate_code_error);
                break;
            case "010040":
                message = ResourceUtil.getStringById(R.string.errorcode_send_validate_code_too_fast);
                break;
            // Shows the same invalid phone number message as 200004.
            case "010060":
                message = ResourceUtil.getStringById(R.string.errorcode_invalid_phone_number);
                break;
            case "010080":
                message = ResourceUtil.getStringById(R.string.errorcode_send_validate_code_failed);
                break;
            case "200008":
                message = ResourceUtil.getStringById(R.string.toast_already_sign_in);
                break;
            case "200011":
                message = ResourceUtil.getStringById(R.string.toast_invalid_invite_code);
                break;
            case "000400":
                message = ResourceUtil.getStringById(R.string.errorcode_invalid_params);
                break;
            // Both codes map to the same already-bound message.
            case "200015":
            case "200112":
                message = ResourceUtil.getStringById(R.string.errorcode_id_already_binded);
                break;
            case "200010":
                message = ResourceUtil.getStringById(R.string.errorcode_article_not_exist);
                break;
            case "000500":
                message = ResourceUtil.getStringById(R.string.errorcode_server_error);
                break;
            case "010070":
                message = ResourceUtil.getStringById(R.string.errorcode_cannot_bind_same_phone);
                break;
            case "200013":
                message = ResourceUtil.getStringById(R.string.errorcode_audio_info_not_exists);
                break;
            // Shows the same message as 200013, although it is listed as its own case.
            case "120020":
                message = ResourceUtil.getStringById(R.string.errorcode_audio_info_not_exists);
                break;
            case "110014":
                message = ResourceUtil.getStringById(R.string.errorcode_password_error);
                break;
            case "200029":
                message = ResourceUtil.getStringById(R.string.errorcode_identity_error);
                break;
            // Any code not listed, including an empty string, ends up here.
            default:
                message = ResourceUtil.getStringById(R.string.errorcode_unknown_error);
                break;
        }
        return message;
    }

}
