/*
 * Builds keys shaped images/yyyyMMdd/<32 hex chars>.jpg, grouping uploads by today's date under a
 * dash-free random UUID.
 */
package com.veldavio.chain.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 生成上传到OSS的对象名：按日期分目录，文件名唯一
 */
public class OssKeyGenerator {

	public static String generateKey() {
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		return "images/" + day + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
	}
}
