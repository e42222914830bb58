/*
 * Holds exactly one child and lays it out shifted down by slideDistance (child height minus
 * visibilityHeight), so only its top visibilityHeight pixels show. Scrolling the layout up by as
 * much as slideDistance reveals the rest of the child. Drags build up scrolledDistance and move
 * the content with scrollBy. On release, the panel either toggles or falls back, with Scroller
 * animations advanced by computeScroll. expand and collapse set the expanded flag and notify the
 * SlideListener.
 */
package com.jalvavo.newcleaner.smartLock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jalvavo.newcleaner.R;

public class SlideBottomLayout extends LinearLayout {

	/** 子View**/
	private View contentView;

	private boolean expanded =false;

	/**
	 * Changed only when a SlideListener is set, and false until the first collapse.
	 */
	private boolean collapsed;

	/** 滑动到底部时可见部分的滑动距离 **/
	private float visibilityHeight;

	/**
	 * Fraction of slideDistance a drag must pass before release toggles the panel: with
	 * slideDistance 480 and 0.25, the threshold is 120 px.
	 */
	private float hideWeight = 0.25f;//权重

	/** 滑动到底部的时候顶部距离顶部为多大的距离**/
	private int slideDistance;

	/** 已经滑动的距离  **/
	private int scrolledDistance;

	private Scroller scroller;

	private boolean interceptTouch;

	/** 手指触摸屏幕时的纵坐标y  **/
	private int lastTouchY;

	/**
	 * Latest move position as an int; the local of the same name in onTouchEvent hides it.
	 */
	private int currentTouchY;

	private ShortSlideListener shortSlideListener;

	private SlideListener slideListener;

	public void setShortSlideListener(ShortSlideListener shortSlideListener) {
		this.shortSlideListener = shortSlideListener;
	}

	public SlideBottomLayout(@NonNull Context context) {
		super(context);
		// This constructor reads no attributes, so visibilityHeight stays 0 unless set later, and
		// the child is laid out entirely below the visible top.
		initScroller(context);
	}

	public SlideBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public SlideBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	public void setHideWeight(float percent){
		// Accepts only values in (0, 1]: 0 or 1.5 throws, and 1 is allowed.
		if(percent<=0||percent>1) {
			throw new IllegalArgumentException("hideWeight should belong (0f,1f]");
		}
		hideWeight = percent;
	}

	public void setVisibilityHeight(float height) {
		this.visibilityHeight = height;
	}

