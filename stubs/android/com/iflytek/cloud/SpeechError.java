// Stand-in for iFlytek's SpeechError (not served by any registry).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
