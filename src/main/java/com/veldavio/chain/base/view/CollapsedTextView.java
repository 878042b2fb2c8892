/*
 * A TextView that switches on click between a short collapsed form and the full text, animating
 * the height one line per FRAME_DELAY through two Handlers. When the measure attribute is
 * positive, setShowText waits for the first layout and estimates how many lines the text needs. If
 * it needs more than collapsedLines, it builds a truncated copy ending in "..." plus the collapsed
 * suffix and keeps that copy in displayedText. Expanding shows the full text with the expanded
 * suffix and grows maxLines, and collapsing shrinks maxLines and then restores displayedText.
 */
package com.veldavio.chain.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.veldavio.chain.R;

/**
 * 展开更多
 */

public class CollapsedTextView extends AppCompatTextView {

    private static final String TAG = CollapsedTextView.class.getSimpleName();
    private static final String PREFIX = "";
    private static final String ELLIPSIS = "...";
    private static final String SUFFIX = "";
    /**
     * Milliseconds between animation steps. Expanding a 10-line text runs one immediate step at 2
     * lines and then 8 delayed steps, about 80 ms in all.
     */
    private static final int FRAME_DELAY = 10;
    private String fullText = PREFIX;
    private String collapsedSuffix = SUFFIX;
    private String expandedSuffix = SUFFIX;
    private CharSequence displayedText;
    /**
     * The number of lines shown when collapsed, 2 by default, replaced by attribute index 2.
     */
    private int collapsedLines = 2;
    /**
     * 大于0时按宽度测量并截断文本
     */
    private int measureFlag = 0;
    /**
     * True while the short form is shown, and flipped after each click starts its animation.
     */
    private boolean collapsed = true;

