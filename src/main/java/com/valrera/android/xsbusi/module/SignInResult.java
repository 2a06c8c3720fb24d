package com.valrera.android.xsbusi.module;

/**
 * Answer of xigua/sign/info.
 */
public class SignInResult extends BaseRespBean {
    public SignInBean data;
}
