// Stand-in for the Tungsten client library's DataFieldName: the names of the situational context fields.
package com.motorolasolutions.vip.datatypes.names;

public enum DataFieldName
{
	LONGITUDE, LATITUDE, TIMEZONE,
	FORMALITY_VALUE, FORMALITY_WEIGHT, DETAIL_VALUE, DETAIL_WEIGHT, SENTIMENT_VALUE, SENTIMENT_WEIGHT,
	CRITERIA_COUNT, CRITERIA_TYPE, CRITERIA_ORDER,
	SOUND_LEVEL, BATTERY_LEVEL, BRIGHTNESS_LEVEL, EMERGENCY
}
