package ui.tutorial.overlay.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * TutorialOverlay is the project's own one-time hint view (written from its caller,
 * AppUtils.showTutorial): a mask drawn over the whole activity with a round hole around a target
 * view, a content text next to the hole and a dismiss text. The Builder's build() adds the overlay
 * to the activity's window at once, since the caller only builds it; the overlay removes itself
 * when the dismiss text is tapped, or on any touch when dismissOnTouch is set.
 */
public class TutorialOverlay extends FrameLayout {

    private View target;
    private boolean dismissOnTouch;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final LinearLayout textLayout;
    private final TextView contentView;
    private final TextView dismissView;
    private final int margin;

    public TutorialOverlay(Context context) {
        super(context);
        setWillNotDraw(false);
        // The overlay takes every touch, so the screen below cannot be used while it is shown.
        setClickable(true);
        margin = dp(16);
        maskPaint.setStyle(Paint.Style.FILL);

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(margin, margin, margin, margin);

        contentView = new TextView(context);
        contentView.setTextColor(0xFFFFFFFF);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textLayout.addView(contentView);

        dismissView = new TextView(context);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissView.setPadding(0, margin, 0, 0);
        dismissView.setGravity(Gravity.END);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textLayout.addView(dismissView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(textLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The target's bounds in this overlay's coordinates; empty when there is no target.
     */
    private int[] targetBounds() {
        if (target == null || target.getWidth() == 0) {
            return null;
        }
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        target.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        int left = targetPos[0] - ownPos[0];
        int top = targetPos[1] - ownPos[1];
        return new int[]{left, top, left + target.getWidth(), top + target.getHeight()};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The texts go below a target in the upper half of the screen and above one in the lower
        // half.
        int[] b = targetBounds();
        if (b == null) {
            textLayout.setY((getHeight() - textLayout.getHeight()) / 2f);
        } else if ((b[1] + b[3]) / 2 < getHeight() / 2) {
            textLayout.setY(b[3] + margin);
        } else {
            textLayout.setY(b[1] - margin - textLayout.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Even-odd filling of the full rectangle plus a circle leaves the circle unmasked.
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        int[] b = targetBounds();
        if (b != null) {
            float radius = Math.max(b[2] - b[0], b[3] - b[1]) / 2f + margin / 2f;
            maskPath.addCircle((b[0] + b[2]) / 2f, (b[1] + b[3]) / 2f, radius, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Removes the overlay from the window; a second call does nothing.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {

        private final Activity activity;
        private final TutorialOverlay overlay;

        public Builder(Activity activity) {
            this.activity = activity;
            this.overlay = new TutorialOverlay(activity);
        }

        public Builder setTarget(View target) {
            overlay.target = target;
            return this;
        }

        public Builder setDismissText(String text) {
            overlay.dismissView.setText(text);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            overlay.dismissView.setTextColor(color);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            overlay.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setMaskColor(int color) {
            overlay.maskPaint.setColor(color);
            return this;
        }

        public Builder setContentText(String text) {
            overlay.contentView.setText(text);
            return this;
        }

        /**
         * Shows the overlay over the whole window of the activity and returns it.
         */
        public TutorialOverlay build() {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return overlay;
        }
    }
}
