/*
 * Static helpers shared across the app: unit conversion and display formatting driven by the
 * distance, length, weight and speed choices read from AppSettings, duration and time patterns,
 * photo file storage and copying, resource lookups and view styling, and device checks for
 * network, orientation and Play Services. The only state is static fields set at class load from
 * the context returned by MyApp.getInstance(), so that context must exist before this class is
 * first touched. Photo import runs resolveRealPath, then copyUriToStorage, which picks a folder
 * via getPhotoDir, names the file with buildPhotoFileName and then asks the media scanner to index
 * it. Most formatters turn a stored metric value into the unit the settings pick.
 * convertLengthToStorage and convertWeightToKg go the other way.
 */
package com.syrelix.fishmemo.utils;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.CursorLoader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.syrelix.fishmemo.FishPhoto;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.signature.ObjectKey;
import org.joda.time.DateTime;
import ui.tutorial.overlay.showcase.TutorialOverlay;

public class AppUtils
{
    /**
     * Captured once at class load. Helpers that need a Context or a system service use this one
     * rather than a caller's context, except where a method takes a context or activity as a
     * parameter.
     */
    public static final Context appContext = MyApp.getInstance();
    /**
     * Public DCIM subfolder used when the photo storage setting selects the gallery. It is not
     * created here; ensureGalleryDir creates it on demand.
     */
    public static final File galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FishMemo/");
    /**
     * Folder inside the app's private files directory, used when the storage setting selects app
     * storage.
     */
    public static final File appPhotoDir = new File(MyApp.getInstance().getFilesDir(), "fishPhotos/");

    /**
     * Cached from appContext and reused by the drawable, colour and label helpers below, so they
     * all resolve against the same configuration.
     */
    private static Resources resources = appContext.getResources();

    /**
     * Evaluated at class load against the system display metrics; for example, a density of 2.0
     * gives 16 px.
     */
    public final static int defaultMarginPx = systemDpToPx(8);
    /** Height of a full action button, e.g. the start/stop fishing button: 48 dp in px. */
    public final static int actionButtonHeight = systemDpToPx(48);
    /** Duration in ms of the cards' show and hide animations. */
    public final static int animationDuration = 500;

    /**
     * Indexed by the stored photo storage setting in getPhotoDir, so the setting must be 0 or 1;
     * the order must match photoStorageLabels.
     */
    public static final String[] photoStorageKeys = {"PHOTO_STORAGE_GALLERY", "PHOTO_STORAGE_APP"};
    public static final String[] photoStorageLabels = {MyApp.getInstance().getString(R.string.gallery_folder), MyApp.getInstance().getString(R.string.app_folder)};
    /**
     * Keys and labels are paired by position, so the two arrays must keep the same order and
     * length.
     */
    public static final String[] intervalKeys = {"AB_INTERVAL_DAILY", "AB_INTERVAL_WEEKLY", "AB_INTERVAL_MONTHLY"};
    public static final String[] intervalLabels = {MyApp.getInstance().getString(R.string.daily), MyApp.getInstance().getString(R.string.weekly), MyApp.getInstance().getString(R.string.monthly)};


    /**
     * Maps indexes 1 to 5 to colour resource ids; 0, negatives and anything above 5 fall back to
     * accent. The numbering matches ovalDrawableFor, so the same index gives a matching colour and
     * oval.
     */
    public static int colorResForIndex(int index)
    {
        switch (index)
        {
            case 1:
                return R.color.RoyalBlue;
            case 2:
                return R.color.primary;
            case 3:
                return R.color.red;
            case 4:
                return R.color.black;
            case 5:
                return R.color.SaddleBrown;
            default:
                return R.color.accent;
        }
    }

    /**
     * Uses the same index-to-colour mapping as colorResForIndex but returns a loaded drawable;
     * unknown indexes give the accent oval.
     */
    public static Drawable ovalDrawableFor(int index)
    {
        switch (index)
        {
            case 1:
                return resources.getDrawable(R.drawable.oval_royal_blue);
            case 2:
                return resources.getDrawable(R.drawable.oval_primary);
            case 3:
                return resources.getDrawable(R.drawable.oval_red);
            case 4:
                return resources.getDrawable(R.drawable.oval_black);
            case 5:
                return resources.getDrawable(R.drawable.oval_saddle_brown);
            default:
                return resources.getDrawable(R.drawable.oval_accent);
        }
    }

    /**
     * Takes a colour resource id, not a colour value. The resolved ARGB int is masked with
     * 0xFFFFFF to drop alpha, and %06X zero-pads, so 0xFF0000FF becomes "#0000FF".
     */
    public static String colorToHex(int color)
    {
        return String.format("#%06X", 0xFFFFFF & MyApp.getInstance().getResources().getColor(color));
    }


    /**
     * Both sides are truncated to whole kilobytes before a strict comparison. For example,
     * requiredSpace 1500 bytes counts as 1 KB, so 1 KB reported by the device is not enough. The
     * cast to long comes before the multiply so large volumes don't overflow int.
     */
    public static boolean hasFreeSpace(long requiredSpace)
    {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        long kbAvailable = bytesAvailable / 1024;
        long kbRequired = requiredSpace / 1024;
        return (kbAvailable > kbRequired);
    }

    /**
     * Phases 0 to 7 map to eight icon names in waxing-then-waning order; any other value keeps the
     * new moon default. It returns a name, not an id; findDrawableId can turn such a name into a
     * resource id.
     */
    public static String moonIconNameShort(int phase)
    {
        String iconName = "ic_new_moon";
        switch (phase)
        {
            case 0:
                iconName = "ic_new_moon";
                break;
            case 1:
                iconName = "ic_waxing_crescent";
                break;
            case 2:
                iconName = "ic_waxing_quarter";
                break;
            case 3:
                iconName = "ic_waxing_gibbous";
                break;
            case 4:
                iconName = "ic_full_moon";
                break;
            case 5:
                iconName = "ic_waning_gibbous";
                break;
            case 6:
                iconName = "ic_waning_quarter";
                break;
            case 7:
                iconName = "ic_waning_crescent";
                break;
        }
        return iconName;
    }

