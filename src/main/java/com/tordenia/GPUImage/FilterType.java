/*
 * The filter kinds that GPUImageFilterTools.createFilter turns into configured GPUImage filters.
 */
package com.tordenia.GPUImage;

public enum FilterType {
    NON_FILTER, CONTRAST, INVERT, PIXELATION, GRAYSCALE, EMBOSS, POSTERIZE, FILTER_GROUP,
    VIGNETTE, CROSSHATCH, KUWAHARA, SKETCH, TOON, GLASS_SPHERE
}
