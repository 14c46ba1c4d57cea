/*
 * Turns JSON weather responses into Weather, Forecast and AQI beans for two response shapes: one
 * keyed by short codes such as l1, f0 and p1, and one keyed by descriptive names such as temp_c
 * and wind_kph. The envelope methods parseWeahterSmart and parseWeahterWunder check that code is
 * 0, hand the data object to a current-conditions parser and, only if that returns a Weather,
 * attach forecasts and, for the short-code shape, an AQI number. Methods taking a String build the
 * JSONObject themselves and catch JSONException, while those taking a JSONObject use opt getters
 * and return null when their section key is absent or null. formatUpdateTime is shared by both
 * short-code current-conditions parsers.
 */
package com.draberen.weather.lib.util;

import android.text.TextUtils;

import com.draberen.weather.lib.Utility;
import com.draberen.weather.lib.bean.AQI;
import com.draberen.weather.lib.bean.Forecast;
import com.draberen.weather.lib.bean.Weather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Log tag used only by the two envelope methods.
     */
    private static final String TAG = "JsonParser";

    /**
     * Reads the top-level "l" object of a short-code response. Any missing key makes getJSONObject
     * or get throw JSONException, which resets the result to null, so callers get either a fully
     * filled Weather or null, and also null for empty input.
     */
    public static Weather parseWeather(String jsonData) {
        Weather result = null;
        if (!TextUtils.isEmpty(jsonData)) {
            result = new Weather();
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject weather = (JSONObject) jsonObject.getJSONObject("l");
                result.temp = (String) weather.get("l1");
                result.pubdate = formatUpdateTime(weather);
                result.weatherCode = (String) weather.get("l5");
                result.windDirection = (String) weather.get("l4");
                result.windSpeed = (String) weather.get("l3");
                result.relativeHumidity = (String) weather.get("l2");
            } catch (JSONException e) {
                result = null;
                DebugLog.log("Excepition", "parseWeather", e);
            }
        }
        return result;
    }

    /**
     * Reads "l7" as an HH:mm time of day, joins it to today's date and returns epoch seconds as a
     * decimal string; a missing "l7" or an unparseable time yields "". For example, at 01:00 an
     * "l7" of "22:30" parses to 21.5 hours ahead, which is over the six-hour limit, so 24 hours
     * are subtracted, giving 22:30 of the previous day.
     */
    private static String formatUpdateTime(JSONObject jsonObject) {
        String result = "";
        try {
            // Both formatters use the default locale and time zone, so the result depends on the
            // device's local clock.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
            String date = formatDate.format(new java.util.Date());
            String time = (String)jsonObject.get("l7");
            date = date + " " + time;

            SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            java.util.Date d = formatDateTime.parse(date);
            // an update time more than six hours ahead belongs to the previous day
            long resultTime = d.getTime();
            long now = System.currentTimeMillis();
            // These products are int arithmetic: 21,600,000 and 86,400,000 both fit below
            // Integer.MAX_VALUE, so neither overflows before being widened to long.
            if (resultTime - now > 6 * 3600 * 1000) {
                resultTime = resultTime - 24 * 3600 * 1000;
            }
            // Milliseconds are divided by 1000 so pubdate holds seconds, the same unit as the
            // "local_epoch" string the descriptive-name parsers store.
            result = resultTime / 1000 + "";
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Reads the "current_observation" object of a descriptive-name response. As in parseWeather,
     * any missing key throws JSONException and the method returns null rather than a partly filled
     * Weather.
     */
    public static Weather parseWeatherFromGround(String jsonData) {
        Weather result = null;
        if (!TextUtils.isEmpty(jsonData)) {
            result = new Weather();
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject weather = jsonObject.getJSONObject("current_observation");
                // getInt stores temperatures as whole numbers, so any decimal part in the source
                // is dropped before conversion to a string.
                result.temp = weather.getInt("temp_c") + "";
                result.fahrenheitTemp = weather.getInt("temp_f") + "";
                result.realFeelTemp = weather.getInt("feelslike_c") + "";
                result.realFeelFahrenheitTemp = weather.getInt("feelslike_f") +"";
                result.relativeHumidity = weather.getString("relative_humidity");
                result.windDirection = weather.getString("wind_dir");
                // Kilometres per hour become metres per second by multiplying by 10 and dividing
                // by 36; for example 18 kph gives 180 / 36 = 5.0, stored as "5.0". Locale.US keeps
                // the decimal separator a dot whatever the device language.
                result.windSpeed = String.format(Locale.US, "%.1f",(10.0 * weather.getDouble("wind_kph")) / 36.0);
                result.pubdate = weather.getString("local_epoch");
                result.weatherCode = weather.getString("icon");
                String tz = weather.getString("local_tz_long");
                // otherData is only written for a non-empty zone name, so otherwise it keeps
                // whatever default Weather gives it.
                if (!TextUtils.isEmpty(tz)) {
                    result.otherData = tz;
                }
            } catch (JSONException e) {
                result = null;
                DebugLog.log("Excepition", "parseWeatherFromGround", e);
            }
        }
        return result;
    }

    /**
     * Reads current conditions from the descriptive-name "l" object inside an envelope's data.
     * Because it uses opt getters, missing fields fall back to defaults instead of failing:
     * feels-like temperatures and compare values become 0 and strings become "".
     */
    public static Weather parseWeatherWunder(JSONObject jsonObject) {
        Weather result = null;
        if (jsonObject.has("l") && !jsonObject.isNull("l")) {
            result = new Weather();
            JSONObject weather = (JSONObject)jsonObject.optJSONObject("l");
            // has plus isNull separates an absent or JSON null temperature, shown as "?", from a
            // real reading of 0.
            if (weather.has("temp_c") && !weather.isNull("temp_c")) {
                result.temp = weather.optInt("temp_c") + "";
            } else {
                result.temp = "?";
            }
            if (weather.has("temp_f") && !weather.isNull("temp_f")) {
                result.fahrenheitTemp = weather.optInt("temp_f") + "";
            } else {
                // With no "temp_f", Fahrenheit is derived from the Celsius string through Utility
                // and cast to int, dropping any fraction, unless Celsius is itself unknown.
                if ("?".equals(result.temp)) {
                    result.fahrenheitTemp = "?";
                } else {
                    result.fahrenheitTemp = (int)Utility.TempC2TempF(Utility.parseFloat(result.temp)) + "";
                }
            }
            result.realFeelTemp = weather.optInt("feelslike_c") + "";
            result.realFeelFahrenheitTemp = weather.optInt("feelslike_f") + "";
            result.relativeHumidity = weather.optString("relative_humidity");
            result.windDirection = weather.optString("wind_dir");
            // A missing "wind_kph" makes optDouble return NaN, and formatting NaN produces the
            // string "NaN" rather than throwing.
            result.windSpeed = String.format(Locale.US, "%.1f",(10.0 * weather.optDouble("wind_kph")) / 36.0);
            result.pubdate = weather.optString("local_epoch");
            result.weatherCode = weather.optString("icon");
            String tz = weather.optString("local_tz_long");
            if (!TextUtils.isEmpty(tz)) {
                result.otherData = tz;
            }
            result.compC = weather.optInt("compare");
            result.compF = weather.optInt("compare_f");
        }
        return result;
    }

    /**
     * Returns null for empty input, malformed JSON or a response without "f". Only JSONException
     * is caught here.
     */
    public static ArrayList<Forecast> parseForecast(String jsonData) {
        ArrayList<Forecast> result = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // parseForecastSmart reads the forecast from the top-level "f".
                result = parseForecastSmart(jsonObject);
            } catch (JSONException e) {
                DebugLog.log("Excepition", "parseForecast", e);
            }
        }
        return result;
    }

    /**
     * Reads the short-code "f" object, where "f0" is a date string shared by every day and "f1" is
     * the array of daily entries. Missing "fd", "fc", "fa" or "fi" keys become "".
     */
    public static ArrayList<Forecast> parseForecastSmart(JSONObject jsonObject) {
        ArrayList<Forecast> result = null;
        if (jsonObject.has("f") && !jsonObject.isNull("f")) {
            JSONObject f = jsonObject.optJSONObject("f");
            JSONArray fArray = f.optJSONArray("f1");
            String date = f.optString("f0");
            int offset = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            // Characters 6 and 7 of "f0" are compared with yesterday's day of month, so "f0" needs
            // at least eight characters with digits there, or substring or Integer parsing throws.
            String dateTime = date.substring(6, 8);
            int realTime = new Integer(dateTime);
            // data published yesterday: skip its first day
            int yesterday = new Integer(sdf.format(new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
            // For example, if those characters are "14" and today is the 15th, yesterday is also
            // 14, so offset becomes 1 and the loop starts at f1[1].
            if (realTime == yesterday) {
                offset = 1;
            }

            if (fArray != null && fArray != JSONObject.NULL && fArray.length() > 0) {
                result = new ArrayList<Forecast>();
                Forecast forecast = null;
                for (int i = offset; i < fArray.length(); i++) {
                    JSONObject subject = fArray.optJSONObject(i);
                    if (subject != null) {
                        forecast = new Forecast();
                        forecast.date = date;
                        forecast.lowTemp = subject.optString("fd");
                        forecast.highTemp = subject.optString("fc");
                        forecast.forecastCode = subject.optString("fa");
                        forecast.sunRiseAndSet = subject.optString("fi");
                    }
                    result.add(forecast);
                }
            }
        }
        return result;
    }

    /**
     * Walks forecast → simpleforecast → forecastday and keeps at most the first five days: seven
     * entries give five Forecasts, three give three.
     */
    public static ArrayList<Forecast> parseGroundForecast(String jsonData) {
        ArrayList<Forecast> result = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject forecast = jsonObject.getJSONObject("forecast");
                JSONObject simpleforecast = forecast.getJSONObject("simpleforecast");
                JSONArray forecastday = simpleforecast.getJSONArray("forecastday");

                // An empty day array returns null, not an empty list.
                if (forecastday == null || forecastday.length() <= 0) {
                    return result;
                }
                result = new ArrayList<Forecast>();

                Forecast f = null;
                int length = 5;
                if (forecastday.length() <= 5) {
                    length = forecastday.length();
                }

                for (int i = 0; i < length; i++) {
                    // A missing key inside a day throws JSONException, which is only logged, so
                    // the days already added are still returned as a shorter list.
                    JSONObject dayforecast = forecastday.getJSONObject(i);
                    if (dayforecast != null) {
                        f = new Forecast();
                        f.date = dayforecast.getJSONObject("date").getString("epoch");
                        f.lowTemp = dayforecast.getJSONObject("low").getString("celsius");
                        f.lowFahrenheitTemp = dayforecast.getJSONObject("low").getString("fahrenheit");
                        f.highTemp = dayforecast.getJSONObject("high").getString("celsius");
                        f.highFahrenheitTemp = dayforecast.getJSONObject("high").getString("fahrenheit");
                        f.forecastCode = dayforecast.getString("icon");
                    }
                    result.add(f);
                }
                String date = result.get(0).date;
            } catch (JSONException e) {
                DebugLog.log("Excepition", "parseGroundForecast", e);
            }
        }
        return result;
    }

    /**
     * In this shape "f" is an array, not the object parseForecastSmart expects. A missing or null
     * "f" returns null, while an "f" that is not an array or is empty returns an empty list. At
     * most five days are read.
     */
    public static ArrayList<Forecast> parseForcastWunder(JSONObject jsonObject) {
        ArrayList<Forecast> result = null;
        if (jsonObject.has("f") && !jsonObject.isNull("f")) {
            JSONArray fArray = jsonObject.optJSONArray("f");
            result = new ArrayList<>(fArray == null ? 0 : fArray.length());

            if (fArray == null || fArray.length() <= 0) {
                return result;
            }

            result = new ArrayList<Forecast>();

            Forecast f = null;
            int length = 5;
            if (fArray.length() <= 5) {
                length = fArray.length();
            }

            for (int i = 0; i < length; i++) {
                JSONObject subject = fArray.optJSONObject(i);
                if (subject != null) {
                    f = new Forecast();
                    f.date = subject.optString("epoch");
                    // Low and high are read only when present, so days without them keep
                    // Forecast's default temperature fields.
                    if (subject.has("low") && !subject.isNull("low")) {
                        f.lowTemp = subject.optJSONObject("low").optString("celsius");
                        f.lowFahrenheitTemp = subject.optJSONObject("low").optString("fahrenheit");
                    }
                    if (subject.has("high") && !subject.isNull("high")) {
                        f.highTemp = subject.optJSONObject("high").optString("celsius");
                        f.highFahrenheitTemp = subject.optJSONObject("high").optString("fahrenheit");
                    }
                    f.forecastCode = subject.optString("icon");
                }
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Reads PM2.5, the AQI value and its publish time from the short-code "p" object. Any missing
     * key resets the result to null.
     */
    public static AQI parseAir(String jsonData) {
        AQI result = null;
        if (!TextUtils.isEmpty(jsonData)) {
            result = new AQI();
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject p = (JSONObject) jsonObject.getJSONObject("p");
                result.pm25 = (String) p.get("p1");
                result.AQIValue = (String) p.get("p2");
                result.pubdate = (String) p.get("p9");
            } catch (JSONException e) {
                result = null;
                DebugLog.log("Excepition", "parseAir", e);
            }
        }
        return result;
    }

    /**
     * Same fields as parseAir, but missing keys become "" instead of failing, and only an absent
     * or null "p" gives null.
     */
    public static AQI parseAirSmart(JSONObject jsonObject) {
        AQI result = null;
        if (jsonObject.has("p") && !jsonObject.isNull("p")) {
            result = new AQI();
            JSONObject p = jsonObject.optJSONObject("p");
            result.pm25 = p.optString("p1");
            result.AQIValue = p.optString("p2");
            result.pubdate = p.optString("p9");
        }
        return result;
    }

    /**
     * Never returns null: empty input, a code other than 0 (a missing code defaults to -1),
     * missing data, no "l" section or any exception all give a new, empty Weather. forecasts may
     * still be null when "f" is absent.
     */
    public static Weather parseWeahterSmart(String result) {
        // {code:0,msg:Ok,data:{l:{},f:{}}}
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Weather weather = parserWeatherSmart(data);
                        if (weather != null) {
                            weather.forecasts = parseForecastSmart(data);
                            AQI aqi = parseAirSmart(data);
                            if (aqi != null) {
                                // AQI is -1 when "p" is missing or when Utility.isNumeric rejects
                                // the value; otherwise the string is parsed, so "85" becomes 85.
                                weather.AQI = Utility.isNumeric(aqi.AQIValue) ? Integer.valueOf(aqi.AQIValue).intValue() : -1;
                            } else {
                                weather.AQI = -1;
                            }
                            return weather;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(TAG, "parseWeahterSmart error", e);
            }
        }
        return new Weather();
    }

    /**
     * Same envelope handling as parseWeahterSmart but with the descriptive-name parsers and no AQI
     * step. Every failure path returns an empty Weather.
     */
    public static Weather parseWeahterWunder(String result) {
        // {code:0,msg:Ok,data:{l:{},f:{}}}
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Weather weather = parseWeatherWunder(data);
                        if (weather != null) {
                            weather.forecasts = parseForcastWunder(data);
                            return weather;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(TAG, "parseWeahterSmart error", e);
            }
        }
        return new Weather();
    }

    /**
     * Opt-based counterpart of parseWeather for the envelope path: missing codes become "" or 0
     * instead of failing. It also reads "compare", "compare_f" and "body_feel", and its pubdate is
     * "" when formatUpdateTime cannot parse "l7".
     */
    private static Weather parserWeatherSmart(JSONObject jsonObject) {
        Weather result = null;
        if (jsonObject.has("l") && !jsonObject.isNull("l")) {
            result = new Weather();
            JSONObject weather = jsonObject.optJSONObject("l");
            result.temp = weather.optString("l1");
            result.pubdate = formatUpdateTime(weather);
            result.weatherCode = weather.optString("l5");
            result.windDirection = weather.optString("l4");
            result.windSpeed = weather.optString("l3");
            result.relativeHumidity = weather.optString("l2");
            result.compC = weather.optInt("compare");
            result.compF = weather.optInt("compare_f");
            result.realFeelTemp = weather.optString("body_feel");
        }
        return result;
    }

}
