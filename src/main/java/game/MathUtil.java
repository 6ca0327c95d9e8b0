package game;

/**
 * 16.16 fixed point (65536 is one) and the small helpers the scenes use.
 */
public final class MathUtil {

    public static int toFixed(int v) {
        return v << 16;
    }

    public static int fromFixed(int v) {
        return v >> 16;
    }

    public static int sinFixed(int degrees) {
        // The cast truncates toward zero.
        return (int) (Math.sin(Math.toRadians(degrees)) * 65536);
    }

    public static int cosFixed(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 65536);
    }

    // the sway of a stack's base at time t (degrees of one swing): -100..100
    public static int wave(int t) {
        // At 90 degrees: 100 · 65536 >> 16 = 100.
        return fromFixed(100 * sinFixed(t));
    }

    // the pixel offset of a sway value
    public static int swing(int sway) {
        // Sways of -100..100 give -4..4 px.
        return sway / 25;
    }

    // launch speed that rises to the height v under a gravity of one: the integer square root of v
    public static long scale(int v) {
        long root = 0;
        // For example, v = 10 gives 3. v ≤ 0 gives 0.
        while ((root + 1) * (root + 1) <= v) {
            root++;
        }
        return root;
    }
}
