// Stand-in for Lottie's animation view (a renderer): a plain ImageView that reads the animation asset
// and keeps its play state, drawing no animation.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class LottieAnimationView extends ImageView {
    private boolean animating;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            while (in.read() != -1) {
                // the animation is read but not rendered
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read animation " + assetName, e);
        }
    }

    public void loop(boolean loop) {
    }

    public void playAnimation() {
        animating = true;
    }

    public void pauseAnimation() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
