/*
 * Produces every pinyin spelling of a string by listing candidate readings for each character and
 * taking their cartesian product. getPinyin spaces out the input, maps each ideograph in
 * U+4E00–U+9FA5 to its lowercase toneless readings through pinyin4j, and keeps any other character
 * as itself. Exchange then combines the per-character lists, and a set drops duplicate spellings.
 * makeStringByStringSet joins such a set with semicolons and capitalizes the letter after each
 * space, semicolon or digit.
 */
package com.fenlevo.client.Util;

import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class Pinyin4j
{

	//进行字符串的排列
	private static String [][] DoExchange(String [][] strJaggedArray)
	{
		int MaxIndex=strJaggedArray.length;
		// Merges the first two rows into their product and recurses until one row remains. For
		// example, [[a,b],[c],[d,e]] becomes [[ac,bc],[d,e]] and then [[acd,ace,bcd,bce]].
		if(MaxIndex>=2)
		{
			int strJaggedArray0Len=strJaggedArray[0].length;
			int strJaggedArray1Len=strJaggedArray[1].length;
			String []TempArray=new String[strJaggedArray0Len*strJaggedArray1Len];

			for(int i=0,k=0;i<strJaggedArray0Len;i++)
			{
				for(int j=0;j<strJaggedArray1Len;j++)
				{
					TempArray[k]=strJaggedArray[0][i]+strJaggedArray[1][j];
					k++;
				}
			}
			// Rows from index 2 onward shift down by one, and slot 0 receives the merged row.
			String [][] NewArray=new String[MaxIndex-1][];
			for(int mm=2;mm<MaxIndex;mm++)
				NewArray[mm-1]=strJaggedArray[mm];
			NewArray[0]=TempArray;
			 
			strJaggedArray=DoExchange(NewArray);
		}else{
			return strJaggedArray;
		}
		return strJaggedArray;
	}
	
	 
	//多字符串的排列组合
	public static String [] Exchange(String [][]strJaggedArray)
	{
		String[][] NewArray=DoExchange(strJaggedArray);
		// The caller must pass at least one row, because index 0 is read directly.
		return NewArray[0];
	}
	
	public static Set getPinyin(String srcStr)
	{
		if(srcStr == null || srcStr.trim().equalsIgnoreCase("")){
			return null;
		}
		StringBuilder tempSb = new StringBuilder();
		// A space follows each non-digit character, so runs of digits stay together. For example,
		// "张3a" becomes "张 3a ".
		for (int i = 0; i < srcStr.length(); i++) {
			char tempCh = srcStr.charAt(i);
			tempSb.append(tempCh);
			if(Character.isDigit(tempCh))
				continue;
			tempSb.append(" ");
		}
		srcStr = tempSb.toString();
		Log.d("srcChar: " + srcStr);

		char[] srcChar = srcStr.toCharArray();

		HanyuPinyinOutputFormat defaultformat = new HanyuPinyinOutputFormat();
		defaultformat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultformat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultformat.setVCharType(HanyuPinyinVCharType.WITH_V);

		// There is one row per character of the spaced string, and each inserted space contributes
		// " " to every combination.
		String[][] strPinYinArray = new String[srcStr.length()][];
		for (int i = 0; i < srcChar.length; i++) {

			char ch = srcChar[i];
			String chStr = String.valueOf(ch);
			if (chStr.matches("[\\u4E00-\\u9FA5]+")) {
				try {

					// A character with several readings adds that many entries to its row, which
					// multiplies the number of combinations.
					strPinYinArray[i] = PinyinHelper
							.toHanyuPinyinStringArray(srcChar[i], defaultformat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')){
				strPinYinArray[i] = new String[1];
				strPinYinArray[i][0] = String.valueOf(srcChar[i]);
			}else{
				strPinYinArray[i] = new String[1];
				strPinYinArray[i][0] = String.valueOf(srcChar[i]);
			}
		}
		
		String[] stringArray = Exchange(strPinYinArray);
		
		// The HashSet removes duplicate spellings but has no defined order, so the joined string's
		// order can vary.
		Set stringSet = new HashSet<String>();
		
		for (int i = 0; i < stringArray.length; i++) {
			stringSet.add(stringArray[i]);
		}
		
		return stringSet;
	}
	
	public static String makeStringByStringSet(Set stringSet) {
		if (stringSet == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();

		Log.d("stringSet.size(): "+stringSet.size());
		int i = 0;
		for (String s : (Set<String>) stringSet) {
			// A counter places ";" between entries but not after the last one.
			if (i == stringSet.size() - 1) {
				str.append(s);
			} else {
				str.append(s + ";");
			}
			i++;
		}
		// 首字母大写
		int len = str.length();
		StringBuilder result = new StringBuilder();
		boolean capitalizeNext = true;
		char ch;
		for (int i1 = 0; i1 < len; i1++) {
			ch = str.charAt(i1);
			if (capitalizeNext) {
				ch = Character.toUpperCase(ch);
				result.append(ch);
			} else {
				result.append(ch);
			}
			// After a space, semicolon or digit, the next character is uppercased. For example,
			// "zhang 3a " becomes "Zhang 3A ".
			if (ch == ' ' || ch == ';' || Character.isDigit(ch)) {
				capitalizeNext = true;
			} else {
				capitalizeNext = false;
			}
		}

		return result.toString();
	}
}
