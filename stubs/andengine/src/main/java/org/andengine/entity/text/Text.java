// Stand-in for AndEngine's Text: lays text out in lines with the font's metrics; its size follows the layout.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import java.util.ArrayList;

public class Text extends Shape {
    private final IFont mFont;
    private final TextOptions mTextOptions;
    private int mLineCount;
    private CharSequence mText;

    public Text(float pX, float pY, IFont pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pText.length(), pVertexBufferObjectManager);
    }

    public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(AutoWrap.NONE, 0, null), pVertexBufferObjectManager);
    }

    public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions,
                VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        mTextOptions = pTextOptions;
        setText(pText);
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * pCharactersMaximum is never checked; AndEngine's Text throws OutOfCharactersException when
     * new text is longer than that maximum.
     */
    public void setText(CharSequence pText) {
        mText = pText;
        boolean wrap = mTextOptions.mAutoWrap == AutoWrap.LETTERS;
        ArrayList<String> lines = new ArrayList<>();
        for (String paragraph : pText.toString().split("\n", -1)) {
            if (!wrap) {
                lines.add(paragraph);
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (char c : paragraph.toCharArray()) {
                if (line.length() > 0 && measure(line + String.valueOf(c)) > mTextOptions.mAutoWrapWidth) {
                    addTrimmed(lines, line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            addTrimmed(lines, line.toString());
        }
        float width = 0;
        for (String line : lines) width = Math.max(width, measure(line));
        mLineCount = lines.size();
        setSize(wrap ? mTextOptions.mAutoWrapWidth : width, mLineCount * mFont.getLineHeight());
    }

    private static void addTrimmed(ArrayList<String> pLines, String pLine) {
        if (!pLine.trim().isEmpty()) pLines.add(pLine.trim());
    }

    private float measure(String pLine) {
        float width = 0;
        for (int i = 0; i < pLine.length(); i++) width += mFont.getLetterAdvance(pLine.charAt(i));
        return width;
    }

    public int getLineCount() {
        return mLineCount;
    }
}
