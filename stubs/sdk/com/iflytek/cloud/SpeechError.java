// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.SpeechError), written from its callers in
// this project: a recognition that ended without a result (the callers read nothing from it).
package com.iflytek.cloud;

public class SpeechError {
}
