/*
 * View callback for user assets: one method delivers the asset summary, the other a list of asset
 * records.
 */
package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.me.model.entity.AssetModel;
import com.veldavio.chain.module.me.model.entity.AssetRecord;

import java.util.List;

// 用户资产
public interface AssetView extends ToastView {

    void showAsset(AssetModel asset);

    void showAssetRecords(List<AssetRecord> assets);

}
