/*
 * Stand-in for the speech cloud SDK (not served by any registry): told when a word list upload ends.
 */
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
