/*
 * Holds two integer-to-integer maps, one per click side; the getters hand out the live maps, so
 * callers fill and read them in place.
 */
package com.renrevia.renrevia.bean.device;

import java.util.HashMap;

public class CustomKeyData {
    private HashMap<Integer, Integer> leftClickMap = new HashMap<>();

    private HashMap<Integer, Integer> rightClickMap = new HashMap<>();

    public HashMap<Integer, Integer> getLeftClickMap() {
        return leftClickMap;
    }

    public HashMap<Integer, Integer> getRightClickMap() {
        return rightClickMap;
    }
}