    /**
     * Each message's what is the line count to show next. The handler sets it and posts the count
     * plus one, and it stops once the count passes getLineCount(), so the final maxLines equals
     * the full text's line count.
     */
    Handler expandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For a 5-line text, the counts 2, 3, 4 and 5 set maxLines and 6 ends the run.
            int i = msg.what;
            if (i <= getLineCount()) {
                setMaxLines(i);
                expandHandler.sendEmptyMessageDelayed(i + 1, FRAME_DELAY);
            }
        }
    };

    /**
     * Shrinks by one line per 10 ms down to collapsedLines, then restores displayedText, the
     * truncated text or the whole text where it fits. Link movement makes its suffix span
     * clickable again.
     */
    Handler collapseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            // For example, from 6 lines with collapsedLines 2, the handler sets 6, 5, 4 and 3, and
            // the message for 2 swaps the text back.
            if (i > collapsedLines) {
                setMaxLines(i);
                collapseHandler.sendEmptyMessageDelayed(i - 1, FRAME_DELAY);
            } else {
                setText(displayedText);
                setMovementMethod(LinkMovementMethod.getInstance());

            }
        }
    };

    public CollapsedTextView(Context context) {
        this(context, null);
    }

    public CollapsedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        setOnClickListener(new OnClickListener() {
            @RequiresApi(api = 16)
            @Override
            public void onClick(View v) {
                if (collapsed) {
                    // The full text plus expandedSuffix is shown with maxLines first set to
                    // collapsedLines, so growth starts from the collapsed height, and the first
                    // expand step is line count 2.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(fullText).append(expandedSuffix);
                    setText(applySpan(ssb, expandedSuffix));
                    setMaxLines(collapsedLines);
                    expandHandler.sendEmptyMessage(2);
                } else {
                    setText(fullText);
                    // The collapse starts from the line count of the full text and walks it down.
                    collapseHandler.sendEmptyMessage(getLineCount());
                }
                collapsed = !collapsed;
            }
        });
    }

    /**
     * Reads four styleable values by index: 0 is expandedSuffix, 1 is collapsedSuffix, 2 is
     * collapsedLines and 3 is measureFlag. Empty suffixes fall back to SUFFIX, and recycle sits in
     * finally so the TypedArray is returned even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CollapsedTextView);
            try {
                measureFlag = ta.getInt(3, 0);

                collapsedLines = ta.getInt(2, 2);

                collapsedSuffix = ta.getString(1);
                if (TextUtils.isEmpty(collapsedSuffix)) {
                    collapsedSuffix = SUFFIX;
                }

                expandedSuffix = ta.getString(0);
                if (TextUtils.isEmpty(expandedSuffix)) {
                    expandedSuffix = SUFFIX;
                }
            } finally {
                ta.recycle();
            }
        }
    }

    public void setShowText(final String text) {
        this.fullText = text;
        // What a collapse goes back to; a measured text that needs truncating replaces it below.
        this.displayedText = text;
        // With measureFlag at 0 the text is set unchanged, and a collapse restores the whole text.
        if (measureFlag > 0) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the truncation runs once for each
                    // setShowText call.
                    ViewTreeObserver obs = getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }

                    TextPaint paint = getPaint();
                    float showTextWidth = paint.measureText(text);
                    // The usable line width is the view width minus the horizontal padding.
                    int viewLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    // The estimate is the text width divided by the line width, rounded up, and it
                    // ignores word wrapping. For example, 950 px of text in 300 px lines gives 3,
                    // and the nonzero remainder makes it 4.
                    int measureLines = (int) (showTextWidth / viewLineWidth);
                    if (showTextWidth % viewLineWidth != 0) {
                        measureLines += 1;
                    }
                    if (measureLines > collapsedLines) {
                        int textLength = text.length();
                        // The average number of characters per line gives the first guess for each
                        // line end, for example 120 characters over 4 lines gives 30.
                        int avgNum = textLength / measureLines;
                        // Only the last collapsed line keeps back room for "..." plus the suffix.
                        float ellipsisLength = paint.measureText(ELLIPSIS + collapsedSuffix);
                        int prePosition = 0;
                        int nextPosition = 0;
                        for (int i = 0; i < collapsedLines; i++) {
                            int append;
                            if (i == collapsedLines - 1) {
                                append = (int) ellipsisLength;
                            } else {
                                append = 0;
                            }

                            // The guess for this line's end is its start plus avgNum, capped at
                            // the text length.
                            nextPosition += avgNum;
                            if (nextPosition > text.length()) {
                                nextPosition = text.length();
                            }

                            float showTextPartialWidth = paint.measureText(text, prePosition, nextPosition);
                            // When the guess is too wide, the end moves back one character at a
                            // time until the slice fits.
                            if (showTextPartialWidth > (viewLineWidth - append)) {
                                nextPosition--;

                                while (paint.measureText(text, prePosition, nextPosition) > (viewLineWidth - append)) {
                                    nextPosition--;
                                }
                                prePosition = nextPosition;
                            } else {
                                // When the guess fits, the end moves forward until the slice
                                // reaches the limit, and the line then ends one character before
                                // that point.
                                do {
                                    nextPosition++;
                                    showTextPartialWidth = paint.measureText(text, prePosition, nextPosition);
                                } while (showTextPartialWidth < (viewLineWidth - append));
                                prePosition = nextPosition - 1;
                            }

                            // 下一行从本行的结束位置开始
                            nextPosition = prePosition;
                        }

                        // After the loop, nextPosition is the end of the last collapsed line, and
                        // the text up to it plus the ellipsis and the suffix becomes
                        // displayedText.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text, 0, nextPosition)
                                .append(ELLIPSIS)
                                .append(collapsedSuffix);
                        displayedText = applySpan(ssb, collapsedSuffix);
                        setText(displayedText);
                        setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        setText(text);
                    }
                    // measureFlag is replaced by the number of lines now shown, so a later
                    // setShowText measures again only while that count is positive.
                    measureFlag = getLineCount();
                }

            });
        } else {
            setText(text);
        }
    }

    @Override
    public TextPaint getPaint() {
        return super.getPaint();
    }

    /**
     * Marks the last suffix.length() characters with the view itself as the span, exclusive at
     * both ends. An empty suffix gives an empty range at the end.
     */
    private CharSequence applySpan(SpannableStringBuilder ssb, CharSequence suffix) {
        int startIndex = ssb.length() - suffix.length();
        ssb.setSpan(this, startIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
