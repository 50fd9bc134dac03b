/*
 * Custom round button that draws a filled circle with centred text and reports clicks to its own
 * stored listener. Colours, text and font size come from styled attributes in init, and the
 * setters change them later, each one forcing a redraw. Touch-up and Enter or D-pad-centre release
 * both call the listener from the dispatch overrides, while onTouchEvent only grows and shrinks
 * the text through the animated fontSize that onDraw reads.
 */
package com.obmera.medachat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.obmera.medachat.R;

public class PadButton extends View {
    private String itemString = null;
    private int itemBackgroundDrawable = 0;
    private int itemColor = 0;
    /**
     * Current text size read by onDraw; the touch animations change it between fontSizePm and
     * fontSizePm + 60.
     */
    private float fontSize = 40;
    private int itemborderColor = 0;
    /**
     * Resting text size, set once from fontSize in init; both animations return to it.
     */
    private float fontSizePm = 40;
    private OnClickListener listener;

    public PadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PadButton(Context context) {

        super(context);
        init(null, 0);
    }

    public PadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the attributes by raw styleable index; each colour defaults to fully transparent and
     * the size to 40.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PadButton, defStyle, 0);

        if (a.hasValue(7)) {
            itemString = a.getString(7);
        }

        itemBackgroundDrawable = a.getColor(
                8,
                Color.argb(0, 0, 0, 0)
        );

        itemColor = a.getColor(
                5,
                Color.argb(0, 0, 0, 0)
        );

        fontSize = a.getFloat(6, 40);
        fontSizePm = fontSize;
        itemborderColor = a.getColor(
                4,
                Color.argb(0, 0, 0, 0)
        );
        a.recycle();
    }


    /**
     * Divides by screen density, e.g. 300 px at density 2 gives 150.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Treat enter / d-pad center release as a click
        if(event.getAction() == KeyEvent.ACTION_UP){
            // Only the release of these two keys counts, so holding a key does not fire repeated
            // clicks; the event still goes on to super.
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                if(listener != null){
                    listener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Calls the listener before super handles the event, so the click fires even though
        // onTouchEvent consumes the gesture.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            if(this.listener != null){
                listener.onClick(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    public int getItemBackgroundDrawable() {
        return itemBackgroundDrawable;
    }


    public int getitemColor() {
        return itemColor;
    }


    public String getitemString() {
        return itemString;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(itemBackgroundDrawable);
        // Circle is centred on the view with radius half the padded width, e.g. width 100 and
        // padding 10 on each side give radius 40.
        canvas.drawCircle(getWidth()/2f,getHeight()/2f,contentWidth/2f, circlePaint);

        TextPaint textPaint = new TextPaint() ;
        textPaint.setColor(itemColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        // Shifts the baseline so the glyph box is centred vertically, e.g. ascent -30 and descent
        // 10 give (40 / 2) - 10 = 10 below centre.
        float verticalTextOffset = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        Typeface.create(ResourcesCompat.getFont(this.getContext(), R.font.roboto), Typeface.NORMAL);
        RectF textBounds = new RectF(paddingLeft, paddingTop, contentWidth, contentHeight);


        // itemString is drawn as is, so it must be set by the attributes or setitemString before
        // the first draw.
        canvas.drawText(itemString, textBounds.centerX(), textBounds.centerY() + verticalTextOffset + 2f, textPaint);


    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:{
                // Grows the text from the resting size to 60 larger over 150 ms; each frame stores
                // the value in fontSize and redraws.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.fontSizePm, this.fontSizePm + 60);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        fontSize = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                valueAnimator.setDuration(150);
                valueAnimator.start();
                break;
            }
            case MotionEvent.ACTION_UP:{
                // Starts from whatever size the press animation had reached, so an early release
                // shrinks smoothly back to the resting size.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.fontSize, this.fontSizePm);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        fontSize = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                valueAnimator.setDuration(150);
                valueAnimator.start();
                break;
            }



        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN, including the ACTION_UP that shrinks the text.
        return true;
    }



    public void setItemBackgroundDrawable(int itemBackgroundDrawable) {
        this.itemBackgroundDrawable = itemBackgroundDrawable;
        invalidate();
    }

    /**
     * Keeps the listener in its own field and does not pass it to super, so clicks reach it only
     * through the two dispatch overrides.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setitemColor(int exampleColor) {
        this.itemColor = exampleColor;
        invalidate();
    }


    public void setitemString(String itemString) {
        this.itemString = itemString;
        invalidate();
    }

}
