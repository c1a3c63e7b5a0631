package com.evvebex.gauges.gr008.ScGauges;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Part of the replacement gauge drawing library (see ScDrawer). Writes one token at each
 * repetition, in order, turned along the path's tangent.
 */
public class ScWriter extends ScRepetitions {

    public static class TokenInfo extends RepetitionInfo {
        public String text;
    }

    private String[] mTokens = {};

    public ScWriter() {
        getPainter().setStyle(Paint.Style.FILL);
    }

    public void setTokens(String... tokens) {
        mTokens = tokens;
    }

    @Override
    protected RepetitionInfo createInfo(int index) {
        if (index >= mTokens.length) {
            return null;
        }
        TokenInfo info = new TokenInfo();
        info.text = mTokens[index];
        return info;
    }

    @Override
    protected void drawRepetition(Canvas canvas, RepetitionInfo info) {
        Paint paint = getPainter();
        paint.setColor(info.color);
        canvas.save();
        canvas.translate(info.point[0] + info.offset[0], info.point[1] + info.offset[1]);
        canvas.rotate(info.tangent);
        canvas.drawText(((TokenInfo) info).text, 0, 0, paint);
        canvas.restore();
    }
}
