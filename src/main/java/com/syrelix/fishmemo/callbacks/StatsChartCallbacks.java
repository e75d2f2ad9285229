/*
 * Contract a host implements so child fragments can hand it charts to bind, with or without
 * entries and labels.
 */
package com.syrelix.fishmemo.callbacks;

import java.util.ArrayList;
import java.util.List;

public interface StatsChartCallbacks {

    void bindChart(Object chartObject);

    void bindChartWithLabels(Object chart, ArrayList<Object> entries, List<String> labels);

}
