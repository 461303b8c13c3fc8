/*
 * Bus message that carries the gesture-setting result string from GesturePasswordSetActivity.
 */
package com.obrera.BbrDropbox.utils;

/**
 * 手势密码设置结果："1" 已设置，"0" 已清除，"-1" 失败次数过多
 */
public class FirstEvent {
    private String mMsg;

    public FirstEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
