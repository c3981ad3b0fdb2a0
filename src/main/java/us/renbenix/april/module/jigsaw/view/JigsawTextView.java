/*
 * A FrameTextView that carries a TextItemData and sizes its text to fit. adjustTextSize starts
 * from the smaller of width and height times the item's size rate, then caps that by the slot
 * height per line. When a text view exists, it then measures the text with that view's paint and
 * shrinks the size to fit the slot width.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.view.FrameTextView;

public class JigsawTextView extends FrameTextView implements JigsawItemView<TextItemData> {

	public void setJigsawItemData(JigsawData.JigsawItemData data) {
		// Narrows generic item data to TextItemData; any other item type fails the cast.
		setJigsawItemData((TextItemData) data);
	}

	public JigsawTextView(Context context) {
		super(context);
	}

	public JigsawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JigsawTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextItemData textItemData;

	@Override
	public TextItemData getJigsawItemData() {
		return textItemData;
	}

	public void setJigsawItemData(TextItemData textItemData) {
		this.textItemData = textItemData;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	/**
	 * Fits the text size to the given size and the slot it is shown in.
	 */
	public void adjustTextSize(int width, int height, TextItemData data, int slotHeight, int slotWidth) {
		String text = data.getContent();
		// String.split drops trailing empty strings, so "ab\n" counts as one line.
		String[] lineTexts = text.split("\n");
		// 行数
		int lineNum = lineTexts.length;
		// For example, a width of 400, a height of 300 and a size rate of 0.5 give 150.
		float widthHeightTextSize = Math.min(width, height) * data.getSizeRate();
		
		// 处理文本的大小using the smallest length of width and height to adjust the text
		// size.
		if (lineNum == 1) {
			// 如果只有一行时，若字体大于容器高度的0.9倍，重新设定字体大小为容器高度的0.8倍
			if (widthHeightTextSize > slotHeight * 0.9f) {
				// Continuing the example with a slotHeight of 160: 150 exceeds 144, so the size
				// becomes 128.
				widthHeightTextSize = slotHeight * 0.8f;
				setTextSize(TypedValue.COMPLEX_UNIT_PX, widthHeightTextSize);
			} else {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, widthHeightTextSize);
			}
		} else {
			// 如果有多行时，若widthHeightTextSize 大于容器高度和行数相除的商，设定字体为商x0.8
			if (widthHeightTextSize > (float) slotHeight / lineNum) {
				// With three lines in a slot 300 high, 150 exceeds 100, so the size becomes 80.
				widthHeightTextSize = (float) slotHeight / lineNum * 0.8f;
				setTextSize(TypedValue.COMPLEX_UNIT_PX, widthHeightTextSize);
			} else {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, widthHeightTextSize);
			}
		}

		// The width check needs the inner text view's paint; without that view, only the
		// height-based size set above applies.
		if (getTextView() != null) {
			Rect textBounds = new Rect();
			// The bounds are measured for the whole content as one run, newlines included, at the
			// size just set.
			getTextView().getPaint().getTextBounds(data.getContent(), 0, data.getContent().length(), textBounds);
			if (lineNum == 1) {
				// 如果只有一行时，若文字宽度大于容器宽度的0.9倍，按照组件比例修改字体大小
				if (textBounds.width() > slotWidth * 0.9f) {
					widthHeightTextSize = (widthHeightTextSize * slotWidth / textBounds.width()) * 0.9f;
				}
			} else {
				// 如果多行时，以最大的字数文本长度为基准，若大于容器宽度则进行处理
				int length = 0;
				for (int i = 0; i < lineNum; i++) {
					if (lineTexts[i].length() > length) {
						length = lineTexts[i].length();
					}
				}
				// Estimates the widest line from the average character width. For example,
				// "ab\ncdef" has 7 characters less 1 newline, so a 240-pixel run gives 40 per
				// character and the longest line of 4 is 160 wide. A slot 120 wide then scales the
				// size by 120/160 times 0.9.
				float textwidth = (float) textBounds.width() / (data.getContent().length() - (lineNum - 1)) * length;

				if (textwidth > slotWidth) {
					widthHeightTextSize = widthHeightTextSize * slotWidth / textwidth * 0.9f;
				}
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, widthHeightTextSize);
		}
	}
}
