/* Stand-in replacement for AndroidEventBus (org.simple.eventbus), which no registry serves:
   the delivery thread of a subscriber. Callers use MAIN only. */
package org.simple.eventbus;

public enum ThreadMode {
    /** Delivered on the main thread. */
    MAIN
}
