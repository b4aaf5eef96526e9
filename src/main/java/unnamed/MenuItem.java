package unnamed;

/**
 * One cell value read from the tiled layer: 0 is open water, -1 off the map.
 */
public final class MenuItem {

    private int value;

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getType() {
        return value;
    }
}
