/*
 * Static data access over a Sugar ORM SQLite store for fishing logs, catch records (Fish), their
 * photos, map spots, places, weather JSON and the bait, method and species lists. Rows are linked
 * by string uIds: records point to a log through LOG_ID, photos to a record through FISH_ID, and
 * spots to a log, a place or both. Catch totals follow one rule throughout: records with AMOUNT=1
 * are counted in SQL, and records with AMOUNT>1 are loaded and their amounts summed. Hourly
 * statistics spread a multi-catch record over the hours up to its end time with distributeAmount.
 * Deletes cascade by hand: deleteLog removes records, photo rows and spots and may reschedule the
 * planned alarm, while deletePlace detaches or deletes spots.
 */
package com.syrelix.fishmemo;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.MoonPhase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and each call runs its own queries, so results reflect the database at
 * the moment of the call and nothing is cached between calls.
 */
public class FishingDataStore {
	/*
	 * LOGS
	 */

	public static List<FishingLog> listAllLogs() {
		// Returns every log in the table's own order; getTotalFishingTime and getCatchStats walk
		// this whole list.
		return FishingLog.listAll(FishingLog.class);
	}

	/**
	 * Returns logs whose start lies after now, soonest first, so element 0 is the next planned
	 * trip. Both sides go through SQLite's Datetime(), which compares normalized timestamps rather
	 * than raw text, so the stored START_TIME strings and Joda's ISO string from DateTime.now()
	 * must both be in a form SQLite can parse.
	 */
	public static List<FishingLog> listFutureLogs() {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("Datetime(START_TIME) > Datetime(?)", new String[]{DateTime.now().toString()});
		query.orderBy("Datetime(START_TIME) ASC");
		return query.list();
	}

