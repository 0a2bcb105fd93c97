/*
 * Lays its children out as full-size pages in one horizontal row and shows one page at a time by
 * scrolling itself. onInterceptTouchEvent decides whether a gesture is a horizontal drag;
 * onTouchEvent then moves the scroll with the finger. On release it picks a page by fling speed or
 * by nearest page and animates there with a Scroller that computeScroll steps each frame.
 * mCurScreen is the page index shared by layout, snapping and the listener.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as large as the layout (the community hub has three: interaction,
 * personal, game). A horizontal fling or drag changes the page and tells the
 * OnFlingChangedListener; vertical drags stay with the lists inside the pages.
 */
public class FlipLayout extends ViewGroup
{

    public interface OnFlingChangedListener
    {
        void onFlingChanged(View v, int toScreen);
    }

    // A fling faster than this (pixels per second) turns the page whatever the drag distance.
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    /**
     * Distance in pixels a finger must travel horizontally before a drag is taken from the
     * children.
     */
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private OnFlingChangedListener mListener;

    private int mCurScreen = 0;
    private boolean mDragging = false;
    private float mLastMotionX;
    private float mDownX, mDownY;

    public FlipLayout(Context context)
    {
        this(context, null);
    }

    public FlipLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurScreen()
    {
        return mCurScreen;
    }

    public void setOnFlingChangedListener(OnFlingChangedListener listener)
    {
        mListener = listener;
    }

    /** Shows the page at once, without animation and without telling the listener. */
    public void setToScreen(int whichScreen)
    {
        // Clamped into the child range; with no children the range is empty and the index becomes
        // 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mScroller.forceFinished(true);
        mCurScreen = whichScreen;
        // Before the first layout getWidth is 0, so this scrolls to 0; onLayout then moves to
        // mCurScreen times the width.
        scrollTo(whichScreen * getWidth(), 0);
    }

    /** Scrolls to the page; the listener hears of it when the page is another one. */
    private void snapToScreen(int whichScreen)
    {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // Duration is two milliseconds per pixel, so moving 720 pixels takes 1440 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        // The listener is told when the animation starts, not when it ends.
        if (whichScreen != mCurScreen)
        {
            mCurScreen = whichScreen;
            if (mListener != null)
            {
                mListener.onFlingChanged(this, whichScreen);
            }
        }
    }

    private void snapToDestination()
    {
        int width = getWidth();
        // Rounds to the nearest page: with width 720 and scroll 400, (400 + 360) / 720 gives page
        // 1; a zero width keeps the current page and avoids dividing by zero.
        snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Asks for another frame so this keeps being called until the Scroller is done.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++)
        {
            // Every child is forced to exactly this layout's own size, which is what makes one
            // page fill the view.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.layout(left, 0, left + width, b - t);
            left += width;
        }
        // Re-aligns to the current page after a size change, but leaves a running animation alone.
        if (mScroller.isFinished())
        {
            scrollTo(mCurScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDownY = ev.getY();
                // A touch landing during a snap animation is taken at once, so the user can catch
                // the moving page.
                mDragging = !mScroller.isFinished();
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Only a mostly horizontal drag is taken from the children.
                if (dx > mTouchSlop && dx > dy)
                {
                    mDragging = true;
                    // Resets the reference point so the first move in onTouchEvent starts here and
                    // does not jump by the slop already travelled.
                    mLastMotionX = ev.getX();
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Once true, the following events go to onTouchEvent and the children get a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished())
                {
                    mScroller.abortAnimation();
                }
                mDownX = mLastMotionX = x;
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta and scrolls toward later pages; the
                // result is clamped between 0 and the last page's offset.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Positive velocity is a rightward fling; for example 800 px/s on page 1 goes to
                // page 0, while 300 px/s falls through to the nearest page.
                int velocityX = (int) mVelocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0)
                {
                    snapToScreen(mCurScreen - 1);
                }
                else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1)
                {
                    snapToScreen(mCurScreen + 1);
                }
                else
                {
                    snapToDestination();
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                endDrag();
                break;
        }
        // Always consumes, so the rest of the gesture stays with this layout.
        return true;
    }

    private void endDrag()
    {
        if (mVelocityTracker != null)
        {
            // Recycled here and obtained again by trackVelocity on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDragging = false;
    }

    private void trackVelocity(MotionEvent ev)
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

}
