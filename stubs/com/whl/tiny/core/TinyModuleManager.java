package com.whl.tiny.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tiny host's module registry: models by module name, classes by full name, so
 * the host can create a module from its model's path.
 */
public class TinyModuleManager {
    private static final Map<String, ModuleModel> models = new HashMap<>();
    private static final Map<String, Class<?>> classes = new HashMap<>();

    public static void register(String name, ModuleModel model) {
        models.put(name, model);
    }

    public static void register(String path, Class<?> clazz) {
        classes.put(path, clazz);
    }

    public static ModuleModel getModuleModel(String name) {
        return models.get(name);
    }

    public static Class<?> getModuleClass(String path) {
        return classes.get(path);
    }

    /** A module's description; each entry of methods is name-argument count-return type-[parameter types]. */
    public static class ModuleModel {
        public String apiNameSpace;
        public String componentNameSpace;
        public boolean lazy;
        public String className;
        public String path;
        public String packageName;
        public String value;
        public String link;
        public String linkName;
        public String interfaceName;
        public List<String> methods;
    }
}
