/*
 * Supplies the three weather forecast tabs, which are the hourly, daily and graph fragments, each
 * titled from a string resource.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class WeatherPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must equal the number of cases in getItem and getPageTitle; a position past them gets a null
	 * fragment and a generated "Page N" title.
	 */
	private static int pageCount = 3;
	private Context context;

	public WeatherPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every object reports each page as gone, so after a data
		// change the pager builds fresh pages instead of reusing the old ones.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return context.getString(R.string.weather_forecast_tab1);
			case 1:
				return context.getString(R.string.weather_forecast_tab2);
			case 2:
				return context.getString(R.string.weather_forecast_tab3);
			default:
				return "Page " + position;
		}
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return HourlyForecastFragment.newInstance(0);
			case 1:
				return DailyForecastFragment.newInstance("1", "Page # 2");
			case 2:
				return GraphFragment.newInstance();
			default:
				return null;
		}
	}
}
