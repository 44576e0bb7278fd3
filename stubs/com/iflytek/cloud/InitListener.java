/*
 * Stand-in for the speech cloud SDK (not served by any registry): told the result of creating a recognizer.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
