/*
 * Turns FilterType values into GPUImage filter objects and builds the list of named, illustrated
 * entries a user picks from. createFilter creates the filter for a type and, for several types,
 * presets one parameter through FilterAdjuster. FilterAdjuster picks an Adjuster subclass from the
 * filter's runtime class. That subclass maps an integer percentage linearly onto the parameter
 * range of that filter, so one 0-100 value can drive any supported filter. createFilterList and
 * createFilter agree only through the FilterType stored in each FilterItem.
 */
package com.tordenia.GPUImage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.tordenia.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GPUImageFilterTools {
    /**
     * Builds a new filter on every call, so callers never share filter state. A null type makes
     * the switch throw NullPointerException.
     */
    public static GPUImageFilter createFilter(final Context context, final FilterType type) {
        switch (type) {
            case NON_FILTER:
                // NON_FILTER yields null rather than a pass-through filter, so callers must check
                // for null before using the result.
                return null;
            case CONTRAST:
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                // Contrast becomes 80 * 2 / 100 = 1.6.
                new FilterAdjuster(contrastFilter).adjust(80);
                return contrastFilter;
            case INVERT:
                return new GPUImageColorInvertFilter();
            case PIXELATION:
                GPUImagePixelationFilter pixelationFilter = new GPUImagePixelationFilter();
                // The pixel size becomes 20 * (100 - 1) / 100 + 1 = 20.8.
                new FilterAdjuster(pixelationFilter).adjust(20);
                return pixelationFilter;
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case EMBOSS:
                GPUImageEmbossFilter embossFilter = new GPUImageEmbossFilter();
                // The intensity becomes 60 * 4 / 100 = 2.4. The emboss branch in FilterAdjuster
                // comes before the 3x3 sampling branch, so the emboss mapping is the one used.
                new FilterAdjuster(embossFilter).adjust(60);
                return embossFilter;
            case POSTERIZE:
                final GPUImagePosterizeFilter posterizeFilter = new GPUImagePosterizeFilter();
                // A percentage of 0 gives interpolateInt(0, 1, 50) = 1 colour level, the bottom of
                // the range.
                new FilterAdjuster(posterizeFilter).adjust(0);
                return posterizeFilter;
            case FILTER_GROUP:
                // The group runs its members in list order: contrast, then directional Sobel edge
                // detection, then grayscale. None of them goes through FilterAdjuster, so each
                // keeps its library defaults.
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case VIGNETTE:
                // Center (0.5, 0.5) is the middle of the image in normalized coordinates; the
                // colour array is black, with start 0.3 and end 0.75.
                PointF centerPointF = new PointF();
                centerPointF.x = 0.5F;
                centerPointF.y = 0.5F;
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(centerPointF, new float[]
                        {0.0F, 0.0F, 0.0F}, 0.3F, 0.75F);
                // The start becomes 10 * 1 / 100 = 0.1, replacing the 0.3 passed to the
                // constructor, while the end stays 0.75.
                new FilterAdjuster(vignetteFilter).adjust(10);
                return vignetteFilter;
            case CROSSHATCH:
                GPUImageCrosshatchFilter crosshatchFilter = new GPUImageCrosshatchFilter();
                // The spacing becomes 5 * 0.06 / 100 = 0.003 and the line width 5 * 0.006 / 100 =
                // 0.0003.
                new FilterAdjuster(crosshatchFilter).adjust(5);
                return crosshatchFilter;
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                GPUImageToonFilter toonFilter = new GPUImageToonFilter();
                // The toon filter has no branch of its own in FilterAdjuster. The 30 has an effect
                // only if its class passes one of the instanceof tests, for example the 3x3
                // sampling test, which would set the line size to 30 * 5 / 100 = 1.5. Otherwise
                // adjust does nothing.
                new FilterAdjuster(toonFilter).adjust(30);
                return toonFilter;
            case GLASS_SPHERE:
                GPUImageGlassSphereFilter glassSphereFilter = new GPUImageGlassSphereFilter();
                // The radius becomes 50 / 100 = 0.5. The glass sphere test runs before the sphere
                // refraction test, so this mapping is the one applied.
                new FilterAdjuster(glassSphereFilter).adjust(50);
                return glassSphereFilter;
            default:
                // Reached only by a FilterType constant that has no case above. Every current
                // constant has one, so a newly added constant without a case throws here.
                throw new IllegalStateException("No filter of that type!");

        }
    }

    /**
     * Returns a new list of nine entries in display order, with names resolved through the context
     * on each call. POSTERIZE, FILTER_GROUP, CROSSHATCH, TOON and GLASS_SPHERE have no entry,
     * although createFilter handles them.
     */
    public static ArrayList<FilterItem> createFilterList(Context context) {
        ArrayList<FilterItem> filterItemArrayList = new ArrayList<>();
        // The first entry uses NON_FILTER, for which createFilter returns null.
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Normal),
                FilterType.NON_FILTER, R.drawable.filter_style_demo_normal));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Contrast),
                FilterType.CONTRAST, R.drawable.filter_style_demo_contrast));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Invert),
                FilterType.INVERT, R.drawable.filter_style_demo_invert));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Pixelation),
                FilterType.PIXELATION, R.drawable.filter_style_demo_pixelation));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Grayscale),
                FilterType.GRAYSCALE, R.drawable.filter_style_demo_grayscale));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Emboss),
                FilterType.EMBOSS, R.drawable.filter_style_demo_emboss));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Vignette),
                FilterType.VIGNETTE, R.drawable.filter_style_demo_vignette));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Kuwahara),
                FilterType.KUWAHARA, R.drawable.filter_style_demo_kuwahara));
        filterItemArrayList.add(new FilterItem(context.getString(R.string.FILTER_NAME_Sketch),
                FilterType.SKETCH, R.drawable.filter_style_demo_sketch));
        return filterItemArrayList;
    }

    public interface OnGpuImageFilterChosenListener {
    }

    public static class FilterAdjuster {
        /**
         * Null when the filter matched none of the branches below, a null filter included, because
         * instanceof is false for null.
         */
        private final Adjuster<? extends GPUImageFilter> adjuster;

        /**
         * The first matching instanceof test wins, so a class must be tested before any class it
         * extends, or it gets the parent's mapping. Each branch pairs a filter class with the
         * adjuster of that same type, which is what makes the unchecked cast in setFilter hold.
         */
        public FilterAdjuster(final GPUImageFilter filter) {
            if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpnessAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                adjuster = new GPU3x3TextureAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageOpacityFilter) {
                adjuster = new OpacityAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RGBAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageDissolveBlendFilter) {
                adjuster = new DissolveBlendAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                adjuster = new CrosshatchBlurAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                adjuster = new GlassSphereAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageHazeFilter) {
                adjuster = new HazeAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                adjuster = new SphereRefractionAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsMinMidAdjuster().setFilter(filter);
            } else if (filter instanceof GPUImageTransformFilter) {
                adjuster = new RotateAdjuster().setFilter(filter);
            } else {
                // An unsupported filter leaves adjust as a no-op instead of failing.
                adjuster = null;
            }
        }

        /**
         * The percentage is not clamped: values outside 0-100 extrapolate past the range, so 150
         * on contrast gives 150 * 2 / 100 = 3.0.
         */
        public void adjust(final int percentage) {
            if (adjuster != null) {
                adjuster.apply(percentage);
            }
        }

        /**
         * Base for the per-filter mappings. It keeps the filter typed as T, so apply can call that
         * filter's setters through getFilter.
         */
        private abstract class Adjuster<T extends GPUImageFilter> {
            private T filter;

            @SuppressWarnings("unchecked")
            public Adjuster<T> setFilter(final GPUImageFilter filter) {
                this.filter = (T) filter;
                return this;
            }

            public abstract void apply(int percentage);

            public T getFilter() {
                return filter;
            }

            // Maps a 0-100 percentage linearly onto [min, max].
            protected float interpolate(int progress, float min, float max) {
                // Multiplying by the float span avoids integer truncation, so 25 on [-4, 4] gives
                // 25 * 8 / 100 - 4 = -2.0.
                return progress * (max - min) / 100 + min;
            }

            protected int interpolateInt(int progress, int min, int max) {
                // Integer division truncates, so 50 on [1, 50] gives 50 * 49 / 100 = 24, plus 1 =
                // 25.
                return progress * (max - min) / 100 + min;
            }
        }

        private class SharpnessAdjuster extends Adjuster<GPUImageSharpenFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 0, and the ends give -4 and 4.
                getFilter().setSharpness(interpolate(percentage, -4.0f, 4.0f));
            }
        }

        private class ContrastAdjuster extends Adjuster<GPUImageContrastFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 1.0, the middle of the 0-2 range.
                getFilter().setContrast(interpolate(percentage, 0.0f, 2.0f));
            }
        }

        private class GammaAdjuster extends Adjuster<GPUImageGammaFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 1.5.
                getFilter().setGamma(interpolate(percentage, 0.0f, 3.0f));
            }
        }

        private class BrightnessAdjuster extends Adjuster<GPUImageBrightnessFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 0, and the ends give -1 and 1.
                getFilter().setBrightness(interpolate(percentage, -1.0f, 1.0f));
            }
        }

        private class EmbossAdjuster extends Adjuster<GPUImageEmbossFilter> {
            @Override
            public void apply(int percentage) {
                // Shared by createFilter's emboss case, where 60 gives 2.4.
                getFilter().setIntensity(interpolate(percentage, 0.0f, 4.0f));
            }
        }

        private class PosterizeAdjuster extends Adjuster<GPUImagePosterizeFilter> {
            @Override
            public void apply(int percentage) {
                // Integer range 1-50, so 100 gives 50 and 0 gives 1.
                getFilter().setColorLevels(interpolateInt(percentage, 1, 50));
            }
        }

        private class GPU3x3TextureAdjuster extends Adjuster<GPUImage3x3TextureSamplingFilter> {
            @Override
            public void apply(int percentage) {
                // Applies to any 3x3 sampling subclass not caught by an earlier branch; 100 gives
                // a line size of 5.
                getFilter().setLineSize(interpolate(percentage, 0.0f, 5.0f));
            }
        }

        private class HueAdjuster extends Adjuster<GPUImageHueFilter> {
            @Override
            public void apply(int percentage) {
                // 0-100 spans 0-360, so 25 gives 90.
                getFilter().setHue(interpolate(percentage, 0.0f, 360.0f));
            }
        }

        private class PixelationAdjuster extends Adjuster<GPUImagePixelationFilter> {
            @Override
            public void apply(int percentage) {
                // 0 gives 1 and 100 gives 100; 20 gives 20.8.
                getFilter().setPixel(interpolate(percentage, 1.0f, 100.0f));
            }
        }

        private class SaturationAdjuster extends Adjuster<GPUImageSaturationFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 1.0.
                getFilter().setSaturation(interpolate(percentage, 0.0f, 2.0f));
            }
        }

        private class ExposureAdjuster extends Adjuster<GPUImageExposureFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 0, and the ends give -10 and 10.
                getFilter().setExposure(interpolate(percentage, -10.0f, 10.0f));
            }
        }

        private class HighlightShadowAdjuster extends Adjuster<GPUImageHighlightShadowFilter> {
            @Override
            public void apply(int percentage) {
                // Shadows and highlights move together, always to the same value.
                getFilter().setShadows(interpolate(percentage, 0.0f, 1.0f));
                getFilter().setHighlights(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class MonochromeAdjuster extends Adjuster<GPUImageMonochromeFilter> {
            @Override
            public void apply(int percentage) {
                // 0-1 range, so 40 gives 0.4.
                getFilter().setIntensity(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class OpacityAdjuster extends Adjuster<GPUImageOpacityFilter> {
            @Override
            public void apply(int percentage) {
                // 0-1 range, so 40 gives 0.4.
                getFilter().setOpacity(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class RGBAdjuster extends Adjuster<GPUImageRGBFilter> {
            @Override
            public void apply(int percentage) {
                // Only the red channel follows the percentage; green and blue are not touched.
                getFilter().setRed(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class WhiteBalanceAdjuster extends Adjuster<GPUImageWhiteBalanceFilter> {
            @Override
            public void apply(int percentage) {
                // 50 maps to 2000 + 50 * 6000 / 100 = 5000.
                getFilter().setTemperature(interpolate(percentage, 2000.0f, 8000.0f));
            }
        }

        private class VignetteAdjuster extends Adjuster<GPUImageVignetteFilter> {
            @Override

            public void apply(int percentage) {
                // Only the start moves, so the end set elsewhere stays as it is.
                getFilter().setVignetteStart(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class DissolveBlendAdjuster extends Adjuster<GPUImageDissolveBlendFilter> {
            @Override
            public void apply(int percentage) {
                // The mix follows the percentage directly: 30 gives 0.3.
                getFilter().setMix(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class GaussianBlurAdjuster extends Adjuster<GPUImageGaussianBlurFilter> {
            @Override
            public void apply(int percentage) {
                // 0-1 range, so 100 gives 1.0.
                getFilter().setBlurSize(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class CrosshatchBlurAdjuster extends Adjuster<GPUImageCrosshatchFilter> {
            @Override
            public void apply(int percentage) {
                // Spacing and line width scale together, keeping a 10:1 ratio at every percentage.
                getFilter().setCrossHatchSpacing(interpolate(percentage, 0.0f, 0.06f));
                getFilter().setLineWidth(interpolate(percentage, 0.0f, 0.006f));
            }
        }

        private class BulgeDistortionAdjuster extends Adjuster<GPUImageBulgeDistortionFilter> {
            @Override
            public void apply(int percentage) {
                // Radius and scale share one percentage: 50 gives radius 0.5 and scale 0, and 100
                // gives 1 and 1.
                getFilter().setRadius(interpolate(percentage, 0.0f, 1.0f));
                getFilter().setScale(interpolate(percentage, -1.0f, 1.0f));
            }
        }

        private class GlassSphereAdjuster extends Adjuster<GPUImageGlassSphereFilter> {
            @Override
            public void apply(int percentage) {
                // Shared by createFilter's glass sphere case, where 50 gives 0.5.
                getFilter().setRadius(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class HazeAdjuster extends Adjuster<GPUImageHazeFilter> {
            @Override
            public void apply(int percentage) {
                // Distance and slope get the same value; 50 gives 0 for both.
                getFilter().setDistance(interpolate(percentage, -0.3f, 0.3f));
                getFilter().setSlope(interpolate(percentage, -0.3f, 0.3f));
            }
        }

        private class SphereRefractionAdjuster extends Adjuster<GPUImageSphereRefractionFilter> {
            @Override
            public void apply(int percentage) {
                // 0-1 range, so 70 gives 0.7.
                getFilter().setRadius(interpolate(percentage, 0.0f, 1.0f));
            }
        }

        private class SwirlAdjuster extends Adjuster<GPUImageSwirlFilter> {
            @Override
            public void apply(int percentage) {
                // 0-100 spans angle 0-2, so 50 gives 1.0.
                getFilter().setAngle(interpolate(percentage, 0.0f, 2.0f));
            }
        }

        private class ColorBalanceAdjuster extends Adjuster<GPUImageColorBalanceFilter> {
            @Override
            public void apply(int percentage) {
                // Red follows the full percentage, green half and blue a third, each divided as an
                // int first, so 75 gives {0.75, 0.37, 0.25}.
                getFilter().setMidtones(new float[]{interpolate(percentage, 0.0f, 1.0f),
                        interpolate(percentage / 2, 0.0f, 1.0f),
                        interpolate(percentage / 3, 0.0f, 1.0f)});
            }
        }

        private class LevelsMinMidAdjuster extends Adjuster<GPUImageLevelsFilter> {
            @Override
            public void apply(int percentage) {
                // Only the middle argument moves: 50 gives 0.5, while the first and last arguments
                // stay at 0 and 1.
                getFilter().setMin(0.0f, interpolate(percentage, 0.0f, 1.0f), 1.0f);
            }
        }

        private class RotateAdjuster extends Adjuster<GPUImageTransformFilter> {
            @Override
            public void apply(int percentage) {

                // Integer arithmetic truncates, so 25 gives 90 and 33 gives 11880 / 100 = 118
                // degrees.
                int degree = percentage * 360 / 100;
                float[] transformMatrix = new float[16];
                // Android's Matrix writes a 4x4 column-major rotation about the z axis (0, 0, 1)
                // into the 16-element array starting at index 0.
                Matrix.setRotateM(transformMatrix, 0, degree, 0.0f, 0.0f, 1.0f);

                // Each call replaces the whole transform, so an earlier rotation is not added to.
                getFilter().setTransform3D(transformMatrix);
            }
        }
    }
}
