/*
 * Builds sorted lists of Country entries from JSON, either from a raw resource in
 * getRawCountryRateItems or from the countrycode.json asset in getAll. Both paths run the same
 * steps per entry: pinyin-parse the country's name unit, derive a sort key through praseSortKey,
 * pick an A–Z or "#" first character, then sort the whole list with Country.mAscComparator. getAll
 * picks the Chinese or English name from the device locale and reports read or parse failures
 * through an optional callback.
 */
package com.lansatra.simbox.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.bean.Country;
import com.lansatra.simbox.exception.ExceptionCallback;
import com.lansatra.simbox.util.ResUtil;
import com.lansatra.simbox.util.Timber;
import com.tellenor.util.PinyinUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConuntryCodeLoader {
	public static ArrayList<Country> getRawCountryRateItems(Context context, int rawId) {
		ArrayList<Country> countryRate = new ArrayList<>();
		String rawString = ResUtil.rawRead(context, rawId);
		try {
			JSONArray jsonArray = new JSONArray(rawString);
			Locale locale = Locale.getDefault();
			int rateSize = jsonArray.length();
			for (int i=0; i<rateSize; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// telprex is read as a string and parsed to an int. A missing key gives "", and a
				// non-numeric value throws NumberFormatException, which the JSONException handler
				// below does not catch.
				String telprex = jsonObject.optString("telprex");
				Country country = new Country(Integer.valueOf(telprex), jsonObject.optString("country"), jsonObject.optString("iso2"));
				/***
				 * 进行接触unit的拼音解析
				 */
				PinyinUtil.parse(country.getNameTelleNorUnit());

				/***
				 * 生成排序key
				 */
				String sortKeytext = "#";
				//取出lowercase拼音的首字母
				//置为大写
				//判断首字母类型   英文 还是 中文
				sortKeytext = (country.getNameTelleNorUnit() != null && PinyinUtil.
						getSortKey(country.getNameTelleNorUnit()) != null) ? PinyinUtil.
						getSortKey(country.getNameTelleNorUnit()).toUpperCase() : "#";
				// The sort text is the upper-cased pinyin sort key, or "#" when there is none.
				// praseSortKey then prefixes "#" unless the text starts with a letter, so the
				// fallback ends up as "##".
				country.setSortKey(praseSortKey(sortKeytext));

				String firstChar = null;
				if (null != PinyinUtil.getFirstLetter(country.getNameTelleNorUnit())
						&& !TextUtils.isEmpty
						(PinyinUtil.getFirstLetter(country.getNameTelleNorUnit()))) {
					// Only the first character of the unit's first-letter string counts: "b…"
					// gives "B", and anything outside A–Z gives "#".
					firstChar = PinyinUtil.getFirstLetter(country.getNameTelleNorUnit()).substring(0, 1).toUpperCase();
					if (firstChar.matches("[A-Z]")) {
						country.setFirstChar(firstChar);
					} else {
						country.setFirstChar("#");
					}
				} else {
					country.setFirstChar("#");
				}

				countryRate.add(country);
			}

			/*****
			 * 如果不为空，进行集合排序
			 */
			if (null != countryRate && !countryRate.isEmpty()) {
				// 对list进行排序
				Collections.sort(countryRate, Country.mAscComparator);
			}
		} catch (JSONException e) {
			// Malformed JSON stops parsing, and the entries read so far are returned unsorted.
			e.printStackTrace();
		}
		return countryRate;
	}

	/**
	 * This performs the heavy weight parsing of the data into a model
	 */
	public static synchronized ArrayList<Country> getAll(@Nullable ExceptionCallback exceptionCallback) {
		ArrayList<Country> parseList = new ArrayList<>();
		// Read once per call, so the name language follows the locale at the time of loading.
		boolean chinese = inChina(SimboxApp.getInstance());
		try {

			InputStream resource = SimboxApp.getInstance().getResources().getAssets().open("countrycode.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(resource));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			JSONArray jsonArray = new JSONArray(sb.toString());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				String locale = object.getString("locale");

				String name = object.getString(chinese ? "zh" : "en");

				// The entry's int code becomes the country number, and the third argument is left
				// empty. getInt and getString throw JSONException when a key is missing, which
				// ends the loop.
				Country country = new Country(object.getInt("code"), object.getString(chinese ? "zh" : "en"), "");

				/***
				 * 进行接触unit的拼音解析
				 */
				PinyinUtil.parse(country.getNameTelleNorUnit());

				/***
				 * 生成排序key
				 */
				String sortKeytext = "#";
				//取出lowercase拼音的首字母
				//置为大写
				//判断首字母类型   英文 还是 中文
				sortKeytext = (country.getNameTelleNorUnit() != null && PinyinUtil.
						getSortKey(country.getNameTelleNorUnit()) != null) ? PinyinUtil.
						getSortKey(country.getNameTelleNorUnit()).toUpperCase() : "#";
				country.setSortKey(praseSortKey(sortKeytext));

				String firstChar = null;
				if (null != PinyinUtil.getFirstLetter(country.getNameTelleNorUnit())
						&& !TextUtils.isEmpty
						(PinyinUtil.getFirstLetter(country.getNameTelleNorUnit()))) {
					firstChar = PinyinUtil.getFirstLetter(country.getNameTelleNorUnit()).substring(0, 1).toUpperCase();
					if (firstChar.matches("[A-Z]")) {
						country.setFirstChar(firstChar);
					} else {
						country.setFirstChar("#");
					}
				} else {
					country.setFirstChar("#");
				}

				parseList.add(country);
				Timber.e(country.toString());
			}

			/*****
			 * 如果不为空，进行集合排序
			 */
			if (null != parseList && !parseList.isEmpty()) {
				// 对list进行排序
				Collections.sort(parseList, Country.mAscComparator);
				Timber.i(parseList.toString());
			}

			return parseList;
		} catch (IOException e) {

			// On failure, the callback (if given) is told which kind of error occurred. The list
			// returned holds the entries parsed before the failure, unsorted.
			if (exceptionCallback != null) {
				exceptionCallback.onIOException(e);
			}
			e.printStackTrace();
		} catch (JSONException e) {
			if (exceptionCallback != null) {
				exceptionCallback.onJSONException(e);
			}
			e.printStackTrace();
		}

		return parseList;
	}

	/*****
	 * 前缀加入#KEY
	 *
	 * @param keyDefault
	 * @return
	 */
	private static String praseSortKey(String keyDefault) {
		String returnS = null;
		// Keeps keys that start with an ASCII letter and marks all others with a leading "#":
		// "BEIJING" stays as it is, and "1ABC" becomes "#1ABC". Null or empty input returns null.
		if (keyDefault != null && keyDefault.length() > 0) {
			if ((keyDefault.charAt(0) >= 'a' && keyDefault.charAt(0) <= 'z') ||
					keyDefault.charAt(0) >= 'A' && keyDefault.charAt(0) <= 'Z') {
				returnS = keyDefault;
			} else {
				returnS = String.valueOf('#') + keyDefault;
			}
		}
		return returnS;
	}

	private static boolean inChina(Context context) {
		Configuration config = context.getResources()
				.getConfiguration();
		// True when the configured locale's country is CN in any letter case, as in zh_CN; zh_TW
		// gives false.
		return "CN".equalsIgnoreCase(config.locale.getCountry());
	}
}
