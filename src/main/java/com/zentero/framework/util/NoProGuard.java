package com.zentero.framework.util;

/**
 * Marker for classes whose members are reached by name (JavaScript bridges) and must keep them.
 */
public interface NoProGuard {
}
