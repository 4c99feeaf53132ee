/*
 * Lays a string out into lines by hand so that at most three are shown, ending the last shown line
 * with "..." when text is cut or that line is too full, and reports whether this happened.
 * setTextEllipsis posts its work so it runs after the view has been measured. The run splits the
 * text on both hard line breaks and the paint's width, trims and ellipsizes the last kept line,
 * joins the kept lines into setText, and then tells the OnEllipsisChangeListener. The lines list
 * and isEllipsis are shared state rewritten by each run, and isEllipsis() reads the result of the
 * latest finished run.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 省略符文本显示
 *
 */

public class EllipsisTextView extends TextView
{
    public static final String STR_ELLIPSIS = "...";
    public static final String STR_NEW_LINE = "\n";

    /**
     * Reused across runs and cleared at the start of each; every entry that begins a segment after
     * a hard break starts with its own "\n", so joining the entries restores the breaks.
     */
    private List<String> lines = null;
    private int maxLines = 3;
    /**
     * False until a posted run finishes; every run sets it again.
     */
    private boolean isEllipsis = false;
    private OnEllipsisChangeListener onEllipsisChangeListener;

    public EllipsisTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public interface OnEllipsisChangeListener
    {
        void onEllipsisChange(boolean isEllipsis);
    }

    public void setOnEllipsisChangeListener(OnEllipsisChangeListener listener)
    {
        onEllipsisChangeListener = listener;
    }

    /**
     *
     * @param widthUsed
     *            the extra space used up by siblings of TextView in the
     *            TextView's parent in horizontal direction
     */
    public void setTextEllipsis(final String text, final int widthUsed)
    {

        // Posted so that getMeasuredWidth() below returns the laid-out width; read before the
        // first measure pass it would still be zero.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (lines == null)
                {
                    lines = new ArrayList<>(maxLines + 1);
                }
                lines.clear();
                int availableTextWidth = getMeasuredWidth() - getPaddingLeft()
                        - getPaddingRight();
                int start = 0;
                int nextNewLineIndex = 0;
                int end = 0;
                int lineCount = 1;
                while (start < text.length())
                {
                    StringBuilder aLineTxt = new StringBuilder("");
                    // At the start of each hard-broken segment, find the next "\n" from here; end
                    // then bounds every width break inside that segment. For "ab\ncd" the first
                    // segment covers indexes 0 to 2 and the second 3 to 5, with a "\n" prefix on
                    // its first entry.
                    if (start == nextNewLineIndex)
                    {
                        nextNewLineIndex = text.indexOf(STR_NEW_LINE,
                                nextNewLineIndex);
                        if (nextNewLineIndex == -1)
                        {
                            end = text.length();
                        } else
                        {
                            end = nextNewLineIndex;
                        }

                        if (start != 0)
                        {
                            aLineTxt.append(STR_NEW_LINE);
                        }
                    }
                    // Counts how many characters from start, up to end, fit in the available width
                    // when measured forward, so a segment wider than the view is split into
                    // several entries, and only the first of them carries the "\n" prefix.
                    int charCountWithoutNewLineCount = getPaint().breakText(
                            text, start, end, true, availableTextWidth, null);
                    if (charCountWithoutNewLineCount > 0)
                    {
                        aLineTxt.append(text.substring(start, start
                                + charCountWithoutNewLineCount));
                        start += charCountWithoutNewLineCount;
                    } else if (start < end)
                    {
                        // Not even one character fits (no width yet, or too narrow): the piece
                        // takes one character anyway, so start moves on and the loop ends.
                        aLineTxt.append(text.charAt(start));
                        start += 1;
                    }
                    // Reaching the break skips the "\n" itself and moves nextNewLineIndex to the
                    // next character, so the next pass searches again from there; a blank line
                    // between two breaks becomes an entry holding just "\n".
                    if (start == nextNewLineIndex)
                    {
                        nextNewLineIndex += 1;
                        start += 1;
                    }

                    lines.add(aLineTxt.toString());
                    lineCount++;
                }

                // More than maxLines entries means text is cut, so the last kept line always gets
                // the ellipsis.
                if (lines.size() > maxLines)
                {
                    // set three lines and EllipsisTextView to TextView
                    String lastLineTxt = lines.get(maxLines - 1);
                    float lastLineTxtMesureWidth = getPaint().measureText(
                            lastLineTxt);
                    float ellipsisTxtMesureWidth = getPaint().measureText(
                            STR_ELLIPSIS);
                    if (lastLineTxtMesureWidth + ellipsisTxtMesureWidth > availableTextWidth)
                    {
                        int charIndex = lastLineTxt.length();
                        String lastWords = "";
                        float lastWordsMesureWidth = 0;
                        while ((lastWordsMesureWidth) < (widthUsed + ellipsisTxtMesureWidth)
                                && charIndex > 0)
                        {
                            charIndex--;
                            lastWords = lastLineTxt.substring(charIndex,
                                    lastLineTxt.length());
                            lastWordsMesureWidth = getPaint().measureText(
                                    lastWords);
                        }
                        lastLineTxt = lastLineTxt.substring(0, charIndex)
                                + STR_ELLIPSIS;
                    } else
                    {
                        lastLineTxt += STR_ELLIPSIS;
                    }

                    lines.set(maxLines - 1, lastLineTxt);

                    isEllipsis = true;
                } else if (lines.size() == maxLines)
                {
                    String lastLineTxt = lines.get(maxLines - 1);
                    float lastLineTxtMesureWidth = getPaint().measureText(
                            lastLineTxt);
                    float ellipsisTxtMesureWidth = getPaint().measureText(
                            STR_ELLIPSIS);
                    if (lastLineTxtMesureWidth + ellipsisTxtMesureWidth > availableTextWidth)
                    {
                        int charIndex = lastLineTxt.length();
                        String lastWords = "";
                        float lastWordsMesureWidth = 0;
                        while ((lastWordsMesureWidth) < (widthUsed + ellipsisTxtMesureWidth)
                                && charIndex > 0)
                        {
                            charIndex--;
                            lastWords = lastLineTxt.substring(charIndex,
                                    lastLineTxt.length());
                            lastWordsMesureWidth = getPaint().measureText(
                                    lastWords);
                        }
                        lastLineTxt = lastLineTxt.substring(0, charIndex)
                                + STR_ELLIPSIS;
                        lines.set(maxLines - 1, lastLineTxt);

                        isEllipsis = true;
                    } else
                    {

                        isEllipsis = false;
                    }
                } else
                {
                    isEllipsis = false;
                }

                StringBuilder displayTxt = new StringBuilder("");
                int lineMax = 0;
                // Only the first maxLines entries are shown; with fewer, all of them are. Empty
                // text gives no entries and an empty display.
                if (lines.size() > maxLines)
                {
                    lineMax = maxLines;
                } else
                {
                    lineMax = lines.size();
                }
                for (int i = 0; i < lineMax; i++)
                {
                    displayTxt.append(lines.get(i));
                }
                setText(displayTxt.toString());

                // The listener hears each run's result after the new text is set, whether or not
                // the result changed.
                if (onEllipsisChangeListener != null)
                {
                    onEllipsisChangeListener.onEllipsisChange(isEllipsis);
                }
            }
        });
    }

    public boolean isEllipsis()
    {
        return isEllipsis;
    }
}
