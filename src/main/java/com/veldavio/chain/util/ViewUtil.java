/*
 * Measures a view group with unspecified width and height, so its measured size reflects its
 * content before layout.
 */
package com.veldavio.chain.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	public static void measureGroup(ViewGroup group) {
		group.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}
}
