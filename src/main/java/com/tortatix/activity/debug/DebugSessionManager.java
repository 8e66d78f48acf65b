/*
 * Holds the console lines collected from debug-mode web pages.
 */
package com.tortatix.activity.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试会话: 收集调试模式下网页的控制台输出.
 */
public class DebugSessionManager {

    /**
     * Lines accumulate in arrival order until reset clears them.
     */
    private final List<String> consoleLines = new ArrayList<>();

    private DebugSessionManager() {
    }

    public static DebugSessionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Both methods synchronize on the singleton, so an add and a clear never interleave on the
     * list.
     */
    public synchronized void addConsoleLine(String line) {
        consoleLines.add(line);
    }

    /**
     * 清空已收集的控制台输出.
     */
    public synchronized void reset() {
        consoleLines.clear();
    }

    private static class SingletonHolder {
        private static final DebugSessionManager instance = new DebugSessionManager();
    }
}
