/*
 * Passes HTML on to android.text.Html.fromHtml, with its own TagHandler subtype that callers can
 * name through this class.
 */
package eu.europa.ec.ehic.util;

import android.text.Spanned;

/**
 * Hands HTML on to Android's own android.text.Html.
 */
public class Html {

	public interface TagHandler extends android.text.Html.TagHandler {
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String source, android.text.Html.ImageGetter imageGetter, TagHandler tagHandler) {
		return android.text.Html.fromHtml(source, imageGetter, tagHandler);
	}
}
