/*
 * Callback contract for initialization: one success signal, or a failure with an integer code and
 * a message.
 */
package com.ralrilor.app.paylibrary.listener;

public interface OnInitListener {
    void onInitSuccess();
    void onInitFailed(int code,String msg);
}
