/*
 * Holds the success, fail and complete script functions of one request, each set once by the
 * constructor and only read back through the getters afterwards.
 */
package com.example.medium;

import com.whl.quickjs.wrapper.JSFunction;

/**
 * 一次请求的回调：success、fail、complete，均可为空。
 */
public class BaseBean {

    private JSFunction success;
    private JSFunction fail;
    private JSFunction complete;

    public BaseBean(JSFunction success, JSFunction fail, JSFunction complete) {
        this.success = success;
        this.fail = fail;
        this.complete = complete;
    }

    public JSFunction getSuccess() {
        return success;
    }

    public JSFunction getFail() {
        return fail;
    }

    public JSFunction getComplete() {
        return complete;
    }
}
