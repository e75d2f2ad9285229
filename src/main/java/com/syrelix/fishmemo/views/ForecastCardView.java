/*
 * Shows the home screen's forecast card: the current weather for a saved place or the device
 * location, a four-day strip of one chosen metric, and a line chart of one day's prediction
 * values. loadSavedPlace picks the source: a saved place is fetched directly through HomeFragment,
 * while a missing place starts LocationFinder with weatherCallback, which posts the same fetches
 * once a fix arrives. Results come back through onWeatherLoaded and onPredictionLoaded, which
 * build the card and the chart. The placeText text doubles as a mode marker: location callbacks
 * only touch the views while it reads the current-location string. forecastIndex and
 * predictionIndex persist across reloads, so a refresh redraws the metric and day last picked.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.cardview.widget.CardView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.syrelix.fishmemo.HomeFragment;
import com.syrelix.fishmemo.LocationFinder;
import com.syrelix.fishmemo.MainActivity;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.DifferenceFormatter;
import com.syrelix.fishmemo.weather.WeatherData;
import com.github.pwittchen.weathericonview.WeatherIconView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ForecastCardView extends LinearLayout {
    /**
     * Started by downloadWeatherIfNeeded; its timeout and updates are stopped on the first fix and
     * again in onDetachedFromWindow.
     */
    public LocationFinder locationFinder = new LocationFinder();
    public View root;
    public TextView placeText;
    private Places place;
    private HomeFragment forecastManager;
    private TextView noEntriesText;
    private TextView tomorrowText;
    private TextView thirdDayText;
    private TextView fourthDayText;
    private TextView todayText;
    /**
     * Day (0 to 3) whose slice of prediction data is charted; kept between loads so
     * setupPredictionDays reopens the same day.
     */
    private int predictionIndex = 0;

    // 0 pressure, 1 humidity, 2 precipitation, 3 wind speed, 4 wind direction
    private int forecastIndex = 0;
    /**
     * True when the forecast card already sat at child 1 of forecastContent and was reused, so
     * addForecastCard must not add it a second time.
     */
    private boolean cardAdded = false;
    /**
     * Today to fourth day, in the order given to AppUtils.applyTextColors for highlighting.
     */
    private TextView[] predictionDayViews;
    private View[] forecastItemViews;
    private View progressView;
    private View predictionProgress;
    private TextView predictionNoEntries;
    /**
     * Set by downloadWeatherIfNeeded so a second call during a lookup is ignored; cleared in
     * onNoLocation and onLocation.
     */
    public boolean loading = false;
    /**
     * Hourly x-axis labels shared by every day's chart, rebuilt on each setupPredictionDays call
     * with pointsPerDay entries.
     */
    private ArrayList<String> timeLabels;
    private ViewGroup predictionDayLayout;
    private ViewGroup forecastContent;
    private View windDirectionLayout;
    private TextView windText;
    private TextView precipitationText;
    private TextView humidityText;
    private TextView pressureText;
    private TextView temperatureText;
    private TextView windDirectionLetters;
    private ImageView showFullListButton;
    private LineChart predictionChart;

    public ForecastCardView(Context context, HomeFragment forecastManager) {
        super(context);
        this.forecastManager = forecastManager;
        initViews();
    }

    /**
     * Note the argument order: the end index comes first. Entries get x indices from 0, so every
     * day's slice lines up with the same timeLabels. With 24 points per day and day 2, from is 48
     * and to is 72, and dataPoints[48..71] become x 0..23.
     */
    private void showPredictionChart(int to, int from, int[] dataPoints) {
        AppUtils.applyTextColors(predictionDayViews, getFocusedPredictionItemView());
        ArrayList<Entry> vals1 = new ArrayList<>();
        int j = 0;
        for (int i = from; i < to; i++) {
            vals1.add(new Entry(dataPoints[i], j));
            j++;
        }
        LineDataSet set1 = new LineDataSet(vals1, getContext().getString(R.string.prediction_legend));
        LineData data = new LineData(timeLabels, set1);
        styleDataSet(data, set1);
        predictionChart.setDescription("");
        // The animation replays on every day switch because a fresh LineData replaces the old one
        // each call.
        predictionChart.animateXY(400, 800);
        predictionChart.setData(data);
        predictionChart.invalidate();
    }

    /**
     * Shared by the weather area and the prediction area to show the same location-not-found text
     * and marker icon.
     */
    private void showNotFoundMessage(TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(getContext().getString(R.string.current_location_not_found));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_marker_grey_big, 0, 0);
    }

    /**
     * Appends to the texts addForecastCard has just set, so it has to run after those setText
     * calls or the deltas would be wiped.
     */
    private void appendWeatherDiff(WeatherData lastWeatherLog, WeatherData forecastWeatherData) {
        DifferenceFormatter weatherFormatter = new DifferenceFormatter(getContext(), lastWeatherLog, forecastWeatherData);
        windText.append(weatherFormatter.getSixthDelta());
        precipitationText.append(weatherFormatter.getSumDelta());
        humidityText.append(weatherFormatter.getRoundedDelta());
        pressureText.append(weatherFormatter.getCountDelta());
        temperatureText.append(weatherFormatter.getFirstDelta());
    }

    /**
     * Rebuilds parent from scratch on every call, so each metric click re-inflates the items. A
     * null list gets a single centered placeholder text instead. The loop reads indices 0 to 3, so
     * a non-null list needs at least four entries.
     */
    private void showDailyForecast(ArrayList<WeatherData> dailyWeatherData, ViewGroup parent) {
        AppUtils.applyTextColors(forecastItemViews, getFocusedForecastItemView());
        parent.removeAllViews();
        if (dailyWeatherData == null) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
            textView.setText(getContext().getString(R.string.no_daily_data_short));
            parent.addView(textView);
            return;
        }
        for (int i = 0; i < 4; i++) {
            View dailyItem = LayoutInflater.from(getContext()).inflate(R.layout.item_forecast_card_daily, parent, false);
            TextView dayText = (TextView) dailyItem.findViewById(R.id.forecast_card_day);
            TextView temperatureText = (TextView) dailyItem.findViewById(R.id.forecast_card_temp);
            TextView weatherText = (TextView) dailyItem.findViewById(R.id.forecast_card_condition);
            WeatherIconView icon = (WeatherIconView) dailyItem.findViewById(R.id.forecast_card_ic);
            ImageView windIcon = (ImageView) dailyItem.findViewById(R.id.forecast_card_wind);

            //SET DAY LABEL
            DateTime date = new DateTime((Long.valueOf(dailyWeatherData.get(i).getTimestamp()) * 1000));
            // Only month and day are compared, not the year; any other date gets its short weekday
            // name from the "EEE" pattern.
            if (date.getMonthOfYear() == DateTime.now().getMonthOfYear() && date.getDayOfMonth() == DateTime.now().getDayOfMonth()) {
                dayText.setText(getContext().getString(R.string.today));
            } else {
                DateTimeFormatter tomorrowDateTimeFormatter = DateTimeFormat.forPattern("EEE");
                dayText.setText(new DateTime((Long.valueOf(dailyWeatherData.get(i).getTimestamp()) * 1000)).toString(tomorrowDateTimeFormatter));
            }

            //SET ICON
            try {
                // The icon is looked up as a string resource named "wi_" plus the condition's icon
                // code; a failed lookup is printed and the item keeps its layout's icon.
                int weatherIconResourceId = AppUtils.findStringId("wi_" + dailyWeatherData.get(i).condition.getIcon());
                icon.setIconResource(getContext().getString(weatherIconResourceId));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //SET TEMPERATURE
            temperatureText.setText(Math.round(dailyWeatherData.get(i).temperature.getMax()) + "/" + Math.round(dailyWeatherData.get(i).temperature.getMin()) + WeatherData.getTempUnit());

            // forecastIndex picks which metric fills the condition text; any value outside 0 to 4
            // leaves it as inflated.
            switch (forecastIndex) {
                case 0:
                    weatherText.setText(Math.round(dailyWeatherData.get(i).atmosphere.getPressure()) + " hpa");
                    break;

                case 1:
                    // A humidity that rounds to 0 is shown as not available, not as 0 %.
                    if (Math.round(dailyWeatherData.get(i).atmosphere.getHumidity()) == 0) {
                        weatherText.setText(getContext().getString(R.string.n_a));
                    } else {
                        weatherText.setText(Math.round(dailyWeatherData.get(i).atmosphere.getHumidity()) + " %");
                    }
                    break;

                case 2:
                    // Rain and snow are summed and "#0.#" keeps at most one decimal, e.g. 1.0 +
                    // 0.46 shows "1.5 mm/h".
                    weatherText.setText(new DecimalFormat("#0.#").format(dailyWeatherData.get(i).rain.getAmount() + dailyWeatherData.get(i).snow.getAmount()) + " mm/h");
                    break;

                case 3:
                    weatherText.setText(Math.round(dailyWeatherData.get(i).wind.getSpeed()) + WeatherData.getSpeedUnit());
                    break;

                case 4:
                    windIcon.setVisibility(VISIBLE);
                    Matrix matrix = new Matrix();
                    // Rotates the arrow by the wind direction in degrees around a pivot 12dp right
                    // and 12dp down from the image's top-left.
                    matrix.postRotate(dailyWeatherData.get(i).wind.getDirection(), AppUtils.dpToPx(12), AppUtils.dpToPx(12));
                    windIcon.setImageMatrix(matrix);
                    weatherText.setText(AppUtils.compassDirection(dailyWeatherData.get(i).wind.getDirection()));
                    break;
            }
            // Adding at index i keeps the four days in list order.
            parent.addView(dailyItem, i);
        }
    }

    /**
     * Reuses the card if one is already shown, but looks up its views and sets their listeners
     * again on every call. Each listener captures this call's dailyWeatherData and dailyLayout, so
     * clicks always redraw from the latest load.
     */
    private void addForecastCard(final WeatherData lastWeatherLog, final WeatherData forecastWeatherData, final ArrayList<WeatherData> dailyWeatherData) {
        View forecastCard;
        // Child 1 of forecastContent is the card's slot; when empty, a new card is inflated
        // unattached and only added after it is filled.
        if (forecastContent.getChildAt(1) == null) {
            forecastCard = LayoutInflater.from(getContext()).inflate(R.layout.card_forecast, forecastContent, false);
            cardAdded = false;
        } else {
            forecastCard = forecastContent.getChildAt(1);
            cardAdded = true;
        }
        final ViewGroup dailyLayout = (ViewGroup) forecastCard.findViewById(R.id.forecast_card_daily_layout);

        final WeatherIconView weatherLogIcon = (WeatherIconView) forecastCard.findViewById(R.id.log_weather_ic);
        final ImageView windIcon = (ImageView) forecastCard.findViewById(R.id.wind_direction);
        // setImageMatrix below only takes effect with the MATRIX scale type.
        windIcon.setScaleType(ImageView.ScaleType.MATRIX);

        windDirectionLetters = (TextView) forecastCard.findViewById(R.id.wind_direction_letters);
        windDirectionLayout = forecastCard.findViewById(R.id.wind_direction_layout);
        // Each metric label sets forecastIndex to the number getFocusedForecastItemView maps back
        // to that label, then redraws the daily strip.
        windDirectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forecastIndex = 4;
                showDailyForecast(dailyWeatherData, dailyLayout);
            }
        });
        temperatureText = (TextView) forecastCard.findViewById(R.id.log_weather_temp);

        pressureText = (TextView) forecastCard.findViewById(R.id.log_weather_pressure);
        pressureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forecastIndex = 0;
                showDailyForecast(dailyWeatherData, dailyLayout);
            }
        });

        humidityText = (TextView) forecastCard.findViewById(R.id.log_weather_humidity);
        humidityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forecastIndex = 1;
                showDailyForecast(dailyWeatherData, dailyLayout);
            }
        });

        precipitationText = (TextView) forecastCard.findViewById(R.id.log_weather_precipitation);
        precipitationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forecastIndex = 2;
                showDailyForecast(dailyWeatherData, dailyLayout);
            }
        });

        windText = (TextView) forecastCard.findViewById(R.id.log_weather_wind);
        windText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forecastIndex = 3;
                showDailyForecast(dailyWeatherData, dailyLayout);
            }
        });

        // Highlight order for AppUtils.applyTextColors; it differs from the forecastIndex
        // numbering, which is resolved by getFocusedForecastItemView.
        forecastItemViews = new View[]{pressureText, precipitationText, humidityText, windText, windDirectionLayout};
        // The metric texts start with a space; appendWeatherDiff later appends the difference to
        // the same text.
        windText.setText(" " + Math.round(forecastWeatherData.wind.getSpeed()) + WeatherData.getSpeedUnit());
        precipitationText.setText(" " + new DecimalFormat("#0.#").format(forecastWeatherData.rain.getAmount() + forecastWeatherData.snow.getAmount()) + " mm/h");
        // Humidity is printed as received; pressure and wind are rounded.
        humidityText.setText(" " + forecastWeatherData.atmosphere.getHumidity() + " %");
        pressureText.setText(" " + Math.round(forecastWeatherData.atmosphere.getPressure()) + " hpa");
        temperatureText.setText(Math.round(forecastWeatherData.temperature.getTemp()) + WeatherData.getTempUnit());

        //Icon
        int weatherIconResourceId = AppUtils.findStringId("wi_" + forecastWeatherData.condition.getIcon());
        weatherLogIcon.setIconResource(getContext().getString(weatherIconResourceId));
        windDirectionLetters.setText(" " + AppUtils.compassDirection(forecastWeatherData.wind.getDirection()));
        // Differences are only appended when an earlier weather log exists.
        if (lastWeatherLog != null) {
            appendWeatherDiff(lastWeatherLog, forecastWeatherData);
        }

        //ROTATE WIND ICON
        Matrix matrix = new Matrix();
        matrix.postRotate(forecastWeatherData.wind.getDirection(), AppUtils.dpToPx(12), AppUtils.dpToPx(12));
        windIcon.setImageMatrix(matrix);

        // Drawn with the current forecastIndex, so the last chosen metric survives a refresh.
        showDailyForecast(dailyWeatherData, dailyLayout);
        if (!cardAdded) {
            forecastContent.addView(forecastCard, 1);
        }
    }

    /**
     * Splits dataPoints evenly over the days by integer division, e.g. 96 points over 4 days gives
     * 24 per day; a remainder from uneven division is never charted. predictionDays must be
     * non-empty, as its length is the divisor, and needs at least four entries for the day labels.
     */
    private void setupPredictionDays(final int[] dataPoints, DateTime[] predictionDays) {
        timeLabels = new ArrayList<>();

        final int pointsPerDay = dataPoints.length / predictionDays.length;
        // today at 00:00 in the default time zone
        DateTime dateTime = DateTime.now();
        DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
        // Midnight today in the device zone, the base from which the hourly labels count.
        final DateTime todayWithZeroTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), 0, 0, 0, 0, timeZone);

        todayText = (TextView) predictionDayLayout.findViewById(R.id.prediction_card_today);
        tomorrowText = (TextView) predictionDayLayout.findViewById(R.id.prediction_card_tomorrow);
        thirdDayText = (TextView) predictionDayLayout.findViewById(R.id.prediction_card_third_day);
        fourthDayText = (TextView) predictionDayLayout.findViewById(R.id.prediction_card_fourth_day);

        predictionDayViews = new TextView[]{todayText, tomorrowText, thirdDayText, fourthDayText};
        // Each day label stores its index in predictionIndex and charts that day's slice of the
        // dataPoints and pointsPerDay captured here.
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                predictionIndex = 0;
                int start = predictionIndex * pointsPerDay;
                int end = (predictionIndex + 1) * pointsPerDay;
                showPredictionChart(end, start, dataPoints);
            }
        });
        tomorrowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                predictionIndex = 1;
                int start = predictionIndex * pointsPerDay;
                int end = (predictionIndex + 1) * pointsPerDay;
                showPredictionChart(end, start, dataPoints);
            }
        });
        thirdDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                predictionIndex = 2;
                int start = predictionIndex * pointsPerDay;
                int end = (predictionIndex + 1) * pointsPerDay;
                showPredictionChart(end, start, dataPoints);
            }
        });
        fourthDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                predictionIndex = 3;
                int start = predictionIndex * pointsPerDay;
                int end = (predictionIndex + 1) * pointsPerDay;
                showPredictionChart(end, start, dataPoints);
            }
        });
        todayText.setText(getContext().getString(R.string.today));
        // Only entries 1 to 3 are read; the first label always shows the today string.
        tomorrowText.setText(predictionDays[1].toString("EEE") + "");
        thirdDayText.setText(predictionDays[2].toString("EEE") + "");
        fourthDayText.setText(predictionDays[3].toString("EEE") + "");

        for (int i = 0; i < pointsPerDay; i++) {
            // Label i is i hours after midnight, assuming one data point per hour.
            DateTime timeLabel = new DateTime(todayWithZeroTime.getMillis() + i * 1000L * 60 * 60);
            // 24-hour devices get "HH" (e.g. "07"), others "hh aaa" (e.g. "07 AM").
            DateTimeFormatter formatter = DateTimeFormat.forPattern(getTimeFormat());
            timeLabels.add(i, timeLabel.toString(formatter));
        }
        // Redraws the day that was selected before this reload.
        showPredictionChart(pointsPerDay * (predictionIndex + 1), predictionIndex * pointsPerDay, dataPoints);
    }

    /**
     * Sets placeText to the current-location string before the lookup, because every location
     * callback checks that text before touching the views.
     */
    private void downloadCurrentPlaceWeatherAndPrediction() {
        DebugLog.debug("downloadCurrentPlaceWeatherAndPrediction: " + loading);
        placeText.setText(getContext().getString(R.string.current_location));
        downloadWeatherIfNeeded();
    }

    /**
     * Maps forecastIndex to its label for highlighting; any unknown index falls back to the
     * pressure text.
     */
    private View getFocusedForecastItemView() {
        switch (forecastIndex) {
            case 0:
                return pressureText;

            case 1:
                return humidityText;

            case 2:
                return precipitationText;

            case 3:
                return windText;

            case 4:
                return windDirectionLayout;
        }
        return pressureText;
    }

    /**
     * Maps predictionIndex to its day label; any unknown index falls back to today.
     */
    private TextView getFocusedPredictionItemView() {
        switch (predictionIndex) {
            case 0:
                return todayText;

            case 1:
                return tomorrowText;

            case 2:
                return thirdDayText;

            case 3:
                return fourthDayText;
        }
        return todayText;
    }

    private String getTimeFormat() {
        return DateFormat.is24HourFormat(MyApp.getInstance()) ? "HH" : "hh aaa";
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
        // Inflated with this view as parent and attached, so root is this view and all
        // findViewById lookups search the inflated card.
        root = inflater.inflate(R.layout.card_home_forecasts, this, true);
        CardView forecastCard = (CardView) root.findViewById(R.id.forecast_card);
        placeText = (TextView) root.findViewById(R.id.forecast_card_place);
        showFullListButton = (ImageView) root.findViewById(R.id.forecast_card_show_full_list);

        showFullListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).navigateTo(R.id.weather_forecast);
            }
        });

        progressView = root.findViewById(R.id.forecast_card_progress);
        noEntriesText = (TextView) root.findViewById(R.id.forecast_card_no_entries);
        forecastContent = (ViewGroup) root.findViewById(R.id.forecast_card_content);

        predictionNoEntries = (TextView) root.findViewById(R.id.prediction_card_no_entries);
        predictionProgress = root.findViewById(R.id.prediction_card_progress);
        predictionDayLayout = (ViewGroup) root.findViewById(R.id.prediction_card_day_layout);
        predictionChart = (LineChart) root.findViewById(R.id.prediction_card_graph);

        // Needs predictionChart, so it must stay after the lookups above.
        setupChart();
    }

    /**
     * Only one lookup runs at a time; calls while loading is set do nothing.
     */
    public void downloadWeatherIfNeeded() {
        DebugLog.debug("downloadCurrentPlaceWeatherAndPredictionIfNeeded: " + loading);
        if (!loading) {
            loading = true;
            locationFinder.start(getContext(), weatherCallback);
        }
    }

    /**
     * Draws a smooth, filled line without point circles, in the primary color with fill alpha 50
     * of 255. Values are not drawn on the points, so the whole-number formatter only shows if
     * value drawing is turned on.
     */
    public void styleDataSet(LineData lineData, LineDataSet dataSet) {
        dataSet.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        lineData.setDrawValues(false);
        dataSet.setCircleSize(4f);
        dataSet.setDrawCubic(true);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(getResources().getColor(R.color.primary));
        dataSet.setFillAlpha(50);
        dataSet.setCubicIntensity(0.06f);
        lineData.setValueTextSize(10f);
        dataSet.setColor(getResources().getColor(R.color.primary));
        dataSet.setDrawCircles(false);
        lineData.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                DecimalFormat format = new DecimalFormat("0");
                return format.format(value);
            }
        });
    }

    /**
     * Every callback checks that placeText still shows the current-location string, so a late
     * location result does not overwrite the display of a saved place.
     */
    private LocationFinder.LocationCallback weatherCallback = new LocationFinder.LocationCallback() {
        @Override
        public void onStarted() {
            if (placeText.getText().toString().equals(getContext().getString(R.string.current_location))) {
                progressView.setVisibility(View.VISIBLE);
                // Raises HomeFragment's busy and refreshPending flags; onNoLocation and onLocation
                // clear them again.
                forecastManager.busy = true;
                predictionProgress.setVisibility(View.VISIBLE);
                forecastManager.refreshPending = true;
            }
        }

        @Override
        public void onNoLocation() {
            // When HomeFragment exists and requireLocationPermission(0) returns false, this
            // returns early and leaves the spinners and the loading flag as they are.
            if (forecastManager != null && !forecastManager.requireLocationPermission(0)) {
                return;
            }
            progressView.setVisibility(View.GONE);
            predictionProgress.setVisibility(View.GONE);
            if (placeText.getText().toString().equals(getContext().getString(R.string.current_location))) {

                showNotFoundMessage(noEntriesText);
                showNotFoundMessage(predictionNoEntries);
            }

            forecastManager.busy = false;
            forecastManager.refreshPending = false;
            loading = false;
        }

        @Override
        public void onLocation(Location location) {
            // One fix is enough; stopping updates and the timeout keeps onNoLocation from
            // firing after success.
            locationFinder.cancelTimeout();
            locationFinder.stopUpdates();

            if (placeText.getText().toString().equals(getContext().getString(R.string.current_location))) {

                // A non-null fix triggers the weather and forecast fetches; a null one shows the
                // not-found messages in both areas.
                if (location != null) {
                    DateTime dateTime = DateTime.now();
                    DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
                    final DateTime todayWithZeroTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), 0, 0, 0, 0, timeZone);

                    // Fetches and view updates are posted to the main looper so they run on the UI
                    // thread, whichever thread delivers this callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            forecastManager.fetchWeather(location.getLatitude(), location.getLongitude(), null);
                            forecastManager.fetchForecast(todayWithZeroTime, location.getLatitude(), location.getLongitude());
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                            showNotFoundMessage(noEntriesText);
                            predictionProgress.setVisibility(View.GONE);
                            showNotFoundMessage(predictionNoEntries);
                        }
                    });
                }
                // The flags are cleared right away, before the posted fetch has run.
                forecastManager.busy = false;
                forecastManager.refreshPending = false;
            }
            // Cleared in both modes so the next downloadWeatherIfNeeded can start a lookup.
            loading = false;
        }
    };

    /**
     * A null forecast shows a message chosen by network state; when offline, HomeFragment is also
     * asked to register its connectivity receiver. Otherwise the card is built and made visible
     * again, since showProgress hides it; the empty catch covers a missing child 1.
     */
    public void onWeatherLoaded(WeatherData lastWeatherLog, WeatherData forecastWeatherData, ArrayList<WeatherData> dailyWeather) {
        progressView.setVisibility(View.GONE);
        DebugLog.debug("postExecute");
        if (forecastWeatherData == null) {
            noEntriesText.setVisibility(View.VISIBLE);
            if (AppUtils.isNetworkAvailable()) {
                noEntriesText.setText(getContext().getString(R.string.weather_data_currently_not_available));
                noEntriesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cloud_grey_big, 0, 0);
            } else {
                noEntriesText.setText(getContext().getString(R.string.unable_to_connect));
                noEntriesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disconnected_grey_big, 0, 0);
                forecastManager.registerConnectivityReceiver();

            }
        } else {
            addForecastCard(lastWeatherLog, forecastWeatherData, dailyWeather);
            try {
                forecastContent.getChildAt(1).setVisibility(VISIBLE);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Reveals the day row and chart that showLoading hid, then rebuilds labels and the chart for
     * the new data.
     */
    public void onPredictionLoaded(int[] predictionData, DateTime[] predictionDays) {
        predictionProgress.setVisibility(View.GONE);
        predictionDayLayout.setVisibility(View.VISIBLE);
        predictionChart.setVisibility(View.VISIBLE);
        setupPredictionDays(predictionData, predictionDays);
    }

    /**
     * Counterpart of onPredictionLoaded: hides the prediction content and its message and shows
     * the spinner.
     */
    public void showLoading() {
        predictionDayLayout.setVisibility(View.GONE);
        predictionChart.setVisibility(View.GONE);
        predictionNoEntries.setVisibility(View.GONE);
        predictionProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the chart display-only, with touch, drag and double-tap zoom off. The left axis is
     * fixed from 0.95 to 5.05 with five forced labels at 0.95, 1.975, 3.0, 4.025 and 5.05, which
     * the "0" format prints as 1 to 5. The right axis is hidden and the x axis labels sit at the
     * bottom.
     */
    public void setupChart() {
        predictionChart.setClickable(false);
        predictionChart.setDragEnabled(false);
        predictionChart.setTouchEnabled(false);
        predictionChart.setDoubleTapToZoomEnabled(false);
        predictionChart.setGridBackgroundColor(getResources().getColor(android.R.color.background_light));
        predictionChart.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        com.github.mikephil.charting.components.YAxis leftAxis = predictionChart.getAxisLeft();
        com.github.mikephil.charting.components.ComponentBase rightAxis = predictionChart.getAxisRight();
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0.95f);
        leftAxis.setAxisMaxValue(5.05f);
        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(5, true);
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.YAxis axis) {
                DecimalFormat format = new DecimalFormat("0");
                return format.format(value);
            }
        });
        rightAxis.setEnabled(false);
        com.github.mikephil.charting.components.XAxis xAxis = predictionChart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(3);
        xAxis.setDrawGridLines(false);
        com.github.mikephil.charting.components.Legend l = predictionChart.getLegend();
        l.setEnabled(true);
        l.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.BELOW_CHART_LEFT);
    }

    /**
     * Shows the not-found messages and stops both spinners, but only in current-location mode.
     */
    public void onLocationNotFound() {
        if (placeText.getText().toString().equals(getContext().getString(R.string.current_location))) {
            progressView.setVisibility(View.GONE);
            showNotFoundMessage(noEntriesText);
            predictionProgress.setVisibility(View.GONE);
            showNotFoundMessage(predictionNoEntries);
        }
    }

    /**
     * With no saved place it switches to the device-location flow; otherwise it fetches weather
     * and forecast for the place's coordinates straight away, without LocationFinder, so loading
     * stays unchanged.
     */
    public void loadSavedPlace() {
        place = forecastManager.getCurrentPlace();
        if (place == null) {
            downloadCurrentPlaceWeatherAndPrediction();
        } else {
            placeText.setText(place.name);

            forecastManager.fetchWeather(place.lati, place.longi, place);
            DateTime dateTime = DateTime.now();
            DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
            final DateTime todayWithZeroTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), 0, 0, 0, 0, timeZone);
            forecastManager.fetchForecast(todayWithZeroTime, place.lati, place.longi);
        }
    }

    /**
     * Hides the card at child 1 (the empty catch covers none being there yet) and any message, and
     * shows the spinner until onWeatherLoaded runs.
     */
    public void showProgress() {
        try {
            forecastContent.getChildAt(1).setVisibility(GONE);
        } catch (Exception e) {
            //do nothing
        }
        noEntriesText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timeout and updates started by downloadWeatherIfNeeded when the view leaves
        // the window.
        if (locationFinder != null) {
            locationFinder.cancelTimeout();
            locationFinder.stopUpdates();
        }
    }
}
