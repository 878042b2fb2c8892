/*
 * Callback receiving a StudyCategory list through showCategories; same payload as
 * StudyCategoryListView, but a distinct type.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.study.model.entity.StudyCategory;

import java.util.List;

public interface StudyCategoryView extends ToastView {
    void showCategories(List<StudyCategory> categories);
}
