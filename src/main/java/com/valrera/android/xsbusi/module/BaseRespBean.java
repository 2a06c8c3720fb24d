package com.valrera.android.xsbusi.module;

/**
 * Fields of every server answer. code "0" is success; timeStamp is the server time in ms.
 */
public class BaseRespBean {
    public String code;
    public String msg;
    public long timeStamp;
}
