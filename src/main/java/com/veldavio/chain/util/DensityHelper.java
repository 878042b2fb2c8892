package com.veldavio.chain.util;

import android.content.Context;

import com.veldavio.common.util.DensityUtil;

/**
 * dp与px换算，同DensityUtil
 */
public class DensityHelper {

	public static int dpToPx(Context context, float dp) {
		return DensityUtil.dpToPx(context, dp);
	}
}
