package com.huawei.qgplayablebusiness;

/**
 * <p>
 * A utility class for handling string building operations using {@link StringBuilder}.
 * </p>
 */
public final class StringBuilderUtils {

    /**
     * Constructs a {@link StringBuilder} containing the given initial text.
     *
     * @param initialText The initial text to append to the StringBuilder.
     *
     * @return A StringBuilder containing the provided initial text.
     */
    public static StringBuilder newStringBuilder(final String initialText) {
        // A null initialText appends the four characters "null" rather than leaving the builder
        // empty.
        return new StringBuilder().append(initialText);
    }
}
