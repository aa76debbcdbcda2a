/*
 * Drives frame-by-frame matrix animations for a dragged view: a slide that moves toward a target
 * position, and a pulse that scales about the bounds center and back. Callers store DragAnimation
 * objects under integer tags in the runner. On each pass the runner advances every animation from
 * the uptime clock, invalidates the view, and reposts itself until all animations are finished.
 * getAnimation and applyTransformation let a caller read an animation's current matrix. finishNow
 * arms a one-shot end callback that fires once a pass finds nothing running.
 */
package com.norvevio.quicklauncher.home.actions.dragdrop;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.norvevio.quicklauncher.ui.animation.Interpolators;

/**
 * Some simple implementation of view animation(slide, pulse), used in drag and drop action.
 */
class DragAnimations {
  private View view;
  AnimationRunner runner;
  private AnimationEndListener listener;

  DragAnimations(View view) {
    runner = new AnimationRunner();
    this.view = view;
  }

  void setListener(AnimationEndListener listener) {
    this.listener = listener;
  }

  interface AnimationEndListener {
    void onEnd();
  }
  /**
   * A helper class to manage animations for a view.
   */
  class AnimationRunner implements Runnable {
    /**
     * Keyed by caller-chosen tags; putting an existing tag replaces the old animation, and
     * getAnimation returns null for an unknown tag.
     */
    private SparseArray<DragAnimation>  animations = new SparseArray<>();

    /**
     * Set only by finishNow; the pass that finds all animations finished calls the listener once
     * and clears this flag.
     */
    private boolean restartPending;

    DragAnimation getAnimation(int tag) {
      return animations.get(tag, null);
    }

    void clearAnimations() {
      animations.clear();
    }

    void putAnimation(int tag, DragAnimation animation) {
      animations.put(tag, animation);
    }

    /**
     * Removes any queued frame callback so the runner is not posted twice, then runs one pass at
     * once. It does not cut animations short: if some are still running, the pass reposts itself
     * and the listener fires when a later pass finds them all done. With no animations stored, the
     * listener fires within this call.
     */
    void finishNow() {
      restartPending = true;
      view.removeCallbacks(this);
      run();
    }

    @Override
    public void run() {
      // Starts true so an empty set counts as finished; each animation ANDs in its own state.
      boolean finished = true;
      long time = SystemClock.uptimeMillis();
      for (int i = animations.size() - 1; i >= 0; --i) {
        int key = animations.keyAt(i);
        DragAnimation animation = animations.get(key, null);
        if (animation != null) {
          animation.updateProgress(time);
          finished &= animation.isFinished();
        }
      }
      view.invalidate();
      if (!finished) {
        view.postOnAnimation(this);
      } else if (restartPending) {
        restartPending = false;
        if(listener != null) {
          listener.onEnd();
        }
      }
    }
  }

  public static abstract class DragAnimation {
    int duration;
    long startTime;
    float progress;

    /**
     * Updates the transition progress.
     */
    void updateProgress(long time) {
      // Fraction of the duration elapsed, capped at 1. With startTime 1000, duration 300 and time
      // 1150 it is 0.5; at time 1400 it would be 1.33 and is stored as 1.
      progress = (float) (time - startTime) / duration;
      if (progress > 1.0f) progress = 1.0f;
    }

    abstract void applyTransformation(Transformation t);

    /**
     * Whether the animation is complete.
     */
    boolean isFinished() {
      long time = SystemClock.uptimeMillis();
      return startTime + duration <= time;
    }

    float getProgress() {
      return progress;
    }
  }

  public static class SlideAnimation extends DragAnimation {
    private int startX, deltaX;
    private int startY, deltaY;
    private Interpolator interpolator;

    SlideAnimation() {
      super();
      interpolator = Interpolators.DEFAULT;
    }

    void setDurationFraction(float fraction) {
      int duration = Math.round(fraction * 300);
      setDuration(duration);
    }

    void setDuration(int durationMs) {
      // Setting a duration also restarts the clock, so this call is what starts the slide; a
      // duration of exactly zero becomes 300 ms.
      startTime = SystemClock.uptimeMillis();
      this.duration = durationMs;
      if (durationMs == 0) {
        this.duration = 300;
      }
    }

    void setPositions(int startX, int deltaX, int startY, int deltaY) {
      this.startX = startX;
      this.deltaX = deltaX;
      this.startY = startY;
      this.deltaY = deltaY;
    }

    @Override
    void applyTransformation(Transformation t) {
      t.setTransformationType(Transformation.TYPE_MATRIX);
      Matrix m = t.getMatrix();
      m.reset();

      float interRatio = interpolator.getInterpolation(progress);
      // At interpolated ratio 0 the view sits at start minus delta, and at 1 it sits at start.
      // With startY 200, deltaY 50 and ratio 0.5, y is 200 - 50 * 0.5 = 175.
      float x = startX - deltaX * (1 - interRatio);
      float y = startY - deltaY * (1 - interRatio);
      m.setTranslate(x, y);
    }

    int getStartY() {
      return startY;
    }

    float getCurrentY() {
      float interRatio = interpolator.getInterpolation(progress);
      return startY - deltaY * (1 - interRatio);
    }
  }

  static class PulseScaleAnimation extends DragAnimation {
    private float pivotX, pivotY;
    private float scaleXFrom, scaleXTo;
    private float scaleYFrom, scaleYTo;
    private Interpolator interpolator;

    private boolean swapped = false;

    PulseScaleAnimation(Rect bounds) {

      pivotX = bounds.exactCenterX();
      pivotY = bounds.exactCenterY();

      scaleXFrom = 1;
      scaleXTo = 1.08f;
      scaleYFrom = 1;
      scaleYTo = 1.08f;

      interpolator = new AccelerateDecelerateInterpolator();
    }

    private void swapScales() {
      float temp = scaleXFrom;
      scaleXFrom = scaleXTo;
      scaleXTo = temp;
      temp = scaleYFrom;
      scaleYFrom = scaleYTo;
      scaleYTo = temp;
    }

    void setDuration(int durationMs) {
      startTime = SystemClock.uptimeMillis();
      this.duration = durationMs;
    }

    @Override
    void updateProgress(long time) {
      super.updateProgress(time);

      // Past the midpoint the from and to scales are swapped, so the second half heads back toward
      // 1. AccelerateDecelerateInterpolator gives 0.5 at progress 0.5, so both halves yield 1 +
      // 0.08 * 0.5 = 1.04 there and the scale stays continuous. It rises from 1 to 1.04, then
      // falls to 1.08 - 0.08 = 1 at progress 1. The swapped flag is never cleared, so this flip
      // happens at most once per instance.
      if (progress > 0.5f && !swapped) {
        swapScales();
        swapped = true;
      }
    }

    @Override
    void applyTransformation(Transformation t) {
      t.setTransformationType(Transformation.TYPE_MATRIX);
      Matrix m = t.getMatrix();
      m.reset();

      if (progress > 1) {
        progress = 1;
      }

      float interRatio = interpolator.getInterpolation(progress);
      float xScale = scaleXFrom == 1 && scaleXTo == 1 ? 1 :
          scaleXFrom + (scaleXTo - scaleXFrom) * interRatio;
      float yScale = scaleYFrom == 1 && scaleYTo == 1 ? 1 :
          scaleYFrom + (scaleYTo - scaleYFrom) * interRatio;

      m.setScale(xScale, yScale, pivotX, pivotY);
    }
  }
}
