/*
 * Holds the path of one local image, set once in the constructor.
 */
package com.veldavio.common.imageviewselect.model;

/**
 * 本地图片
 */
public class ImageInfo {

    private String path;

    public ImageInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
