/*
 * Adds the audio file path to the request's callbacks; all are set once by the constructor and
 * only read afterwards.
 */
package com.example.medium;

import com.whl.quickjs.wrapper.JSFunction;

/**
 * 播放请求：音频文件路径及其回调。
 */
public class PlayBean extends BaseBean {

    private String filePath;

    public PlayBean(String filePath, JSFunction success, JSFunction fail, JSFunction complete) {
        super(success, fail, complete);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
