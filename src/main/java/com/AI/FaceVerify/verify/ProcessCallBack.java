/*
 * Receives failure codes, the final pass or fail result, and progress tip codes.
 */
package com.AI.FaceVerify.verify;

public abstract class ProcessCallBack {
    //错误信息
    public abstract void onFailed(int errorMsg);

    //完成
    public abstract void onCompleted(boolean isPass);

    //提示令牌
    public abstract void onProcessTips(int msg);
}
