/*
 * Registers the media module with TinyModuleManager in two ways: the name "media" maps to a
 * metadata model, and the fully qualified class name maps to APIModule.class. The model records
 * the namespaces, the class location and the signatures of the callable methods.
 */
package com.example.medium;

import com.whl.tiny.core.TinyModuleManager;

import java.util.Arrays;

public class TinyExternalRegisterClazz {
    public static void register() {
        {
            // APIModule
            TinyModuleManager.ModuleModel module = new APIModuleModel();
            TinyModuleManager.register("media", module);
            TinyModuleManager.register("com.example.medium.APIModule", APIModule.class);
        }
    }
    public static class APIModuleModel extends TinyModuleManager.ModuleModel {
        public APIModuleModel() {
            this.apiNameSpace = "TinyAPI";
            this.componentNameSpace = "DOM";
            this.lazy = false;
            this.className = "APIModule";
            this.path = "com.example.medium.APIModule";
            this.packageName = "com.example.medium";
            this.value = "media";
            this.link = "";
            this.linkName = "";
            this.interfaceName = "";
            // Each entry reads name, parameter count, return type and parameter types; the seven
            // entries match APIModule's @TinyMethod methods, for example isPlayingVoice takes 0
            // arguments and returns boolean.
            this.methods = Arrays.asList(
                    "playAssetVoice-1-void-[com.whl.quickjs.wrapper.JSObject]",
                    "playSDCardVoice-1-void-[com.whl.quickjs.wrapper.JSObject]",
                    "stopVoice-1-void-[com.whl.quickjs.wrapper.JSObject]",
                    "pauseVoice-1-void-[com.whl.quickjs.wrapper.JSObject]",
                    "resumeVoice-1-void-[com.whl.quickjs.wrapper.JSObject]",
                    "isPauseVoice-0-boolean-[]",
                    "isPlayingVoice-0-boolean-[]");
        }
    }
}