    /**
     * Same phase numbering as moonIconNameShort but a second set of names with an ic_moon_ prefix;
     * out-of-range phases give the new moon name.
     */
    public static String moonIconName(int phase)
    {
        String iconName = "ic_moon_new";
        switch (phase)
        {
            case 0:
                iconName = "ic_moon_new";
                break;
            case 1:
                iconName = "ic_moon_waxing_crescent";
                break;
            case 2:
                iconName = "ic_moon_waxing_quarter";
                break;
            case 3:
                iconName = "ic_moon_waxing_gibbous";
                break;
            case 4:
                iconName = "ic_moon_full";
                break;
            case 5:
                iconName = "ic_moon_waning_gibbous";
                break;
            case 6:
                iconName = "ic_moon_waning_quarter";
                break;
            case 7:
                iconName = "ic_moon_waning_crescent";
                break;
        }
        return iconName;
    }

    /**
     * Uses the system display metrics and truncates; dpToPx uses the app's metrics and rounds. For
     * example, 3 dp at density 1.5 gives 4.5, which becomes 4 here but 5 in dpToPx.
     */
    public static int systemDpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);

        return px;
    }

    /**
     * Spot types 1 to 4 each have their own grey icon; every other type, including 0, gets the
     * default spot icon.
     */
    public static int spotIconRes(int spotType)
    {
        int resource;

        switch (spotType)
        {
            case 1:
                resource = R.drawable.ic_flag_grey600_24dp;
                break;
            case 2:
                resource = R.drawable.ic_marker_circle_grey600_24dp;
                break;
            case 3:
                resource = R.drawable.ic_feeding_grey600_24dp;
                break;
            case 4:
                resource = R.drawable.ic_important_spot_grey600_24dp;
                break;
            default:
                resource = R.drawable.ic_default_spot_grey600_24dp;
                break;
        }

        return resource;

    }


    /**
     * Only an exact SUCCESS counts. Every other status, such as missing, disabled or needing an
     * update, returns false.
     */
    public static boolean isPlayServicesAvailable()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Rounds to the nearest pixel, so 3 dp at density 1.5 gives 5.
     */
    public static int dpToPx(int dp)
    {
        float scale = resources.getDisplayMetrics().density;
        int px = Math.round(dp * scale);

        return px;
    }

    /**
     * Treats the input as metres: the factor 0.001 gives kilometres, and the factor for unit 1
     * gives miles. For example, 5000 gives 5.0 km or about 3.107 miles. The unit choice matches
     * distanceUnitLabel.
     */
    public static double convertDistance(double sourceDistance)
    {
        double unitFactor;
        if (AppSettings.getInstance().getDistanceUnit() == 1)
        {
            unitFactor = 0.000621371;
        } else
        {
            unitFactor = 0.001;
        }

        return sourceDistance * unitFactor;
    }


    /**
     * Treats the stored value as centimetres. Unit 1 multiplies by 0.3937 to get inches, unit 2
     * divides by 100 to get metres, and any other unit leaves it as is. The result is then cut to
     * at most three decimals by formatting and re-parsing; for example, 50 cm becomes 19.685
     * inches.
     */
    public static float convertLength(float sourceLength)
    {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(3);
        numberFormat.setGroupingUsed(false);
        String convertedString;
        if (AppSettings.getInstance().getLengthUnit() == 1 && sourceLength != 0)
        {
            sourceLength *= 0.3937f;
        }
        if (AppSettings.getInstance().getLengthUnit() == 2 && sourceLength != 0)
        {
            sourceLength = sourceLength / 100;
        }
        convertedString = numberFormat.format(sourceLength);
        return Float.parseFloat(convertedString.replace(",", "."));
    }

    /**
     * Inverse of convertLength, turning what the user typed back into centimetres. For example,
     * 19.685 inches divided by 0.3937 gives 50.0, and 0.5 metres times 100 gives 50.0.
     */
    public static float convertLengthToStorage(float sourceLength)
    {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(3);
        numberFormat.setGroupingUsed(false);
        String convertedString;
        if (AppSettings.getInstance().getLengthUnit() == 1 && sourceLength != 0)
        {
            sourceLength /= 0.3937;
        }
        if (AppSettings.getInstance().getLengthUnit() == 2 && sourceLength != 0)
        {
            sourceLength = sourceLength * 100;
        }
        convertedString = numberFormat.format(sourceLength);
        return Float.parseFloat(convertedString.replace(",", "."));
    }


    /**
     * Both pound modes (1 and 2) multiply by 0.453592, so 10 lb gives 4.53592 kg. The value is
     * returned unrounded; any other unit is taken to be kilograms already and passes through.
     */
    public static float convertWeightToKg(float sourceWeight)
    {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        if ((AppSettings.getInstance().getWeightUnit() == 1 || AppSettings.getInstance().getWeightUnit() == 2) && sourceWeight != 0)
        {
            sourceWeight *= 0.453592f;
        }

        return sourceWeight;
    }


    /**
     * Input is in seconds. Days, hours within the day and minutes within the hour are found by
     * subtracting the larger unit; seconds are dropped. For example, 93784 gives 1 day, 26 − 24 =
     * 2 hours and 1563 − 26×60 = 3 minutes, so "1d 2h 3min". Values under an hour show minutes
     * only, so 3599 gives "59min".
     */
    public static String formatDuration(long sourceDuration)
    {
        String convertedString = "";
        int days = (int) TimeUnit.SECONDS.toDays(sourceDuration);
        long hours = TimeUnit.SECONDS.toHours(sourceDuration) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(sourceDuration) - (TimeUnit.SECONDS.toHours(sourceDuration) * 60);
        if (sourceDuration < 3600)
        {
            convertedString = minute + "min";
        } else if (sourceDuration < 86400)
        {
            convertedString = hours + "h " + minute + "min";
        } else
        {
            convertedString = days + "d " + hours + "h " + minute + "min";
        }
        return convertedString;
    }

    /**
     * Same breakdown as formatDuration, but at a day or more the minutes are left out, so 93784
     * gives "1d 2h " with a trailing space.
     */
    public static String formatDurationCoarse(long sourceDuration)
    {
        String convertedString = "";
        int days = (int) TimeUnit.SECONDS.toDays(sourceDuration);
        long hours = TimeUnit.SECONDS.toHours(sourceDuration) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(sourceDuration) - (TimeUnit.SECONDS.toHours(sourceDuration) * 60);
        if (sourceDuration < 3600)
        {
            convertedString = minute + "min";
        } else if (sourceDuration < 86400)
        {
            convertedString = hours + "h " + minute + "min";
        } else
        {
            convertedString = days + "d " + hours + "h ";
        }
        return convertedString;
    }

    /**
     * Adds a seconds field for short spans: under 60 s shows seconds only, and under an hour shows
     * minutes and seconds. For example, 125 gives "2min 5s" (125 − 2×60 = 5). From an hour up,
     * seconds are dropped as in formatDuration.
     */
    public static String formatDurationPrecise(long sourceDuration)
    {
        String convertedString = "";
        int days = (int) TimeUnit.SECONDS.toDays(sourceDuration);
        long hours = TimeUnit.SECONDS.toHours(sourceDuration) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(sourceDuration) - (TimeUnit.SECONDS.toHours(sourceDuration) * 60);
        long second = TimeUnit.SECONDS.toSeconds(sourceDuration) - (TimeUnit.SECONDS.toMinutes(sourceDuration) * 60);
        if (sourceDuration < 60)
        {
            convertedString = second + "s";
        } else if (sourceDuration < 3600)
        {
            convertedString = minute + "min " + second + "s";
        } else if (sourceDuration < 86400)
        {
            convertedString = hours + "h " + minute + "min ";
        } else
        {
            convertedString = days + "d " + hours + "h " + minute + "min ";
        }

        return convertedString;
    }

    /**
     * Input is kilograms. Unit 1 shows pounds at 2.2046225 per kg with at most two decimals, so 2
     * kg gives "4.41". Unit 2 splits into whole pounds and ounces from the fraction times 16, so 2
     * kg gives 4.409245 lb, which is 4 lb and 0.409245×16 = 6.55 oz. Unit 2 always shows both unit
     * names, whatever includeUnits says. Any other unit shows kilograms. Zero is written as "0"
     * rather than being formatted.
     */
    public static String formatWeight(float sourceWeight, boolean includeUnits)
    {
        String convertedString = "";

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        if (AppSettings.getInstance().getWeightUnit() == 1)
        {
            if (includeUnits)
            {
                if (sourceWeight == 0)
                {
                    convertedString = String.valueOf(0);
                } else
                {
                    convertedString = numberFormat.format(sourceWeight * 2.2046225f);
                }
                convertedString = convertedString.replace(",", ".") + " " + weightUnitLabel();
            } else
            {
                if (sourceWeight == 0)
                {
                    convertedString = String.valueOf(0);
                } else
                {
                    convertedString = numberFormat.format(sourceWeight * 2.2046225f);
                }
                convertedString = convertedString.replace(",", ".");
            }
        } else if (AppSettings.getInstance().getWeightUnit() == 2)
        {
            float weightToPounds;

            if (sourceWeight == 0)
            {
                convertedString = String.valueOf(0) + " " + resources.getString(R.string.pounds) + " " + String.valueOf(0) + " " + resources.getString(R.string.ounces);
            } else
            {
                weightToPounds = sourceWeight * 2.2046225f;
                int pounds = (int) weightToPounds;
                float ounces = (weightToPounds - (float) pounds) * 16;
                String pString = String.valueOf(pounds) + " " + resources.getString(R.string.pounds);
                String oString = numberFormat.format(ounces);
                oString = oString.replace(",", ".") + " " + resources.getString(R.string.ounces);
                convertedString = pString + " " + oString;
            }
        } else
        {
            if (includeUnits)
            {
                convertedString = numberFormat.format(sourceWeight).replace(",", ".") + " " + weightUnitLabel();
            } else
            {
                convertedString = numberFormat.format(sourceWeight).replace(",", ".");
            }
        }

        return convertedString;
    }

    /**
     * Expects degrees from 0 to 360. Dividing by 22.5 and adding 0.5 before truncating puts each
     * of the 16 sectors around its heading, and the modulo wraps the top back to north. For
     * example, 350 gives 15.56 + 0.5, which truncates to 16, and 16 % 16 = 0, so "N"; 30 gives
     * 1.83, which truncates to 1, so "NNE".
     */
    public static String compassDirection(double cardinalDirection)
    {
        String[] directions = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return directions[(int) (cardinalDirection / 22.5 + 0.5) % 16];
    }

    /**
     * Uses the same unit choice as convertDistance, so a converted distance and its label always
     * agree.
     */
    public static String distanceUnitLabel()
    {
        String unit;
        if (AppSettings.getInstance().getDistanceUnit() == 1)
        {
            unit = resources.getString(R.string.miles);
        } else
        {
            unit = resources.getString(R.string.kilometers);
        }
        return unit;
    }

    /**
     * Unit 1 gives mph and unit 2 gives knots; anything else is km/h. This matches the branches in
     * convertSpeed.
     */
    public static String speedUnitLabel()
    {
        String unit;

        switch (AppSettings.getInstance().getTravelingSpeedUnit())
        {
            case 1:
                unit = resources.getString(R.string.miles_per_hour);
                break;
            case 2:
                unit = resources.getString(R.string.knots);
                break;
            default:
                unit = resources.getString(R.string.kilometers_per_hour);
                break;
        }
        return unit;
    }

    /**
     * Same branches as convertLength and convertLengthToStorage: 1 is inches, 2 is metres,
     * anything else is centimetres.
     */
    public static String lengthUnitName()
    {
        String unit;
        switch (AppSettings.getInstance().getLengthUnit())
        {
            case 1:
                unit = resources.getString(R.string.inches);
                break;
            case 2:
                unit = resources.getString(R.string.meters);
                break;
            default:
                unit = resources.getString(R.string.centimeters);
                break;
        }
        return unit;
    }

    /**
     * Builds the length caption followed by a comma and the unit name for the current length
     * setting.
     */
    public static CharSequence lengthLabel()
    {
        String unit;
        switch (AppSettings.getInstance().getLengthUnit())
        {
            case 1:
                unit = resources.getString(R.string.length) + ", " + resources.getString(R.string.inches);
                break;
            case 2:
                unit = resources.getString(R.string.length) + ", " + resources.getString(R.string.meters);
                break;
            default:
                unit = resources.getString(R.string.length) + ", " + resources.getString(R.string.centimeters);
                break;
        }
        return unit;
    }

    /**
     * Mode 2 names both pounds and ounces, matching the two-part output of formatWeight in that
     * mode.
     */
    public static String weightLabel()
    {
        String weightLabel;
        if (AppSettings.getInstance().getWeightUnit() == 1)
        {
            weightLabel = resources.getString(R.string.weight) + ", " + resources.getString(R.string.pounds);
        } else if (AppSettings.getInstance().getWeightUnit() == 2)
        {
            weightLabel = resources.getString(R.string.weight) + ", " + resources.getString(R.string.pounds) + ", " + resources.getString(R.string.ounces);
        } else
        {
            weightLabel = resources.getString(R.string.weight) + ", " + resources.getString(R.string.kilograms);
        }
        return weightLabel;
    }

    /**
     * Unit name without the caption. formatWeight appends it when includeUnits is set.
     */
    public static String weightUnitLabel()
    {
        String weightLabelShort;
        if (AppSettings.getInstance().getWeightUnit() == 1)
        {
            weightLabelShort = resources.getString(R.string.pounds);
        } else if (AppSettings.getInstance().getWeightUnit() == 2)
        {
            weightLabelShort = resources.getString(R.string.pounds) + ", " + resources.getString(R.string.ounces);
        } else
        {
            weightLabelShort = resources.getString(R.string.kilograms);
        }
        return weightLabelShort;
    }

    /**
     * Goes through Float.toString so BigDecimal starts from the short decimal form. For example,
     * 2.675f becomes "2.675" and rounds HALF_UP to 2.68, whereas starting from the float's exact
     * binary value (2.67499995…) would round to 2.67. The final floatValue is again the nearest
     * float.
     */
    public static float roundFloat(float sourceFloat, int decimals)
    {
        BigDecimal weight = new BigDecimal(Float.toString(sourceFloat));
        weight = weight.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        return weight.floatValue();
    }

    /**
     * The settings lookup supplies "en_US" as its default. Only a non-empty locale string leads to
     * a wrapped context with that locale.
     */
    public static Context localizeContext(Context currentContext)
    {
        String localeString = AppSettings.getInstance().getLocale("en_US");
        if (!localeString.isEmpty())
        {
            return LocaleContextWrapper.setLocale(currentContext, localeString);
        }

        // fall back to default
        return currentContext;
    }

    /**
     * Parses an EXIF-style rational triple "d/n,m/n,s/n" into decimal degrees. For example,
     * "51/1,30/1,1800/100" gives 51 + 30/60 + 18/3600 = 51.505. The result is never negative.
     * Input without three comma parts, each with a '/', throws. A zero denominator gives Infinity
     * or NaN rather than an exception, because Double division is used.
     */
    public static double parseCoordinate(String exifCoord)
    {
        String[] stringDMS = exifCoord.split(",", 3);

        String[] dms0 = stringDMS[0].split("/", 2);
        Double d0 = Double.valueOf(dms0[0]);
        Double d1 = Double.valueOf(dms0[1]);
        Double firstPart = d0 / d1;

        String[] dms1 = stringDMS[1].split("/", 2);
        Double d2 = Double.valueOf(dms1[0]);
        Double d3 = Double.valueOf(dms1[1]);
        Double secondPart = d2 / d3;

        String[] dms2 = stringDMS[2].split("/", 2);
        Double d4 = Double.valueOf(dms2[0]);
        Double d5 = Double.valueOf(dms2[1]);
        Double thirdPart = d4 / d5;

        return firstPart + (secondPart / 60.0) + (thirdPart / 3600.0);
    }

    /**
     * Follows the device's 24-hour setting. The patterns are Joda-style and are used with
     * DateTime.toString; "aaa" adds the AM/PM marker.
     */
    public static String timePattern()
    {
        String pattern;
        if (DateFormat.is24HourFormat(MyApp.getInstance()))
        {
            pattern = "HH:mm";
        } else
        {
            pattern = "hh:mm aaa";
        }
        return pattern;
    }

    /**
     * In 24-hour mode the minutes are the literal ":00", so 14:37 shows as "14:00"; in 12-hour
     * mode only the two-digit hour appears, with no marker.
     */
    public static String hourPatternShort()
    {
        String pattern;
        if (DateFormat.is24HourFormat(MyApp.getInstance()))
        {
            pattern = "HH:00";
        } else
        {
            pattern = "hh";
        }
        return pattern;
    }

    /**
     * Like hourPatternShort, but the 12-hour form keeps the AM/PM marker. formatDateTime uses it.
     */
    public static String hourPattern()
    {
        String pattern;
        if (DateFormat.is24HourFormat(MyApp.getInstance()))
        {
            pattern = "HH:00";
        } else
        {
            pattern = "hh aaa";
        }
        return pattern;
    }


    /**
     * Runs the MediaStore query on the calling thread through loadInBackground and reads the DATA
     * column of the first row. An empty or missing result makes the read throw; resolveRealPath
     * calls this inside a try and treats a failure as no path.
     */
    public static String getDataColumnPath(Uri uri)
    {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(MyApp.getInstance(), uri, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        String path;
        try
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } finally
        {
            cursor.close();
        }

        return path;
    }


    /**
     * Streams the content behind the URI into a new temp file named image…jpg, in 1 KB chunks. A
     * null uri returns null. If reading or writing fails, the exception is logged, any partly
     * written file is deleted and null is returned.
     */
    public static File uriToTempFile(Uri uri)
    {
        File file = null;
        DebugLog.debug("uri: " + uri);
        if (uri != null)
        {
            ContentProviderClient cpc = MyApp.getInstance().getContentResolver().acquireContentProviderClient(uri);
            java.io.InputStream input = null;
            OutputStream out = null;
            try
            {
                ParcelFileDescriptor mFileDescriptor = cpc.openFile(uri, "r");
                input = new ParcelFileDescriptor.AutoCloseInputStream(mFileDescriptor);
                file = File.createTempFile("image", ".jpg");

                DebugLog.debug("file.getAbsolutePath(): " + file.getAbsolutePath());

                out = new FileOutputStream(file);
                byte buf[] = new byte[1024];
                int len;
                while ((len = input.read(buf)) > 0)
                    out.write(buf, 0, len);
                input.close();
                out.close();
            } catch (Exception e)
            {
                DebugLog.error("Exception: " + e);
                if (file != null)
                {
                    file.delete();
                    file = null;
                }
            } finally
            {
                closeQuietly(input);
                closeQuietly(out);
                if (cpc != null)
                {
                    cpc.release();
                }
            }
        }
        return file;
    }

    public static void closeQuietly(java.io.Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            } catch (IOException e)
            {
                DebugLog.error("Exception: " + e);
            }
        }
    }

    /**
     * Creates missing parent directories and the target file, then copies the bytes with
     * FileChannel.transferFrom. Opening the FileOutputStream truncates an existing target, so a
     * file with the same name is overwritten. Both channels are closed in finally even when the
     * transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException
    {
      if (!(dst.getParentFile() == null))
        if (!dst.getParentFile().exists()) dst.getParentFile().mkdirs();
      
      if (!dst.exists()) dst.createNewFile();

      FileChannel inChannel = null;
      FileChannel outChannel = null;

      try
      {
        inChannel = new FileInputStream(src).getChannel();
        outChannel = new FileOutputStream(dst).getChannel();
        outChannel.transferFrom(inChannel, 0, inChannel.size());
      }
      finally
      {
        if (inChannel!=null) inChannel.close();
        if (outChannel!=null) outChannel.close();
      }
    }

    /**
     * Tries three sources in order, each only while the path is still null: a temp copy of the
     * content, the URI's own path, then the MediaStore DATA column. Failures are logged and the
     * next source is tried. When the first step works, the path points at a temporary copy, not at
     * the original file.
     */
    public static String resolveRealPath(Uri uri)
    {
        String fileRealPath = null;
        if (uri != null)
        {
            try
            {
                fileRealPath = uriToTempFile(uri).getAbsolutePath();
            } catch (Exception e)
            {
                DebugLog.debug("getFileFromUri() Exception: " + e);
            }
            if (fileRealPath == null)
            {
                try
                {
                    fileRealPath = uri.getPath();
                } catch (Exception e)
                {
                    DebugLog.debug("uri.getPath() Exception: " + e);
                }
            }
            if (fileRealPath == null)
            {
                try
                {
                    fileRealPath = getDataColumnPath(uri);
                } catch (Exception e)
                {
                    DebugLog.debug("getRealPathFromURI() Exception: " + e);
                }
            }
        }
        return fileRealPath;
    }

    /**
     * Needs resolveRealPath to return a non-null path that contains a '.', because the extension
     * is cut from the last dot; otherwise this throws.
     */
    public static File copyUriToStorage(Uri fileUri)
    {
        DebugLog.debug("copyUri: " + fileUri);

        File toFile;
        String fileRealPath;
        File fromFile = null;

        fileRealPath = resolveRealPath(fileUri);
        DebugLog.debug("realPath: " + fileRealPath);
        fromFile = new File(fileRealPath);

        // check if photo is already in AppUtils.getPhotoDir() dir and just return it
        if (!(new File(fileRealPath).getParent().equals(AppUtils.getPhotoDir().getPath())))
        {
            int i = 0;

            fromFile = new File(fileRealPath);

            // Suffix 0 gives a name with no suffix. Each loop pass builds a fresh timestamp with
            // the next suffix, such as yyyyMMdd_HHmmss.jpg and then yyyyMMdd_HHmmss_1.jpg, until a
            // name is free.
            toFile = new File(AppUtils.getPhotoDir(), AppUtils.buildPhotoFileName(i, fileRealPath.substring(fileRealPath.lastIndexOf("."))));
            while (toFile.exists())
            {
                i++;
                toFile = new File(AppUtils.getPhotoDir(), AppUtils.buildPhotoFileName(i, fileRealPath.substring(fileRealPath.lastIndexOf("."))));
            }
            try
            {
                if (!toFile.exists())
                {
                    AppUtils.getPhotoDir().mkdirs();
                    toFile.createNewFile();
                }
                try
                {
                    copyFile(fromFile, toFile);
                } finally
                {
                    // flush device's media file index
                    AppUtils.scanMediaFile(appContext, toFile);
                    // drop the temporary copy that resolveRealPath may have made
                    if (fromFile.getParent().equals(new File(System.getProperty("java.io.tmpdir", ".")).getPath()))
                    {
                        fromFile.delete();
                    }
                }
            } catch (IOException e)
            {
                // On failure the stack trace is printed, the incomplete file is removed and null
                // is returned.
                e.printStackTrace();
                toFile.delete();
                toFile = null;
            }
        } else
        {
            // The file is already in the active photo folder, so it is returned as is with no copy
            // and no media scan.
            toFile = new File(fileRealPath);
        }
        return toFile;
    }

    /**
     * mkdirs also creates any missing parent folders; its boolean result is ignored, so a failed
     * creation goes unnoticed here.
     */
    public static void ensureGalleryDir()
    {
        if (!AppUtils.galleryDir.exists())
        {
            AppUtils.galleryDir.mkdirs();
        }
    }

    /**
     * Only regular files directly inside galleryDir are counted; subfolders are skipped. If the
     * folder doesn't exist, the method returns true without comparing anything.
     */
    public static boolean canStoreMorePhotos()
    {
        // compare the device storage size with the space used by the files in the gallery folder
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * stat.getBlockCount();
        long kbAvailable = bytesAvailable / 1024;

        if (AppUtils.galleryDir == null)
        {
            AppUtils.ensureGalleryDir();
        }
        if (AppUtils.galleryDir.exists())
        {
            long totalGalleryDirFilesLength = 0;
            for (File file : AppUtils.galleryDir.listFiles())
            {
                if (file.isFile())
                {
                    totalGalleryDirFilesLength += file.length();
                }
            }
            long kbUsed = 0;
            if (totalGalleryDirFilesLength > 0)
            {
                kbUsed = totalGalleryDirFilesLength / 1024;
            }

            if (kbAvailable <= kbUsed)
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Combines the current epoch millis with a 130-bit random number in base 32, then hashes the
     * string, so every id is 32 lowercase hex characters.
     */
    public static String generateRandomId()
    {
        Random random = new Random();
        long timestamp = new DateTime().getMillis();
        return md5Hex(String.valueOf(timestamp) + new BigInteger(130, random).toString(32));
    }

    /**
     * Each digest byte is split into high and low nibbles, so 0x3A becomes "3a"
     * (Character.forDigit gives lowercase). The 16-byte MD5 digest becomes 32 characters. The
     * input is encoded with the platform default charset. Null is returned only if hashing throws.
     */
    public static String md5Hex(String md5)
    {
        try
        {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.reset();
            md.update(md5.getBytes());
            byte[] array = md.digest();
            StringBuilder sb = new StringBuilder(2 * array.length);
            for (byte anArray : array)
            {
                sb.append(Character.forDigit((anArray & 0xF0) >> 4, 16)).append(Character.forDigit((anArray & 0x0F), 16));
            }
            return sb.toString();
        } catch (Exception e)
        {
            DebugLog.error("Exception: " + e);
        }
        return null;
    }

    /**
     * Builds a tag in the "android:switcher:<viewId>:<position>" form that FragmentPagerAdapter
     * gives its page fragments, so findFragmentByTag can retrieve the page at that position.
     */
    public static String viewPagerTag(int id, int position)
    {
        return "android:switcher:" + id + ":" + position;
    }

    /**
     * The stored setting is used as an index, so a value other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException before the switch runs. The default branch repeats the
     * gallery choice.
     */
    public static File getPhotoDir()
    {
        File photoDir;
        switch (photoStorageKeys[AppSettings.getInstance().getPhotoStorage()])
        {
            case "PHOTO_STORAGE_GALLERY":
                photoDir = galleryDir;
                break;
            case "PHOTO_STORAGE_APP":
                photoDir = appPhotoDir;
                break;
            default:
                photoDir = galleryDir;
                break;
        }
        return photoDir;
    }

    /**
     * The extension must include its dot. The timestamp has one-second resolution, so
     * copyUriToStorage relies on the suffix to tell apart files saved in the same second; for
     * example, suffix 2 with ".png" gives "yyyyMMdd_HHmmss_2.png".
     */
    public static String buildPhotoFileName(int suffix, String extension)
    {
        if (suffix == 0)
        {
            return (DateTime.now().toString("yyyyMMdd_HHmmss")) + extension;
        } else
        {
            return (DateTime.now().toString("yyyyMMdd_HHmmss")) + "_" + suffix + extension;
        }
    }

    /**
     * The key is the file's byte length followed by its last-modified millis as decimal text, so
     * rewriting or touching the file changes the key and cached entries for the old content are no
     * longer matched.
     */
    public static com.bumptech.glide.load.Key fileCacheKey(File file)
    {
        return new ObjectKey("" + file.length() + file.lastModified());
    }

    /**
     * Same length-and-timestamp key with a caller-supplied suffix added, so different variants of
     * one file get separate cache entries.
     */
    public static com.bumptech.glide.load.Key fileCacheKeyWithSuffix(File file, String suffix)
    {
        return new ObjectKey("" + file.length() + file.lastModified() + suffix);
    }

    /**
     * A null fishId gives an empty list. Each stored fileName is joined to the folder the storage
     * setting selects at call time.
     */
    public static ArrayList<String> getPhotoPaths(String fishId)
    {
        ArrayList<String> photoPaths = new ArrayList<>();
        if (fishId != null)
        {
            List<FishPhoto> photos = FishingDataStore.listPhotosForFish(fishId);
            int arraySize = photos.size();
            File photoFile;
            for (int i = 0; i < arraySize; i++)
            {
                photoFile = new File(getPhotoDir(), photos.get(i).fileName);
                DebugLog.debug(photoFile.getPath());
                photoPaths.add(photoFile.getPath());
            }
        }
        return photoPaths;
    }

    /**
     * Builds a tutorial overlay that targets the given view: the dismiss text comes from got_it in
     * the accent colour, a touch dismisses it, and a showcase_mask background is applied.
     */
    public static TutorialOverlay showTutorial(Activity activity, View view, String text)
    {
        TutorialOverlay.Builder targetViewBuilder = new TutorialOverlay.Builder(activity);
        targetViewBuilder.setTarget(view);
        targetViewBuilder.setDismissText(activity.getResources().getString(R.string.got_it));
        targetViewBuilder.setDismissTextColor(activity.getResources().getColor(R.color.accent));
        targetViewBuilder.setDismissOnTouch(true);
        targetViewBuilder.setMaskColor(activity.getResources().getColor(R.color.showcase_mask));
        targetViewBuilder.setContentText(text);

        return targetViewBuilder.build();
    }

    /**
     * The null MIME type lets the scanner infer the type from the file name. The scan runs
     * asynchronously, and its completion callback does nothing.
     */
    public static void scanMediaFile(Context context, File file)
    {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener()
        {
            public void onScanCompleted(String path, Uri uri)
            {
            }
        });
    }

    /**
     * Hides the keyboard for the window the view belongs to, using the shared application context
     * to get the InputMethodManager.
     */
    public static void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // api 16 deprecates removeGlobalOnLayoutListener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else
        {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * A stored value of -1, which is also the default passed in, leaves the map untouched.
     * Otherwise the map is set to one more than the stored type; for example, a stored 1 gives
     * setMapType(2). The setting itself is not updated here.
     */
    public static void cycleMapType(GoogleMap map)
    {

        if (map != null)
        {
            int aboveType = AppSettings.getInstance().getMapType(-1);
            if (aboveType != -1)
            {
                int newType = aboveType + 1;
                map.setMapType(newType);
            }
        }
    }

    /**
     * Each entry must be either a TextView or a ViewGroup, because anything else fails the cast. A
     * ViewGroup gets the ripple itself, and only its direct TextView children are recoloured, not
     * deeper descendants. The button follows the same rules but uses the accent colour and the
     * grey ripple.
     */
    public static void applyTextColors(View[] textViews, View button)
    {
        for (View view : textViews)
        {
            if (view instanceof TextView)
            {
                ((TextView) view).setTextColor(resources.getColor(R.color.primary_text));
                setRippleBackground(view);

            } else
            {
                setRippleBackground(view);
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int j = 0; j < childCount; j++)
                {
                    View v = viewGroup.getChildAt(j);
                    if (v instanceof TextView)
                    {
                        ((TextView) v).setTextColor(resources.getColor(R.color.primary_text));
                    }
                }

            }
        }

        if (button instanceof TextView)
        {
            ((TextView) button).setTextColor(resources.getColor(R.color.accent));
            setGreyRippleBackground(button);
        } else
        {
            setGreyRippleBackground(button);
            ViewGroup viewGroup = (ViewGroup) button;
            int childCount = viewGroup.getChildCount();
            for (int j = 0; j < childCount; j++)
            {
                View v = viewGroup.getChildAt(j);
                if (v instanceof TextView)
                {
                    ((TextView) v).setTextColor(resources.getColor(R.color.accent));
                }
            }
        }
    }


    /**
     * Every icon gets the default ripple, and only the fab gets the grey ripple.
     */
    public static void applyRippleBackgrounds(ImageView[] iconViews, ImageView fab)
    {
        for (ImageView iconView : iconViews)
        {
            setRippleBackground(iconView);
        }

        setGreyRippleBackground(fab);
    }

    /**
     * From Lollipop on, the ripple drawable is loaded with the two-argument getDrawable and a null
     * theme; older versions get a static pressed-state drawable through the older
     * setBackgroundDrawable.
     */
    public static void setGreyRippleBackground(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            view.setBackground(resources.getDrawable(R.drawable.ripple_drawable_grey_back, null));
        } else
        {
            view.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_light_onclick_grey));
        }
    }

    /**
     * Same version split as setGreyRippleBackground, with the default ripple and the default
     * pressed-state drawable.
     */
    public static void setRippleBackground(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            view.setBackground(resources.getDrawable(R.drawable.ripple_drawable_default, null));
        } else
        {
            view.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_light_onclick));
        }
    }

    /**
     * True only when an active network exists and reports itself connected. With no active
     * network, for example in airplane mode, the result is false.
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Compares the system display's width and height, so a square display counts as portrait.
     */
    public static boolean isLandscape()
    {
        Resources res = Resources.getSystem();
        int width = res.getDisplayMetrics().widthPixels;
        int height = res.getDisplayMetrics().heightPixels;
        return width > height;
    }

    /**
     * A portrait phone gets width / 1.5, so 1080 px gives 720. Landscape or tablet gets width /
     * 2.5, so 1920 px gives 768. The width comes from the app's metrics, while isLandscape reads
     * the system metrics, and margins stay 0 in both cases.
     */
    public static int listItemWidth()
    {
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        boolean isTablet = AppUtils.resources.getBoolean(R.bool.isTablet);
        int margins = 0;
        int widthPixels = metrics.widthPixels;

        int photoParamsWidth = (int) ((widthPixels + margins) / 1.5);

        if (isLandscape() || isTablet)
        {
            widthPixels = metrics.widthPixels;
            margins = 0;
            photoParamsWidth = (int) ((widthPixels + margins) / 2.5);
        }
        return photoParamsWidth;
    }


    /**
     * Three items per row in portrait on a phone, five in landscape or on a tablet, using integer
     * division. For example, 1080 px gives 360 and 1920 px gives 384.
     */
    public static int gridItemWidth()
    {
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        boolean isTablet = AppUtils.resources.getBoolean(R.bool.isTablet);
        int margins = 0;
        int widthPixels = metrics.widthPixels;

        int photoParamsWidth = (widthPixels + margins) / 3;

        if (isLandscape() || isTablet)
        {
            widthPixels = metrics.widthPixels;
            margins = 0;
            photoParamsWidth = (widthPixels + margins) / 5;
        }
        return photoParamsWidth;
    }


    /**
     * Subtracts 2 dp from the width and 2 dp of margin, then splits into two columns, or three
     * with a doubled margin in landscape or on a tablet. At density 3 on 1080 px: (1074 − 6) / 2 =
     * 534. On 1920 px: (1914 − 12) / 3 = 634.
     */
    public static int cardWidth()
    {
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        boolean isTablet = AppUtils.resources.getBoolean(R.bool.isTablet);
        int margins = dpToPx(2);
        int widthPixels = metrics.widthPixels - dpToPx(2);
        int photoParamsWidth = ((int) ((widthPixels - margins) / 2.0f));

        if (isLandscape() || isTablet)
        {
            widthPixels = metrics.widthPixels - dpToPx(2);
            margins = dpToPx(2);
            photoParamsWidth = ((int) ((widthPixels - (margins * 2)) / 3.0f));
        }
        return photoParamsWidth;
    }


    /**
     * Looks up a string resource by name in the app package; getIdentifier returns 0 when no
     * resource has that name.
     */
    public static int findStringId(String someString)
    {
        return appContext.getResources().getIdentifier(someString, "string", appContext.getPackageName());
    }

    /**
     * Turns a drawable name, such as those from moonIconName, into its id, or 0 if there is no
     * such drawable.
     */
    public static int findDrawableId(String someString)
    {
        return appContext.getResources().getIdentifier(someString, "drawable", appContext.getPackageName());
    }

    public static double parseLocalizedDouble(String inputString)
    {
        String[] persianNumbers = {"\u06F0", "\u06F1", "\u06F2", "\u06F3", "\u06F4", "\u06F5", "\u06F6", "\u06F7", "\u06F8", "\u06F9"};
        String[] englishNumbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",};

        // Replaces each entry of persianNumbers with the digit at the same index in
        // englishNumbers, so mixed input ends up with ASCII digits only.
        for (int i = 0; i < persianNumbers.length; i++)
        {
            inputString = inputString.replaceAll(persianNumbers[i], englishNumbers[i]);
        }

        // return 0 if empty or just minus or input is 1 non-digit char
        if (inputString.equals("") || (inputString.length() == 1 && !Character.isDigit(inputString.charAt(0))))
        {
            return 0;
        }

        // Treats a comma as the decimal separator, so "3,5" parses as 3.5.
        inputString = inputString.replace(",", ".");

        // parse out minus before double
        int sign = 1;
        // Any leading non-digit character, not just '-', flips the sign, and that character is
        // removed with replace before parsing; for example, "-12.5" becomes sign -1 and "12.5",
        // giving -12.5.
        if (!Character.isDigit(inputString.charAt(0)))
        {
            sign = -1;
            String firstChar = inputString.substring(0, 1);
            inputString = inputString.replace(firstChar, "");
        }

        // parse out degree symbol
        if (inputString.charAt(inputString.length() - 1) == '°')
        {
            // A trailing degree sign is cut off before parsing, so "-12.5°" gives -12.5. On both
            // branches, text that still won't parse returns 999, which marks unparseable input.
            try
            {
                double temp = Double.parseDouble(inputString.substring(0, inputString.length() - 1));
                return sign * temp;
            } catch (Exception e)
            {
                return 999;
            }
        } else
        {
            try
            {
                double temp = Double.parseDouble(inputString);
                return sign * temp;
            } catch (Exception e)
            {
                return 999;
            }
        }
    }

    /**
     * Treats the input as km/h. Unit 1 multiplies by 0.621371 for mph and unit 2 by 0.539957 for
     * knots, so 20 km/h gives about 12.43 mph or 10.80 knots. Any other unit returns the value
     * unchanged.
     */
    public static double convertSpeed(double conditionWindSpeed)
    {
        switch (AppSettings.getInstance().getTravelingSpeedUnit())
        {
            case 1:
                conditionWindSpeed *= 0.621371;
                break;
            case 2:
                conditionWindSpeed *= 0.539957;
                break;
        }
        return conditionWindSpeed;
    }

    /**
     * Asks for at most one match, and the lookup blocks the calling thread. An IOException leaves
     * the list null and returns null. An empty list makes get(0) throw, which is caught and also
     * returns null.
     */
    public static com.google.android.gms.maps.model.LatLng geocodeAddress(String address)
    {
        Geocoder coder = new Geocoder(appContext);
        List<Address> loc = null;
        try
        {
            loc = coder.getFromLocationName(address, 1);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (loc != null)
        {
            try
            {
                Address location = loc.get(0);
                return new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Parses the string with Joda's DateTime constructor, which throws on text it can't parse. It
     * then prints the hour pattern, a comma, and the short weekday, month and day. Minutes never
     * appear, because hourPattern fixes them as ":00" or leaves them out.
     */
    public static String formatDateTime(String sourceString)
    {
        DateTime d = new DateTime(sourceString);
        return d.toString(hourPattern()) + ", " + d.toString("EEE, MMM dd");
    }
}
