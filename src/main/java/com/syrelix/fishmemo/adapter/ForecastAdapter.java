/*
 * Shows a list of forecast entries in a RecyclerView, either as hourly rows or as daily cards. The
 * type passed to the constructor decides this once for the whole list, not per item.
 * onCreateViewHolder inflates the matching layout and onBindViewHolder casts the holder to the
 * same kind, so the type must not change while the adapter is in use. Each bind first writes the
 * item's own values with setText, then appends the change from the previous item through
 * DifferenceFormatter for every row after the first. Both layouts rotate a wind arrow image by the
 * wind direction, and daily cards also show a computed moon phase.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import android.graphics.Matrix;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DifferenceFormatter;
import com.syrelix.fishmemo.weather.MoonPhase;
import com.syrelix.fishmemo.weather.WeatherData;
import com.github.pwittchen.weathericonview.WeatherIconView;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder> {
    private LayoutInflater inflater;
    /**
     * Read directly by onBindViewHolder and getItemCount; the constructor replaces this empty
     * default with the caller's list as given.
     */
    public List<WeatherData> items = Collections.emptyList();
    // 0 - hourly
    // 1 - daily
    private int viewType;
    private Context context;
    /**
     * One calculator instance is reused for every daily bind.
     */
    private MoonPhase moonCalculator = new MoonPhase();

    public ForecastAdapter(Context context, List<WeatherData> dataList, int type) {
        inflater = LayoutInflater.from(context);
        viewType = type;
        items = dataList;
        this.context = context;
    }

    /**
     * The viewType argument from RecyclerView is ignored and the field set in the constructor
     * decides. Both here and in onBindViewHolder only 0 is tested, so any other value gives the
     * daily layout.
     */
    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (this.viewType == 0) {
            v = inflater.inflate(R.layout.item_hourly_forecast, parent, false);
            return new HourlyViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.item_daily_forecast, parent, false);
            return new DailyViewHolder(v);
        }

    }

    /**
     * Base text is always set before deltas are appended, so a recycled row never keeps a delta
     * left over from the item it showed before.
     */
    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        final WeatherData current = items.get(position);

        if (this.viewType == 0) {
            // hourly holder
            HourlyViewHolder hHolder = (HourlyViewHolder) holder;
            // The stored timestamp is taken as seconds and multiplied by 1000, because Joda's
            // DateTime expects epoch milliseconds.
            final DateTime date = new DateTime(Long.valueOf(current.getTimestamp()) * 1000);
            // Joins the time in the app's chosen pattern, the full weekday name and the
            // abbreviated month with the day, separated by commas.
            hHolder.updateTimeText.setText(date.toString(AppUtils.timePattern()) + ", " + date.toString("EEEE") + ", " + date.toString("MMM dd "));
            hHolder.tempText.setText(Math.round(current.temperature.getTemp()) + WeatherData.getTempUnit());
            hHolder.humidityText.setText(Math.round(current.atmosphere.getHumidity()) + " %");
            hHolder.pressureText.setText(Math.round(current.atmosphere.getPressure()) + " hpa");
            hHolder.windSpeedText.setText(Math.round(current.wind.getSpeed()) + WeatherData.getSpeedUnit());
            // Rain and snow amounts are summed and rounded to two decimals into one precipitation
            // figure.
            hHolder.precipitationText.setText(AppUtils.roundFloat(current.rain.getAmount() + current.snow.getAmount(), 2) + " mm/h");
            // The icon code is looked up as a string resource named "wi_" plus the code, and that
            // string's text is what the icon view displays.
            hHolder.conditionIcon.setIconResource(context.getString(AppUtils.findStringId("wi_" + current.condition.getIcon())));

            //set difference value
            if (position > 0) {
                // The first row has no predecessor, so it shows absolute values only; later rows
                // compare with the item directly above.
                bindHourlyDetails(items.get(position - 1), current, hHolder);
            }

            // set wind direction
            Matrix m = new Matrix();
            // The arrow image is rotated by the wind direction in degrees about the point 12dp,
            // 12dp in its own coordinates; for example, 90 turns it a quarter turn clockwise.
            float pivotX = AppUtils.dpToPx(12);
            float pivotY = AppUtils.dpToPx(12);
            m.postRotate(current.wind.getDirection(), pivotX, pivotY);

            hHolder.windArrow.setImageMatrix(m);

        } else {
            // daily holder
            DailyViewHolder dHolder = (DailyViewHolder) holder;

            final DateTime date = new DateTime(Long.valueOf(current.getTimestamp()) * 1000);
            dHolder.dateText.setText(date.toString("EEEE, MMM dd"));
            // In the daily list an icon code with no matching string resource is swallowed,
            // leaving the icon blank, whereas the hourly branch lets the same failure
            // propagate.
            try {
                dHolder.conditionIcon.setIconResource(context.getString(AppUtils.findStringId("wi_" + current.condition.getIcon())));
            } catch (Exception ignored) {
                dHolder.conditionIcon.setText("");
            }
            dHolder.tempMorningText.setText(Math.round(current.temperature.getMorn()) + WeatherData.getTempUnit());
            dHolder.tempDayText.setText(Math.round(current.temperature.getDay()) + WeatherData.getTempUnit());
            dHolder.tempEveningText.setText(Math.round(current.temperature.getEve()) + WeatherData.getTempUnit());
            dHolder.tempNightText.setText(Math.round(current.temperature.getNight()) + WeatherData.getTempUnit());
            dHolder.pressureText.setText(Math.round(current.atmosphere.getPressure()) + " hpa");
            dHolder.precipitationText.setText(AppUtils.roundFloat(current.rain.getAmount() + current.snow.getAmount(), 2) + " mm/h");
            dHolder.windSpeedText.setText(Math.round(current.wind.getSpeed()) + WeatherData.getSpeedUnit());

            // The direction in degrees is turned into a compass label by AppUtils.
            dHolder.windDirectionText.setText(AppUtils.compassDirection((double) current.wind.getDirection()));

            // set difference value
            if (position > 0) {
                bindDailyDetails(items.get(position - 1), current, dHolder);
            }

            // The phase is computed from the item's calendar date, and the first element of the
            // returned array selects both the phase name and the icon drawable.
            int[] moon = moonCalculator.calcMoonPhase(date.getYear(), date.getMonthOfYear(),
                    date.getDayOfMonth());
            dHolder.moonPhaseText.setText(moonCalculator.getPhaseName(moon[0]));
            dHolder.moonPhaseText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.findDrawableId(AppUtils.moonIconName(moon[0])), 0, 0, 0);

            Matrix m = new Matrix();
            float pivotX = AppUtils.dpToPx(12);
            float pivotY = AppUtils.dpToPx(12);
            m.postRotate(current.wind.getDirection(), pivotX, pivotY);

            dHolder.windArrow.setImageMatrix(m);

        }
    }

    /**
     * Appends a delta to seven daily value fields. The pairing of formatter getter to field is
     * fixed here, so moving a call changes which comparison that field shows.
     */
    private void bindDailyDetails(WeatherData previous, WeatherData current, DailyViewHolder holder) {
        DifferenceFormatter formatter = new DifferenceFormatter(context, previous, current);

        holder.tempMorningText.append(formatter.getSecondDelta());
        holder.tempDayText.append(formatter.getThirdDelta());
        holder.tempEveningText.append(formatter.getFourthDelta());
        holder.tempNightText.append(formatter.getFifthDelta());
        holder.pressureText.append(formatter.getCountDelta());
        holder.precipitationText.append(formatter.getSumDelta());
        holder.windSpeedText.append(formatter.getSixthDelta());
    }

    /**
     * Hourly counterpart of bindDailyDetails: five fields get a delta, while the time text and
     * icon get none.
     */
    private void bindHourlyDetails(WeatherData previous, WeatherData current, HourlyViewHolder hourlyHolder) {
        DifferenceFormatter formatter = new DifferenceFormatter(context, previous, current);

        hourlyHolder.tempText.append(formatter.getFirstDelta());
        hourlyHolder.humidityText.append(formatter.getRoundedDelta());
        hourlyHolder.pressureText.append(formatter.getCountDelta());
        hourlyHolder.windSpeedText.append(formatter.getSixthDelta());
        hourlyHolder.precipitationText.append(formatter.getSumDelta());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Common base type so one adapter can return either holder; it keeps no views itself.
     */
    class ForecastViewHolder extends RecyclerView.ViewHolder {

        public ForecastViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the hourly row views once, at creation, so binding does not repeat findViewById
     * calls.
     */
    class HourlyViewHolder extends ForecastViewHolder {
        TextView tempText;
        TextView humidityText;
        TextView pressureText;
        TextView precipitationText;
        TextView windSpeedText;
        WeatherIconView conditionIcon;
        ImageView windArrow;

        TextView updateTimeText;

        public HourlyViewHolder(View v) {
            super(v);
            tempText = (TextView) v.findViewById(R.id.temp);
            humidityText = (TextView) v.findViewById(R.id.hum);
            pressureText = (TextView) v.findViewById(R.id.press);
            precipitationText = (TextView) v.findViewById(R.id.precipitation);
            windSpeedText = (TextView) v.findViewById(R.id.windSpeed);
            conditionIcon = (WeatherIconView) v.findViewById(R.id.ic_cond);
            windArrow = (ImageView) v.findViewById(R.id.weatherArrow);

            updateTimeText = (TextView) v.findViewById(R.id.update_time);
        }

    }

    /**
     * Daily card views. The precipitation view uses the same id, R.id.precipitation, as in the
     * hourly layout, while the other ids are specific to the daily card.
     */
    class DailyViewHolder extends ForecastViewHolder {

        WeatherIconView conditionIcon;
        TextView tempMorningText;
        TextView tempEveningText;
        TextView tempNightText;
        TextView tempDayText;
        TextView pressureText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView moonPhaseText;
        ImageView windArrow;
        TextView windDirectionText;

        TextView dateText;

        public DailyViewHolder(View v) {
            super(v);
            dateText = (TextView) v.findViewById(R.id.dDayOfMonth);
            conditionIcon = (WeatherIconView) v.findViewById(R.id.dCondIcon);
            tempMorningText = (TextView) v.findViewById(R.id.dTempMorn);
            tempDayText = (TextView) v.findViewById(R.id.dTempDay);
            tempEveningText = (TextView) v.findViewById(R.id.dTempEve);
            tempNightText = (TextView) v.findViewById(R.id.dTempNight);
            pressureText = (TextView) v.findViewById(R.id.dPress);
            precipitationText = (TextView) v.findViewById(R.id.precipitation);
            windSpeedText = (TextView) v.findViewById(R.id.dWindSpeed);
            moonPhaseText = (TextView) v.findViewById(R.id.moon_phase);

            windArrow = (ImageView) v.findViewById(R.id.dWindArrow);
            windDirectionText = (TextView) v.findViewById(R.id.wind_direction_letters);
        }
    }
}
