/*
 * Sizes the child with id llDes inside a RelativeLayout item so that it spans the item's
 * unconstrained measured width less 40dp. The item is measured first because its measured width is
 * zero before any measure pass.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldavio.chain.R;
import com.veldavio.common.util.DensityUtil;

public class LayoutUtil {

	public static void fitDesWidth(RelativeLayout item) {
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int screenWidth = item.getMeasuredWidth();

		LinearLayout llDes = item.findViewById(R.id.llDes);
		ViewGroup.LayoutParams desParams = llDes.getLayoutParams();
		// Only edits the existing params object in place; setLayoutParams is not called here.
		desParams.width = screenWidth - DensityUtil.dpToPx(item.getContext(), 40f);
	}
	
	public static void layoutDesMargins(RelativeLayout item) {
		Context context = item.getContext();
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int screenWidth = item.getMeasuredWidth();

		LinearLayout llDes = item.findViewById(R.id.llDes);
		
		int desWidth = screenWidth - DensityUtil.dpToPx(context, 40f);

		// New params drop any rules the child had before. The 20dp margin on each side plus
		// desWidth adds back up to the measured width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(desWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dpToPx(context, 130f);
		params.bottomMargin = DensityUtil.dpToPx(context, 2f);
		params.leftMargin = DensityUtil.dpToPx(context, 20f);
		params.rightMargin = DensityUtil.dpToPx(context, 20f);
		llDes.setLayoutParams(params);
	}
}
