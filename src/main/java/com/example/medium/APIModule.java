/*
 * Exposes audio playback to scripts as the "media" module, backed by the shared MediaManagerUtil
 * player. Each play, stop, pause or resume request wraps its success, fail and complete script
 * functions in a bean, calls hold() on them, and stores the bean in the field for that kind of
 * request. The player listener registered in the constructor finishes the stored bean: it calls
 * its callbacks, releases them and clears the field. A newer request of the same kind releases the
 * older bean's callbacks without calling them, so at most one request of each kind waits at a
 * time.
 */
package com.example.medium;

import android.Manifest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.tiny.annotation.TinyMethod;
import com.whl.tiny.annotation.TinyModule;

import java.util.List;

/**
 * 媒体模块：宿主实现的 TinyModule 子类，提供音频播放相关方法。
 *
 */
@TinyModule(name = "media")
public class APIModule extends com.whl.tiny.core.TinyModule {

    private String TAG = "APIModule";
    /**
     * Pending play request; set only after its file passes validation, and finished by
     * onCompletion, onError or a permission denial.
     */
    private PlayBean playBean;
    /**
     * Pending stop request. Stop, pause and resume results arrive only through the player
     * listener, never from the call itself.
     */
    private BaseBean stopBean;
    private BaseBean pauseBean;
    private BaseBean resumeBean;

    /**
     * The listener reads this instance's fields, so results go to whichever bean is stored when
     * the player event fires.
     */
    public APIModule() {
        MediaManagerUtil.getInstance().init(new MediaManagerUtil.callback() {
            @Override
            public void onCompletion() {
                Log.d(TAG, "onCompletion");
                if (playBean == null) {
                    return;
                }
                if (playBean.getSuccess() != null) {
                    playBean.getSuccess().call();
                }
                if (playBean.getComplete() != null) {
                    playBean.getComplete().call();
                }
                // Clearing the field after release means a repeated or late event finds null and
                // returns early, so callbacks fire at most once.
                release(playBean);
                playBean = null;
            }

            @Override
            public void onError(String text) {
                Log.d(TAG, "onError:" + text);
                if (playBean == null) {
                    return;
                }
                if (playBean.getFail() != null) {
                    // Only the error path calls fail, passing the player's error text; complete
                    // follows as on success.
                    playBean.getFail().call(text);
                }
                if (playBean.getComplete() != null) {
                    playBean.getComplete().call();
                }
                release(playBean);
                playBean = null;
                ToastUtils.showShort("语音异常,请传入正确的音频文件");
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                if (stopBean != null) {
                    if (stopBean.getSuccess() != null) {
                        stopBean.getSuccess().call();
                    }
                    if (stopBean.getComplete() != null) {
                        stopBean.getComplete().call();
                    }
                    release(stopBean);
                    stopBean = null;
                }

                // A stop also drops any pending pause or resume request, releasing its callbacks
                // without calling them; release accepts null, so no check is needed here.
                release(pauseBean);
                pauseBean = null;


                release(resumeBean);
                resumeBean = null;
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
                if (pauseBean == null) {
                    return;
                }
                if (pauseBean.getSuccess() != null) {
                    pauseBean.getSuccess().call();
                }
                if (pauseBean.getComplete() != null) {
                    pauseBean.getComplete().call();
                }
                release(pauseBean);
                pauseBean = null;
            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume");
                if (resumeBean == null) {
                    return;
                }
                if (resumeBean.getSuccess() != null) {
                    resumeBean.getSuccess().call();
                }
                if (resumeBean.getComplete() != null) {
                    resumeBean.getComplete().call();
                }
                release(resumeBean);
                resumeBean = null;
            }
        });
    }

    /**
     * 播放一个Assets目录下的音频文件
     *
     * @param jsonObject 包含 filePath、success、fail、complete 的参数对象
     */
    @TinyMethod
    public void playAssetVoice(JSObject jsonObject) {
        if (jsonObject == null) {
            Log.d(TAG, "playAssetVoice jsonObject is null.");
            return;
        }
        // Missing keys are passed through as they come from the JSObject, so each callback may be
        // null and every use is guarded.
        PlayBean playBean = new PlayBean(jsonObject.getString("filePath"), jsonObject.getJSFunction("success"),
                jsonObject.getJSFunction("fail"), jsonObject.getJSFunction("complete"));
        // Replacing a pending play discards the previous request: its callbacks are released and
        // will never be called.
        if (this.playBean != null) {
            release(this.playBean);
            this.playBean = null;
        }

        // Asset files are validated by name (isAudioNameType), while SD-card files are validated
        // by path (isAudioPathType).
        if (!MediaFile.isAudioNameType(playBean.getFilePath())) {
            Log.d(TAG,  "请传入正确的音频文件");
            ToastUtils.showShort( "请传入正确的音频文件");
            if (playBean.getFail() != null) {
                playBean.getFail().call("传入音频文件格式不正确");
            }
            if (playBean.getComplete() != null) {
                playBean.getComplete().call();
            }
            // A rejected file is answered at once with fail and then complete, and is never
            // stored, so player events cannot reach it.
            release(playBean);
            return;
        }

        // Hold and store before starting playback, so the completion or error listener can find
        // and finish this request.
        hold(playBean);//引用当前回调
        this.playBean = playBean;
        MediaManagerUtil.getInstance().playAssetsAudio(getAndroidContext(), playBean.getFilePath());
    }

