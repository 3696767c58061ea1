/*
 * Plays one audio at a time through one shared MediaPlayer. Each play call silently releases any
 * earlier player, sets the new source, then prepares and starts synchronously. Every failure,
 * whether opening, preparing or a playback error, logs, releases the player and reports onError,
 * and finishing releases it and reports onCompletion. stop, pause and resume act only in the
 * states that allow them and report through the same callback. init must set that callback before
 * any of these run, because every report calls it directly.
 */
package com.example.medium;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 全局唯一的音频播放器，封装 MediaPlayer；播放结果与暂停、恢复、停止都通过 init 传入的回调通知。
 */
public class MediaManagerUtil {

    private static final String TAG = "MediaManagerUtil";
    private static final MediaManagerUtil instance = new MediaManagerUtil();

    private MediaPlayer mediaPlayer;
    /**
     * True only between pause and the next resume or release; releasePlayer clears it, so a new
     * play never begins as paused.
     */
    private boolean isPause;
    private callback callback;

    public interface callback {
        void onCompletion();

        void onError(String text);

        void onStop();

        void onPause();

        void onResume();
    }

    public static MediaManagerUtil getInstance() {
        return instance;
    }

    /**
     * 只保留最后一次传入的回调。
     */
    public void init(callback callback) {
        this.callback = callback;
    }

    /**
     * 播放 Assets 目录下的音频文件
     */
    public void playAssetsAudio(Context context, String fileName) {
        // newPlayer also stores the player in mediaPlayer, which start and the listeners use.
        MediaPlayer player = newPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd(fileName)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (Exception e) {
            error("音频文件打开失败:" + fileName + " " + e);
            return;
        }
        start();
    }

    /**
     * 播放 SD 卡上的音频文件
     */
    public void playSDCardAudio(String path) {
        MediaPlayer player = newPlayer();
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            error("音频文件打开失败:" + path + " " + e);
            return;
        }
        start();
    }

    /**
     * 结束并释放仍在的播放器（不回调），再创建新的。
     */
    private MediaPlayer newPlayer() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // The player is released before onCompletion runs, so the callback already sees isPlaying
        // false and may start another play.
        mediaPlayer.setOnCompletionListener(mp -> {
            releasePlayer();
            callback.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error("播放出错:what=" + what + " extra=" + extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        });
        return mediaPlayer;
    }

    private void start() {
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            error("音频播放失败:" + e);
        }
    }

    private void error(String text) {
        Log.d(TAG, text);
        releasePlayer();
        callback.onError(text);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPause = false;
    }

    public void stop() {
        // A paused player is not playing, so isPause is checked too; with neither true, stop does
        // nothing and reports nothing.
        if (isPlaying() || isPause()) {
            mediaPlayer.stop();
            releasePlayer();
            callback.onStop();
        }
    }

    public void pause() {
        // With nothing playing, including when already paused, pause neither changes state nor
        // reports.
        if (isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
            callback.onPause();
        }
    }

    public void resume() {
        if (isPause()) {
            mediaPlayer.start();
            isPause = false;
            callback.onResume();
        }
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
