/*
 * Generic server response envelope filled by Gson. CosAPI treats code 0 as success and reads
 * message otherwise.
 */
package com.tortatix.activity.bean;

/**
 * 服务端接口的通用返回.
 *
 * @param <T> result 的类型
 */
public class BaseHttpResponse<T> {

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
