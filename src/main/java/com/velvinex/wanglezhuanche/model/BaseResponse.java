/*
 * Generic envelope for server answers: callers check isResult before reading getData and show
 * getMessage on failure; data is null until filled.
 */
package com.velvinex.wanglezhuanche.model;

/**
 * The server's answer: whether it succeeded, its message and its data.
 */
public class BaseResponse<T> {
    private boolean result;
    private String message = "";
    private T data;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
