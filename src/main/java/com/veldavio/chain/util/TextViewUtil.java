/*
 * Two TextView helpers: one colors the first match of a substring, the other shows or clears a
 * leading VIP icon.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.veldavio.chain.R;

public class TextViewUtil {
    public static void highlightText(String fullTest,String matchTest,TextView tv){
        // Only the first occurrence is colored. Example: full text "abcabc" with match "bc" gives
        // i=1 and j=3, so the span covers characters 1 and 2.
        int i=fullTest.indexOf(matchTest);
        int j=matchTest.length()+i;
        if(i!=-1){
            SpannableString spannableString=new SpannableString(fullTest);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D89806")),i,j,spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }else {
            tv.setText(fullTest);
        }
    }

    public static void setVipIconVisibility(int type, TextView textView,Context context) {
        // Only type 1 shows the icon; every other value clears all four compound drawables.
        if (type == 1) {
            Drawable drawable= context.getResources().getDrawable(R.drawable.video_icon_vip);
            // setCompoundDrawables needs the drawable's bounds already set, so they are set here
            // to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable,null, null, null);
        } else {
            textView.setCompoundDrawables(null,null, null, null);
        }
    }
}
