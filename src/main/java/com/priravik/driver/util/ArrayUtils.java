package com.priravik.driver.util;

import java.util.Arrays;

/** Array helpers of the older screens. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> T[] copyOf(T[] array) {
        return Arrays.copyOf(array, array.length);
    }

    /** The index of [value] in [array] (equal strings), or -1; -1 for a null array. */
    public static int indexOf(String[] array, String value) {
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].equals(value)) return i;
        }
        return -1;
    }
}
