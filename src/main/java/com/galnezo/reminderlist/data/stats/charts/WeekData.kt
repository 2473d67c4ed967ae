/*
 * Lets the stats binders refer to WeekChartData as WeekData from this package.
 */
package com.galnezo.reminderlist.data.stats.charts

import com.galnezo.reminderlist.features.stats.charts.WeekChartData

typealias WeekData = WeekChartData
