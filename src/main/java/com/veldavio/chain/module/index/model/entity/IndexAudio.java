/*
 * A Jackson bean for one audio category on the home page: its name, a numeric typeId and the Audio
 * items in it; typeId reads 0 and audioList null when missing.
 */
package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.chain.module.study.model.entity.Audio;
import java.util.List;

/**
 * 首页音频分类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexAudio {

    private String name;
    private int typeId;
    private List<Audio> audioList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public List<Audio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<Audio> audioList) {
        this.audioList = audioList;
    }
}
