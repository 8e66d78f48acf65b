/*
 * Identity decoding: decode returns its argument unchanged, null included.
 */
package com.tortatix.activity.utils;

/**
 * 域名等文字的解码入口. 这份代码里没有编码过的值, 原样返回.
 */
public class StringDecoder {

    public static String decode(String value) {
        return value;
    }
}