	/**
	 * 从资源读取参数
	 * @param context Activity上下文
	 * @param attrs
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlideBottomLayout);
		// Reads the first attribute of the SlideBottomLayout styleable, defaulting to 0.
		visibilityHeight = array.getDimension(0, 0);
		array.recycle();
		initScroller(context);

	}

	/**
	 * 初始化Scroller
	 */
	private void initScroller(Context context) {
		if (scroller == null) {
			scroller = new Scroller(context);
		}
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Exactly one child is required, because onMeasure and onLayout use contentView without
		// null checks.
		if (getChildCount() == 0 || getChildAt(0) == null) {
			throw new RuntimeException("there have no child-View in the SlideBottomLayout！");
		} else if (getChildCount() > 1) {
			throw new RuntimeException("there just alow one child-View in the SlideBottomLayout!");
		}
		contentView = getChildAt(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A 600 px child with visibilityHeight 120 gives slideDistance 480.
		slideDistance = (int) (contentView.getMeasuredHeight() - visibilityHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Continuing that example, the child spans y 480 to 1080 inside this layout, and scrolling
		// up by 480 shows all of it.
		contentView.layout(0, slideDistance, contentView.getMeasuredWidth(), contentView.getMeasuredHeight() + slideDistance);
	}

	long touchDownTime = 0L;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float currentTouchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime = System.currentTimeMillis();
				boolean consume = handleTouchDown(currentTouchY);
				// A down is consumed only when the panel is expanded or the touch falls at or
				// below slideDistance.
				if (consume) return true;
				break;
			case MotionEvent.ACTION_MOVE:
				consume = handleTouchMove(currentTouchY);
				if (consume) return false;
				break;
			case MotionEvent.ACTION_UP:
				// A release within 500 ms of the down counts as a tap and toggles without
				// handleTouchUp: down at 1000 and up at 1300 toggles.
				if (System.currentTimeMillis() - touchDownTime <= 500L) {
					toggle();
					return super.onTouchEvent(event);
				} else {
					touchDownTime = 0L;
				}
				consume = handleTouchUp(currentTouchY);
				if (consume) return true;
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 根据Scroller更新滚动位置
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller == null) {
			scroller = new Scroller(getContext());
		}
		if (scroller.computeScrollOffset()) {
			// Each frame jumps to the scroller's current y and posts another redraw until the
			// animation ends.
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	public boolean handleTouchUp(float currentTouchY) {
		// With slideDistance 480 and hideWeight 0.25, a 150 px drag toggles; a 100 px drag goes to
		// the short-slide listener, or collapses if there is none.
		if (scrolledDistance > slideDistance * hideWeight) {//已经滑动距离超过滑动距离的hideWeight比例时切换bottombar
			toggle();
		} else {//否则交给短滑监听，没有监听时关闭bottombar
			if (shortSlideListener != null)
				shortSlideListener.onShortSlide(currentTouchY);
			else
				collapse();
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every scroll change, so the listener hears the current state many times during
		// one animation.
		if (slideListener != null)
			slideListener.onSlideStateChanged(!collapsed);
	}

	/**
	 * ACTION_MOVE事件处理方法
	 * @param currentTouchY
	 * @return
	 */
	public boolean handleTouchMove(float currentTouchY) {
		this.currentTouchY = (int) currentTouchY;
		// A positive dy means the finger moved up, which opens the panel further.
		int dy = lastTouchY - this.currentTouchY;
		if (dy > 0) {//判断是上滑还是下滑
			scrolledDistance += dy;
			if (scrolledDistance > slideDistance)
				scrolledDistance = slideDistance;

			// Once clamped at slideDistance, the view stops moving and the move is reported as not
			// handled.
			if (scrolledDistance < slideDistance) {//在滑动距离内时移动view

				scrollBy(0, dy);
				lastTouchY = this.currentTouchY;
				return true;
			}
			return false;
		} else {
			// Downward drags clamp at 0 and only scroll while some distance is left.
			scrolledDistance += dy;
			if (scrolledDistance < 0)
				scrolledDistance = 0;
			if (scrolledDistance > 0)
				scrollBy(0, dy);
			lastTouchY = this.currentTouchY;
			return true;
		}
	}

	public boolean handleTouchDown(float currentTouchY) {
		lastTouchY = (int) currentTouchY;
		return (expanded || lastTouchY >= slideDistance);
	}

	public void expand(){
		startExpand();
	}

	public void collapse(){
		startCollapse();
	}

	public void close(){
	    startCollapse();
	}

	public boolean toggle(){
		if(isExpanded()){
			collapse();
		}else{
			expand();
		}
		// Returns the new state, because expand and collapse set expanded synchronously.
		return isExpanded();
	};
	public boolean isExpanded(){
		return this.expanded;
	}

	/**
	 * 展开底部菜单
	 */
	public void startExpand() {
		// scrolledDistance and expanded change at once, while the animation only reaches
		// slideDistance over the next frames.
		scroller.startScroll(0, getScrollY(), 0, slideDistance - getScrollY());
		invalidate();
		scrolledDistance = slideDistance;
        expanded=true;
		if (slideListener != null) {
			collapsed = false;
			slideListener.onSlideExpanded();
		}
	}

	public void startCollapse() {
		// Animates from the current offset back to 0.
		scroller.startScroll(0, getScrollY(), 0, -getScrollY());
		postInvalidate();
		scrolledDistance = 0;
		expanded=false;
		if (slideListener != null) {
			collapsed = true;
			slideListener.onSlideCollapsed();
		}
	}

	/**
	 * Despite its name, this sets the SlideListener, not a touch listener.
	 */
	public void setonTouchListener(SlideListener slideOnTouchListener) {
		this.slideListener = slideOnTouchListener;
	}

	public interface ShortSlideListener {
		void onShortSlide(float currentTouchY);
	}

	public interface SlideListener {
		void onSlideExpanded();

		void onSlideCollapsed();

		void onSlideStateChanged(boolean current);
	}
}
