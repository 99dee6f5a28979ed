package com.obririx.tools_base.util.net;

import android.util.Log;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.LogUtil;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of a server response. Every response body goes to onSuccees whatever its status, so
 * the status is checked there. A failed request goes to onFailure with code -2 for a network
 * failure, the HTTP status code for an HTTP error response, and -1 for anything else (for example
 * a body that cannot be parsed).
 */
public abstract class BaseObserver<T> implements Observer<BaseEmpty<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseEmpty<T> t) {
        try {
            onSuccees(t);
        } catch (Exception e) {
            LogUtil.e("BaseObserver onSuccees failed: " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onError(Throwable e) {
        int code;
        if (e instanceof HttpException) {
            code = ((HttpException) e).code();
        } else if (e instanceof IOException) {
            code = -2;
        } else {
            code = -1;
        }
        try {
            onFailure(e, code);
        } catch (Exception ex) {
            LogUtil.e("BaseObserver onFailure failed: " + Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccees(BaseEmpty<T> t) throws Exception;

    protected abstract void onFailure(Throwable e, int code) throws Exception;
}
