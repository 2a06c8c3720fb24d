package com.standin.wechat;

/**
 * Stands in for the WeChat sign-in service: every sign-in is granted and answers the same user.
 */
public class WeChatSignIn {

    public static class User {
        public final String openId;
        public final String nickName;
        public final String avatar;

        User(String openId, String nickName, String avatar) {
            this.openId = openId;
            this.nickName = nickName;
            this.avatar = avatar;
        }
    }

    public static User signIn() {
        return new User("standin-open-id", "微信用户", "");
    }
}
