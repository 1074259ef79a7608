/*
 * Helpers for exercise options: trimming rich option text and shrinking its images, a repeatable
 * shuffle of options seeded by an exam id, and turning drawn matching lines into per-row answers.
 * handleOptionText calls trim before resizing image spans, and sortOptionList takes its digit
 * string from getSortId at the list's length. getUserAnswer sorts the caller's record list in
 * place, and its later loops rely on that column order. All methods are static and keep no state
 * between calls.
 */
package cn.dorvemex.exerciseanalysis.common;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.dorvemex.exerciseanalysis.bean.MatchingBean;
import cn.dorvemex.exerciseanalysis.bean.OptionBean;
import cn.dorvemex.exerciseanalysis.bean.RecordBean;
import cn.dorvemex.exerciseanalysis.bean.TableBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OptionUtil {

	private static final String TAG = "OptionUtil";

	/**
	 * The width and height pairs below fit the maxWidth and maxHeight parameters of
	 * handleOptionText; the matching widths shrink as the column count grows from two to four.
	 */
	public static final int SORT_MAX_WIDTH = 400;

	public static final int SORT_MAX_HEIGHT = 270;

	public static final int MATCH_COLUMN_TWO_MAX_WIDTH = 400;

	public static final int MATCH_COLUMN_THREE_MAX_WIDTH = 300;

	public static final int MATCH_COLUMN_FOUR_MAX_WIDTH = 150;

	public static final int MATCH_MAX_HEIGHT = 270;

	/**
	 * Strips characters at or below a space from both ends while keeping spans. The same instance
	 * comes back when nothing is removed, otherwise a new builder over the kept range, so callers
	 * must use the return value.
	 */
	public static SpannableStringBuilder trim(SpannableStringBuilder src) {
		int len = src.length();
		int st = 0;

		while ((st < len) && (src.charAt(st) <= ' ')) {
			st++;
		}
		while ((st < len) && (src.charAt(len - 1) <= ' ')) {
			len--;
		}

		if (st > 0 || len < src.length()) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					src.subSequence(st, len));
			return spannableStringBuilder;
		} else {
			return src;
		}
	}

	/**
	 * Deterministic shuffle: the same exam id and list size always give the same order. Example
	 * with id 7 and options A, B, C: getSortId gives "587", so picks are 7%3=1 (B), then 8%2=0
	 * (A), then 5%1=0 (C), giving B, A, C. The caller's list is left unchanged.
	 */
	public static List<OptionBean> sortOptionList(int examId,
			List<OptionBean> list) {
		if (list == null || list.size() == 0) {
			return list;
		}
		int len = list.size();
		StringBuffer ids = getSortId(examId, list.size());
		List<OptionBean> result = new ArrayList<OptionBean>();
		List<OptionBean> tmpList = new ArrayList<OptionBean>(list);
		for (int i = 0; i < len; i++) {
			// Digits are read from the last one backward, and the modulo by the shrinking
			// remaining count keeps each index in range.
			int curPos = Integer.parseInt(String.valueOf(ids.charAt(len - i
					- 1)))
					% tmpList.size();
			OptionBean bean = tmpList.get(curPos);
			result.add(bean);
			tmpList.remove(bean);
		}
		return result;
	}

	/**
	 * Builds a digit string exactly len long. Shorter ids are extended at the front by the sum of
	 * the current first two digits mod 10; for example, 42 with len 4 becomes "642", then "0642".
	 * Ids at least len digits long keep only their last len digits, so 12345 with len 4 gives
	 * "2345".
	 */
	public static StringBuffer getSortId(int examId, int len) {
		String examIdString = String.valueOf(examId);
		int currentIDLen = examIdString.length();
		StringBuffer ids = new StringBuffer();
		if (currentIDLen < len) {
			// A one-digit id gets id+1 placed before it, so the loop has two digits to add; 7
			// seeds "87" and 9 seeds "109".
			if (currentIDLen <= 1) {
				ids.append(examId + 1);
				ids.append(examId);
			} else {
				ids.append(examId);
			}
			List<Integer> flags = new ArrayList<Integer>();
			for (int i = 0; i < ids.length(); i++) {
				flags.add(Integer.parseInt(String.valueOf(ids.charAt(i))));
			}
			while (ids.length() < len) {
				int number = (flags.get(0) + flags.get(1)) % 10;
				flags.add(0, number);
				// Prepends the new digit by reversing, appending and reversing again; flags
				// mirrors ids, so flags[0] and flags[1] are always its first two digits.
				ids.reverse().append(number).reverse();
			}
		} else {
			String examIdStr = String.valueOf(examId);
			ids.append(examIdStr.substring(
					examIdStr.length() - len, examIdStr.length()));
		}
		return ids;

	}

	/**
	 * Drops the last three digits of ids with four or more characters, so 123456 gives 123 and 999
	 * stays 999.
	 */
	public static int getReduceId(int examId) {
		String str = String.valueOf(examId);
		if(str.length()>=4) {
			str = str.substring(0, str.length()-3);
		}
		return Integer.parseInt(str);

	}
	/**
	 * 按列数将连线记录转换成匹配答案
	 */
	public static List<MatchingBean> getUserAnswer(List<RecordBean> userAnswer,int type) {
		// Sorting by the left bean's column puts every column-0 record before column 1 and column
		// 2. The forward searches from i+1 and the leftover checks below depend on this order.
		Collections.sort(userAnswer, new Comparator<RecordBean>() {
			@Override
			public int compare(RecordBean recordBean1,RecordBean recordBean2) {
				int column1 = recordBean1.getLeftBean().getTableBean().getColumn();
				int column2 = recordBean2.getLeftBean().getTableBean().getColumn();
				return column1 - column2;
			}

		});
		List<MatchingBean> userAnswer1 = new ArrayList<MatchingBean>();
		// The type is the number of columns; any other value returns an empty list.
		if (type == 2) {
			for (int i = 0; i < userAnswer.size(); i++) {
				RecordBean recordBean = userAnswer.get(i);
				TableBean tableBean1 = recordBean.getLeftBean().getTableBean();
				TableBean tableBean2 = recordBean.getRightBean().getTableBean();
				MatchingBean matchingBean = new MatchingBean();
				matchingBean.setLeft(tableBean1.getRow());
				matchingBean.setRight(tableBean2.getRow());
				userAnswer1.add(matchingBean);
			}
		} else if (type == 3) {
			// Column-1 starts are collected so that ones already reached from column 0 can be
			// struck out, leaving only chains that begin in column 1.
			List<TableBean> tableBeans = new ArrayList<TableBean>();
			for (int i = 0; i < userAnswer.size(); i++) {
				RecordBean recordBean = userAnswer.get(i);
				TableBean tableBean1 = recordBean.getLeftBean().getTableBean();
				if(tableBean1.getColumn() == 1) {
					tableBeans.add(tableBean1);
				}
			}
			for (int i = 0; i < userAnswer.size(); i++) {
				RecordBean recordBean = userAnswer.get(i);
				TableBean tableBean1 = recordBean.getLeftBean().getTableBean();
				TableBean tableBean2 = recordBean.getRightBean().getTableBean();
				if(tableBean1.getColumn() == 0) {
					MatchingBean matchingBean = new MatchingBean();
					matchingBean.setLeft(tableBean1.getRow());
					matchingBean.setRight(tableBean2.getRow());
					// This middle bean is now part of a full row, so its own record must not
					// produce a second, partial answer later.
					if(tableBeans.contains(tableBean2)) {					
						tableBeans.remove(tableBean2);
					}
					// Finds the later record that continues from the middle bean, giving the third
					// column's row.
					for(int j = i+1; j < userAnswer.size(); j++) {
						TableBean tableBean3 = userAnswer.get(j).getLeftBean().getTableBean();
						TableBean tableBean4 = userAnswer.get(j).getRightBean().getTableBean();
						if(tableBean2.equals(tableBean3)) {
							matchingBean.setRight1(tableBean4.getRow());	
							break;
						}
					}
					userAnswer1.add(matchingBean);
				} else if(tableBean1.getColumn() == 1){
					if(tableBeans.contains(tableBean1)) {
						MatchingBean matchingBean1 = new MatchingBean();
						matchingBean1.setRight(tableBean1.getRow());
						matchingBean1.setRight1(tableBean2.getRow());
						userAnswer1.add(matchingBean1);
					}		
				}
			}
		} else if (type == 4) {
			// Same chaining as three columns, one level deeper: column-1 and column-2 starts are
			// tracked separately and struck out as chains consume them.
			List<TableBean> tableBeans1 = new ArrayList<TableBean>();
			List<TableBean> tableBeans2 = new ArrayList<TableBean>();
			for (int i = 0; i < userAnswer.size(); i++) {
				RecordBean recordBean = userAnswer.get(i);
				TableBean tableBean1 = recordBean.getLeftBean().getTableBean();
				if(tableBean1.getColumn() == 1) {
					tableBeans1.add(tableBean1);
				} else if(tableBean1.getColumn() == 2) {
					tableBeans2.add(tableBean1);
				}
			}
			for (int i = 0; i < userAnswer.size(); i++) {
				RecordBean recordBean = userAnswer.get(i);
				TableBean tableBean1 = recordBean.getLeftBean().getTableBean();
				TableBean tableBean2 = recordBean.getRightBean().getTableBean();
				if(tableBean1.getColumn() == 0) {
					MatchingBean matchingBean = new MatchingBean();
					matchingBean.setLeft(tableBean1.getRow());
					matchingBean.setRight(tableBean2.getRow());
					if(tableBeans1.contains(tableBean2)) {					
						tableBeans1.remove(tableBean2);
					}
					for(int j = i+1; j < userAnswer.size(); j++) {
						TableBean tableBean3 = userAnswer.get(j).getLeftBean().getTableBean();
						TableBean tableBean4 = userAnswer.get(j).getRightBean().getTableBean();
						if(tableBean2.equals(tableBean3)) {
							matchingBean.setRight1(tableBean4.getRow());
							if(tableBeans2.contains(tableBean4)) {
								tableBeans2.remove(tableBean4);
							}
							for(int k =j+1;k<userAnswer.size();k++) {
								TableBean tableBean5 = userAnswer.get(k).getLeftBean().getTableBean();
								TableBean tableBean6 = userAnswer.get(k).getRightBean().getTableBean();
								if(tableBean4.equals(tableBean5)) {
									matchingBean.setRight2(tableBean6.getRow());
									break;
								}
							}
							break;
						}
					}
					userAnswer1.add(matchingBean);
				} else if(tableBean1.getColumn() == 1){
					if(tableBeans1.contains(tableBean1)) {
						MatchingBean matchingBean1 = new MatchingBean();
						matchingBean1.setRight(tableBean1.getRow());
						matchingBean1.setRight1(tableBean2.getRow());
						if(tableBeans2.contains(tableBean2)) {
							tableBeans2.remove(tableBean2);
						}
						for(int l=i+1;l<userAnswer.size();l++) {
							TableBean tableBean5 = userAnswer.get(l).getLeftBean().getTableBean();
							TableBean tableBean6 = userAnswer.get(l).getRightBean().getTableBean();
							if(tableBean2.equals(tableBean5)) {
								matchingBean1.setRight2(tableBean6.getRow());	
								break;
							}
						}
						userAnswer1.add(matchingBean1);
					}
				} else if(tableBean1.getColumn() == 2){
					if(tableBeans2.contains(tableBean1)) {
						MatchingBean matchingBean2 = new MatchingBean();
						matchingBean2.setRight1(tableBean1.getRow());
						matchingBean2.setRight2(tableBean2.getRow());
						userAnswer1.add(matchingBean2);
					}
				}
			}
		}
		return userAnswer1;
	}
	
	/**
	 * Returns null for empty text, otherwise trimmed text whose image spans are bounded to fit
	 * maxWidth by maxHeight with the aspect ratio kept. Example with limits 400 by 270: an 800x400
	 * image becomes 400x200, and a 300x540 image becomes 150x270. Images within both limits keep
	 * their current bounds.
	 */
	public static SpannableStringBuilder handleOptionText(CharSequence text,int maxWidth,int maxHeight) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		SpannableStringBuilder optionText = new SpannableStringBuilder(text);
		optionText = OptionUtil.trim(optionText);
		ImageSpan[] sourceSpan = (ImageSpan[]) optionText
				.getSpans(0, optionText.length(), ImageSpan.class);
		if (sourceSpan != null && sourceSpan.length > 0) {
			for (int i = 0; i < sourceSpan.length; i++) {
				Drawable d = sourceSpan[i].getDrawable();
				int currentWidth = d.getIntrinsicWidth();
				int currentHeight = d.getIntrinsicHeight();
				float scale = currentWidth * 1.0f / currentHeight;
				if (currentWidth >= maxWidth) {
					int toWidth = maxWidth;
					int toHeight = (int) (maxWidth / scale);
					// Fitting to the width can still leave the image too tall, so the height limit
					// then wins and the width is recomputed from the ratio.
					if (toHeight > maxHeight) {
						toHeight = maxHeight;
						toWidth = (int) (toHeight * scale);
					}
					d.setBounds(0, 0, toWidth, toHeight);
				} else if (currentHeight > maxHeight) {
					int toWidth = (int) (maxHeight * scale);
					int toHeight = maxHeight;
					d.setBounds(0, 0, toWidth, toHeight);
				}
			}
		}
		return optionText;
	}
}