	/**
	 * Returns the soonest future log, or null. On an empty list get(0) throws, and the catch turns
	 * that into null.
	 */
	public static FishingLog getLatestLog() {
		try {
			return listFutureLogs().get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Descending order makes first() the past log whose start is closest to now; any failure in
	 * the query also yields null.
	 */
	public static FishingLog getPreviousLog() {
		try {
			com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
			query.where("Datetime(START_TIME) < Datetime(?)", new String[]{DateTime.now().toString()});
			query.orderBy("Datetime(START_TIME) DESC");

			return (FishingLog) query.first();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sorting ON_GOING DESC puts the running log (flag 1) ahead of finished ones, then orders by
	 * newest start first.
	 */
	public static List<FishingLog> listLogsWithPlaceNames() {
		String sQuery = "SELECT * FROM FISHING_LOG ORDER BY ON_GOING DESC, datetime(START_TIME) DESC";

		List<FishingLog> logList = com.orm.SugarRecord.findWithQuery(FishingLog.class, sQuery);

		FishingLog fishingLog;

		for (int i = 0, length = logList.size(); i < length; i++) {
			fishingLog = logList.get(i);

			// The place field holds a place uid in storage; here it is overwritten in memory with
			// the place's name, or with the localized not_set text when the uid finds no row. The
			// returned logs are for display only: saving one would write that text into PLACE.
			String placeName = FishingDataStore.getPlaceName(fishingLog.place);

			if (placeName != null) {
				fishingLog.place = placeName;
			} else {
				fishingLog.place = MyApp.getInstance().getResources()
						.getString(R.string.not_set);
			}

		}
		return logList;
	}

	/**
	 * GROUP BY on the year of start_time yields one row per year, newest year first. Only
	 * start_time is selected, so the other fields of these objects stay unset; countLogsByYear
	 * reads only the year from them.
	 */
	public static List<FishingLog> listLogYearGroups() {
		String sQuery = "SELECT start_time FROM fishing_log GROUP BY strftime('%Y', start_time) ORDER BY start_time DESC";
		List<FishingLog> logList = com.orm.SugarRecord.findWithQuery(FishingLog.class, sQuery);
		return logList;
	}

	public static List<FishingLog> listLogsAtPlace(String placeUid) {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("place=?", new String[]{placeUid});
		return query.list();
	}

	public static long countLogs() {
		return com.orm.query.Select.from(FishingLog.class).count();
	}

	/**
	 * Looks up a log by uId. No match makes get(0) throw, which becomes null; most updaters below
	 * rely on this null to do nothing for unknown ids.
	 */
	public static FishingLog getLog(String uId) {
		FishingLog fishingLog;
		try {
			fishingLog = com.orm.SugarRecord.find(FishingLog.class, "U_ID=?", uId).get(0);
		} catch (Exception e) {
			return null;
		}
		return fishingLog;
	}

	/**
	 * Finds a log flagged ON_GOING=1. If several carry the flag, only the first row the query
	 * returns comes back; if none do, the result is null.
	 */
	public static FishingLog getOngoingLog() {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("ON_GOING=1");
		return (FishingLog) query.first();
	}

	/**
	 * Works like getOngoingLog, but also returns null when the log's place uid does not resolve to
	 * a Places row.
	 */
	public static FishingLog getOngoingLogWithPlace() {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("ON_GOING=1");
		FishingLog fishingLog = (FishingLog) query.first();
		if (fishingLog != null && getPlace(fishingLog.place) != null) {
			return fishingLog;
		} else
			return null;

	}

	/**
	 * An unknown uId is ignored without error; the whole weather string replaces the old one.
	 */
	public static void updateLogWeather(String sWeather, String uId) {
		FishingLog fishingLog = getLog(uId);
		if (fishingLog != null) {
			fishingLog.weather = sWeather;
			fishingLog.save();
		}
	}

	public static void updateLogPlace(String uId, String placeUid) {
		FishingLog fishingLog = getLog(uId);
		if (fishingLog != null) {
			fishingLog.place = placeUid;
			fishingLog.save();
		}
	}

	private static void saveLog(FishingLog log) {
		log.save();
	}

	/**
	 * Returns false both for a finished log and for a uid with no row.
	 */
	public static boolean isLogOngoing(String logUid) {

		boolean onGoing = false;
		FishingLog fishingLog = getLog(logUid);
		if (fishingLog != null) {
			onGoing = fishingLog.onGoing;
		}

		return fishingLog != null && onGoing;
	}

	/**
	 * Returns records newest first by datetime(TIME); listFishAtPlace, getTotalWeightInLog,
	 * getAverageWeight and countCatchesInLogAtHour build on this.
	 */
	public static List<Fish> listFishInLog(String uId) {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("LOG_ID=?", new String[]{uId});
		query.orderBy("datetime(TIME) DESC");
		return query.list();
	}

	/**
	 * Returns one representative row per hour of the day, grouping on strftime('%H'), which SQLite
	 * evaluates in UTC. Only time and END_TIME are loaded; countCatchesByHour uses each row just
	 * to learn which hours have catches.
	 */
	public static List<Fish> listFishByHourGroups() {
		String sQuery = "SELECT time, END_TIME FROM fish GROUP BY strftime('%H', time) ORDER BY time DESC";

		return com.orm.SugarRecord.findWithQuery(Fish.class, sQuery);
	}

	/**
	 * Returns one row per calendar year with only time loaded; countCatchesByYear reads the year
	 * from each.
	 */
	public static List<Fish> listFishByYearGroups() {
		String sQuery = "SELECT time FROM fish GROUP BY strftime('%Y', time) ORDER BY time DESC";

		return com.orm.SugarRecord.findWithQuery(Fish.class, sQuery);
	}

	public static long countLogsAtPlace(String placeUid) {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("PLACE=?", new String[]{placeUid});
		return query.count();
	}

	/**
	 * Runs two queries per log at the place: rows with AMOUNT=1 are counted in SQL, and rows with
	 * AMOUNT>1 are loaded and their amounts added. Example: one log with records of amounts 1, 1
	 * and 4 contributes 2 + 4 = 6. Rows with amount 0 or below add nothing.
	 */
	public static long sumCatchesAtPlace(String placeUid) {
		long catches = 0;
		com.orm.query.Select logQuery = com.orm.query.Select.from(FishingLog.class);
		logQuery.where("PLACE=?", new String[]{placeUid});
		List<FishingLog> listLogs = logQuery.list();
		for (int i = 0; i < listLogs.size(); i++) {
			com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
			countQuery.where("LOG_ID=? AND AMOUNT=1", new String[]{listLogs.get(i).uId});
			catches += countQuery.count();
			com.orm.query.Select fishQuery = com.orm.query.Select.from(Fish.class);
			fishQuery.where("LOG_ID=? AND AMOUNT>1", new String[]{listLogs.get(i).uId});
			List<Fish> listFish = fishQuery.list();
			for (int k = 0; k < listFish.size(); k++) {
				catches += (long) listFish.get(k).getAmount();
			}

		}

		return catches;
	}

	/**
	 * Takes the last element of listWeatherForLog, whose query has no ORDER BY, so it is the last
	 * row in the order the table returns them. Returns null when the log has no weather rows.
	 */
	public static String getLatestWeatherTime(String logUid) {

		List<FishingLogWeather> listWeather = listWeatherForLog(logUid);
		if (listWeather.size() != 0) {
			FishingLogWeather fishingLogWeather = listWeather.get(listWeather.size() - 1);
			return fishingLogWeather.dateTime;
		} else
			return null;
	}

	public static List<FishingLogWeather> listWeatherForLog(String logUid) {
		return com.orm.SugarRecord.find(FishingLogWeather.class, "LOG_ID=?", logUid);
	}

	/**
	 * Builds a key shaped like the output of strftime('%Y-%m-%d %H'). Now is converted to UTC to
	 * match SQLite, which evaluates strftime in UTC, and the 00 format pads the hour, so hour 7
	 * becomes 07. A stored DATE_TIME in the same UTC day and hour makes the count non-zero.
	 */
	public static boolean hasWeatherRecordThisHour(String logUid) {
		DateTime now = new DateTime(DateTime.now(), DateTimeZone.UTC);
		DecimalFormat formatter = new DecimalFormat("00");
		com.orm.query.Select query = com.orm.query.Select.from(FishingLogWeather.class);
		query.where("LOG_ID=?  AND strftime('%Y-%m-%d %H', DATE_TIME)=?",
				new String[]{logUid, now.toString("YYYY-MM-dd ")
						+ formatter.format(now.getHourOfDay())});
		return query.count() > 0L;
	}

	/**
	 * A null uid gives 0. Records with AMOUNT>1 add their amounts, and records with AMOUNT=1 add
	 * one each via a SQL count. Example: amounts 1, 1 and 5 give 5 + 2 = 7. The long sum is cast
	 * to int on return.
	 */
	public static int countCatchesInLog(String logUid) {
		if (logUid != null) {
			long catchCount = 0;

			com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
			query.where("LOG_ID=? AND AMOUNT>1", new String[]{logUid});
			List<Fish> listFish = query.list();
			for (Fish fish : listFish) {
				catchCount += (long) fish.getAmount();
			}

			com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
			countQuery.where("LOG_ID=? AND AMOUNT=1", new String[]{logUid});
			return (int) (catchCount + countQuery.count());
		} else {
			return 0;
		}
	}

	/**
	 * Counts records, not fish: a record with amount 5 counts once. getLastFishInLog uses this
	 * count as an index bound.
	 */
	public static int countFishRecordsInLog(String logUid) {
		if (logUid != null) {
			com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
			query.where("LOG_ID=?", new String[]{logUid});
			return (int) query.count();
		} else {
			return 0;
		}
	}

	/**
	 * Returns zero when no log is ongoing.
	 */
	public static int getCurrentLogCatches() {
		FishingLog ongoingLog = getOngoingLog();
		long catchesInLog = 0;
		if (ongoingLog != null) {
			catchesInLog = FishingDataStore.countCatchesInLog(ongoingLog.uId);
		}
		return (int) catchesInLog;
	}

	public static String getLogWeather(String logUid) {

		FishingLog fishingLog = getLog(logUid);

		if (fishingLog != null) {

			return fishingLog.weather;
		}
		return null;
	}

	/**
	 * Unlike getLogWeather, a missing log yields an empty string rather than null.
	 */
	public static String getLogStartTime(String logUid) {
		FishingLog fishingLog = getLog(logUid);
		if (fishingLog != null) {
			return fishingLog.startTime;
		}
		return "";
	}

	/**
	 * day follows SQLite's %w scale, 0 for Sunday through 6 for Saturday, evaluated on start_time
	 * in UTC. The value is passed unpadded because %w produces one digit.
	 */
	public static int countLogsOnWeekday(int day) {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("strftime('%w', start_time)=?", new String[]{String.valueOf(day)});
		return (int) query.count();
	}

	/**
	 * Uses the same two-part sum as countCatchesInLog, filtered on the weekday of the catch time.
	 */
	public static int countCatchesOnWeekday(int day) {
		int catchCount = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("AMOUNT > 1 AND strftime('%w', time)=?", new String[]{String.valueOf(day)});
		List<Fish> listFish = query.list();
		for (Fish fish : listFish) {
			catchCount += fish.getAmount();
		}
		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("AMOUNT = 1 AND strftime('%w', time)=?", new String[]{String.valueOf(day)});
		catchCount += (int) countQuery.count();
		return catchCount;
	}

	/**
	 * month runs 1 to 12 and is padded to match %m, so 3 becomes 03; an unpadded 3 would never
	 * equal strftime's output.
	 */
	public static int countLogsInMonth(int month) {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("strftime('%m', start_time)=?", new String[]{new DecimalFormat("00").format(month)});
		return (int) query.count();
	}

	/**
	 * Matches the integer stored by createFishingLog or updateFishingLog from element 0 of
	 * MoonPhase.calcMoonPhase.
	 */
	public static int countLogsByMoonPhase(int moonPhase) {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("moon_phase=?", new String[]{String.valueOf(moonPhase)});
		return (int) query.count();
	}

	/**
	 * Uses the usual two-part sum, filtered on the month of the catch time with the same 00
	 * padding as countLogsInMonth.
	 */
	public static int countCatchesInMonth(int month) {
		int catchCount = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("AMOUNT > 1 AND strftime('%m', time)=?",
				new String[]{new DecimalFormat("00").format(month)});
		List<Fish> listFish = query.list();
		for (Fish aListFish : listFish) {
			catchCount += aListFish.getAmount();
		}
		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("AMOUNT = 1 AND strftime('%m', time)=?",
				new String[]{new DecimalFormat("00").format(month)});
		catchCount += (int) countQuery.count();
		return catchCount;
	}

	/**
	 * Builds chart labels of hour (HH) and catch count. The first pass adds one label per hour
	 * group, holding that hour's single-catch count. The second pass spreads each multi-catch
	 * record over the hours from its time to its end time, adds each share to the matching label,
	 * and appends a label when no hour matches. Labels use the default time zone, while the
	 * queries match hours in UTC.
	 */
	public static ArrayList<Pair<String, Integer>> countCatchesByHour() {
		int catchCount;
		int amount;
		int slotCount;
		int j, l;
		DateTime dateLogged;
		String hour;
		String timeFormat = "HH";

		DecimalFormat decimalFormat = new DecimalFormat("00");

		List<Fish> fishList = FishingDataStore.listFishByHourGroups();
		int fishListSize = fishList.size();
		ArrayList<Pair<String, Integer>> labels = new ArrayList<>();

		// one label per logged hour, starting with the single catches of that hour
		for (int i = 0; i < fishListSize; i++) {

			// dateLogged, in the default zone, gives the label text; utc gives the hour for the
			// query, since strftime works in UTC.
			dateLogged = new DateTime(fishList.get(i).time);
			DateTime utc = new DateTime(fishList.get(i).time, DateTimeZone.UTC);

			com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
			query.where("AMOUNT = 1 AND strftime('%H', time)=?",
					new String[]{decimalFormat.format(utc.getHourOfDay())});
			catchCount = (int) query.count();

			labels.add(new Pair<>(dateLogged.toString(timeFormat), catchCount));
		}

		// Each hour group queries its own distinct UTC hour, so every record with AMOUNT>1 is
		// spread exactly once.
		for (int i = 0; i < fishListSize; i++) {

			dateLogged = new DateTime(fishList.get(i).time, DateTimeZone.UTC);

			com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
			query.where("AMOUNT > 1 AND strftime('%H', time)=?",
					new String[]{decimalFormat.format(dateLogged.getHourOfDay())});
			List<Fish> fishListDb = query.list();
			for (Fish aFishListDb : fishListDb) {
				int[] slots;
				long startTime;
				long endTime;
				startTime = new DateTime(aFishListDb.time).getMillis();
				endTime = new DateTime(aFishListDb.getEndTime()).getMillis();
				// The slot count is the whole hours between start and end plus one, at least 1 and
				// at most the amount. Example: time 10:15, end 12:40, amount 7 gives 2 full hours
				// + 1 = 3 slots; distributeAmount(3, 7) returns 3, 2, 2, and labels 10, 11 and 12
				// gain 3, 2 and 2. With amount 2, the same span is cut to 2 slots.
				slotCount = (int) ((endTime - startTime) / 3600000L) + 1;

				if (slotCount <= 0) {
					slotCount = 1;
				}
				if (aFishListDb.getAmount() < slotCount) {
					slotCount = aFishListDb.getAmount();
				}
				slots = distributeAmount(slotCount, aFishListDb.getAmount());

				for (j = 0; j < slotCount; j++) {
					hour = new DateTime(aFishListDb.time).plusHours(j)
							.toString(timeFormat);
					int labelsSize = labels.size();
					// Pair is immutable, so a match is replaced by a new Pair with the summed
					// count. labelsSize is read before the loop, so a label appended here is not
					// revisited for this slot; the append happens only after the last pre-existing
					// label has failed to match. The first pass leaves one label per hour group,
					// so this loop always has labels to scan.
					for (l = 0; l < labelsSize; l++) {
						if (labels.get(l).first.equals(hour)) {
							amount = labels.get(l).second + slots[j];

							Pair<String, Integer> newItem = new Pair<>(
									hour, amount);
							labels.set(l, newItem);

							break;
						} else {

							if (l == labels.size() - 1) {
								labels.add(new Pair<>(
										hour, slots[j]));
							}
						}
					}

				}
			}

		}

		// The count is taken after both passes, so the padding depends on the final number of
		// labels.
		int lastItem = labels.size();
		labels = addTimeLabelsBeforeLastFish(labels, lastItem, fishList);

		return labels;
	}

	// pads short hour lists with empty slots one and two hours before the last fish
	private static ArrayList<Pair<String, Integer>> addTimeLabelsBeforeLastFish(
			ArrayList<Pair<String, Integer>> labels, int labelCount, List<Fish> fishList) {
		// With labelCount 0 nothing is added, which also keeps fishList.get(size - 1) from running
		// on an empty list. fishList is sorted by time descending, so its last element is the
		// earliest hour representative. Example: two labels and that fish at 09:30 add 08 and 07
		// with zero catches; three labels add only 08; four or more add nothing.
		if (labelCount != 0) {
			if (labelCount == 3) {
				DateTime lastFishTime = new DateTime(fishList.get(fishList.size() - 1).time, DateTimeZone.getDefault());
				DateTime hourBefore = new DateTime(lastFishTime.getMillis() - 3600000L);
				labels.add(new Pair<>(String.valueOf(hourBefore.toString("HH")), 0));
			}
			if (labelCount <= 2) {
				DateTime lastFishTime = new DateTime(fishList.get(fishList.size() - 1).time, DateTimeZone.getDefault());
				DateTime hourBefore = new DateTime(lastFishTime.getMillis() - 3600000L);
				labels.add(new Pair<>(String.valueOf(hourBefore.toString("HH")), 0));
				DateTime twoHoursBefore = new DateTime(hourBefore.getMillis() - 3600000L);
				labels.add(new Pair<>(String.valueOf(twoHoursBefore.toString("HH")), 0));
			}
		}
		return labels;
	}

	/**
	 * Splits fishAmount over slotCount hours so that the slots sum to fishAmount. Each slot first
	 * takes the rounded even share, and any remainder is then added one by one from slot 0 onward.
	 * Example (3, 7): share 2.33 rounds to 2, giving 2, 2, 2 with 1 left, so slot 0 becomes 3.
	 * Example (3, 5): share 1.67 rounds to 2, giving 2, 2 and then 1 after the overshoot cut.
	 * Callers keep slotCount between 1 and fishAmount.
	 */
	private static int[] distributeAmount(int slotCount, int fishAmount) {

		int[] slots = new int[slotCount];

		float share = fishAmount / (float) slots.length;

		int result;

		for (int k = 0; k < slots.length; k++) {
			// fishAmount becomes what is left after taking this slot's rounded share. When it goes
			// negative, this slot is lowered by the overshoot and nothing is left for later slots.
			result = Math.round(share);
			fishAmount -= result;

			if (fishAmount < 0) {
				result += fishAmount;
				fishAmount = 0;
			}

			slots[k] = result;
		}
		// A positive remainder only arises when the share was rounded down; each remaining fish
		// goes to the next slot, starting at 0.
		if (fishAmount > 0) {
			int lastUsedIndex = 0;

			while (fishAmount > 0) {
				if (lastUsedIndex == slots.length) {
					lastUsedIndex = 0;
				}
				slots[lastUsedIndex] += 1;
				fishAmount -= 1;
				lastUsedIndex++;
			}

		}

		return slots;
	}

	/**
	 * Produces one label per year, newest first, each holding that year's single-catch records
	 * counted in SQL plus the amounts of its multi-catch records.
	 */
	public static ArrayList<Pair<String, Integer>> countCatchesByYear() {

		int fishListSize;
		int catchCount;
		List<Fish> fishList;
		DateTime dateLogged;
		fishList = listFishByYearGroups();
		fishListSize = fishList.size();
		ArrayList<Pair<String, Integer>> labels = new ArrayList<>();

		for (int i = 0; i < fishListSize; i++) {
			dateLogged = new DateTime(fishList.get(i).time);
			com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
			countQuery.where("AMOUNT = 1 AND strftime('%Y', time)=?",
					new String[]{String.valueOf(dateLogged.getYear())});
			catchCount = (int) countQuery.count();
			com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
			query.where("AMOUNT > 1 AND strftime('%Y', time)=?",
					new String[]{String.valueOf(dateLogged.getYear())});
			List<Fish> fishListDb = query.list();
			for (Fish aFishListDb : fishListDb) {
				catchCount += aFishListDb.getAmount();
			}

			labels.add(new Pair<>(String.valueOf(dateLogged.getYear()),
					catchCount));

		}

		return labels;
	}

	/**
	 * Produces one label per year with the number of logs starting in that year. add(i, ...) at
	 * index i is the same as appending, so the newest-year-first order of listLogYearGroups is
	 * kept.
	 */
	public static ArrayList<Pair<String, Integer>> countLogsByYear() {

		int fishListSize;
		int logCount;
		List<FishingLog> fishList;
		DateTime dateLogged;
		fishList = FishingDataStore.listLogYearGroups();
		fishListSize = fishList.size();
		ArrayList<Pair<String, Integer>> labels = new ArrayList<>();

		for (int i = 0; i < fishListSize; i++) {
			dateLogged = new DateTime(fishList.get(i).startTime);

			com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
			query.where("strftime('%Y', start_time)=?",
					new String[]{String.valueOf(dateLogged.getYear())});
			logCount = (int) query.count();

			labels.add(
					i,
					new Pair<>(String
							.valueOf(dateLogged.getYear()), logCount));

		}

		return labels;
	}

	/**
	 * Uses the usual two-part sum for records whose FISH_NAME equals s exactly.
	 */
	public static int countCatchesByFishName(String s) {
		int catchCount = 0;

		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("FISH_NAME = ? AND AMOUNT > 1", new String[]{s});
		List<Fish> fishList = query.list();

		for (Fish fish : fishList) {
			catchCount += fish.getAmount();
		}

		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("FISH_NAME = ? AND AMOUNT = 1", new String[]{s});
		catchCount += (int) countQuery.count();

		return catchCount;
	}

	/**
	 * Returns null when the log has no records or does not exist. Otherwise it takes the element
	 * at count - 1 of an unordered find, which is the last row in the order the table returns
	 * them; the count and the find are separate queries.
	 */
	public static Fish getLastFishInLog(String logUid) {
		int dataSize = countFishRecordsInLog(logUid);
		if (dataSize == 0 || getLog(logUid) == null) {
			return null;
		} else {
			Fish fish = com.orm.SugarRecord.find(Fish.class, "LOG_ID=?",
					logUid).get(dataSize - 1);
			if (fish != null) {
				return fish;
			} else {
				return null;
			}
		}
	}

	/**
	 * Replaces the amount, end time and largest weight of an existing record; an unknown uId is
	 * ignored. The end time feeds the hour spreading in countCatchesByHour and
	 * countCatchesInLogAtHour.
	 */
	public static void updateFishCatch(String uId, int amount, String endTime,
	                                   float largestFishWeight) {
		Fish fish = getFish(uId);
		if (fish != null) {
			fish.setAmount(amount);
			fish.setEndTime(endTime);
			fish.setLargestWeight(largestFishWeight);
			fish.save();
		}
	}

	/**
	 * Gives the same total as countCatchesByBait, but the SQL count is added as a long and the
	 * result stays long.
	 */
	public static long sumCatchesByBait(String s) {
		int catchCount = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("BAIT=? AND AMOUNT>1", new String[]{s});
		List<Fish> listFish = query.list();

		for (Fish fish : listFish) {
			catchCount += fish.getAmount();
		}

		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("BAIT=? AND AMOUNT=1", new String[]{s});

		return catchCount + countQuery.count();
	}

	public static int countCatchesByBait(String bait) {

		int catchTotal = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("BAIT = ? AND AMOUNT > 1", new String[]{bait});
		List<Fish> listFish = query.list();
		for (Fish fish : listFish) {
			catchTotal += fish.getAmount();
		}
		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("BAIT = ? AND AMOUNT = 1", new String[]{bait});
		catchTotal += (int) countQuery.count();
		return catchTotal;
	}

	/**
	 * Gives the same total as countCatchesByMethod, returned as a long.
	 */
	public static long sumCatchesByMethod(String s) {
		int catchCount = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("METHOD=? AND AMOUNT>1", new String[]{s});
		List<Fish> listFish = query.list();

		for (Fish fish : listFish) {
			catchCount += fish.getAmount();
		}
		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("METHOD=? AND AMOUNT=1", new String[]{s});

		return catchCount + countQuery.count();
	}

	public static int countCatchesByMethod(String method) {
		int catchCount = 0;

		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("METHOD = ? AND AMOUNT > 1", new String[]{method});
		List<Fish> listFish = query.list();

		for (Fish aListFish : listFish) {
			catchCount += aListFish.getAmount();
		}

		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("METHOD = ? AND AMOUNT = 1", new String[]{method});
		catchCount += (int) countQuery.count();

		return catchCount;
	}

	/**
	 * Concatenates listFishInLog for each log at the place. Each log's fish are newest first, but
	 * the logs follow the order listLogsAtPlace returns.
	 */
	public static List<Fish> listFishAtPlace(String placeUid) {
		List<FishingLog> logs = listLogsAtPlace(placeUid);
		List<Fish> fishList = new ArrayList<>();

		FishingLog log;

		for (int i = 0; i < logs.size(); i++) {
			log = logs.get(i);
			if (log != null) {
				fishList.addAll(listFishInLog(log.uId));
			}

		}

		return fishList;

	}

	public static List<Fish> listFishByBait(String s) {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("BAIT = ?", new String[]{s});
		return query.list();
	}

	public static List<Fish> listFishByMethod(String s) {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("METHOD = ?", new String[]{s});
		return query.list();
	}

	public static List<Fish> listFishByFishName(String s) {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("FISH_NAME = ?", new String[]{s});
		return query.list();
	}

	/**
	 * Sums the weight field of every record in the table once per record; amount is not multiplied
	 * in.
	 */
	public static String getTotalWeightAll() {
		float fishWeightTotal = 0.0f;

		List<Fish> fishList = FishingDataStore.listRecentFish();

		int fishListSize = fishList.size();

		for (int i = 0; i < fishListSize; i++) {

			fishWeightTotal += fishList.get(i).weight;

		}

		return String.valueOf(fishWeightTotal).replace(",", ".");
	}

	public static String getTotalWeightInLog(String logUid) {
		float fishWeightTotal = 0.0f;

		List<Fish> fishList = FishingDataStore.listFishInLog(logUid);

		int fishListSize = fishList.size();

		for (int i = 0; i < fishListSize; i++) {

			fishWeightTotal += fishList.get(i).weight;

		}

		return String.valueOf(fishWeightTotal).replace(",", ".");
	}

	/**
	 * The weight total over all records is divided by the summed amounts of records whose weight
	 * is non-zero. Example: weight 2.0 amount 1, weight 3.0 amount 3 and weight 0 amount 5 give
	 * 5.0 / 4 = 1.25. Returns 0.0 when no record has a weight or the amounts sum to zero.
	 */
	public static String getAverageWeight(String logUid) {

		float fishWeightTotal = 0.0f;
		float averageWeight = 0;

		int fishCount = 0;

		List<Fish> fishList = FishingDataStore.listFishInLog(logUid);

		Fish fish;

		for (Iterator<Fish> iterator = fishList.iterator(); iterator.hasNext(); ) {
			fish = iterator.next();
			fishWeightTotal += fish.weight;
			if (fish.weight != 0) {
				fishCount += fish.getAmount();
			}
		}
		if (fishWeightTotal != 0 && fishCount != 0) {
			averageWeight = fishWeightTotal / fishCount;
		}
		return String.valueOf(averageWeight).replace(",", ".");

	}

	/**
	 * The current month and year come from the default zone and are padded like strftime's %m and
	 * %Y output; the count is returned as text.
	 */
	public static String countLogsThisMonth() {
		int thisMonth = DateTime.now().getMonthOfYear();
		int thisYear = DateTime.now().getYear();

		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("strftime('%m', start_time)=? AND strftime('%Y', start_time)=?",
				new String[]{new DecimalFormat("00").format(thisMonth), String.valueOf(thisYear)});

		return String.valueOf(query.count());
	}

	/**
	 * Walks every record and adds the raw amount field of those whose time falls in the current
	 * year and month in the default zone. Unlike the SQL-based totals, records are not split by
	 * AMOUNT.
	 */
	public static String getMonthlyCatchTotal() {
		int catchesThisMonth = 0;

		int size;
		int thisYear;
		int thisMonth;

		thisMonth = DateTime.now().getMonthOfYear();
		thisYear = DateTime.now().getYear();

		DateTime logTime;

		List<Fish> fishList = FishingDataStore.listRecentFish();

		size = fishList.size();

		for (int i = 0; i < size; i++) {

			logTime = new DateTime(fishList.get(i).time);

			if (logTime.getYear() == thisYear
					&& logTime.getMonthOfYear() == thisMonth) {
				catchesThisMonth += fishList.get(i).amount;
			}

		}

		return String.valueOf(catchesThisMonth);
	}

	/**
	 * Finished logs contribute end minus start. Ongoing logs are skipped in the loop, and then the
	 * one returned by getOngoingLog adds now minus its start, so it is not counted twice. The
	 * millisecond total is divided by 1000 for AppUtils.formatDuration. Example: finished logs of
	 * 1 h and 30 min plus an ongoing log begun 15 minutes ago give 6300 seconds. With no logs at
	 * all, the literal 0min is returned.
	 */
	public static String getTotalFishingTime() {
		long totalTimeMillis = 0;
		int i, size;
		FishingLog log;
		DateTime startTime;
		List<FishingLog> logList = FishingDataStore.listAllLogs();

		if (logList.size() > 0) {
			for (i = 0, size = logList.size(); i < size; i++) {
				log = logList.get(i);

				if (log != null) {
					if (!log.onGoing) {
						startTime = new DateTime(log.startTime);
						totalTimeMillis += new DateTime(log.endTime)
								.getMillis() - startTime.getMillis();
					}

				}
			}

			if (FishingDataStore.isAnyLogOngoing()) {
				log = getOngoingLog();

				if (log != null) {
					totalTimeMillis += DateTime.now().getMillis()
							- new DateTime(log.startTime).getMillis();
				}

			}

			return AppUtils.formatDuration(totalTimeMillis / 1000);
		} else {
			return "0min";
		}
	}

	/**
	 * Returns {largest catch total of any log, average catches per log}, using countCatchesInLog
	 * for each log. Example: logs with 3, 0 and 6 catches give {6, 3.0}. With no logs, both values
	 * are 0.
	 */
	public static float[] getCatchStats() {
		List<FishingLog> logList = FishingDataStore.listAllLogs();

		if (logList.size() > 0) {

			int catchCount;
			int logCount = 0;
			int maxCatches = 0;
			int totalCatches = 0;

			for (int i = 0; i < logList.size(); i++) {

				FishingLog log = logList.get(i);

				if (log != null) {
					catchCount = countCatchesInLog(log.uId);

					if (catchCount > maxCatches) {
						maxCatches = catchCount;
					}
					totalCatches += catchCount;
					logCount++;
				}

			}

			double average = (double) totalCatches / (double) logCount;

			return new float[]{maxCatches, (float) average};

		} else {
			return new float[]{0.0f, 0.0f};
		}

	}

	/**
	 * Returns true when at least one row carries ON_GOING=1.
	 */
	public static boolean isAnyLogOngoing() {
		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("ON_GOING=1");
		return (FishingLog) query.first() != null;
	}

	/**
	 * Sets one alarm for the soonest future log other than plannedLog, cancelling any previous
	 * alarm first; with no candidate, the alarm is just cancelled. diff is the delay in
	 * milliseconds from now to that log's start.
	 */
	public static void scheduleNextPlannedAlarm(FishingLog plannedLog) {
		long diff;
		long tmpDiff;
		FishingLog alarmSetForThisLog = null;

		DateTime now;
		DateTime plannedStartTime;
		FishingLog fishingLog;

		List<FishingLog> futureLogList = listFutureLogs();
		now = DateTime.now();
		if (futureLogList.size() > 0) {
			// When plannedLog is the soonest, the seed stays null with diff 0 and the loop takes
			// the first other log. Example: future logs A in 2 h and B in 5 h with plannedLog A: A
			// is skipped and the alarm is set for B with a delay of 5 h.
			if (plannedLog == null || !(plannedLog.uId.equals(futureLogList.get(0).uId))) {

				alarmSetForThisLog = futureLogList.get(0);
				diff = new DateTime(alarmSetForThisLog.startTime)
						.getMillis()
						- now.getMillis();
			} else {
				diff = 0;
			}

			for (Iterator<FishingLog> iterator = futureLogList
					.iterator(); iterator.hasNext(); ) {
				fishingLog = iterator.next();

				if (plannedLog == null || !(plannedLog.uId.equals(fishingLog.uId))) {

					plannedStartTime = new DateTime(fishingLog.startTime);
					tmpDiff = plannedStartTime.getMillis() - now.getMillis();
					DebugLog.debug("tmpDiff: " + tmpDiff);

					// The null check lets the first eligible log win regardless of diff; after
					// that, only a strictly smaller delay replaces it.
					if (alarmSetForThisLog == null || tmpDiff < diff) {
						diff = tmpDiff;
						alarmSetForThisLog = fishingLog;
					}
				}

			}
		} else {
			diff = 0;
		}
		DebugLog.debug("diff: " + diff);

		if (futureLogList.size() > 0 && alarmSetForThisLog != null) {

			// Cancelling before setting leaves a single pending alarm.
			PlannedFishingAlarm.cancelAlarm(MyApp.getInstance());
			PlannedFishingAlarm.setAlarm(MyApp.getInstance(), diff,
					alarmSetForThisLog.uId);

			DebugLog.debug("Planned alarm set");
		} else {
			if (futureLogList.size() == 0 || alarmSetForThisLog == null) {

				PlannedFishingAlarm.cancelAlarm(MyApp.getInstance());
			}

		}

	}

	/**
	 * Photos may be stored under the catch uId before the catch itself exists; the first one found
	 * becomes mainPhoto. The log's catches counter goes up by one per record, whatever the amount.
	 */
	public static void addFishCatch(String uId, String logUid, String fishName, float weight, float length, String bait, String method, String time, double lati, double lng, float zoomLevel, String
			notes) {
		Fish fish = new Fish(logUid, fishName, weight, length, bait, method, time, lati, lng, notes);
		fish.uId = uId;
		fish.zoomLevel = zoomLevel;
		FishPhoto firstPhotoForFish = null;

		try {
			// get(0) on an empty list throws; the ignored exception just leaves the catch with no
			// main photo.
			firstPhotoForFish = FishingDataStore.listPhotosForFish(uId).get(0);
		} catch (Exception ignored) {
		}

		if (firstPhotoForFish != null) {
			fish.mainPhoto = firstPhotoForFish.fileName;
		}

		fish.save();

		FishingLog fishingLog = getLog(logUid);
		if (fishingLog != null) {
			fishingLog.catches++;
			fishingLog.save();
		}

	}

	/**
	 * Requires a stored record for uId, because getFish's result is dereferenced directly. Amount,
	 * end time and photos are left as they were.
	 */
	public static void updateCatchDetails(String uId, String fishName,
	                                      float weight, float length, String bait, String method,
	                                      String timeStamp, double lat, double lng, float zoomLevel,
	                                      String notes) {
		Fish fish = getFish(uId);

		fish.fishName = fishName;
		fish.weight = weight;
		fish.length = length;
		fish.bait = bait;
		fish.method = method;
		fish.time = timeStamp;
		fish.lati = lat;
		fish.lng = lng;
		fish.zoomLevel = zoomLevel;
		fish.notes = notes;

		fish.save();
	}

	/**
	 * New JSON is stored only when weatherJsonString is non-null; a daily update on its own
	 * changes the object in memory but is never saved. timeStamp goes to homeTimeStamp. With no
	 * row for the place nothing happens; insertCurrentWeather creates one.
	 */
	public static void updateCurrentWeather(String placeUid,
	                                        String weatherJsonString, String weatherDailyJsonString,
	                                        long timeStamp) {
		WeatherForecastData weather = getWeatherForecast(placeUid);
		if (weather != null) {
			if (weatherJsonString != null) {
				weather.currentWeather = weatherJsonString;
			}
			if (weatherDailyJsonString != null) {
				weather.dailyWeather = weatherDailyJsonString;
			}
			if (weatherJsonString != null) {
				weather.homeTimeStamp = timeStamp;
				weather.save();
			}
		}

	}

	/**
	 * Appends a point to the ongoing log's route, kept as a JSON array of objects with lat and
	 * lng, and rewrites the whole string on each call. Without an ongoing log nothing happens.
	 */
	public static void appendRoutePoint(LatLng latLng) {
		FishingLog ongoingLog = getOngoingLog();

		if (ongoingLog != null) {

			JSONArray routeJson;

			try {
				String routeString = ongoingLog.route;
				// A null route becomes an empty string, which the JSON parser rejects, so both a
				// missing and a malformed route fall through to a fresh array.
				if (routeString == null) {
					routeString = "";
				}
				routeJson = new JSONArray(routeString);
			} catch (JSONException e1) {

				routeJson = new JSONArray();
			}

			JSONObject jpointTemp = new JSONObject();

			try {
				jpointTemp.put("lat", latLng.latitude);
				jpointTemp.put("lng", latLng.longitude);
				routeJson.put(jpointTemp);

				ongoingLog.route = routeJson.toString();
				ongoingLog.save();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Overwrites every editable field of an existing place; an unknown uId is ignored.
	 */
	public static void updatePlace(String uId, String sName, double sLatitude,
	                               double sLongitude, boolean favoritePlace, float mapZoomLevel, String notes) {
		Places place = getPlace(uId);
		if (place != null) {
			place.name = sName;
			place.lati = sLatitude;
			place.longi = sLongitude;
			place.favorite = favoritePlace;
			place.zoomLevel = mapZoomLevel;
			place.setNotes(notes);
			place.save();
		}

	}

	/**
	 * Stamps endTime with now and stores the elapsed time in seconds; for example, a log started
	 * 90 minutes ago gets 5400. The onGoing flag is left as is; markLogFinished clears it.
	 */
	public static void stopFishingLog(String uId) {
		FishingLog fishingLog = getLog(uId);
		if (fishingLog != null) {
			DateTime startTime = new DateTime(fishingLog.startTime);
			fishingLog.endTime = DateTime.now().toString();
			long durationMillis = (DateTime.now().getMillis() - startTime
					.getMillis());
			fishingLog.duration = durationMillis / 1000;
			DebugLog.debug("duration: " + fishingLog.duration);

			fishingLog.save();
		}

	}

	/**
	 * Rewrites an existing log from form values. Here now is parsed from startTime and
	 * thisLogStartTime from endTime, and duration is their difference in seconds. The moon phase
	 * is recomputed from the start date: element 0 of calcMoonPhase becomes moonPhase and, through
	 * getPhaseName, moonState.
	 */
	public static void updateFishingLog(String sName, String placeUid, float rating, String startTime, String endTime, String notes, String uId, String targetSpecies) {

		DateTime now;
		DateTime thisLogStartTime;
		int[] currentMoonPhase;
		MoonPhase mp;
		FishingLog fishingLog = getLog(uId);

		if (fishingLog != null) {

			now = new DateTime(startTime);
			thisLogStartTime = new DateTime(endTime);

			fishingLog.name = sName;
			fishingLog.duration = ((thisLogStartTime.getMillis() - now
					.getMillis()) / 1000);
			mp = new MoonPhase();
			currentMoonPhase = mp.calcMoonPhase(now.getYear(),
					now.getMonthOfYear(), now.getDayOfMonth());

			fishingLog.moonPhase = currentMoonPhase[0];
			fishingLog.moonState = mp
					.getPhaseName(currentMoonPhase[0]);
			fishingLog.place = placeUid;
			fishingLog.rating = rating;
			fishingLog.startTime = startTime;
			fishingLog.endTime = endTime;
			fishingLog.notes = notes;
			fishingLog.setTargetSpecies(targetSpecies);

			saveLog(fishingLog);
		}

	}

	/**
	 * Returns currentTimeStamp of the place's forecast row, which updateHourlyWeather sets, or 0
	 * when no row exists.
	 */
	public static long getCurrentTimeStamp(String placeUid) {

		WeatherForecastData weather = getWeatherForecast(placeUid);
		long timeStamp = 0;
		if (weather != null) {
			try {
				timeStamp = weather.currentTimeStamp;
			} catch (Exception ignored) {
			}
		}

		return timeStamp;

	}

	/**
	 * Among logs at the place that started before now, picks the one with the smallest now minus
	 * start, which is the most recent past visit. Its start is formatted with the pattern YY MMM,
	 * dd: two-digit year, short month name, day. Returns null when the place has no past log.
	 */
	public static String getNearestLogDate(String placeUid) {
		List<FishingLog> listLogs;
		FishingLog log;
		long now;
		long tmpDiff;
		long diff;

		now = DateTime.now().getMillis();

		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("PLACE=? AND Datetime(START_TIME) < Datetime(?)",
				new String[]{placeUid, DateTime.now().toString()});
		listLogs = query.list();

		if (listLogs.size() > 0) {
			log = listLogs.get(0);
			diff = now - new DateTime(log.startTime).getMillis();
			for (int i = 1, length = listLogs.size(); i < length; i++) {

				tmpDiff = now - new DateTime(listLogs.get(i).startTime).getMillis();
				if (tmpDiff < diff) {
					diff = tmpDiff;
					log = listLogs.get(i);
				}
			}
			return new DateTime(log.startTime).toString("YY MMM, dd");
		}

		return null;
	}

	/**
	 * Runs the same search as getNearestLogDate but returns the start as a DateTime instead of
	 * text.
	 */
	public static DateTime getNearestLogTime(String placeUid) {
		List<FishingLog> listLogs;
		FishingLog log;
		long now;
		long tmpDiff;
		long diff;

		now = DateTime.now().getMillis();

		com.orm.query.Select query = com.orm.query.Select.from(FishingLog.class);
		query.where("PLACE=? AND Datetime(START_TIME) < Datetime(?)",
				new String[]{placeUid, DateTime.now().toString()});
		listLogs = query.list();

		if (listLogs.size() > 0) {
			log = listLogs.get(0);
			diff = now - new DateTime(log.startTime).getMillis();
			for (int i = 1, length = listLogs.size(); i < length; i++) {

				tmpDiff = now - new DateTime(listLogs.get(i).startTime).getMillis();
				if (tmpDiff < diff) {
					diff = tmpDiff;
					log = listLogs.get(i);
				}
			}
			return new DateTime(log.startTime);
		}

		return null;
	}

	/**
	 * Creates a forecast row for the place; timeStamp is unboxed, so a null timeStamp throws.
	 */
	public static void insertWeatherForecast(String placeUid,
	                                         String weatherJsonString, String weatherDailyJsonString,
	                                         Long timeStamp) {

		WeatherForecastData weather;
		weather = new WeatherForecastData(placeUid, weatherJsonString,
				weatherDailyJsonString, timeStamp.longValue());
		weather.save();
	}

	/**
	 * Creates a row holding current and daily JSON with timeStamp as homeTimeStamp;
	 * updateCurrentWeather later refreshes that same field.
	 */
	public static void insertCurrentWeather(String placeUid,
	                                        String weatherJsonString, String weatherDailyJsonString,
	                                        Long timeStamp) {

		WeatherForecastData weather = new WeatherForecastData(placeUid, weatherJsonString,
				weatherDailyJsonString);
		weather.homeTimeStamp = timeStamp;
		weather.save();
	}

	/**
	 * Returns the first row the query yields for the place uid, or null when there is none or the
	 * query fails.
	 */
	public static WeatherForecastData getWeatherForecast(String placeUid) {
		WeatherForecastData weatherForecastData;
		try {
			List<WeatherForecastData> weatherForecastDataList = com.orm.SugarRecord.findWithQuery(
					WeatherForecastData.class,
					"SELECT * FROM WEATHER_FORECAST_DATA WHERE PLACE_UID=?", placeUid);
			weatherForecastData = weatherForecastDataList.get(0);
		} catch (Exception e) {
			return null;
		}
		return weatherForecastData;
	}

	/**
	 * Hourly and daily JSON are assigned when given, but the row is saved, with timeStamp as
	 * currentTimeStamp, only when both are non-null; a partial update is not stored.
	 */
	public static void updateHourlyWeather(String placeUid,
	                                       String weatherJsonString, String modifiedWeatherDailyJson,
	                                       Long timeStamp) {
		WeatherForecastData weatherForecastData = getWeatherForecast(placeUid);
		if (weatherForecastData != null) {
			if (weatherJsonString != null) {
				weatherForecastData.hourlyWeather = weatherJsonString;
			}

			if (modifiedWeatherDailyJson != null) {
				weatherForecastData.dailyWeather = modifiedWeatherDailyJson;

			}
			if (weatherJsonString != null && modifiedWeatherDailyJson != null) {
				weatherForecastData.currentTimeStamp = timeStamp;
				weatherForecastData.save();
			}

		}

	}

	/**
	 * Collects each route of a log at the place that parses as JSON and has more than one point,
	 * the minimum needed to draw a line; unparseable routes are skipped.
	 */
	public static List<JSONArray> listRoutesAtPlace(String placeUid) {
		List<JSONArray> routeList = new ArrayList<>();
		List<FishingLog> logList = listLogsAtPlace(placeUid);
		JSONArray route;
		FishingLog fishingLog;

		for (int i = 0; i < logList.size(); i++) {
			fishingLog = logList.get(i);
			if (fishingLog != null && fishingLog.route != null) {
				try {

					route = new JSONArray(fishingLog.route);

					if (route.length() > 1) {
						routeList.add(route);
					}

				} catch (JSONException ignored) {
				}
			}
		}

		return routeList;
	}

	/**
	 * Applies the same test as listRoutesAtPlace but stops at the first usable route.
	 */
	public static boolean hasRouteInLogs(String placeUid) {
		JSONArray route;

		List<FishingLog> logList = listLogsAtPlace(placeUid);
		FishingLog fishingLog;

		for (int i = 0; i < logList.size(); i++) {

			fishingLog = logList.get(i);
			if (fishingLog != null && fishingLog.route != null) {
				try {

					route = new JSONArray(fishingLog.route);

					if (route.length() > 1) {
						return true;
					}

				} catch (JSONException ignored) {
				}
			}
		}

		return false;
	}

	/*
	 * METHODS
	 */

	public static void seedMethods(Context context) {

		// Seeds only into an empty table, so once any method exists, including user-made ones,
		// later calls add nothing. Each string from the initial_methods array becomes a method
		// with empty notes.
		if (com.orm.query.Select.from(Method.class).count() == 0L) {

			for (String stringValue : context
					.getResources().getStringArray(R.array.initial_methods)) {

				Method method = new Method(stringValue, "");
				method.save();
			}
		}
	}

	public static List<Method> listMethods() {
		com.orm.query.Select query = com.orm.query.Select.from(Method.class);
		query.orderBy("TITLE ASC");
		return query.list();
	}

	/**
	 * The new method is saved before being returned, so callers get a stored row.
	 */
	public static Method createMethod(String sMethodName, String sMethodDesc) {
		Method method = new Method(sMethodName, sMethodDesc);
		method.save();
		return method;
	}

	public static void updateMethod(String uId, String sMethodName,
	                                String sMethodDesc) {
		Method method = getMethod(uId);
		if (method != null) {
			method.title = sMethodName;
			method.notes = sMethodDesc;
			method.save();
		}
	}

	public static void deleteMethod(String uId) {
		Method method = getMethod(uId);
		if (method != null) {
			method.delete();
		}
	}

	/**
	 * Returns null for an unknown uId: the empty result's get(0) throws and is caught.
	 */
	public static Method getMethod(String uId) {
		Method method;
		try {
			method = com.orm.SugarRecord.find(Method.class, "U_ID=?", uId)
					.get(0);
		} catch (Exception e) {
			return null;
		}
		return method;
	}

	/*
	 * SPECIES
	 */

	public static void seedSpecies(Context context) {

		// Follows the same seeding rule as seedMethods, using the initial_species array.
		if (com.orm.query.Select.from(Species.class).count() == 0L) {

			for (String stringValue : context.getResources().getStringArray(R.array.initial_species)) {
				new Species(stringValue, "").save();
			}
		}
	}

	public static void updateSpecies(String uId, String sSpeciesName,
	                                 String sSpeciesDesc) {
		Species species = FishingDataStore.getSpecies(uId);
		if (species != null) {
			species.title = sSpeciesName;
			species.notes = sSpeciesDesc;
			species.save();
		}
	}

	public static void deleteSpecies(String uId) {
		Species species = FishingDataStore.getSpecies(uId);
		if (species != null) {
			species.delete();
		}
	}

	/**
	 * As with getMethod, a failed lookup ends in null, here by keeping the preset null after the
	 * ignored exception.
	 */
	public static Species getSpecies(String uId) {
		Species species = null;
		try {
			species = com.orm.SugarRecord.find(Species.class, "U_ID=?",
					uId).get(0);
		} catch (Exception ignored) {
		}
		return species;
	}

	/**
	 * Selects only TITLE, so the Species built by the query carries just the title; returns null
	 * when the uid matches nothing.
	 */
	public static String getSpeciesTitle(String uIdSpecies) {
		String title;
		try {
			List<Species> listSpecies = com.orm.SugarRecord.findWithQuery(Species.class,
					"SELECT TITLE FROM SPECIES WHERE U_ID=?", uIdSpecies);
			title = listSpecies.get(0).title;

		} catch (Exception e) {
			return null;
		}

		return title;
	}

	public static Species createSpecies(String sSpeciesName, String sSpeciesDesc) {
		Species species = new Species(sSpeciesName, sSpeciesDesc);
		species.save();
		return species;
	}

	public static List<Species> listSpecies() {
		com.orm.query.Select query = com.orm.query.Select.from(Species.class);
		query.orderBy("TITLE ASC");
		return query.list();
	}

	/*
	 * PLACES
	 */

	public static List<Places> listPlaces() {
		return Places.listAll(Places.class);
	}

	/**
	 * Returns all places whose favorite value differs from -1, sorted by favorite descending and
	 * then by name.
	 */
	public static List<Places> listFavoritePlaces() {

		return com.orm.SugarRecord.findWithQuery(
				Places.class,
				"SELECT * FROM Places WHERE favorite<>? ORDER BY favorite DESC, name ASC", "-1");

	}

	public static long countPlaces() {
		return com.orm.query.Select.from(Places.class).count();
	}

	/**
	 * A null uId returns null before any query; no match or a query error also gives null.
	 */
	public static Places getPlace(String uId) {
		Places places;
		if (uId != null) {
			try {
				String query = "SELECT * FROM PLACES WHERE U_ID=?";
				places = com.orm.SugarRecord.findWithQuery(Places.class, query, uId).get(0);

			} catch (Exception e) {

				return null;
			}
		} else {
			return null;
		}

		return places;
	}

	/**
	 * Loads only NAME; listLogsWithPlaceNames treats a null result as a place that is not set.
	 */
	public static String getPlaceName(String uIdPlace) {
		String name;
		try {
			String query = "SELECT NAME FROM PLACES WHERE U_ID=?";
			List<Places> listPlaces = com.orm.SugarRecord.findWithQuery(Places.class, query, uIdPlace);
			name = listPlaces.get(0).name;

		} catch (Exception e) {
			return null;
		}

		return name;
	}

	/**
	 * The place gets a fresh id from AppUtils.generateRandomId; favorite, zoom and notes are set
	 * before the single save.
	 */
	public static Places createPlace(String sName, double sLatitude,
	                                 double sLongitude, boolean favoritePlace, float mapZoomLevel, String placeNotes) {
		Places place = new Places(AppUtils.generateRandomId(), sName, sLatitude,
				sLongitude);

		place.favorite = favoritePlace;
		place.zoomLevel = mapZoomLevel;
		place.setNotes(placeNotes);
		place.save();
		return place;
	}

	/**
	 * Spots are handled before the place row is removed: spots tied to a log survive without a
	 * place, and the others are deleted. Logs that reference the place keep its uid.
	 */
	public static void deletePlace(String uId) {
		Places place = getPlace(uId);
		if (place != null) {
			FishingDataStore.detachSpotsFromPlace(place.uId);
			place.delete();
		}
	}

	/*
	 * FISH
	 */

	public static int countCatchesTotal() {
		// Computes the total over the whole table with the same two-part rule: a SQL count of
		// AMOUNT=1 records plus the summed amounts of AMOUNT>1 records.
		long catches = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("AMOUNT>1");
		List<Fish> listFish = query.list();

		for (int i = 0; i < listFish.size(); i++) {
			catches += (long) listFish.get(i).getAmount();
		}
		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("AMOUNT=1");

		return (int) (catches + countQuery.count());
	}

	/**
	 * Gives the same total as countCatchesByFishName, returned as a long.
	 */
	public static long sumCatchesByFishName(String s) {
		int catchCount = 0;
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("FISH_NAME=? AND AMOUNT>1", new String[]{s});
		List<Fish> listFish = query.list();

		for (Fish fish : listFish) {
			catchCount += fish.getAmount();
		}

		com.orm.query.Select countQuery = com.orm.query.Select.from(Fish.class);
		countQuery.where("FISH_NAME=? AND AMOUNT=1", new String[]{s});

		return catchCount + countQuery.count();
	}

	public static int countPhotosForFish(String fishUid) {
		com.orm.query.Select query = com.orm.query.Select.from(FishPhoto.class);
		query.where("FISH_ID=?", new String[]{fishUid});
		return (int) query.count();
	}

	public static long countPhotos() {
		return com.orm.query.Select.from(FishPhoto.class).count();
	}

	/**
	 * Returns the first record with this uId, or null when there is none.
	 */
	public static Fish getFish(String uId) {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.where("U_ID=?", new String[]{uId});
		return (Fish) query.first();
	}

	/**
	 * Removes the catch's photo rows first, then decrements the log's catches counter by one and
	 * deletes the record. The fish must exist, because getFish's result is dereferenced directly.
	 * deleteLog calls this for each record of a log.
	 */
	public static void deleteCatch(String fishUid, String logUid) {

		List<FishPhoto> fishPhotos = listPhotosForFish(fishUid);
		int photoCount = fishPhotos.size();
		for (int i = 0; i < photoCount; i++) {
			fishPhotos.get(i).delete();
		}

		FishingLog fishingLog = getLog(logUid);
		if (fishingLog != null) {
			fishingLog.catches--;
			fishingLog.save();
		}

		Fish fish = getFish(fishUid);
		fish.delete();

	}

	public static void deleteSpotsForLog(String logUid) {
		List<Spot> spotList = listSpotsForLog(logUid);
		int spotCount = spotList.size();
		for (int i = 0; i < spotCount; i++) {
			spotList.get(i).delete();
		}
	}

	/**
	 * Returns the 15 newest records by time.
	 */
	public static List<Fish> listRecentFishLimited() {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.orderBy("datetime(TIME) DESC");
		query.limit("15");
		return query.list();
	}

	public static List<Fish> listRecentFish() {
		com.orm.query.Select query = com.orm.query.Select.from(Fish.class);
		query.orderBy("datetime(TIME) DESC");
		return query.list();
	}

	/**
	 * Counts the log's catches that fall into the month, day and hour of dateTime; the year is not
	 * compared. Multi-catch records are spread over hours as in countCatchesByHour, and any record
	 * with amount 1 or less counts as one. Example: a record at 14:20 ending 16:05 with amount 4
	 * gives 1 full hour + 1 = 2 slots of 2 each, so asking for hour 15 on that day adds 2.
	 */
	public static int countCatchesInLogAtHour(String logUid, String dateTime) {
		DateTime time = new DateTime(dateTime);
		int catchCount = 0;

		for (Fish fish : listFishInLog(logUid)) {
			List<Pair<DateTime, Integer>> hourSlots = new ArrayList<>();
			if (fish.getAmount() > 1) {
				int slotCount = (int) ((new DateTime(fish.getEndTime()).getMillis()
						- new DateTime(fish.time).getMillis()) / 3600000L) + 1;
				if (slotCount <= 0) {
					slotCount = 1;
				}
				if (fish.getAmount() < slotCount) {
					slotCount = fish.getAmount();
				}
				int[] slots = distributeAmount(slotCount, fish.getAmount());
				for (int j = 0; j < slotCount; j++) {
					hourSlots.add(new Pair<>(new DateTime(fish.time).plusHours(j), slots[j]));
				}
			} else {
				hourSlots.add(new Pair<>(new DateTime(fish.time), 1));
			}

			for (int j = 0; j < hourSlots.size(); j++) {
				DateTime slotTime = hourSlots.get(j).first;
				if (time.getMonthOfYear() == slotTime.getMonthOfYear()
						&& time.getDayOfMonth() == slotTime.getDayOfMonth()
						&& time.getHourOfDay() == slotTime.getHourOfDay()) {
					catchCount += hourSlots.get(j).second;
				}
			}
		}
		return catchCount;
	}

	/*
	 * BAITS
	 */

	public static void seedBaits(Context context) {

		// Follows the same seeding rule as seedMethods, using the initial_baits array.
		if (com.orm.query.Select.from(Bait.class).count() == 0L) {

			for (String stringValue : context.getResources().getStringArray(R.array.initial_baits)) {
				new Bait(stringValue, "").save();
			}
		}
	}

	public static List<Bait> listBaits() {
		com.orm.query.Select query = com.orm.query.Select.from(Bait.class);
		query.orderBy("TITLE ASC");
		return query.list();
	}

	public static Bait createBait(String sBaitName, String sBaitDesc) {
		Bait bait = new Bait(sBaitName, sBaitDesc);
		bait.save();
		return bait;
	}

	public static void updateBait(String uId, String sBaitName,
	                              String sBaitDesc) {
		Bait bait = getBait(uId);
		if (bait != null) {
			bait.title = sBaitName;
			bait.notes = sBaitDesc;
			bait.save();
		}
	}

	public static void deleteBait(String uId) {
		Bait bait = getBait(uId);
		if (bait != null) {
			bait.delete();
		}
	}

	public static Bait getBait(String uId) {
		Bait bait;
		try {
			bait = com.orm.SugarRecord.find(Bait.class, "U_ID=?", uId)
					.get(0);
		} catch (Exception e) {
			return null;
		}
		return bait;
	}

	/**
	 * Loads only TITLE; returns null when no bait has this uid.
	 */
	public static String getBaitTitle(String uIdBait) {
		String title;
		try {
			String query = "SELECT TITLE FROM BAIT WHERE U_ID=?";
			List<Bait> listBait = com.orm.SugarRecord.findWithQuery(Bait.class, query, uIdBait);
			title = listBait.get(0).title;

		} catch (Exception e) {
			return null;
		}

		return title;
	}

	/*
	 * PHOTOS
	 */

	public static List<FishPhoto> listPhotos() {

		return FishPhoto.listAll(FishPhoto.class);
	}

	public static List<FishPhoto> listPhotosForFish(String fishUid) {
		com.orm.query.Select query = com.orm.query.Select.from(FishPhoto.class);
		query.where("FISH_ID=?", new String[]{fishUid});
		return query.list();
	}

	/**
	 * Draws random indices into listPhotos and returns the first photo whose file exists in
	 * AppUtils.getPhotoDir() and whose name differs from secondaryPhoto. excludeNumbers records
	 * the distinct indices drawn, so the loop ends only after every index has come up at least
	 * once, possibly with repeats. If no photo qualifies, secondaryPhoto is returned, or null when
	 * it was null or there are no photos.
	 */
	public static String getRandomPhotoFileName(String secondaryPhoto) {
		String fileName = null;
		FishPhoto fishPhoto;
		int randomNumber;
		long fishPhotoCount;
		ArrayList<Integer> excludeNumbers = new ArrayList<>();

		fishPhotoCount = countPhotos();

		DebugLog.debug("fishPhotoCount: " + fishPhotoCount);

		if (fishPhotoCount != 0) {
			while (excludeNumbers.size() < fishPhotoCount) {

				randomNumber = new Random()
						.nextInt((int) fishPhotoCount);

				DebugLog.debug("randomNumber: " + randomNumber);

				// The photo list is reloaded on each attempt.
				fishPhoto = listPhotos().get(randomNumber);

				if (fishPhoto != null) {

					if (new File(AppUtils.getPhotoDir(),
							fishPhoto.fileName).exists()) {

						if (secondaryPhoto == null
								|| !(fishPhoto.fileName.equals(secondaryPhoto))) {
							return fishPhoto.fileName;
						}

					}

				}

				if (!excludeNumbers.contains(randomNumber)) {
					excludeNumbers.add(randomNumber);
				}

				DebugLog.debug("excludeNumbers: " + excludeNumbers.size());
			}

			if (secondaryPhoto != null) {
				fileName = secondaryPhoto;
			}

		}
		return fileName;
	}

	public static void deletePhotosForFish(String fishUid) {
		List<FishPhoto> photos = FishingDataStore.listPhotosForFish(fishUid);
		if (photos.size() > 0) {
			for (int i = 0; i < photos.size(); i++) {
				photos.get(i).delete();
			}
		}
	}

	/**
	 * The photo row must exist, since get(0) on an empty result throws. When it is the fish's main
	 * photo, the first remaining photo takes its place, or none when it was the last one.
	 */
	public static void deletePhotoFile(String fishUid, String sFileName) {
		FishPhoto photo = com.orm.SugarRecord.find(FishPhoto.class,
				"FISH_ID=? AND FILE_NAME=?", fishUid,
				sFileName).get(0);

		Fish fish = getFish(fishUid);
		if (fish != null && fish.mainPhoto != null
				&& fish.mainPhoto.equals(photo.fileName)) {

			photo.delete();

			List<FishPhoto> photos = FishingDataStore
					.listPhotosForFish(fishUid);
			if (photos.size() > 0) {

				fish.mainPhoto = photos.get(0).fileName;

			} else {
				fish.mainPhoto = null;
			}

			fish.save();

		} else {
			photo.delete();
		}
	}

	/**
	 * Adds one row per file, storing only the file name.
	 */
	public static void addPhotoFiles(String fishUid, File[] files) {
		for (File file : files) {
			DebugLog.debug(file.getName());
			FishingDataStore.addPhoto(fishUid, file.getName());

		}
	}

	/**
	 * The first photo added for a fish with no main photo becomes its main photo. The photo row is
	 * saved even when the fish does not exist yet, so addFishCatch can pick it up later.
	 */
	public static void addPhoto(String fishUid, String fileName) {
		FishPhoto photo = new FishPhoto(fishUid, fileName);
		photo.uId = AppUtils.generateRandomId();

		Fish fish = getFish(fishUid);
		if (fish != null) {
			if (fish.mainPhoto == null) {
				fish.mainPhoto = fileName;
				fish.save();
			}
		}

		photo.save();
	}

	/*
	 * WAYPOINTS
	 */

	public static List<Spot> listSpotsForPlace(String placeUid) {
		// Returns the spots tied to this place, whether or not they also belong to a log.
		com.orm.query.Select query = com.orm.query.Select.from(Spot.class);
		query.where("PLACE_UID=?", new String[]{placeUid});
		return query.list();

	}

	public static List<Spot> listSpotsForLog(String logUid) {
		com.orm.query.Select query = com.orm.query.Select.from(Spot.class);
		query.where("LOG_UID=?", new String[]{logUid});
		return query.list();
	}

	public static Spot getSpot(String uId) {
		Spot spot;
		try {
			spot = com.orm.SugarRecord.find(Spot.class, "U_ID=?",
					uId).get(0);
		} catch (Exception e) {
			return null;
		}
		return spot;
	}

	/**
	 * Creates a spot recorded during a log; it carries logUid and a creation timestamp but no
	 * place.
	 */
	public static Spot createSpot(double sLatitude, double sLongitude, String logUid) {
		Spot spot = new Spot(AppUtils.generateRandomId(), sLatitude, sLongitude);
		spot.setLogUid(logUid);
		spot.setTimeStamp(DateTime.now().toString());
		spot.save();
		return spot;
	}

	/**
	 * Creates a spot tied to a place but to no log; detachSpotsFromPlace deletes such spots along
	 * with the place.
	 */
	public static Spot createSpotForPlace(double sLatitude, double sLongitude,
	                                      String placeUid) {
		Spot spot = new Spot(AppUtils.generateRandomId(), sLatitude, sLongitude);
		spot.setPlaceUid(placeUid);
		spot.setTimeStamp(DateTime.now().toString());
		spot.save();
		return spot;
	}

	public static void saveSpot(Spot spot) {
		spot.save();
	}

	public static void deleteSpot(Spot spot) {
		spot.delete();
	}

	public static void moveSpot(Spot spot, LatLng latLng) {
		spot.setLatitude(latLng.latitude);
		spot.setLongitude(latLng.longitude);
		spot.save();
	}

	/**
	 * Spots without a log exist only for the place and are deleted; spots that also belong to a
	 * log keep the log and lose the place reference.
	 */
	public static void detachSpotsFromPlace(String placeUid) {

		List<Spot> spotList = FishingDataStore.listSpotsForPlace(placeUid);

		int spotListLength = spotList.size();

		for (int i = 0; i < spotListLength; i++) {

			if (spotList.get(i).getLogUid() == null) {
				spotList.get(i).delete();
			} else {
				spotList.get(i).setPlaceUid(null);
				spotList.get(i).save();
			}
		}
	}

	/*
	 * COMMON
	 */
	public static void resetLogStartTime(String logUid) {
		// Moves the start to now, so durations computed later by stopFishingLog or
		// getTotalFishingTime run from this moment.
		FishingLog fishingLog = getLog(logUid);

		if (fishingLog != null) {
			fishingLog.startTime = DateTime.now().toString();
			fishingLog.save();
		}
	}

	/**
	 * Only flips the flag; stopFishingLog sets the end time and duration.
	 */
	public static void markLogFinished(String uIdLog) {
		FishingLog fishingLog = getLog(uIdLog);

		if (fishingLog != null) {
			fishingLog.onGoing = false;
			fishingLog.save();
		}
	}

	/**
	 * Only sets the flag. getOngoingLog and isAnyLogOngoing find the log by this flag, and
	 * getTotalFishingTime then counts it up to now.
	 */
	public static void markLogOngoing(String uIdLog) {
		FishingLog fishingLog = getLog(uIdLog);

		if (fishingLog != null) {
			fishingLog.onGoing = true;
			fishingLog.save();
		}
	}

	/**
	 * fishingLog must be non-null.
	 */
	public static void setTrackingEnabled(boolean state, FishingLog fishingLog) {
		fishingLog.trackingEnabled = state;
		fishingLog.save();
		// A running service follows the new flag at once.
		if (OngoingService.instance != null) OngoingService.instance.updateTrackingStatus();
	}

	/**
	 * Creates a log with a fresh random id, a moon phase and phase name from the start date, and
	 * the ongoing flag as given. Unlike createFishingLogWithId, duration and catches are not set
	 * here.
	 */
	public static FishingLog createFishingLog(String sName, float rating, String startTime, String endTime, String placeUid, boolean
			fishingNow, String notes, String targetSpecies) {

		DateTime now;

		int[] currentMoonPhase;
		MoonPhase mp;
		FishingLog fishingLog = new FishingLog(
				AppUtils.generateRandomId(), sName, placeUid, rating,
				startTime, endTime);

		now = new DateTime(startTime);

		mp = new MoonPhase();
		currentMoonPhase = mp.calcMoonPhase(now.getYear(),
				now.getMonthOfYear(), now.getDayOfMonth());

		fishingLog.moonPhase = currentMoonPhase[0];
		fishingLog.moonState = mp
				.getPhaseName(currentMoonPhase[0]);
		fishingLog.onGoing = fishingNow;
		fishingLog.notes = notes;
		fishingLog.setTargetSpecies(targetSpecies);

		saveLog(fishingLog);
		return fishingLog;
	}

	public static void createFishingLogWithId(String logId, String sName, float rating, String startTime, String endTime, String placeUid,
	                                          boolean fishingNow, String notes, String targetSpecies) {

		DateTime now;
		DateTime thisLogEndTime;

		int[] currentMoonPhase;
		long durationMillis;
		MoonPhase mp;
		FishingLog fishingLog = new FishingLog(logId, sName, placeUid,
				rating, startTime, endTime);

		// A null or empty logId is replaced by a random id before saving.
		if (logId == null || logId.equals("")) {
			fishingLog.uId = AppUtils.generateRandomId();
		}

		now = new DateTime(startTime);

		mp = new MoonPhase();
		currentMoonPhase = mp.calcMoonPhase(now.getYear(),
				now.getMonthOfYear(), now.getDayOfMonth());

		fishingLog.moonPhase = currentMoonPhase[0];
		fishingLog.moonState = mp
				.getPhaseName(currentMoonPhase[0]);
		fishingLog.onGoing = fishingNow;
		thisLogEndTime = new DateTime(endTime);
		durationMillis = (thisLogEndTime.getMillis() - new DateTime(startTime)
				.getMillis());
		fishingLog.duration = durationMillis / 1000;
		fishingLog.notes = notes;
		// catches is taken from records already stored under the logId passed in, using the
		// two-part sum of countCatchesInLog, rather than starting at zero; a null logId yields 0.
		int catchCount = countCatchesInLog(logId);
		fishingLog.catches = catchCount;
		fishingLog.setTargetSpecies(targetSpecies);
		saveLog(fishingLog);

	}

	/**
	 * Each call adds a new row with a random id; hasWeatherRecordThisHour matches these rows by
	 * log and by the UTC hour of dateTime.
	 */
	public static void addWeatherRecord(String logId, String dateTime, String weather) {
		FishingLogWeather fishingLogWeather = new FishingLogWeather(
				AppUtils.generateRandomId(), logId, dateTime, weather);
		fishingLogWeather.save();
	}

	/**
	 * Deletes the log's catches with their photos and its spots, then the log itself. The start
	 * time is read before deletion; if it lay in the future, notification 1 is cancelled and the
	 * planned alarm is rescheduled with nothing excluded, so it moves to the next remaining future
	 * log or is cancelled. An unknown uid does nothing.
	 */
	public static void deleteLog(String logUid) {
		FishingLog log = getLog(logUid);
		if (log != null) {
			DateTime logStartTime = new DateTime(log.startTime);
			List<Fish> fishList = FishingDataStore.listFishInLog(logUid);
			int fishCount = fishList.size();
			for (int i = 0; i < fishCount; i++) {
				FishingDataStore.deleteCatch(fishList.get(i).uId, logUid);
			}
			deleteSpotsForLog(logUid);
			log.delete();

			if (logStartTime.getMillis() > DateTime.now().getMillis()) {
				NotificationManager notificationManager = (NotificationManager) MyApp
						.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(1);
				FishingDataStore.scheduleNextPlannedAlarm(null);
			}

		}
	}

}
