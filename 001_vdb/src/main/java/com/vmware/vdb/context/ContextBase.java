/*
 * Holds a command's named parameters in a concurrent map copied at construction, so later changes
 * to the caller's map are not seen; an absent key yields null.
 */
package com.vmware.vdb.context;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextBase implements Context {

    private final ConcurrentHashMap<String, Object> parameterMap;

    public ContextBase() {
        this(Collections.<String, Object>emptyMap());
    }

    public ContextBase(Map<String, Object> parameterMap) {
        // The copy rejects null keys or values with a NullPointerException; the no-argument
        // constructor starts empty.
        this.parameterMap = new ConcurrentHashMap<String, Object>(parameterMap);
    }

    @Override
    public Object getParameter(String key) {
        return parameterMap.get(key);
    }
}
