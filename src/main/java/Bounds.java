/**
 * Integer rectangle stored as edges; width is right minus left, height is bottom minus top.
 */
final class Bounds {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public int getHeight() {
        return bottom - top;
    }

    public int getWidth() {
        return right - left;
    }

}
