/*
 * Shows a draggable floating icon in its own application window over the current activity, docked
 * to the left or right screen edge. setShown adds or removes the window through WindowManager and
 * reuses any saved position. Touches go through onTouch to the down, move and up handlers, which
 * move the window by rewriting its layout params. On release, settle animates x to the nearer
 * edge, then tilts and fades the inner BRFloating and shifts it half off-screen. A tap that never
 * moved opens a ControlCenterPanel. screenWidth, screenHeight, ballSize, onLeftSide, yRatio,
 * dragged and savedParams are shared by all of these steps.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.core.ActivityTracker;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements View.OnTouchListener {

    /**
     * The singleton is built at class load through the private constructor, so AppContextHolder
     * must already hold a context the first time this class is touched.
     */
    private static BRUIFloating sInstance = new BRUIFloating();
    private static final int ROTATION_ANGLE = 45;

    private BRFloating floatingView;

    private int margin = 4; //悬浮图标离屏幕的间距
    private int screenWidth; //屏幕的宽度
    private int screenHeight; //屏幕的高度
    /**
     * Written on each touch up as params.y / screenHeight, for example 600 / 1800 = 0.333, and
     * reapplied by setShown and settle so the icon keeps its relative height when the screen size
     * changes.
     */
    private float yRatio = 1.0f / 3.0f; // 记录悬浮图标纵向位置占屏幕高度的比例
    private boolean onLeftSide = true; // 记录悬浮窗是否在左侧
    /**
     * Set only in onLayout; it stays 0 until the first layout, so clamps and snap targets computed
     * before then use 0.
     */
    private int ballSize; // 记录图标大小

    /**
     * Starts true, so the first settle after showing always takes the animated snap branch.
     */
    private boolean dragged = true;
    private float touchDownX, touchDownY; // 记录触摸点的位置
    private float touchOffsetX, touchOffsetY; // 记录触摸点相对窗口位置的偏移
    //保存窗口参数
    private WindowManager.LayoutParams savedParams = null;

    private WindowManager windowManager;
    private ControlCenterPanel controlCenter;
    private boolean attached;

    private ValueAnimator snapAnimator;

    /**
     * Posted by setShown once the view is added, and removed from the queue before the view is
     * taken out, so a pending settle never runs on a detached window.
     */
    private final Runnable settleRunnable = new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
            settle();
        }
    };

    public static BRUIFloating getInstance() {
        return sInstance;
    }

    private BRUIFloating() {
        this(AppContextHolder.getContext());
    }

    public BRUIFloating(Context context) {
        this(context, null);
    }

    public BRUIFloating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIFloating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The 48dp child sits inside a wrap_content frame, so the window size follows the icon, which
     * onLayout then records as ballSize.
     */
    private void init(Context context, AttributeSet attrs) {
        int imageSize = BRUtils.dpToPx(48);
        margin = BRUtils.dpToPx(margin);
        setOnTouchListener(this);
        LayoutParams layoutParams = new LayoutParams(imageSize, imageSize);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        floatingView = new BRFloating(context);
        addView(floatingView, layoutParams);
    }

    /**
     * Screen size is re-read on every call. An attached icon is always removed first, and it is
     * re-added only when shown is true, so calling with true also refreshes the window.
     */
    public synchronized void setShown(boolean shown) {
        try {
            final ControlCenterView controlCenterView = ControlCenterView.instance;
            // While the control center panel or view is showing, a request to show returns early
            // and leaves the icon as it is. A request to hide is not blocked.
            if (shown && (BRUtils.isNotEmpty(controlCenter) && controlCenter.isShowing() || BRUtils.isNotEmpty(controlCenterView) && controlCenterView.isShowing())) {
                BRLogger.d("Control center in reality");
                return;
            }
            screenWidth = BRUtils.getScreenWidth();
            screenHeight = BRUtils.getScreenHeight();
            // Stays true until the end of this method, and onTouch ignores events while it is set.
            attached = BRUtils.isNotEmpty(getParent());
            // An attached icon is always removed. Params are saved only if none are pending, so
            // params kept by a failed updateLayout are not replaced.
            if (attached) {
                removeCallbacks(settleRunnable);
                if (BRUtils.isEmpty(savedParams)) {
                    savedParams = (WindowManager.LayoutParams) getLayoutParams();
                }
                // Uses the manager stored by the previous show, which may belong to a different
                // activity from the one used below.
                windowManager.removeViewImmediate(this);
            }
            if (shown) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and outside touches reach the
                // activity underneath, while touches on the icon itself still arrive here.
                params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.gravity = Gravity.LEFT | Gravity.TOP;
                if (BRUtils.isNotEmpty(savedParams)) {
                    // 使用上一次记录的位置
                    params.x = savedParams.x;
                    params.y = savedParams.y;
                } else {
                    // 初始化位置在y轴偏上的位置
                    params.x = (int) getX();
                    // 如果是横屏，则定位于中心点，否则为1/5
                    params.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2);
                }
                // Fetched from the current activity on each show and kept for later updates and
                // removal, so the window belongs to that activity.
                windowManager = (WindowManager) ActivityTracker.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, params);
                //Absolute positioning. Compatible with multiple platforms, to ensure that the position is correct
                if (screenHeight * yRatio != params.y) {
                    setY(screenHeight * yRatio);
                }
                //Settle the position once the view has been added
                post(settleRunnable);
                // Cleared once applied, so a position saved earlier is used for only one show.
                savedParams = null;
            }
            attached = false;
        } catch (Throwable e) {
            BRLogger.e(e, "Hover ball operation failed");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ballSize = Math.min(getWidth(), getHeight());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are ignored while the view has no window or while setShown is running.
        if (BRUtils.isEmpty(getParent()) || attached) return false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(motionEvent);
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(motionEvent);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return onTouchUp(motionEvent);
            default:
                return false;
        }
    }

    private boolean onTouchDown(MotionEvent motionEvent) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        touchDownX = motionEvent.getRawX();
        touchDownY = motionEvent.getRawY();
        // The offset keeps the point where the finger grabbed the icon: a raw x of 130 on a window
        // at x 100 gives 30, so a move to raw x 230 places the window at 200.
        touchOffsetX = touchDownX - layoutParams.x;
        touchOffsetY = touchDownY - layoutParams.y;
        // Touch to restore the default state
        setDefaultFloatingState(true);
        //preparation icon
        floatingView.setX(0);
        return true;
    }

    private boolean onTouchMove(MotionEvent motionEvent) {
        float currentX = motionEvent.getRawX();
        float currentY = motionEvent.getRawY();
        // Intercept the touch and drag events after moving
        if (Math.abs(currentX - touchDownX) > 10 || Math.abs(currentY - touchDownY) > 10) {
            // Move the window so that the touch offset is kept
            moveTo(currentX - touchOffsetX, currentY - touchOffsetY);
        }
        // dragged turns true once the window has moved; onTouchUp uses it to tell a drag from a
        // tap.
        return dragged;
    }

    private boolean onTouchUp(MotionEvent motionEvent) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // Side is decided by the icon's centre against the screen centre: with a width of 1080,
        // ballSize 144 and x 400, 472 < 540 puts it on the left.
        onLeftSide = params.x + ballSize / 2f < screenWidth / 2f;
        yRatio = params.y / (float) screenHeight;
        // A cancelled gesture settles like a drag and never counts as a tap.
        if (dragged || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            settle();
        } else {
            // A fresh panel is created on every tap, and false is returned so the touch is not
            // reported as consumed.
            controlCenter = new ControlCenterPanel();
            controlCenter.show();
            return false;
        }
        return dragged;
    }

    /**
     * Coordinates are truncated to int, and marking dragged stops the coming touch up from
     * counting as a tap.
     */
    protected void moveTo(float x, float y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // Update the window position
        params.x = (int) x;
        params.y = (int) y;
        updateLayout(params);
        // When moving, it will not respond to other events (including click events)
        dragged = true;
    }

    public void onPositionChanged(int leftMargin) {
    }

    /**
     * Handling the position of hover icon
     */
    private void settle() {
        // isNotSnapped compares only with the right-edge x, so an icon resting at x 0 also takes
        // this branch and animates from 0 to 0.
        if (dragged || isNotSnapped()) {
            if (BRUtils.isNotEmpty(snapAnimator)) {
                snapAnimator.cancel();
            }
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            // Animates params.x over 200 ms to 0 or screenWidth - ballSize, for example 1080 - 144
            // = 936. Any snap still running is cancelled first, so two animators never write the
            // same params.
            snapAnimator = ValueAnimator
                    .ofFloat(params.x, onLeftSide ? 0f : screenWidth - ballSize)
                    .setDuration(200);
            snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is cast to int on each frame and pushed through
                    // updateLayout, so a failed frame is kept in savedParams.
                    params.x = (int) (float) animation.getAnimatedValue();
                    updateLayout(params);
                }
            });
            snapAnimator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the snap ends, the icon gets its resting tilt and alpha and is then
                    // tucked half off the edge.
                    animation.cancel();
                    setDefaultFloatingState(false);
                    tuckToEdge();
                }
            });
            snapAnimator.start();
        } else {
            // Both branches tuck the icon; the first also resets tilt and alpha when the rotation
            // is not +45.
            if (floatingView.getRotation() != ROTATION_ANGLE) {
                setDefaultFloatingState(false);
                tuckToEdge();
            } else {
                tuckToEdge();
            }
        }
        // Refresh the Y axis from the stored ratio to keep the absolute position correct
        setY(screenHeight * yRatio);
        // Reset here rather than on touch down, so the next gesture that never passes the slop
        // counts as a tap.
        dragged = false;
    }

    private void tuckToEdge() {
        // Shifts the inner view by half an icon outward, -72 on the left or +72 on the right for a
        // 144 px ball. onTouchDown undoes this with setX(0).
        int direction = onLeftSide ? -ballSize : ballSize;
        floatingView.animate().translationX(direction / 2).setListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.cancel();
            }
        }).start();
    }

    /**
     * Errors are swallowed. The rejected params are kept in savedParams, and setShown reuses them
     * and will not overwrite them on removal.
     */
    private void updateLayout(WindowManager.LayoutParams params) {
        try {
            windowManager.updateViewLayout(this, params);
        } catch (Throwable e) {
            // if failed then remember the params for the next time it is shown
            savedParams = params;
            BRLogger.w(e);
        }
    }

    //Absolute positioning. Compatible with multiple platforms, to ensure that the position is correct
    @Override
    public void setY(float y) {
        // Overrides View.setY to move the window rather than translate the view, clamping to [0,
        // screenHeight - ballSize]: -20 becomes 0, and 1900 with a height of 1920 and ballSize 144
        // becomes 1776.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (y < 0) {
            layoutParams.y = (int) Math.max(y, 0);
        } else {
            layoutParams.y = (int) Math.min(y, screenHeight - ballSize);
        }
        updateLayout(layoutParams);
    }

    private void setDefaultFloatingState(boolean activation) {
        // While touched, the icon sits upright at full alpha; at rest it leans +45 on the left or
        // -45 on the right at 0.6 alpha.
        floatingView.setRotation(activation ? 0 : (onLeftSide ? 1 : -1) * ROTATION_ANGLE);
        floatingView.setAlpha(activation ? 1.0f : 0.6f);
    }

    /**
     * True for any x other than the right-edge snap target screenWidth - ballSize.
     */
    private boolean isNotSnapped() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        return params.x != screenWidth - ballSize;
    }

    // ignored interface
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Reflects the last touch up, and is true before any touch.
     */
    public boolean isOnLeftSide() {
        return onLeftSide;
    }

    /**
     * A no-op base class, so the listeners above need to override only onAnimationEnd.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
