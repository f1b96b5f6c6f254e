/* Stand-in for imagezoomcrop's Edge: the four edges of the crop rectangle, whose coordinates CropOverlayView sets. */
package io.togoto.imagezoomcrop.cropoverlay.edge;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
