package com.norsato.beautymain.utils;

/**
 * EventBus events about online materials.
 */
public class MaterialEvents {
    /** An online material; state 1 downloading, 2 failed, 3 done. */
    public abstract static class Material {
        private final String key;
        volatile int state;

        protected Material(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public int getState() {
            return state;
        }
    }

    /** Posted when a material's download state changes. */
    public static class StateEvent {
        private final Material material;

        public StateEvent(Material material) {
            this.material = material;
        }

        public Material getMaterial() {
            return material;
        }
    }
}
