package com.syrelix.fishmemo.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.syrelix.fishmemo.MyApp;

public class AnimationUtils {

    /**
     * Measures at the full display width, not the parent's, with unconstrained height, so
     * getMeasuredHeight gives the wrapped content height.
     */
    public static void measureToScreenWidth(Context context, View v) {
        int maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels);
        v.measure(
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static void measureWithWidth(View view, int width) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static void collapse(final View view, int animationDuration) {
        // ValueAnimator needs API 11, above GINGERBREAD_MR1; older versions hide the view at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Direction 1 shrinks from the current measured height to 0; the width argument is
            // only used when expanding.
            ValueAnimator valueAnimator = createExpandCollapseAnimator(view, 1, 0);
            valueAnimator.setDuration(animationDuration);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only at the end, so the view stays in the layout while it
                    // shrinks.
                    view.setVisibility(View.GONE);
                }
            });
            valueAnimator.start();
        } else {
            view.setVisibility(View.GONE);
        }

    }

    public static void animateHeightTo(final View view, int animationDuration, int newHeight) {
        int startHeight = view.getHeight();
        // Starts from the height currently on screen.
        ValueAnimator valueAnimator = createHeightAnimator(view, startHeight, newHeight);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.start();
    }

    public static void animateMargins(View view, int from, int to, int duration) {
        ValueAnimator valueAnimator = createMarginAnimator(view, from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    private static ValueAnimator createHeightAnimator(final View view, int startHeight, int endHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame sets the height, pins the width to the last measured width and
                // requests layout.
                view.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                view.getLayoutParams().width = view.getMeasuredWidth();
                view.requestLayout();
            }
        });
        return valueAnimator;
    }

    private static ValueAnimator createExpandCollapseAnimator(final View view, int direction, int maxWidth) {
        // direction: 0 expand, 1 collapse
        ValueAnimator valueAnimator;
        if (direction == 0) {
            // An exact width with unspecified height gives the full content height to expand to.
            measureWithWidth(view, maxWidth);
        }
        DebugLog.debug("measuredHeight: " + view.getMeasuredHeight());
        if (direction == 0) {
            valueAnimator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
        } else {
            valueAnimator = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                view.getLayoutParams().width = view.getMeasuredWidth();
                view.requestLayout();
            }
        });
        return valueAnimator;
    }

    private static ValueAnimator createMarginAnimator(final View view, int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);

        // The layout params must be MarginLayoutParams. They are captured once, so params replaced
        // during the animation are not updated.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int margin = (Integer) valueAnimator.getAnimatedValue();

                // All four margins get the same value.
                params.setMargins(margin, margin, margin, margin);

                view.requestLayout();
            }
        });
        return valueAnimator;
    }

    public static void expand(final View view, int duration) {
        // The parent must be a laid-out ViewGroup, because its width determines the target height.
        // The view becomes visible when the animation starts and grows from 0.
        ValueAnimator valueAnimator = createExpandCollapseAnimator(view, 0, ((ViewGroup) view.getParent()).getWidth());
        valueAnimator.setDuration(duration);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public static void animateHeightToMeasured(View view, int animationDuration) {
        // Starts from the on-screen height and ends at the height measured at full display width.
        int startHeight = view.getHeight();

        AnimationUtils.measureToScreenWidth(MyApp.getInstance(), view);
        ValueAnimator valueAnimator = createHeightAnimator(view, startHeight, view.getMeasuredHeight());
        valueAnimator.setDuration(animationDuration);
        valueAnimator.start();
    }
}
