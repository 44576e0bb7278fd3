/*
 * Stand-in for the speech cloud SDK (not served by any registry): a result in the service's JSON form.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
