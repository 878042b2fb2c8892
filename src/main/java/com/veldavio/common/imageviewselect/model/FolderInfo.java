/*
 * A local album that groups the images found in one folder under a name.
 */
package com.veldavio.common.imageviewselect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片所在的相册(文件夹)
 */
public class FolderInfo {

    private String name;

    /**
     * getImages returns this list itself, so callers add images to it directly; getImageNum and
     * getFirstImagePath reflect those additions.
     */
    private List<ImageInfo> images = new ArrayList<>();

    public FolderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public int getImageNum() {
        return images.size();
    }

    /**
     * 封面：第一张图片的路径，相册为空时为null
     */
    public String getFirstImagePath() {
        return images.isEmpty() ? null : images.get(0).getPath();
    }
}
