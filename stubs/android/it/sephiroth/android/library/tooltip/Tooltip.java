/*
 * The popup always opens below the anchor whatever gravity the builder is given, while the library
 * places it on the gravity's side.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the android-target-tooltip library (not served): shows the text in a popup below
 * its anchor, in the given style, after the show delay, and closes it after the close policy's
 * time. Arrow, overlay, fade and animation settings are taken and not drawn.
 */
public final class Tooltip {

    public static TooltipView make(final Context context, final Builder builder) {
        return new TooltipView() {
            @Override
            public void show() {
                builder.anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (builder.anchor.getWindowToken() == null) {
                            return;
                        }
                        TextView textView = new TextView(context, null, 0, builder.styleId);
                        textView.setText(builder.text);
                        textView.setMaxWidth(builder.maxWidth);
                        final PopupWindow popupWindow = new PopupWindow(textView,
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.showAsDropDown(builder.anchor);
                        builder.anchor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                            }
                        }, builder.closeDelay);
                    }
                }, builder.showDelay);
            }
        };
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public interface TooltipView {
        void show();
    }

    public static final class ClosePolicy {

        /**
         * Both policies are ignored, so touches never close the popup here, while the library
         * closes or consumes touches inside and outside as these flags say.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            return this;
        }
    }

    public static final class AnimationBuilder {

        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class Builder {

        private View anchor;
        private CharSequence text;
        private long showDelay, closeDelay;
        private int maxWidth = Integer.MAX_VALUE;
        private int styleId;

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closeDelay = milliseconds;
            return this;
        }

        /**
         * Ignored here, while the library waits this long before a touch may close the tooltip.
         */
        public Builder activateDelay(long milliseconds) {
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

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder fadeDuration(long milliseconds) {
            return this;
        }

        /**
         * Ignored here, while the library moves the tooltip to keep it on screen.
         */
        public Builder fitToScreen(boolean fit) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animationBuilder) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
