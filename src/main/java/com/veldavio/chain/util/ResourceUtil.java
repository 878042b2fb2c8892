/*
 * Returns the string resource with the given id from the application's Resources.
 */
package com.veldavio.chain.util;

import com.veldavio.chain.ChainApplication;

public class ResourceUtil {

	public static String getStringById(int resId) {
		return ChainApplication.getInstance().getResources().getString(resId);
	}
}
