/*
 * Replaces the URL links in a TextView that already shows its text with PublicAccountLinkSpan
 * instances, so a tap goes to public-account command handling instead of the default link
 * behaviour. Build with create, then call linkify once the text is set.
 */
package com.dorravex.OAConnect.ui.publicaccount;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.util.MyLogUtil;

public class PublicAccountLinkHandler {
	private Context context;
	private String unusedText = "";                 //暂时无用
	private TextView textView;

	public PublicAccountLinkHandler(Context ctx) {
		this.context = ctx;
		
		// This TextView and its autolink mask are replaced by the view passed to linkify.
		textView = new TextView(context);


		textView.setAutoLinkMask(Linkify.ALL);       
	}

	public static PublicAccountLinkHandler create(Context ctx) {
		return new PublicAccountLinkHandler(ctx);
	}

	/**
	 * Only Spannable text is rewritten, and link positions come from spans it already carries, so
	 * plain String text is left as it is. Exceptions are caught and printed.
	 */
	public void linkify(TextView html_textView,PublicAccount_ChatMessage message) {
		
		try {
			this.textView = html_textView;

			// Without LinkMovementMethod the TextView does not deliver taps to
			// ClickableSpan.onClick.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = textView.getText();                          
			MyLogUtil.i("PublicAccountMessageCommand---text:" + text);
			if (text instanceof Spannable) {                               
				int end = text.length();
				Spannable sp = (Spannable) textView.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(
						text);

				// The copy keeps the text but clearSpans drops every copied span, formatting
				// included, so only the new link spans remain.
				style.clearSpans();                
				for (URLSpan url : urls) {
					MyLogUtil.i("PublicAccountMessageCommand---url:" + url);
					PublicAccountLinkSpan myURLSpan = new PublicAccountLinkSpan(
							url.getURL(),message, context);
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
				}
				textView.setText(style);					
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}
}
