/*
 * Draws a horizontal bar of numbered chevron segments, one per question, coloured by each
 * question's state. layoutSegments computes the gap, segment bounds and label positions from the
 * view size and question count. It runs from onSizeChanged, or from setQuestions when the count
 * changes. onDraw then fills the shapes, draws the separator lines and finally the labels. Colours
 * are looked up by QuestionState ordinal, so the colour tables must follow the enum's declaration
 * order.
 */
package com.ixneren.photosuite.games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.HorizontalAlignment2;
import com.ixneren.common.android.TextPositioner;
import com.ixneren.common.android.VerticalAlignment2;
import com.ixneren.common.geometry.MathUtils;
import com.ixneren.photosuite.R;

public class QuestionsBar extends View {
    private QuestionState[] questions;
    private Segment[] segments;
    private int gap;
    private int segmentWidth;

    private Path path = new Path();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Indexed by ordinal: SOLVED, WRONG_ANSWER, ACTIVE, INACTIVE. initPaints overwrites the first
     * two from resources, and because the array is static this affects every bar.
     */
    private static final int[] answerColors = new int[]{0xff00ff00, 0xffff0000, 0xff333333, 0xffe0e0e0};
    private static final int[] textColors = new int[]{0xffffffff, 0xffcccccc, 0xffffffff, 0xff888888};

    public QuestionsBar(Context context) {
        super(context);
        initPaints(context);
    }

    public QuestionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public QuestionsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0f));
        linePaint.setColor(0xc0c0c0c0);

        answerColors[QuestionState.SOLVED.ordinal()] = ContextCompat.getColor(context, R.color.photosuite_quiz_answer_correct);
        answerColors[QuestionState.WRONG_ANSWER.ordinal()] = ContextCompat.getColor(context, R.color.photosuite_quiz_answer_wrong);
    }

    public void setQuestions(QuestionState[] questions) {
        // A new array of the same length keeps the existing layout and only redraws. Layout is
        // also skipped while the view has no size, because onSizeChanged will do it.
        boolean fullLayout = this.questions == null || this.questions.length != questions.length;
        this.questions = questions;
        if (fullLayout && questions.length > 0 && getWidth() > 0 && getHeight() > 0) {
            layoutSegments();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (questions != null && questions.length > 0) {
            layoutSegments();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (questions == null || questions.length == 0 || getWidth() == 0 || getHeight() == 0) {
            // nothing to draw.
            return;
        }

        int w = getWidth();
        int h = getHeight();

        // Relies on segments matching questions in length, which setQuestions and onSizeChanged
        // maintain. Each shape has a notch on its left side, except the first, and a point on its
        // right, except the last. Because each left equals the previous right, the notch at left +
        // gap exactly fits the previous point.
        for (int i = 0; i < segments.length; ++i) {
            Segment segment = segments[i];
            QuestionState questionState = questions[i];
            boolean isFirst = (i == 0);
            boolean isLast = (i == segments.length - 1);
            path.reset();
            path.moveTo(segment.left, h);
            if (!isFirst) {
                path.lineTo(segment.left + gap, h/2);
            }
            path.lineTo(segment.left, 0);
            path.lineTo(segment.right, 0);

            if (!isLast) {
                path.lineTo(segment.right + gap, h/2);
            }
            path.lineTo(segment.right, h);
            path.close();

            fillPaint.setColor(answerColors[questionState.ordinal()]);
            canvas.drawPath(path, fillPaint);
        }

        // Separators are drawn in a second pass so no later fill covers them.
        for (int i = 0; i < segments.length; ++i) {
            Segment segment = segments[i];
            canvas.drawLine(segment.right, 0, segment.right + gap, h/2, linePaint);
            canvas.drawLine(segment.right + gap, h/2, segment.right, h, linePaint);
        }

        // Labels go last, on top of fills and lines, and only the ACTIVE question is bold.
        for (int i = 0; i < segments.length; ++i) {
            Segment segment = segments[i];
            QuestionState questionState = questions[i];

            textPaint.setColor(textColors[questionState.ordinal()]);

            if (questionState == QuestionState.ACTIVE) {
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textPaint.setTypeface(Typeface.DEFAULT);
            }

            canvas.drawText(segment.label, segment.labelX, segment.labelY, textPaint);

        }

    }

    private void layoutSegments() {
        int w = getWidth();
        int h = getHeight();

        // The gap is the larger of a quarter of the height and a fifth of each question's share of
        // the width. E.g. w = 500, h = 40, 5 questions: gap = max(10, 20) = 20 and segmentWidth =
        // (500 - 4 * 20) / 5 = 84.
        gap = h/4;
        gap = Math.max(gap, w/questions.length/5);

        segmentWidth = (w - gap * (questions.length-1)) / questions.length;
        // The font is 16 dp but no larger than 0.8 times the segment width in pixels.
        float fontSize = MathUtils.min(DensityUtils.dpToPx(getContext(), 16.0f), segmentWidth * 0.8f);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.DEFAULT);

        segments = new Segment[questions.length];
        int currentLeft = 0;
        for (int i = 0; i < questions.length; ++i) {
            boolean isFirst = (i == 0);
            boolean isLast = (i == questions.length - 1);
            segments[i] = new Segment();
            // Each segment after the first starts gap pixels back, at the previous right edge, so
            // shapes share borders. The last one stretches to w to absorb integer-division
            // rounding. With the numbers above, the lefts are 0, 84, 188, 292, 396 and the last
            // right is 500.
            segments[i].left = isFirst ? currentLeft : currentLeft - gap;
            segments[i].right = isLast ? w : currentLeft + segmentWidth;

            segments[i].label = Integer.toString(i+1);

            // The label is centred on the span currentLeft to currentLeft + segmentWidth, not on
            // left to right.
            segments[i].labelX = TextPositioner.getTextX(currentLeft, currentLeft + segmentWidth, HorizontalAlignment2.CENTER, textPaint, segments[i].label);
            segments[i].labelY = TextPositioner.getTextY(0.0f, h, VerticalAlignment2.CENTER, textPaint);

            currentLeft += (segmentWidth + gap);
        }
    }
}
