package unnamed;

/** Fixed point numbers with 1024 as one. */
public final class MathUtil {
    /**
     * fromInt(3) is 3072. Values beyond about ±2 million overflow.
     */
    public static int fromInt(int value) {
        return value << 10;
    }
}
