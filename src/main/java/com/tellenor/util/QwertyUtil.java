/*
 * Matching runs in two stages. The first is a case-insensitive substring test on the base text.
 * The second is a backtracking search over the pinyin units, started once from each unit index.
 * findPinyinUnits consumes the search from its front and appends matched original text to
 * matchKeyword. When a branch fails, it puts both buffers back as they were before trying the next
 * option.
 */
package com.tellenor.util;

import com.tellenor.model.PinyinBaseUnit;
import com.tellenor.model.TelleNorUnit;
import com.tellenor.model.PinyinUnit;

import java.util.List;

/**
 * Matches a typed search against a TelleNorUnit, either as plain text or through the pinyin of
 * its units. On success the unit's matchKeyword holds the matched text taken from baseData.
 */
public class QwertyUtil {
	public static boolean match(TelleNorUnit psu, String search) {

		if ((psu == null) || (search == null)) {
			return false;
		}

		if ((psu.getBaseData() == null) || (psu.getMatchKeyword() == null)) {
			return false;
		}

		// Cleared first so that matchKeyword only ever holds text found by this call.
		psu.getMatchKeyword().delete(0, psu.getMatchKeyword().length());
		// 先直接判断原字符串是否包含searchStr
		String tempSearch = search.toLowerCase();
		String tempBaseData = psu.getBaseData().toLowerCase();
		int baseIndex = tempBaseData.indexOf(tempSearch);
		if (baseIndex > -1) {
			// The slice is taken from the original base text. For example, base "Hello" with
			// search "ELL" finds index 1 in "hello" and stores "ell".
			psu.getMatchKeyword().append(
					psu.getBaseData().substring(baseIndex,
							baseIndex + tempSearch.length()));
			return true;
		}

		int unitCount = psu.getPinyinUnits().size();
		StringBuffer tempSearchStr = new StringBuffer();

		// Each unit index is tried as the starting point, so a pinyin match may begin mid-text but
		// must then run through consecutive units.
		for (int i = 0; i < unitCount; i++) {
			psu.getMatchKeyword()
					.delete(0, psu.getMatchKeyword().length());
			tempSearchStr.delete(0, tempSearchStr.length());
			tempSearchStr.append(tempSearch);
			if (true == QwertyUtil
					.findPinyinUnits(psu.getPinyinUnits(), i, 0,
							psu.getBaseData(), tempSearchStr,
							psu.getMatchKeyword())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true once searchStr is fully consumed. startSubscript picks the unit, and
	 * startPosition picks which of its base units is tried; calling again with startPosition + 1
	 * tries that unit's next alternative.
	 */
	private static boolean findPinyinUnits(List<PinyinUnit> units,
			int startSubscript, int startPosition, String baseData,
			StringBuffer searchStr, StringBuffer matchKeyword) {
		if (units == null || baseData == null || searchStr == null
				|| matchKeyword == null) {
			return false;
		}

		String str = searchStr.toString();
		// An empty remaining search means every character was matched, which ends the recursion
		// with success.
		if (str.length() <= 0) {
			return true;
		} else if (startSubscript >= units.size()) {
			return false;
		}

		// 取得一个单位
		PinyinUnit pu = units.get(startSubscript);
		if (startPosition >= pu.getPinyinBaseUnitIndex().size()) {
			return false;
		}
		// 取得对应的拼音基本单位
		PinyinBaseUnit pbu = pu.getPinyinBaseUnitIndex().get(
				startPosition);

		// Example with two units flagged isPinyin, base pinyin "zhang" and "san", and search "zs".
		// The "z" matches the first letter, is removed, and the unit's character is appended. The
		// recursion matches "s" the same way and then succeeds on the empty search, leaving both
		// characters in matchKeyword.
		if (true == pu.isPinyin()) {// 单纯的拼音的情况
			if (true == str.startsWith(String.valueOf(pbu.getPinyin()
					.charAt(0)))) {
				// 删除searchStr多余的1个字符
				searchStr.delete(0, 1);
				// matchKeyword添加pu对应的字符
				matchKeyword.append(baseData.charAt(pu.getStartPosition()));
				// 递归继续查找
				if (true == findPinyinUnits(units, startSubscript + 1, 0,
						baseData, searchStr, matchKeyword)) {
					return true;
				}
				// 还原
				searchStr.insert(0, pbu.getPinyin().charAt(0));
				matchKeyword.deleteCharAt(matchKeyword.length() - 1);
			}
			// The rest of the search is a prefix of this pinyin, such as "zha" against "zhang", so
			// the match ends inside this unit.
			if (true == pbu.getPinyin().startsWith(str)) {// pinyinData以searchStr开头
				// matchKeyword添加pu对应的字符
				matchKeyword.append(baseData.charAt(pu.getStartPosition()));
				searchStr.delete(0, searchStr.length());
				return true;
			} else if (true == str.startsWith(pbu.getPinyin())) {// pinyinData在searchStr里
				// 删除searchStr多余的字符
				searchStr.delete(0, pbu.getPinyin().length());
				// matchKeyword添加pu对应的字符
				matchKeyword.append(baseData.charAt(pu.getStartPosition()));
				// 递归继续查找
				if (true == findPinyinUnits(units, startSubscript + 1, 0,
						baseData, searchStr, matchKeyword)) {
					return true;
				}
				// 还原
				searchStr.insert(0, pbu.getPinyin());
				matchKeyword.deleteCharAt(matchKeyword.length() - 1);
			} else {
				// 递归继续判断
				if (true == findPinyinUnits(units, startSubscript,
						startPosition + 1, baseData, searchStr, matchKeyword)) {
					return true;
				}
			}
		} else {// 汉字和拼音的混合体
			// Characters are copied from baseData at the unit's start using the pinyin's lengths,
			// so the unit's text and pinyin are taken to line up character for character.
			if (true == pbu.getPinyin().startsWith(str)) {
				matchKeyword.append(baseData.substring(pu.getStartPosition(),
						pu.getStartPosition() + str.length()));
				searchStr.delete(0, searchStr.length());
				return true;
			} else if (true == str.startsWith(pbu.getPinyin())) {
				searchStr.delete(0, pbu.getPinyin().length());
				matchKeyword.append(baseData.substring(pu.getStartPosition(),
						pu.getStartPosition() + pbu.getPinyin().length()));
				// 递归继续查找
				if (true == findPinyinUnits(units, startSubscript + 1, 0,
						baseData, searchStr, matchKeyword)) {
					return true;
				}
				// 还原
				searchStr.insert(0, pbu.getPinyin());
				matchKeyword.delete(
						matchKeyword.length() - pbu.getPinyin().length(),
						matchKeyword.length());
			} else {
				// Placement anywhere inside a unit is allowed only before anything has matched.
				// Once matchKeyword has text, each later unit must match from its start, which
				// keeps the match contiguous.
				if (matchKeyword.length() <= 0) {// 如果之前没有找到拼音，则直接判断searchStr是否在该单位的字符串中
					if (true == pbu.getPinyin().contains(str)) {
						int index = pbu.getPinyin().indexOf(str);
						matchKeyword.append(baseData.substring(pu
								.getStartPosition() + index, index
								+ pu.getStartPosition() + str.length()));
						searchStr.delete(0, searchStr.length());
						return true;
					}
					// 判断searchStr是否以拼音的某个后缀开头
					int start = 0;
					int count = pbu.getPinyin().length();
					// Example with non-pinyin units "abc" then "def" and search "cde". The unit
					// "abc" does not contain the search, but its suffix "c" (start 2) is a prefix
					// of it. So "c" is consumed, and the recursion matches "de" from the start of
					// "def".
					for (; start < count; start++) {
						String tmp = pbu.getPinyin().substring(start);
						if (true == str.startsWith(tmp)) {// pinyinData在searchStr里
							// 删除searchStr多余的字符
							searchStr.delete(0, tmp.length());
							// matchKeyword添加pu对应的字符
							matchKeyword.append(baseData.substring(pu
									.getStartPosition() + start, pu
									.getStartPosition() + start + tmp.length()));
							// 递归继续查找
							if (true == findPinyinUnits(units,
									startSubscript + 1, 0, baseData,
									searchStr, matchKeyword)) {
								return true;
							}
							// 还原
							searchStr.insert(0, pbu.getPinyin()
									.substring(start));
							matchKeyword.delete(
									matchKeyword.length() - tmp.length(),
									matchKeyword.length());
						}
					}

					// 继续判断下一个
					if (true == findPinyinUnits(units, startSubscript,
							startPosition + 1, baseData, searchStr,
							matchKeyword)) {
						return true;
					}
				} else {
					// 继续判断下一个
					if (true == findPinyinUnits(units, startSubscript,
							startPosition + 1, baseData, searchStr,
							matchKeyword)) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
