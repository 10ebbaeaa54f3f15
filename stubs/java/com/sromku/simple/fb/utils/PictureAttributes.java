// Stand-in for Simple Facebook's picture attributes: kept as given.
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType { SQUARE }

    public int height, width;
    public PictureType type;

    public void setHeight(int height) { this.height = height; }
    public void setWidth(int width) { this.width = width; }
    public void setType(PictureType type) { this.type = type; }
}