    /**
     * 播放一个SD卡目录下的音频文件
     *
     * @param jsonObject 包含 filePath、success、fail、complete 的参数对象
     */
    @TinyMethod
    public void playSDCardVoice(JSObject jsonObject) {
        if (jsonObject == null) {
            Log.d(TAG, "playAssetVoice request is null.");
            return;
        }
        // Same request handling as playAssetVoice, except that reading the file may first need a
        // storage permission.
        PlayBean playBean = new PlayBean(jsonObject.getString("filePath"), jsonObject.getJSFunction("success"),
                jsonObject.getJSFunction("fail"), jsonObject.getJSFunction("complete"));
        if (this.playBean != null) {
            release(this.playBean);
            this.playBean = null;
        }

        if (!MediaFile.isAudioPathType(playBean.getFilePath())) {
            Log.d(TAG, "请传入正确的音频文件");
            ToastUtils.showShort("请传入正确的音频文件");
            if (playBean.getFail() != null) {
                playBean.getFail().call("传入音频文件格式不正确");
            }
            if (playBean.getComplete() != null) {
                playBean.getComplete().call();
            }
            release(playBean);
            return;
        }

        hold(playBean);//引用当前回调
        // The bean is stored before the permission request, so onDenied can compare identity
        // later.
        this.playBean = playBean;

        //播放SD卡音频前先申请读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissionsGranted) {
                            MediaManagerUtil.getInstance().playSDCardAudio(playBean.getFilePath());
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                            ToastUtils.showShort("请先同意权限申请");
                            // This request was already answered or replaced, and released.
                            if (APIModule.this.playBean != playBean) {
                                return;
                            }
                            if (playBean.getFail() != null) {
                                playBean.getFail().call("读写权限申请被拒绝");
                            }
                            if (playBean.getComplete() != null) {
                                playBean.getComplete().call();
                            }
                            release(APIModule.this.playBean);
                            APIModule.this.playBean = null;
                        }
                    })
                    .request();
        } else  {
            MediaManagerUtil.getInstance().playSDCardAudio(playBean.getFilePath());
        }

    }

    /**
     * 主动停止播放
     *
     * @param jsonObject 包含 success、fail、complete 的参数对象
     */
    @TinyMethod
    public void stopVoice(JSObject jsonObject) {
        if (jsonObject == null) {
            Log.d(TAG, "stopVoice request is null.");
            return;
        }
        BaseBean stopBean = new BaseBean(jsonObject.getJSFunction("success"), jsonObject.getJSFunction("fail"), jsonObject.getJSFunction("complete"));
        if (this.stopBean != null) {
            release(this.stopBean);
            this.stopBean = null;
        }
        hold(stopBean);//引用当前回调
        this.stopBean = stopBean;
        // Success and complete are delivered later, by the listener's onStop.
        MediaManagerUtil.getInstance().stop();
    }

    /**
     * 主动暂停播放
     *
     * @param jsonObject 包含 success、fail、complete 的参数对象
     */
    @TinyMethod
    public void pauseVoice(JSObject jsonObject) {
        if (jsonObject == null) {
            Log.d(TAG, "stopVoice request is null.");
            return;
        }
        BaseBean pauseBean = new BaseBean(jsonObject.getJSFunction("success"), jsonObject.getJSFunction("fail"), jsonObject.getJSFunction("complete"));
        if (this.pauseBean != null) {
            release(this.pauseBean);
            this.pauseBean = null;
        }
        // As with stop, the result waits for onPause; a second pause before then releases the
        // first request's callbacks without calling them.
        hold(pauseBean);//引用当前回调
        this.pauseBean = pauseBean;
        MediaManagerUtil.getInstance().pause();
    }

    /**
     * 主动恢复播放
     *
     * @param jsonObject 包含 success、fail、complete 的参数对象
     */
    @TinyMethod
    public void resumeVoice(JSObject jsonObject) {
        if (jsonObject == null) {
            Log.d(TAG, "stopVoice request is null.");
            return;
        }
        BaseBean resumeBean = new BaseBean(jsonObject.getJSFunction("success"), jsonObject.getJSFunction("fail"), jsonObject.getJSFunction("complete"));
        if (this.resumeBean != null) {
            release(this.resumeBean);
            this.resumeBean = null;
        }
        hold(resumeBean);//引用当前回调
        this.resumeBean = resumeBean;
        // Answered through onResume, which finishes and clears resumeBean.
        MediaManagerUtil.getInstance().resume();
    }

    @TinyMethod
    public boolean isPauseVoice() {
        // Returns the player state directly, with no callbacks.
        return MediaManagerUtil.getInstance().isPause();
    }

    @TinyMethod
    public boolean isPlayingVoice() {
        return MediaManagerUtil.getInstance().isPlaying();
    }

    /**
     * Called once per stored bean, checking each of the three callbacks for null; release() undoes
     * it when the bean is finished or replaced.
     */
    private void hold(BaseBean baseBean) {
        if (baseBean.getSuccess() != null) {
            baseBean.getSuccess().hold();
        }
        if (baseBean.getFail() != null) {
            baseBean.getFail().hold();
        }
        if (baseBean.getComplete() != null) {
            baseBean.getComplete().hold();
        }
    }

    /**
     * Accepts a null bean because onStop releases pause and resume fields that may be empty.
     */
    private void release(BaseBean baseBean) {
        if (baseBean == null) {
            return;
        }
        if (baseBean.getSuccess() != null) {
            baseBean.getSuccess().release();
        }
        if (baseBean.getFail() != null) {
            baseBean.getFail().release();
        }
        if (baseBean.getComplete() != null) {
            baseBean.getComplete().release();
        }
    }
}
