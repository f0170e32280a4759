package animation;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Plays a frame animation on a tapped icon once and runs {@link #onAnimationEnd()} when its last
 * frame has shown, so the action follows the animation.
 */
public abstract class AnimatedClickHelper implements Runnable {
    private final AnimationDrawable animation;
    private final ImageView view;

    public AnimatedClickHelper(AnimationDrawable animation, ImageView view) {
        this.animation = animation;
        this.view = view;
    }

    public abstract void onAnimationEnd();

    @Override
    public void run() {
        onAnimationEnd();
    }

    /** Starts the helper's animation on {@code view} from its first frame. */
    public static void play(ImageView view, AnimatedClickHelper helper) {
        AnimationDrawable animation = helper.animation;
        animation.setOneShot(true);
        animation.stop();
        animation.start();
        long duration = 0;
        for (int frame = 0; frame < animation.getNumberOfFrames(); frame++) {
            duration += animation.getDuration(frame);
        }
        view.removeCallbacks(helper);
        view.postDelayed(helper, duration);
    }
}
