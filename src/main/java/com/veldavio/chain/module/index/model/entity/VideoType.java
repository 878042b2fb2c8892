package com.veldavio.chain.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.chain.module.study.model.entity.StudyCategory;

/**
 * 视频分类; category VIDEO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoType extends StudyCategory {
}
