// Stand-in for Minecraft's CompoundTag: named values; a getter of an absent key gives the type's default.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    // putString
    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    // putFloat
    public void m_128350_(String key, float value) {
        tags.put(key, value);
    }

    // putBoolean
    public void m_128379_(String key, boolean value) {
        tags.put(key, value);
    }

    // put
    public void m_128365_(String key, Tag value) {
        tags.put(key, value);
    }

    // contains
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    // getFloat
    public float m_128457_(String key) {
        // Only a stored float counts; Minecraft's getFloat also converts other numeric tags under
        // the key.
        return tags.get(key) instanceof Float value ? value : 0;
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof Boolean value && value;
    }

    // getCompound
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }
}
