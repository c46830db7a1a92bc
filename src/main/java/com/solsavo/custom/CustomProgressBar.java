/*
 * Draws a horizontal rounded progress bar at a fixed pixel size that the constructor sets. It
 * draws a translucent rounded background and an inset fill whose width follows the progress
 * fraction. The fill's colour pulses between two colours. SetProgress stores the fraction and asks
 * for a redraw; RenderAgain only asks for a redraw, so the pulse moves only as often as callers
 * invalidate the view.
 */
package com.solsavo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {
    Paint m_backgroundPaint;
    Paint m_progressPaint;
    Paint m_candyStripePaint;
    /**
     * Sizes in pixels come from the constructor rather than from layout measurement, so onDraw
     * ignores the view's actual bounds.
     */
    int m_width;
    int m_height;
    /**
     * A fraction from 0 to 1, capped above by SetProgress, that scales the right edge of the fill.
     */
    float m_progressPcnt;
    public boolean m_useFakeProgress = false;
    public long m_fakeProgressStartTime;
    public float m_fakeProgressMax = 0.4f;
    int col1;
    int col2;
    public CustomProgressBar(Context context, AttributeSet attrs, int width, int height, boolean useFakeProgress) {
        super(context, attrs);
        init(attrs);
        m_width = width;
        m_height = height;
        m_progressPcnt = 0f;
        m_useFakeProgress = useFakeProgress;
    }

    private void init(AttributeSet attrs) {
        m_backgroundPaint = new Paint();
        m_backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        m_backgroundPaint.setColor(Color.parseColor("#C014588E"));


        m_progressPaint = new Paint();
        m_progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // col1 and col2 are the two ends of the pulse; onDraw overwrites this paint's colour on
        // every draw, so this first colour is only a default.
        col1 = Color.parseColor("#3698CC");
        col2 = Color.parseColor("#FFFFFF");
        m_progressPaint.setColor(col1);

        m_fakeProgressStartTime = System.currentTimeMillis();
    }

    private static int blendColors(int color1, int color2, float ratio)
    {
        // ratio weights color1: 1 gives color1 and 0 gives color2. Channels are truncated to int
        // and alpha is dropped, so the result is opaque.
        float inverseRatio = 1.0f - ratio;
        int red = (int) (Color.red(color1)*ratio + Color.red(color2)*inverseRatio);
        int green = (int) (Color.green(color1)*ratio + Color.green(color2)*inverseRatio);
        int blue = (int) (Color.blue(color1)*ratio + Color.blue(color2)*inverseRatio);
        return Color.rgb(red, green, blue);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Pulse the progress colour between the two colours with a 4 second period
        float value = (float)(0.5 * (1 + Math.sin(Math.PI * System.currentTimeMillis() / 2000)));
        // A value of 1 gives col1 and 0 gives col2; at 1000 ms into each 4000 ms cycle the sine is
        // 1, so the fill is fully col1.
        int col = CustomProgressBar.blendColors(col1, col2, value);
        this.m_progressPaint.setColor(col);


        canvas.drawRoundRect(new RectF(0, 0, m_width, m_height), m_height/2, m_height/2, m_backgroundPaint);

        // The fill is inset 3 px; with a width of 200 and progress 0.5, its right edge is
        // (200-3)*0.5 = 98.5.
        canvas.drawRoundRect(new RectF(3, 3, (m_width - 3) * m_progressPcnt, m_height - 3), (m_height-3)/2.0f, (m_height-3)/2.0f, m_progressPaint);
    }

    public void RenderAgain() {
        // This only schedules a redraw; calling it repeatedly is what animates the pulse.
        invalidate();
    }

    public void SetProgress(float progress) {
        // The input is a percentage: 50 becomes 0.5, and anything above 100 is capped at 1.
        m_progressPcnt = Math.min(0.01f * progress, 1f);
        invalidate();
    }
}
