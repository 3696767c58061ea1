/*
 * Decides from the name alone whether a file is audio: the text after the last dot, lowercased
 * with Locale.ROOT, must be one of a fixed list of extensions.
 */
package com.example.medium;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 按扩展名判断是否为 Android 可播放的音频文件。
 */
public class MediaFile {

    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "wav", "ogg", "oga", "opus", "m4a",
            "aac", "amr", "awb", "flac", "mid", "midi", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy", "wma", "mka");

    /**
     * 文件名的扩展名（不区分大小写）是否为音频类型；null 或空串不是。
     */
    public static boolean isAudioNameType(String name) {
        if (name == null) {
            return false;
        }
        // With no dot, dot is -1 and the result is false; "song." leaves an empty extension, which
        // is not in the list.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && AUDIO_TYPES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * 路径末尾的文件名是否为音频类型。
     */
    public static boolean isAudioPathType(String path) {
        // Only the part after the last slash counts, so "/sdcard/music.mp3/notes" checks "notes",
        // finds no dot and gives false.
        return path != null && isAudioNameType(path.substring(path.lastIndexOf('/') + 1));
    }
}
