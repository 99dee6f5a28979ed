package com.obririx.tools_base.bean;

/**
 * Envelope of every server response: {"status": int, "data": T}. Status 0 means success.
 */
public class BaseEmpty<T> {

    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
