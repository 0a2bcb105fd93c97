/*
 * Pairs a stored value with its display text; toString returns the text, and sorting uses the
 * value.
 */
package cn.telvebex.gamecommunity.resource;

/**
 * A value/text pair, ordered by numeric value where possible.
 */
public class ListItem implements Comparable<ListItem> {

	private String mValue;
	private String mText;

	public ListItem(String value, String text) {
		setValue(value);
		setText(text);
	}

	/**
	 * Compares as integers when both values parse, so "9" sorts before "10"; otherwise it falls
	 * back to string order, and a null other item compares equal.
	 */
	@Override
	public int compareTo(ListItem another) {
		int result = 0;
		try {
			if (another != null)
				result = Integer.valueOf(mValue) - Integer.valueOf(another.getValue());
		} catch (Exception e) {
			e.printStackTrace();
			result = mValue.compareTo(another.getValue());
		}
		return result;
	}

	public String getText() {
		return mText;
	}

	public String getValue() {
		return mValue;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public String toString() {
		return mText;
	}
}
