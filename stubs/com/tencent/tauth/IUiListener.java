// Stand-in for the QQ Open SDK's IUiListener: the outcome of a QQ UI operation (login).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
