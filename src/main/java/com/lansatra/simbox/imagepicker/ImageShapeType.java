package com.lansatra.simbox.imagepicker;

/**
 * image shape type
 *
 */

public enum ImageShapeType {
    ROUND,
    ROUND_CORNER,
    NO_CLIP,
}
