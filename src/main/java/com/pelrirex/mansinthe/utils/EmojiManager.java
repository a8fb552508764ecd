/*
 * Turns slash-prefixed emoji codes in text into inline 20dp image spans, and splits the emoji set
 * into picker pages. loadEmojis must run first: it fills the name-to-drawable map that
 * buildSpannableText looks codes up in, and builds the pages. buildSpannableText scans the text
 * with a regex. replaceEmojiTokens recurses after each successful replacement and shares the
 * replaceCount field, which caps how many spans one text can get.
 */
package com.pelrirex.mansinthe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.level.LevelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

	/*
	 * 表情 名称——文件名对应关系表 如果文件名改变，key值改变
	 */
	private HashMap<String, String> emojiNameToPic = new HashMap<String, String>();
	/**
	 * Holds only emojis whose drawable name resolved to a resource ID, in array order; pages are
	 * cut from this list.
	 */
	private List<LevelInfo> emojis = new ArrayList<LevelInfo>();
	/*
	 * 表情的分页 每页表情数
	 */
	private int pageSize = 20;

	private static EmojiManager instance;

	/*
	 * 表情分页会对应一个List<LevelInfo>,页面循环显示即可
	 */
	public List<List<LevelInfo>> pages = new ArrayList<List<LevelInfo>>();

	/**
	 * get the map table
	 */
	public HashMap<String, String> getEmojiMap() {
		return emojiNameToPic;
	}

	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	private EmojiManager() {
	}

	
	/**
	 * Exceptions are only logged, so the text is returned with whatever spans were attached before
	 * the failure; replaceCount is reset here so each call gets its own cap.
	 */
	public SpannableStringBuilder buildSpannableText(Context context,
			String content) {
		replaceCount = 0;
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				content);
		// 正则表达式匹配字符串里的表情，如：/微笑
		String emojiRegex = "(/[a-zA-Z0-9\\u4e00-\\u9fa5]{1,3})";

		// Matches "/" followed by 1 to 3 ASCII letters, digits or CJK ideographs; in "hi/abcd" it
		// matches "/abc".
		Pattern emojiPattern = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
		try {
			replaceEmojiTokens(context, spannableString, emojiPattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/**
	 * Returns null for null or empty txt; otherwise the single image span covers all of txt.
	 */
	public SpannableString createEmojiSpan(Context context, int resId,
			String txt) {
		SpannableString spannable = null;
		if (TextUtils.isEmpty(txt)) {
			return spannable;
		}
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap bitmap = Bitmap.createScaledBitmap(b,
				AppUtils.dpToPx(context, 20.0F), AppUtils.dpToPx(context, 20.0F),
				true);
		ImageSpan span = new ImageSpan(context, bitmap);
		spannable = new SpannableString(txt);
		spannable.setSpan(span, 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private void log(String msg) {
	}

	private int replaceCount = 0;

	/**
	 * Each call places at most one span: the first match at or after start whose name resolves to
	 * a drawable. It then recurses with a fresh matcher from the end of that match. The loop only
	 * runs while the shared counter is below 100, so one buildSpannableText call places at most 99
	 * spans.
	 */
	private void replaceEmojiTokens(Context context,
			SpannableStringBuilder spannableString, Pattern emojiPattern,
			int start) throws Exception {
		replaceCount++;
		Matcher matcher = emojiPattern.matcher(spannableString);
		log("dealExpression spannableString = " + spannableString.toString());
		while (matcher.find() && replaceCount < 100) {
			String key = matcher.group();
			log("key = " + key + " num = " + replaceCount);
			// The fresh matcher rescans from the beginning, so matches before start were handled
			// by earlier calls.
			if (matcher.start() < start) {
				continue;
			}
			int key_length = key.length();
			log("key_length = " + key_length);
			String value = "";
			int max = 0;
			// Tries the longest prefix first, down to two characters: for "/abc" it looks up
			// "/abc", then "/ab", then "/a", but never "/" alone. Map keys must therefore include
			// the slash, and max ends as the number of trailing characters dropped.
			while (max < key_length - 1) {
				value = emojiNameToPic.get(key.substring(0,
						key_length - max));
				if (!TextUtils.isEmpty(value)) {
					break;
				}
				max++;
			}
			log("value = " + value);
			if (!TextUtils.isEmpty(value)) {
				int resId = context.getResources().getIdentifier(value,
						"drawable", context.getPackageName());
				if (resId != 0) {
					Bitmap b = BitmapFactory.decodeResource(
							context.getResources(), resId);
					Bitmap bitmap = Bitmap.createScaledBitmap(b,
							AppUtils.dpToPx(context, 20.0F),
							AppUtils.dpToPx(context, 20.0F), true);
					ImageSpan span = new ImageSpan(context, bitmap);
					// If "/abc" resolves as "/ab", max is 1, so the span covers "/ab" and scanning
					// resumes after "c".
					int end = matcher.start() + key.length();
					spannableString.setSpan(span, matcher.start(), end - max,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					if (end < spannableString.length()) {
						replaceEmojiTokens(context, spannableString,
								emojiPattern, end);
					}
					return;
				}
			}
		}
	}

	/**
	 * Pairs name i with drawable name i from two parallel arrays. A picture array shorter than the
	 * name array throws inside the try and the exception is only printed, leaving pages partly
	 * built.
	 */
	public void loadEmojis(Context context) {
		pages.clear();
		emojis.clear();
		String[] emojiNames = context.getResources().getStringArray(
				R.array.emoji_name);
		String[] emojiPics = context.getResources().getStringArray(
				R.array.emoji_pic);
		int num = emojiNames.length;
		try {
			for (int i = 0; i < num; i++) {
				emojiNameToPic.put(emojiNames[i], emojiPics[i]);
				int resId = context.getResources().getIdentifier(emojiPics[i],
						"drawable", context.getPackageName());
				if (resId != 0) {
					LevelInfo info = new LevelInfo();
					info.setLevel(resId);
					info.setLabel(emojiNames[i]);
					info.setNote(emojiPics[i]);
					emojis.add(info);
				}
			}

			log("mEmojis.size() = " + emojis.size() + " num= " + num);
			// 计算页数
			int pageCount = (int) Math.ceil(emojis.size() / (double) pageSize);
			log("pageCount = " + pageCount);
			// The page count rounds up: 45 emojis give ceil(45 / 20.0) = 3 pages.
			for (int i = 0; i < pageCount; i++) {
				pages.add(buildPage(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page i takes items [i*20, min(i*20+20, size)), pads them with blank LevelInfo to 20 and
	 * appends a delete key, so every page has 21 entries. For example, page 2 of 45 emojis holds 5
	 * emojis, 15 blanks and the delete key.
	 */
	private List<LevelInfo> buildPage(int i) {
		int start = i * pageSize;// 0,20,40
		int end = start + pageSize;// 20,40,60
		if (end > emojis.size()) {
			end = emojis.size();
		}
		List<LevelInfo> pageList = new ArrayList<LevelInfo>();
		pageList.addAll(emojis.subList(start, end));// [start, end-1]

		if (pageList.size() < pageSize) {
			for (int j = pageList.size(); j < pageSize; j++) {
				pageList.add(new LevelInfo());
			}
		}
		// add delete button
		if (pageList.size() == pageSize) {
			LevelInfo deleteKey = new LevelInfo();
			deleteKey.setLevel(R.drawable.ic_emoji_delete);
			pageList.add(deleteKey);
		}
		return pageList;
	}

}
