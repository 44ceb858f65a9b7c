package com.jalvero.mobileapproval.http;

import com.jalvero.mobileapproval.model.ErrorModel;

/**
 * http返回抽象类
 */
public abstract class IResponseCallback<T> {

    /**
     * 正在加载
     */
    public void onLoading() {
    }

    /**
     * 成功
     *
     * @param t 返回数据
     */
    public abstract void onSuccess(T t);

    /**
     * 失败
     *
     * @param errorModel 信息
     */
    public abstract void onFailure(ErrorModel errorModel);

    /**
     * 开始
     */
    public abstract void onStart();
}
