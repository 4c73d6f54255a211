/*
 * Catches the finger lift on a TextView, finds the clickable span under it and routes the tap
 * through handleClick, which subclasses can override; every other event goes to
 * LinkMovementMethod's own handling.
 */
package com.pelsavia.commons.movementmethod;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod whose link taps go through handleClick, so subclasses can act on them.
 */
public class CustomMovementMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns the touch into layout coordinates by subtracting the padding and adding the
			// scroll; a tap 10 px below the top padding of a view scrolled by 200 px lands at y
			// 210.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			// Only the first of several overlapping spans gets the tap, and returning true keeps
			// the superclass from firing the link a second time.
			if (links.length != 0) {
				handleClick(links[0], widget);
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	protected void handleClick(ClickableSpan click, TextView widget) {
		click.onClick(widget);
	}
}
