package com.veldavio.chain.base.constants;

import com.veldavio.chain.ChainApplication;

/**
 * Folders the app writes to.
 */
public class AppPaths {

    /**
     * Downloads land here; ends with a separator.
     */
    public static String downloadDir = ChainApplication.getInstance().getCacheDirPath() + "/download/";
}
