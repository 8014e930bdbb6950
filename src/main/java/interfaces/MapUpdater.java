/*
 * Callback that asks the implementer to redraw its map with an integer map type.
 */
package interfaces;

public interface MapUpdater {
    void updateMap(int mapType);
}
