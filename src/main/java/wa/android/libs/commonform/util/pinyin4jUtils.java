/*
 * Converts text one character at a time with pinyin4j, which gives readings for a Chinese
 * character and none for any other character.
 */
package wa.android.libs.commonform.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text spelt in pinyin, for sorting names by letter.
 */
public class pinyin4jUtils {

	/**
	 * Each Chinese character becomes its first pinyin reading (lower case, no tones), joined by
	 * separator; other characters stay as they are. Null gives "".
	 */
	public static String hanziToPinyin(String text, String separator) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error counts as no reading, so the character is kept as it is.
				readings = null;
			}
			if (readings != null && readings.length > 0) {
				// The separator goes only before a reading and never first, and a kept character
				// joins the text before it. For example, "张a三" with " " gives "zhanga san".
				if (result.length() > 0) {
					result.append(separator);
				}
				// A character with several readings uses the first one.
				result.append(readings[0]);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
