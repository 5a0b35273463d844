package com.obsato.sdk.proguard.util;

public class VersionUtil {

    /**
     * Compares dotted versions number by number, a missing or unreadable part counting as 0, so
     * "1.2" equals "1.2.0" and is below "1.10". Negative, zero or positive as a is below, equal to
     * or above b.
     */
    public static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Long.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        try {
            return index < parts.length ? Long.parseLong(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
