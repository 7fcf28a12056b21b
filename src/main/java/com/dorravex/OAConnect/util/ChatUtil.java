/*
 * Static helpers for the chat screens. They place a message bubble beside the avatar, switch audio
 * between earpiece and speaker, and build a conversation key from a message row. They also rebuild
 * a TextView's text with clickable web links, smiley images and an optional first-line indent, and
 * save a bitmap as a JPEG under AppKeys.imageDir. Both link methods read the TextView's current
 * text, copy it with its spans cleared, and add a MyClickableSpan over each URL they accept. They
 * then pass the result through SmileyParser and hand it to setLeadingMarginText, which wraps it in
 * MyLeadingMarginSpan2 and writes it back with setText. EMOJI_ARRAY is filled once when the class
 * loads, and talkPicName is overwritten by every setTalkFileNames call.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.view.ClickableSpanTextView;
import com.dorravex.OAConnect.view.EllipsizeTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatUtil {

	/**
	 * onClick compares a view's tag with this value. A matching view has its next span click
	 * consumed: the tag is cleared to null and no link opens.
	 */
	public static final String CHAT_ONLONGCLICK_TAG = "onlongclick";
	/**
	 * Holds 120 drawable ids in order, so index n maps to emoji n written with three digits (0 to
	 * emoji000, 119 to emoji119). The list is public and mutable, and the static block below fills
	 * it once at class load.
	 */
	public static ArrayList<Integer> EMOJI_ARRAY = new ArrayList<Integer>();
	static {
		EMOJI_ARRAY.add(R.drawable.emoji000);
		EMOJI_ARRAY.add(R.drawable.emoji001);
		EMOJI_ARRAY.add(R.drawable.emoji002);
		EMOJI_ARRAY.add(R.drawable.emoji003);
		EMOJI_ARRAY.add(R.drawable.emoji004);
		EMOJI_ARRAY.add(R.drawable.emoji005);
		EMOJI_ARRAY.add(R.drawable.emoji006);
		EMOJI_ARRAY.add(R.drawable.emoji007);
		EMOJI_ARRAY.add(R.drawable.emoji008);
		EMOJI_ARRAY.add(R.drawable.emoji009);
		EMOJI_ARRAY.add(R.drawable.emoji010);
		EMOJI_ARRAY.add(R.drawable.emoji011);
		EMOJI_ARRAY.add(R.drawable.emoji012);
		EMOJI_ARRAY.add(R.drawable.emoji013);
		EMOJI_ARRAY.add(R.drawable.emoji014);
		EMOJI_ARRAY.add(R.drawable.emoji015);
		EMOJI_ARRAY.add(R.drawable.emoji016);
		EMOJI_ARRAY.add(R.drawable.emoji017);
		EMOJI_ARRAY.add(R.drawable.emoji018);
		EMOJI_ARRAY.add(R.drawable.emoji019);
		EMOJI_ARRAY.add(R.drawable.emoji020);
		EMOJI_ARRAY.add(R.drawable.emoji021);
		EMOJI_ARRAY.add(R.drawable.emoji022);
		EMOJI_ARRAY.add(R.drawable.emoji023);
		EMOJI_ARRAY.add(R.drawable.emoji024);
		EMOJI_ARRAY.add(R.drawable.emoji025);
		EMOJI_ARRAY.add(R.drawable.emoji026);
		EMOJI_ARRAY.add(R.drawable.emoji027);
		EMOJI_ARRAY.add(R.drawable.emoji028);
		EMOJI_ARRAY.add(R.drawable.emoji029);
		EMOJI_ARRAY.add(R.drawable.emoji030);
		EMOJI_ARRAY.add(R.drawable.emoji031);
		EMOJI_ARRAY.add(R.drawable.emoji032);
		EMOJI_ARRAY.add(R.drawable.emoji033);
		EMOJI_ARRAY.add(R.drawable.emoji034);
		EMOJI_ARRAY.add(R.drawable.emoji035);
		EMOJI_ARRAY.add(R.drawable.emoji036);
		EMOJI_ARRAY.add(R.drawable.emoji037);
		EMOJI_ARRAY.add(R.drawable.emoji038);
		EMOJI_ARRAY.add(R.drawable.emoji039);
		EMOJI_ARRAY.add(R.drawable.emoji040);
		EMOJI_ARRAY.add(R.drawable.emoji041);
		EMOJI_ARRAY.add(R.drawable.emoji042);
		EMOJI_ARRAY.add(R.drawable.emoji043);
		EMOJI_ARRAY.add(R.drawable.emoji044);
		EMOJI_ARRAY.add(R.drawable.emoji045);
		EMOJI_ARRAY.add(R.drawable.emoji046);
		EMOJI_ARRAY.add(R.drawable.emoji047);
		EMOJI_ARRAY.add(R.drawable.emoji048);
		EMOJI_ARRAY.add(R.drawable.emoji049);
		EMOJI_ARRAY.add(R.drawable.emoji050);
		EMOJI_ARRAY.add(R.drawable.emoji051);
		EMOJI_ARRAY.add(R.drawable.emoji052);
		EMOJI_ARRAY.add(R.drawable.emoji053);
		EMOJI_ARRAY.add(R.drawable.emoji054);
		EMOJI_ARRAY.add(R.drawable.emoji055);
		EMOJI_ARRAY.add(R.drawable.emoji056);
		EMOJI_ARRAY.add(R.drawable.emoji057);
		EMOJI_ARRAY.add(R.drawable.emoji058);
		EMOJI_ARRAY.add(R.drawable.emoji059);
		EMOJI_ARRAY.add(R.drawable.emoji060);
		EMOJI_ARRAY.add(R.drawable.emoji061);
		EMOJI_ARRAY.add(R.drawable.emoji062);
		EMOJI_ARRAY.add(R.drawable.emoji063);
		EMOJI_ARRAY.add(R.drawable.emoji064);
		EMOJI_ARRAY.add(R.drawable.emoji065);
		EMOJI_ARRAY.add(R.drawable.emoji066);
		EMOJI_ARRAY.add(R.drawable.emoji067);
		EMOJI_ARRAY.add(R.drawable.emoji068);
		EMOJI_ARRAY.add(R.drawable.emoji069);
		EMOJI_ARRAY.add(R.drawable.emoji070);
		EMOJI_ARRAY.add(R.drawable.emoji071);
		EMOJI_ARRAY.add(R.drawable.emoji072);
		EMOJI_ARRAY.add(R.drawable.emoji073);
		EMOJI_ARRAY.add(R.drawable.emoji074);
		EMOJI_ARRAY.add(R.drawable.emoji075);
		EMOJI_ARRAY.add(R.drawable.emoji076);
		EMOJI_ARRAY.add(R.drawable.emoji077);
		EMOJI_ARRAY.add(R.drawable.emoji078);
		EMOJI_ARRAY.add(R.drawable.emoji079);
		EMOJI_ARRAY.add(R.drawable.emoji080);
		EMOJI_ARRAY.add(R.drawable.emoji081);
		EMOJI_ARRAY.add(R.drawable.emoji082);
		EMOJI_ARRAY.add(R.drawable.emoji083);
		EMOJI_ARRAY.add(R.drawable.emoji084);
		EMOJI_ARRAY.add(R.drawable.emoji085);
		EMOJI_ARRAY.add(R.drawable.emoji086);
		EMOJI_ARRAY.add(R.drawable.emoji087);
		EMOJI_ARRAY.add(R.drawable.emoji088);
		EMOJI_ARRAY.add(R.drawable.emoji089);
		EMOJI_ARRAY.add(R.drawable.emoji090);
		EMOJI_ARRAY.add(R.drawable.emoji091);
		EMOJI_ARRAY.add(R.drawable.emoji092);
		EMOJI_ARRAY.add(R.drawable.emoji093);
		EMOJI_ARRAY.add(R.drawable.emoji094);
		EMOJI_ARRAY.add(R.drawable.emoji095);
		EMOJI_ARRAY.add(R.drawable.emoji096);
		EMOJI_ARRAY.add(R.drawable.emoji097);
		EMOJI_ARRAY.add(R.drawable.emoji098);
		EMOJI_ARRAY.add(R.drawable.emoji099);
		EMOJI_ARRAY.add(R.drawable.emoji100);
		EMOJI_ARRAY.add(R.drawable.emoji101);
		EMOJI_ARRAY.add(R.drawable.emoji102);
		EMOJI_ARRAY.add(R.drawable.emoji103);
		EMOJI_ARRAY.add(R.drawable.emoji104);
		EMOJI_ARRAY.add(R.drawable.emoji105);
		EMOJI_ARRAY.add(R.drawable.emoji106);
		EMOJI_ARRAY.add(R.drawable.emoji107);
		EMOJI_ARRAY.add(R.drawable.emoji108);
		EMOJI_ARRAY.add(R.drawable.emoji109);
		EMOJI_ARRAY.add(R.drawable.emoji110);
		EMOJI_ARRAY.add(R.drawable.emoji111);
		EMOJI_ARRAY.add(R.drawable.emoji112);
		EMOJI_ARRAY.add(R.drawable.emoji113);
		EMOJI_ARRAY.add(R.drawable.emoji114);
		EMOJI_ARRAY.add(R.drawable.emoji115);
		EMOJI_ARRAY.add(R.drawable.emoji116);
		EMOJI_ARRAY.add(R.drawable.emoji117);
		EMOJI_ARRAY.add(R.drawable.emoji118);
		EMOJI_ARRAY.add(R.drawable.emoji119);
	}

	/**
	 * Reuses the layout params already on videoLinear, so they must be RelativeLayout.LayoutParams
	 * or the cast throws. Any rules already on those params stay in place alongside RIGHT_OF. The
	 * width argument is in dp and is converted to px.
	 */
	public static void setViewRecW(Context cxt, ChatViewHolder holder, int width) {
		//设置当前类型为收到的消息
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.videoLinear.getLayoutParams();
		param.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
		param.width = Utils.dip2px(cxt, width);
		holder.videoLinear.setLayoutParams(param);
	}

	/**
	 * Builds fresh params, which drops every rule set earlier, including a RIGHT_OF from
	 * setViewRecW. The width is converted from dp and the height wraps content.
	 */
	public static void setViewSendW(Context cxt, ChatViewHolder holder, int width) {
		//设置当前类型为发送的消息
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Utils.dip2px(cxt, width), ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.LEFT_OF, holder.avatar.getId());
		holder.videoLinear.setLayoutParams(param);
	}

	/**
	 * Routes audio to the earpiece with call mode and the speaker off. setModeNormal below sets
	 * both values back to normal mode with the speaker on.
	 */
	public static void setInCall(Context context) {
		AudioManager aM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		aM.setMode(AudioManager.MODE_IN_CALL);
		aM.setSpeakerphoneOn(false);
	}

	public static void setModeNormal(Context context) {
		AudioManager aM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		aM.setMode(AudioManager.MODE_NORMAL);
		aM.setSpeakerphoneOn(true);
	}

	/**
	 * Throws NullPointerException if msgList_account_type or, for the Chat type, msgList_Source is
	 * null; other null fields are concatenated as "null".
	 */
	public static String getChatMessageKey(ChatMessageList chatModel) {
		String key = "";
		// Chat keys order the pair by msgList_Source. With source "0", from "a" and to "b" give
		// "a-b-" plus the type. With any other source, from "b" and to "a" give the same "a-b-"
		// prefix, so both directions share one key.
		if (chatModel.msgList_account_type.equals(ChatAccountType.Chat.toString())) {
			if (chatModel.msgList_Source.equals("0")) {
				key = chatModel.msgList_from + "-" + chatModel.msgList_to + "-" + chatModel.msgList_account_type;
			} else {
				key = chatModel.msgList_to + "-" + chatModel.msgList_from + "-" + chatModel.msgList_account_type;
			}
		} else {
			// Every non-Chat type is keyed by public id alone, so all messages of one public
			// account share a key.
			key = chatModel.msgList_publicid + "-" + chatModel.msgList_account_type;
		}
		return key;
	}

	/**
	 * 正则与表情处理。
	 */
	public static void setLinktfy(TextView textView, String jid, String nickName, String headIcon) {
		// Defaults: no first-line indent, smiley size 20, empty post id, not collected.
		setLinktfy(textView, false, 20, jid, nickName, headIcon, "", false);
	}

	public static void setLinktfyCircle(TextView textView, boolean jing, String archivesID, String nickName, String icon, String postID, boolean isCollect) {
		int size = 16;
		// The mask only takes effect on the next setText. Whichever mask is set last before
		// setLeadingMarginText runs is the one applied to the rebuilt text.
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Copying and then clearing drops every span of the old text, so only the
			// MyClickableSpans added below and the smiley spans from addSmileySpans4 end up on the
			// result.
			style.clearSpans();// should clear old spans
			if (urls != null && urls.length > 0) {
				// Each URL is checked in turn, and every branch calls setLeadingMarginText, so
				// with several URLs the text is set once per URL and the last iteration's result
				// is what shows. Branches that read textView.getText() see the text written by the
				// previous iteration. The style builder keeps the custom spans added so far.
				// Positions come from sp, the spanned text read before the loop, so they stay
				// valid after setText.
				for (URLSpan url : urls) {
					String webUrl = url.getURL();
					// A URL gets a custom span when WEB_URL finds a match and either it has no
					// letters and no Chinese, or it has letters and checkBlank is false. A URL
					// with Chinese but no letters is never linked.
					if (RegexUtil.isContainChinese(webUrl)) {
						// 中文
						if (RegexUtil.isContainLetter(webUrl)) {
							//字匹配后是否有空字符等情况
							if (RegexUtil.checkBlank(webUrl)) {
								textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
								setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
							} else {
								Matcher m = RegexUtil.WEB_URL.matcher(webUrl);
								if (m.find()) {
									// 使用自定义的ClickableSpan
									MyClickableSpan myURLSpan = new MyClickableSpan(webUrl, archivesID, nickName, icon, postID, isCollect);
									style.setSpan(myURLSpan, sp.getSpanStart(url),
											sp.getSpanEnd(url),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(style, size), jing);
								} else {
									textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
									setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
								}
							}
						} else {
							textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
							setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
						}
					} else {
						// 英文
						if (RegexUtil.isContainLetter(webUrl)) {
							//字匹配后是否有空字符等情况
							if (RegexUtil.checkBlank(webUrl)) {
								textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
								setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
							} else {
								Matcher m = RegexUtil.WEB_URL.matcher(webUrl);
								if (m.find()) {
									MyClickableSpan myURLSpan = new MyClickableSpan(webUrl, archivesID, nickName, icon, postID, isCollect);
									style.setSpan(myURLSpan, sp.getSpanStart(url),
											sp.getSpanEnd(url),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(style, size), jing);
								} else {
									textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
									setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
								}

							}
						} else {
							//不含字母直接匹配
							Matcher m = RegexUtil.WEB_URL.matcher(webUrl);
							if (m.find()) {
								MyClickableSpan myURLSpan = new MyClickableSpan(webUrl, archivesID, nickName, icon, postID, isCollect);
								style.setSpan(myURLSpan, sp.getSpanStart(url),
										sp.getSpanEnd(url),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(style, size), jing);
							} else {
								textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
								setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
							}
						}
					}
				}
			} else {
				textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
				setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
			}
		} else {
			textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
			setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
		}
	}

	/**
	 * jid, nickName, icon, postId and isCollect are not used here; they are passed to each
	 * MyClickableSpan and reach WebViewUtil on click.
	 */
	public static void setLinktfy(TextView textView, boolean jing, int size, String jid, String nickName, String icon, String postId, boolean isCollect) {
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		// 让链接可以点击
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// Linkify adds a URLSpan for each match of this pattern, with "http:" passed as the
		// scheme. The same expression is repeated in tempPactter below; keep the two in step.
		Pattern patternWeb = Pattern.compile("(https?://)?((?:(\\w+-)*\\w+)\\.)+(?:com|org|net|edu|gov|biz|info|name|museum|[a-z]{2})(\\/?\\w?-?=?_?\\??&?)+[\\.]?[a-z0-9\\?=&_\\-%#]*");
		String scheme = "http:";
		Linkify.addLinks(textView, patternWeb, scheme);
		// 获取到原文本
		CharSequence text = textView.getText();
		int end = text.length();
		if (text instanceof Spannable) {

			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			boolean isURL = false;
			// Each URLSpan accepted as a URL or IP address gets a MyClickableSpan at its original
			// bounds. Rejected ones vanish because style's spans were cleared.
			for (URLSpan url : urls) {
				//判断是不是网址
				String tempPactter = "(https?://)?((?:(\\w+-)*\\w+)\\.)+(?:com|org|net|edu|gov|biz|info|name|museum|[a-z]{2})(\\/?\\w?-?=?_?\\??&?)+[\\.]?[a-z0-9\\?=&_\\-%#]*";
				if (RegexURLUtil.IsUrl(url.getURL(), tempPactter) || RegexURLUtil.IsIP(url.getURL())) {
					// 使用自定义的ClickableSpan
					MyClickableSpan myURLSpan = new MyClickableSpan(url.getURL(), jid, nickName, icon, postId, isCollect);
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isURL = true;
				}
			}
			// No URL was accepted, including when there were no URLSpans at all, so the address
			// mask is in force when the text is set.
			if (!isURL) {
				textView.setAutoLinkMask(Linkify.MAP_ADDRESSES);
			}
			setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(style, size), jing);
		} else {
			// Plain non-spannable text gets no link spans, only smileys and the margin.
			setLeadingMarginText(textView, SmileyParser.getInstance().addSmileySpans4(textView.getText(), size), jing);
		}
	}

	/**
	 * jing selects a 23dp indent on the first line; otherwise the margin is 0. The setText call
	 * here is where the TextView's current auto-link mask is applied.
	 */
	private static void setLeadingMarginText(TextView t, CharSequence charSequence, boolean jing) {
		SpannableString mSpanStr = new SpannableString(charSequence);
		MyLeadingMarginSpan2 span;
		if (jing) {
			span = new MyLeadingMarginSpan2(1, 23);
		} else {
			span = new MyLeadingMarginSpan2(1, 0);
		}
		// The span covers the whole text, so the layout queries it for every line. It indents only
		// as many lines as getLeadingMarginLineCount reports.
		mSpanStr.setSpan(span, 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(mSpanStr);
	}

	/**
	 * 自定义的URLSpan
	 */
	private static class MyClickableSpan extends ClickableSpan {

		private String url;
		private String jid;
		private String nickName;
		private String icon;
		private String postId;
		private boolean isCollect;

		public MyClickableSpan(String url, String jid, String nickName, String icon, String postId, boolean isCollect) {
			this.url = url;
			this.jid = jid;
			this.nickName = nickName;
			this.icon = icon;
			this.postId = postId;
			this.isCollect = isCollect;
		}

		/**
		 * Overrides the base behaviour without calling super, so the link is drawn with neither an
		 * underline nor the link colour, matching the surrounding text.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);// 去除默认的下划线
		}

		/**
		 * The long-click tag is checked first so that a long press is not followed by opening the
		 * page. The two custom text view types may refuse the link and handle the tap as a text
		 * click instead; any other view opens the URL directly.
		 */
		@Override
		public void onClick(View view) {
			if (view.getTag() != null && CHAT_ONLONGCLICK_TAG.equals(view.getTag().toString())) {
				view.setTag(null);
			} else if (view instanceof ClickableSpanTextView) {
				if (((ClickableSpanTextView) view).canOpenLink()) {
					WebViewUtil.ToNewProcessWebActivity(url, jid, nickName, icon, postId, isCollect);
				} else {
					((ClickableSpanTextView) view).handleTextClick();
				}
			} else if (view instanceof EllipsizeTextView) {
				if (((EllipsizeTextView) view).canOpenLink()) {
					WebViewUtil.ToNewProcessWebActivity(url, jid, nickName, icon, postId, isCollect);
				} else {
					((EllipsizeTextView) view).handleTextClick();
				}
			} else {
				WebViewUtil.ToNewProcessWebActivity(url, jid, nickName, icon, postId, isCollect);
			}
		}
	}


	/**
	 * 实现第一行有边距
	 */
	private static class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
		/**
		 * Margin in dp, converted to px on each query.
		 */
		private int margin;
		/**
		 * Number of leading lines that are indented.
		 */
		private int lines;

		public MyLeadingMarginSpan2(int lines, int margin) {
			this.lines = lines;
			this.margin = margin;
		}

		@Override
		public int getLeadingMargin(boolean first) {
			return first ? DeviceUtil.dp2px(margin) : 0;
		}

		/**
		 * Left empty: the span only reserves space and draws nothing in it.
		 */
		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
		}

		@Override
		public int getLeadingMarginLineCount() {
			return lines;
		}
	}


	/**
	 * Saves at full JPEG quality; the bitmap is recycled just as in saveCompressPic.
	 */
	public static String saveChatPic(Bitmap bitmap) {
		return ChatUtil.saveCompressPic(bitmap, 100);
	}

	/**
	 * quality is the JPEG quality from 0 to 100. The bitmap is recycled on every path, so callers
	 * must not use it afterwards. Null is returned if the write failed.
	 */
	public static String saveCompressPic(Bitmap bitmap, int quality) {
		// The mkdirs result is ignored. If the directory cannot be made, opening the stream
		// throws, the catch below handles it, and null is returned.
		File myCaptureFile = new File(AppKeys.imageDir);
		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdirs();
		}
		// Builds the name from setTalkFileNames, which also updates the shared talkPicName.
		String filepath = myCaptureFile + "/" + setTalkFileNames();
		File f = new File(filepath);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(f));
			// A false result from compress is turned into an exception so that it takes the same
			// cleanup path as an I/O error.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)) {
				throw new IOException("compress failed");
			}
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
			filepath = null;
		} finally {
			// The stream is closed and then the bitmap is recycled, whether the write succeeded or
			// not.
			try {
				if (bos != null) {
					bos.close();
				}
				bitmap.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filepath;
	}

	/**
	 * Last generated picture name, shared by all callers and replaced on every call of
	 * setTalkFileNames.
	 */
	public static String talkPicName;

	/**
	 * Yields "IMG_" followed by an 8-digit date, "_", a 6-digit time, "_", the epoch milliseconds
	 * and "_talk.jpg". The date and the milliseconds come from two separate clock reads. The
	 * formatter uses the default locale and time zone.
	 */
	static public String setTalkFileNames() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		talkPicName = dateFormat.format(date) + "_" + System.currentTimeMillis() + "_talk.jpg";
		return talkPicName;
	}
}
