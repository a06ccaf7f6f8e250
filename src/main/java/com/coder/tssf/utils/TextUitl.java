/*
 * Checks text for emoji-like characters one code point at a time.
 */
package com.coder.tssf.utils;

/**
 * 文本判断
 */
public class TextUitl {

	/** 是否含有表情符号（代理对或普通文字以外的符号） */
	public static boolean containsEmoji(String source) {
		int i = 0;
		while (i < source.length()) {
			int cp = source.codePointAt(i);
			// Any code point above 0xFFFF, which is written as a surrogate pair, counts as emoji.
			// So does any code point in the ranges checked by isEmojiCharacter.
			if (Character.isSupplementaryCodePoint(cp) || isEmojiCharacter(cp)) {
				return true;
			}
			// Steps past both halves of a surrogate pair, so a pair is never checked as two lone
			// surrogates.
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmojiCharacter(int cp) {
		// Example: "A©" returns true on 0x00A9, while plain letters, digits and CJK text return
		// false.
		return (cp >= 0x2100 && cp <= 0x27BF) // 字母式符号、箭头、杂项符号、丁贝符
				|| (cp >= 0x2900 && cp <= 0x2BFF) // 补充箭头、杂项符号和箭头
				|| (cp >= 0x3030 && cp <= 0x303D) || cp == 0x3297 || cp == 0x3299
				|| (cp >= 0xD800 && cp <= 0xDFFF) // 单独的代理字符
				|| (cp >= 0xFE00 && cp <= 0xFE0F) // 变体选择符
				|| cp == 0x200D || cp == 0x20E3 || cp == 0x00A9 || cp == 0x00AE;
	}
}
