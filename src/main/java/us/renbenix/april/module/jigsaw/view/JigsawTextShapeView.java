/*
 * Draws an image through a JigsawFrameConfig operator, either as is or clipped to the shape of one
 * large character. With empty text, the operator's bitmap is drawn with its current matrix. With
 * text set, the character is drawn centered and scaled to fit the view, and then the bitmap is
 * drawn with SRC_IN so it shows only where the character was painted. updateTextLayout recomputes
 * the scale and position whenever the text, the font or the layout changes. setOperator must be
 * called before the view draws or receives touches, and the operator's change callback triggers
 * redraws.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;
import us.renbenix.april.module.jigsaw.operator.OperatorView;

public class JigsawTextShapeView extends View implements OperatorView {

    private Context context;

    private Paint paint;

    private JigsawFrameConfig operator;

    private PorterDuffXfermode xfermode;

    private float textX = 0;

    private float textY = 0;

    /**
     * Text is measured at this fixed size and enlarged or reduced by scale at draw time, rather
     * than by changing the paint size.
     */
    private final float maxTextSize = 100f;

    private float scale = 1f;

    private String text;

    private Typeface typeface;

	/**
	 * When set, setShapeText keeps only the first character.
	 */
	private boolean firstCharOnly = true;

    private Paint.FontMetrics fontMetrics;

    public JigsawTextShapeView(Context context) {
        super(context);
        initPaint(context);
    }

    public JigsawTextShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public JigsawTextShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        text = "";
        typeface = Typeface.DEFAULT;

        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setTextSize(maxTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);

        fontMetrics = paint.getFontMetrics();

        // A software layer gives the view its own buffer, so SRC_IN composites the bitmap against
        // the character drawn by this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the operator has a bitmap.
        if (operator.getBitmap() != null) {
            if (text.isEmpty()) {
                canvas.save();
                canvas.drawBitmap(operator.getBitmap(), operator.getCurrentMatrix(), paint);
                canvas.restore();
            } else {
                // draw text
                canvas.save();
                // Scaling about the view center keeps the centered character centered at any
                // scale.
                canvas.scale(scale, scale, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f);
                canvas.drawText(text, textX, textY, paint);
                canvas.restore();

                // draw foreground
                paint.setXfermode(xfermode);
                // SRC_IN keeps bitmap pixels only where the white text left coverage; the xfermode
                // is cleared afterwards so the next text draw paints normally.
                canvas.drawBitmap(operator.getBitmap(), operator.getCurrentMatrix(), paint);
                paint.setXfermode(null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is only known after layout, so the text fit is recomputed here.
        updateTextLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return operator.onTouchEvent(event);
    }

    @Override
    public void setOperator(JigsawFrameConfig operator) {
        this.operator = operator;
        this.operator.setOperatorListener(new JigsawFrameConfig.OperatorListener() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
    }

    @Override
    public JigsawData.JigsawItemData getJigsawItemData() {
        return operator.getJigsawItemData();
    }

    public void setJigsawItemData(JigsawData.JigsawItemData itemData) {
        operator.setJigsawItemData(itemData);
    }

    @Override
    public View getView() {
        return this;
    }

    public void setShapeText(String text) {
        if (text != null) {
            // For example, "Hello" becomes "H", and an empty string stays empty, which returns the
            // view to drawing the plain bitmap. A null text is ignored.
            if (firstCharOnly) {
                if (text.isEmpty())
                    text = "";
                else
                    text = text.substring(0, 1);
            }
            this.text = text;
            updateTextLayout();
            invalidate();
        }
    }

    public void setShapeTextFont(Typeface typeface) {
        if (typeface != null) {
            this.typeface = typeface;
            paint.setTypeface(this.typeface);
            updateTextLayout();
            invalidate();
        }
    }

    private void updateTextLayout() {
        // Skipped for empty text, or before layout when a zero width or height would give a zero
        // scale; in those cases the previous scale and position stay.
        if (!text.isEmpty() && this.getWidth() != 0 && this.getHeight() != 0) {
            fontMetrics = paint.getFontMetrics();

            float textWidth = paint.measureText(text, 0, text.length());
            float textHeight = fontMetrics.descent - fontMetrics.ascent;

            float scaleX = this.getWidth() / textWidth;
            float scaleY = this.getHeight() / textHeight;
            // The smaller ratio fits both ways. For example, in a 300x200 view with text 60 wide
            // and 120 tall, scaleX is 5 and scaleY is about 1.67, so 1.67 is used.
            scale = scaleX < scaleY ? scaleX : scaleY;

            textX = this.getWidth() * 0.5f;
            // Centers the glyph box vertically. With an ascent of -93 and a descent of 24,
            // textHeight is 117 and textBsl is -34.5, so in a view 200 high textY is 134.5 and the
            // box spans 41.5 to 158.5, centered on 100.
            float textBsl = fontMetrics.descent - textHeight * 0.5f;
            textY = this.getHeight() * 0.5f - textBsl;
        }
    }
}
