/*
 * Supplies a slide for the banner slider library made of just an ImageView, stretched with FIT_XY
 * so the picture fills the slide whatever its aspect ratio.
 */
package com.britelin.minicooker.ext.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * Banner slide that shows only its picture, stretched over the whole slide.
 */
public class MySliderView extends BaseSliderView {

    public MySliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The same view is passed as both target and image view, so the library wires events and
        // the picture into this one view.
        bindEventAndShow(imageView, imageView);
        return imageView;
    }
}
