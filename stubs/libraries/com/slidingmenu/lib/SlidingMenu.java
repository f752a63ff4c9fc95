package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a menu
 * view behind the content view; toggle() slides the content aside to show the menu and back.
 * Fade, touch mode and dragging are accepted but not drawn.
 */
public class SlidingMenu extends FrameLayout {

	public interface OnClosedListener {
		public void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private boolean menuShowing;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content);
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	/**
	 * Switches at once with no slide, unlike the library.
	 */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		// The content keeps behindOffset pixels of its left side on screen.
		above.setTranslationX(Math.max(getWidth() - behindOffset, 0));
	}

	/**
	 * Closes the menu; the OnClosedListener hears of it when the menu was open.
	 */
	public void showContent() {
		boolean wasShowing = menuShowing;
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		if (wasShowing && onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
	}

	public void setFadeDegree(float fadeDegree) {
	}

	public void setTouchModeAbove(int touchMode) {
	}
}
