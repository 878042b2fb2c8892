/*
 * Callback receiving a StudyCategory list through showCategoryList, in addition to ToastView's
 * methods.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.study.model.entity.StudyCategory;

import java.util.List;

public interface StudyCategoryListView extends ToastView {
    void showCategoryList(List<StudyCategory> categoryList);
}
