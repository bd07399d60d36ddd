// Stand-in for the target-tooltip library (it.sephiroth.android.library.tooltip), written from this project's callers.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text shown below an anchor view, in a layer over the activity's window, until the close
 * policy closes it.
 */
public class Tooltip {

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView((Activity) context, builder);
    }

    public enum Gravity {
        BOTTOM
    }

    /**
     * Whether a touch inside or outside the tooltip closes it, and whether the touch stops there.
     */
    public static class ClosePolicy {
        private boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /**
     * A floating animation; the tooltip stands still.
     */
    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    /**
     * What to show and when; the id becomes the text view's id.
     */
    public static class Builder {
        private final int id;
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeDelay, activateDelay, showDelay;
        private CharSequence text;
        private int maxWidth, styleId;

        public Builder(int id) {
            this.id = id;
        }

        /**
         * The tooltip goes below the anchor.
         */
        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        /**
         * Also closes the tooltip after the given ms.
         */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closePolicy = policy;
            closeDelay = milliseconds;
            return this;
        }

        /**
         * Touches close the tooltip only from this many ms after it shows.
         */
        public Builder activateDelay(long milliseconds) {
            activateDelay = milliseconds;
            return this;
        }

        public Builder showDelay(long milliseconds) {
            showDelay = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * No arrow is drawn.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        /**
         * No overlay is drawn.
         */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        /**
         * The text view's default style: framework attributes (textColor, background, padding,
         * textSize).
         */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /**
     * The tooltip: a TextView in a full-window layer added to the activity's decor view.
     */
    public static class TooltipView {
        private final Activity activity;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private FrameLayout layer;
        private long shownAt;

        private final Runnable hide = new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) layer.getParent()).removeView(layer);
                handler.removeCallbacks(this);
            }
        };

        TooltipView(Activity activity, Builder builder) {
            this.activity = activity;
            this.builder = builder;
        }

        /**
         * Shows the text after the show delay.
         */
        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attach();
                }
            }, builder.showDelay);
        }

        private void attach() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final TextView textView = new TextView(activity, null, 0, builder.styleId);
            textView.setId(builder.id);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            // Centred under the anchor, kept inside the window
            int[] anchorAt = new int[2];
            builder.anchor.getLocationInWindow(anchorAt);
            textView.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int x = anchorAt[0] + (builder.anchor.getWidth() - textView.getMeasuredWidth()) / 2;
            textView.setX(Math.max(0, Math.min(x, decor.getWidth() - textView.getMeasuredWidth())));
            textView.setY(anchorAt[1] + builder.anchor.getHeight());

            layer = new FrameLayout(activity);
            layer.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN || SystemClock.uptimeMillis() - shownAt < builder.activateDelay) {
                        return false;
                    }
                    boolean inside = event.getX() >= textView.getX() && event.getX() < textView.getX() + textView.getWidth()
                            && event.getY() >= textView.getY() && event.getY() < textView.getY() + textView.getHeight();
                    ClosePolicy policy = builder.closePolicy;
                    if (inside ? policy.insideClose : policy.outsideClose) {
                        hide.run();
                    }
                    return inside ? policy.insideConsume : policy.outsideConsume;
                }
            });
            decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shownAt = SystemClock.uptimeMillis();
            if (builder.closeDelay > 0) {
                handler.postDelayed(hide, builder.closeDelay);
            }
        }
    }
}
