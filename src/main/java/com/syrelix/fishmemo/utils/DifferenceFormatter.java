/*
 * Builds the small styled suffixes that show how far a current weather snapshot differs from a
 * baseline one. Each public getter reads the same field from both WeatherData objects, rounds both
 * values and compares them. It returns an empty span when they are equal, otherwise a " (+n)" or "
 * (-n)" suffix drawn smaller and in a fixed colour. The context is used only to resolve that
 * colour.
 */
package com.syrelix.fishmemo.utils;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.weather.WeatherData;

import java.text.NumberFormat;

public class DifferenceFormatter {

    /**
     * Reference snapshot; deltas are computed as current minus baseline.
     */
    private WeatherData baseline;
    private WeatherData current;
    private Context context;

    public DifferenceFormatter(Context context, WeatherData baseline, WeatherData current) {
        this.context = context;
        this.baseline = baseline;
        this.current = current;
    }

    /**
     * Wraps the text in parentheses with a leading space, then spans the whole string at 0.75
     * relative size and the RoyalBlue colour resource. For example, "+2" becomes " (+2)".
     */
    private Spannable styledSuffix(String text) {
        String suffix = " (" + text + ")";
        Spannable spannable = new SpannableString(suffix);
        spannable.setSpan(new RelativeSizeSpan(0.75f), 0,suffix.length(),0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.RoyalBlue)), 0, suffix.length(), 0);
        return spannable;
    }

    /**
     * Uses the default-locale number format with at most two fraction digits. The plus sign is
     * added only when the value rose; a negative result carries the formatter's own minus sign.
     * For example, x1 = 1.5 and x2 = 1.25 gives "-0.25".
     */
    private String formatFloatDelta(float x1, float x2) {
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(2);
        return (x2 > x1 ? "+" : "") + formatter.format(x2 - x1);
    }

    /**
     * String.valueOf supplies the minus sign for drops. For example, (5, 3) gives "-2" and (3, 5)
     * gives "+2".
     */
    private String formatIntDelta(int x1, int x2) {
        return (x2 > x1 ? "+" : "") + String.valueOf(x2 - x1);
    }

    /**
     * Compares pressure after rounding both sides to whole numbers. For example, 1012.6 and 1015.2
     * become 1013 and 1015, giving " (+2)". Differences under half a unit can round away to an
     * empty result.
     */
    public Spannable getCountDelta() {
        int x1 = Math.round(baseline.atmosphere.getPressure());
        int x2 = Math.round(current.atmosphere.getPressure());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    /**
     * Adds rain and snow amounts per snapshot, passes each sum through AppUtils.roundFloat with 2,
     * and compares the results with float inequality.
     */
    public Spannable getSumDelta() {
        float x1 = AppUtils.roundFloat(baseline.rain.getAmount() + baseline.snow.getAmount(), 2);
        float x2 = AppUtils.roundFloat(current.rain.getAmount() + current.snow.getAmount(), 2);
        if (x1 != x2) {
            return styledSuffix(formatFloatDelta(x1, x2));
        }
        return new SpannableString("");
    }

    /**
     * Humidity is compared as rounded integers, so 60.4 against 60.2 yields an empty span.
     */
    public Spannable getRoundedDelta() {
        int x1 = Math.round(baseline.atmosphere.getHumidity());
        int x2 = Math.round(current.atmosphere.getHumidity());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    /**
     * This getter and the four that follow compare one temperature field each (overall, morning,
     * day, evening, night) using the same round-then-compare pattern.
     */
    public Spannable getFirstDelta() {
        int x1 = (int) Math.round(baseline.temperature.getTemp());
        int x2 = (int) Math.round(current.temperature.getTemp());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    public Spannable getSecondDelta() {
        int x1 = (int) Math.round(baseline.temperature.getMorn());
        int x2 = (int) Math.round(current.temperature.getMorn());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    public Spannable getThirdDelta() {
        int x1 = (int) Math.round(baseline.temperature.getDay());
        int x2 = (int) Math.round(current.temperature.getDay());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    public Spannable getFourthDelta() {
        int x1 = (int) Math.round(baseline.temperature.getEve());
        int x2 = (int) Math.round(current.temperature.getEve());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    public Spannable getFifthDelta() {
        int x1 = (int) Math.round(baseline.temperature.getNight());
        int x2 = (int) Math.round(current.temperature.getNight());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }

    /**
     * Wind speed is rounded to whole units before comparison, like pressure and humidity.
     */
    public Spannable getSixthDelta() {
        int x1 = Math.round(baseline.wind.getSpeed());
        int x2 = Math.round(current.wind.getSpeed());
        if (x1 != x2) {
            return styledSuffix(formatIntDelta(x1, x2));
        }
        return new SpannableString("");
    }
}
