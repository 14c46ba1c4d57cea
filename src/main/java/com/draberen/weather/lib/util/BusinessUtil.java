/*
 * Static helpers that fetch and normalize weather data. getWeatherData routes numeric city ids to
 * the city-id endpoint and other ids, via coordinates from the city database, to the
 * latitude/longitude endpoint. Both requests carry an MD5 key, are re-based on the server stored
 * in preferences, are fetched through requestGet and are parsed by JsonParser; the parsed fields
 * are then converted in place. A second group builds HMAC-SHA1-signed, timestamped URLs against
 * BASE_URL and coordinate URLs against the ground base, trying up to three times until a parse
 * succeeds. The only state kept is in SharedPreferences and the two database helpers.
 */
package com.draberen.weather.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draberen.weather.lib.ResMappingUtil;
import com.draberen.weather.lib.Utility;
import com.draberen.weather.lib.bean.AQI;
import com.draberen.weather.lib.bean.Forecast;
import com.draberen.weather.lib.bean.SinaCity;
import com.draberen.weather.lib.bean.Weather;
import com.draberen.weather.lib.db.CityDatabaseHelper;
import com.draberen.weather.lib.db.WeatherProviderDBHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class BusinessUtil {
    public static final String TAG = "BusinessUtil";
    /**
     * Values for the type parameter of getURL; each one is both signed and sent in the query.
     */
    public static final String TYPE_OBSERVE = "observe";
    public static final String TYPE_FORECAST = "forecast6d";
    public static final String TYPE_AIR = "air";
    /**
     * Key for the HMAC-SHA1 signature built in generateKey.
     */
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    /**
     * Appended to the query text before MD5 hashing in getUrlSmart and getUrlWunder.
     */
    private static final String SERVER_PRIVATE_KEY = "YOUR_SERVER_PRIVATE_KEY";
    public static final String BASE_URL = "http://webapi.weather.com.cn/data/";
    public static final String BASE_URL_GROUND = "http://ground-weather.example/wunderground/";
    public static final String BASE_URL_GROUND_FORECAST = "http://ground-weather.example/wunderground/";
    /**
     * Goes into the signed string only; the sent URL carries APPID_SIMP instead.
     */
    public static final String APPID = "YOUR_APP_ID";
    public static final String APPID_SIMP = "YOUR_APP_ID_SHORT";
    public static final String SERVER_URL = "http://api-weather.example/";
    /**
     * Both endpoint URLs start with SERVER_URL, which atServer relies on when it swaps the base.
     */
    public static final String SERVER_URL_SMART = SERVER_URL + "zh.php";
    public static final String SERVER_URL_WUNDER = SERVER_URL + "other.php";
    /** Setting (preferences file "weather_server") that points the weather API at another server. */
    public static final String PREFS_SERVER = "weather_server";
    /**
     * Holds the replacement base; atServer falls back to SERVER_URL when nothing is stored.
     */
    public static final String KEY_SERVER_URL = "server_url";

    /**
     * Replaces the SERVER_URL prefix of url with the stored server, so url must start with
     * SERVER_URL, as getUrlSmart and getUrlWunder build it. For example, stored base S turns
     * SERVER_URL + "zh.php?city_id=7&key=..." into S + "zh.php?city_id=7&key=...", so S needs its
     * own trailing separator. A null url, which those builders return for empty input, stays null.
     */
    private static String atServer(Context context, String url) {
        String server = context.getSharedPreferences(PREFS_SERVER, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, SERVER_URL);
        return url == null ? null : server + url.substring(SERVER_URL.length());
    }

    /**
     * Signs baseString with HMAC-SHA1 under keyString and Base64-encodes the 20-byte digest. It
     * then URL-encodes the result as UTF-8, so Base64 characters such as '+', '/' and '=' become
     * %2B, %2F and %3D and the value can go straight into a query string.
     */
    private static String computeSignature(String baseString, String keyString)
            throws UnsupportedEncodingException
    {
        byte[]          keyBytes;
        SecretKey       key;
        Mac             mac = null;
        byte[]          text;
        byte[]          rawHashCode;
        byte[]          base64Bytes;
        String          base64String;
        String          encodeString;

        keyBytes = keyString.getBytes();
        key      = new SecretKeySpec(keyBytes, "HmacSHA1");

        try
        {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
        }
        catch (InvalidKeyException e)
        {
            DebugLog.log("Excepition", "computeSignature", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            DebugLog.log("Excepition", "computeSignature", e);
        }

        text        = baseString.getBytes();
        rawHashCode = mac.doFinal(text);
        base64Bytes = Base64.encodeBase64(rawHashCode);
        base64String= new String(base64Bytes);
        encodeString= URLEncoder.encode(base64String.trim(), "UTF-8");

        return encodeString;
    }

    /**
     * Hashes string + key with MD5 and returns 32 lowercase hex characters. Each char is cast to a
     * byte, keeping only its low 8 bits, so characters outside Latin-1 are not hashed as their
     * UTF-8 bytes. Any exception is logged and yields an empty string.
     */
    private static String md5(String string, String key) {
        try {
            MessageDigest mMd5 = MessageDigest.getInstance("MD5");

            String temp = string + key;
            char[] charArray = temp.toCharArray();
            byte[] byteArray = new byte[charArray.length];
            for (int i = 0; i < charArray.length; i++)
                byteArray[i] = (byte) charArray[i];
            byte[] md5Bytes = mMd5.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = ((int) md5Bytes[i]) & 0xff;
                // Pads small values so every byte takes two hex characters, e.g. 0x0a gives "0a"
                // rather than "a".
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            DebugLog.log(TAG, "md5 error", e);
        }
        return "";
    }

    /**
     * The signed string matches getURL's request query except that it carries APPID where the
     * request carries APPID_SIMP, and it has no key parameter.
     */
    public static  String generateKey(String areaId, String curTime, String type) throws UnsupportedEncodingException {
        String baseString = BASE_URL + "?areaid=" + areaId + "&type=" + type + "&date=" + curTime + "&appid=" + APPID;

        String keyString = PRIVATE_KEY;

        return computeSignature(baseString, keyString);
    }

    /**
     * Minute-precision timestamp of 12 digits in yyyyMMddHHmm order, in the device's default time
     * zone.
     */
    public static  String getCurrentDate()
    {
        SimpleDateFormat dp = new SimpleDateFormat("yyyyMMddHHmm");
        return dp.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns null when areaId or type is empty; otherwise returns a signed BASE_URL request for
     * that area and data type.
     */
    public static  String getURL(String areaId, String type)
    {
        String url = null;
        String key = "";
        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(type)) {
            // curTime is read once and used for both the signature and the date parameter, so a
            // minute rollover cannot make the two differ.
            String curTime = getCurrentDate();
            try {
                key = generateKey(areaId, curTime, type);
            } catch (UnsupportedEncodingException e) {
                // If URL-encoding fails, the URL is still built, with an empty key.
                DebugLog.log("Excepition", "getURL", e);
            }
            url = BASE_URL + "?areaid=" + areaId + "&type=" + type + "&date=" + curTime + "&appid=" + APPID_SIMP + "&key=" + key;
        }

        return url;
    }

    /**
     * 国内城市天气接口,key为参数加私钥的md5
     *
     * @param areaId 城市ID
     * @return
     */
    public static String getUrlSmart(String areaId) {
        String url = null;
        if (!TextUtils.isEmpty(areaId)) {
            String searchText = "city_id=" + areaId;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(searchText);
            // For areaId "7" the hashed text is "city_id=7" followed by SERVER_PRIVATE_KEY, the
            // same query text that is sent before the key.
            url = SERVER_URL_SMART + "?" + stringBuilder.toString() + "&key=" + md5(searchText, SERVER_PRIVATE_KEY);
        }
        return url;
    }

    /**
     * 海外城市天气接口,参数为经纬度,key为去掉"&"后的参数加私钥的md5
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return
     */
    public static String getUrlWunder(String latitude, String longitude) {
        String url = null;
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            String searchText = "latitude=" + latitude + "&longitude=" + longitude;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(searchText);
            // The hash covers the query without '&': latitude "1.5" and longitude "2.5" hash
            // "latitude=1.5longitude=2.5" plus the private key, while the URL keeps the '&'.
            url = SERVER_URL_WUNDER + "?" + stringBuilder.toString() + "&key=" + md5(searchText.replaceAll("&", ""), SERVER_PRIVATE_KEY);
        }
        return url;
    }

    /**
     * Parameters arrive as (longitude, latitude), but the path puts latitude first: (2.5, 1.5)
     * gives BASE_URL_GROUND + "coordinate/1.5,2.5.json". Returns null when either is empty.
     */
    private static String getGroundConditionURL(String longitude, String latitude) {

        String url = null;
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(BASE_URL_GROUND).append("coordinate/");
            sBuilder.append(latitude).append(",").append(longitude).append(".json");
            url = sBuilder.toString();
        }

        return url;
    }

    /**
     * Same coordinate order as getGroundConditionURL, under the coordinate_forecast10day/ path.
     */
    private static String getGroundForecastURL(String longitude, String latitude) {

        String url = null;
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(BASE_URL_GROUND_FORECAST).append("coordinate_forecast10day/");
            sBuilder.append(latitude).append(",").append(longitude).append(".json");
            url = sBuilder.toString();
        }

        return url;
    }

    /**
     * 根据城市ID获取天气数据,数字ID走国内接口,否则走海外接口
     * @param context
     * @param cityId
     * @return
     */
    public static Weather getWeatherData(Context context, String cityId) {
        Weather weahterData = null;
        // An empty cityId returns null without any lookup or request.
        if (!TextUtils.isEmpty(cityId)) {
            if (!Utility.isNumeric(cityId)) {
                weahterData = getGroundWeatherData(context, cityId);
            } else {
                weahterData = getBureauWeatherData(context, cityId);
            }


        }
        return weahterData;
    }

    /**
     * Looks up the city's coordinates by id; an unknown id returns null before any request.
     * locationKey is set to the id so the sunrise step can find the city again, and AQI is fixed
     * at -1 on this path.
     */
    private static Weather getGroundWeatherData(Context context, String areaId) {
        Weather weather = null;

        CityDatabaseHelper instance = CityDatabaseHelper.getInstance(context);
        SinaCity city = instance.getCityByCityId(areaId);
        if (city != null) {
            String urlString = atServer(context, getUrlWunder(city.latitude, city.longitude));
            String data = requestGet(urlString);
            weather = JsonParser.parseWeahterWunder(data);
        } else {
            return null;
        }
        if (weather != null) {
            weather.locationKey = areaId;
            weather.AQI = -1;
            // A pubdate of "nothing_publish" leaves the parsed values unconverted.
            if (!"nothing_publish".equals(weather.pubdate)) {
                formatGroundWeatherValue(context, weather);

            }
        }
        return weather;
    }

    private static Weather getBureauWeatherData(Context context, String areaId) {
        Weather weather = null;
        if (TextUtils.isEmpty(areaId)) {
            return null;
        }
        String urlString = atServer(context, getUrlSmart(areaId));
        // requestGet returns null for a null URL, so in that case the parser also receives null.
        String data = requestGet(urlString);
        weather = JsonParser.parseWeahterSmart(data);

        if (weather != null) {
            // set locationKey
            weather.locationKey = areaId;
            if (!"nothing_publish".equals(weather.pubdate)) {
                // locationKey must already be set here, because formatWeatherValue uses it to find
                // the city's previous record.
                formatWeatherValue(context, weather);

            }
        }
        return weather;
    }

    /**
     * Converts the bureau result in place. A missing current temperature becomes "?" in both
     * scales, Celsius strings gain Fahrenheit copies, humidity gains a "%", and today's forecast
     * gets a high temperature and a code when these are missing.
     */
    private static void formatWeatherValue(Context context, Weather weatherData) {
        // 对weatherData中的一些字段进行格式化
        if (weatherData != null) {
            Weather thisCityPreWeather = null;
            if (TextUtils.isEmpty(weatherData.temp)) {
                weatherData.temp = "?";
                weatherData.fahrenheitTemp = "?";
            } else {
                // 华氏温度
                weatherData.fahrenheitTemp = TempC2TempF(weatherData.temp);
            }
            // 体感温度
            weatherData.realFeelFahrenheitTemp = TempC2TempF(weatherData.realFeelTemp);
            // 湿度
            weatherData.relativeHumidity = formatHumidity(weatherData.relativeHumidity);

            if (weatherData.forecasts != null && weatherData.forecasts.size() > 0) {
                if (TextUtils.isEmpty(weatherData.forecasts.get(0).highTemp)) {
                    // 对最高温进行填充，取当前城市上一次成功更新的最高温，若从未更新过，就对最高温和实时温度相同
                    WeatherProviderDBHelper dbHelper = new WeatherProviderDBHelper(context);
                    thisCityPreWeather = dbHelper.queryWeatherByLocationKey(weatherData.locationKey);
                    if (null != thisCityPreWeather) {
                        // Copies the first forecast's high temperature from the stored record,
                        // which is assumed to hold at least one forecast.
                        weatherData.forecasts.get(0).highTemp = thisCityPreWeather.forecasts.get(0).highTemp;
                    } else {
                        weatherData.forecasts.get(0).highTemp = weatherData.temp;
                    }
                }
                // Today's forecast code falls back to the current weatherCode.
                if (TextUtils.isEmpty(weatherData.forecasts.get(0).forecastCode)) {
                    weatherData.forecasts.get(0).forecastCode = weatherData.weatherCode;
                }

                // Runs after the fill above, so a filled-in high for today also gets a Fahrenheit
                // value.
                for (Forecast forecast : weatherData.forecasts) {
                    forecast.highFahrenheitTemp = TempC2TempF(forecast.highTemp);
                    forecast.lowFahrenheitTemp = TempC2TempF(forecast.lowTemp);
                }
            }
        }
    }

    /**
     * Normalizes the ground result in place. Weather codes for the current conditions and for
     * every forecast go through ResMappingUtil, and the wind direction becomes a code. The
     * sunrise/sunset text goes into the first forecast only when it could be computed. Unlike the
     * bureau path, no Fahrenheit copies are made and humidity gets no "%".
     */
    private static void formatGroundWeatherValue(Context context, Weather weatherData) {
        // 对weatherData中的一些字段进行格式化
        if (weatherData != null) {
            weatherData.weatherCode = ResMappingUtil.getGroundWeatherCode(weatherData.weatherCode);
            weatherData.windDirection = formatWindDirForGround(weatherData.windDirection);
            // 将时间转换为"5:21|7:07"格式的字符串
            if (weatherData.forecasts != null && weatherData.forecasts.size() > 0) {
                String sunRiseAndSet = getSunRiseAndSetText(context, weatherData);
                if (!TextUtils.isEmpty(sunRiseAndSet)) {
                    weatherData.forecasts.get(0).sunRiseAndSet = sunRiseAndSet;
                }

                // 转换天气代码
                for (Forecast forecast : weatherData.forecasts) {
                    forecast.forecastCode = ResMappingUtil.getGroundWeatherCode(forecast.forecastCode);
                }
            }

            // 校验相对湿度,超出0-100时置为"?"
            int humidity = -1;
            // "85%" parses to 85 and is kept; "120" is out of range and "abc" leaves humidity at
            // -1, so both become "?". Empty text or "?" is left as it is.
            if (!TextUtils.isEmpty(weatherData.relativeHumidity) && !weatherData.relativeHumidity.equalsIgnoreCase("?")) {
                int percentIndex = weatherData.relativeHumidity.indexOf("%");
                // The text before the first '%' is the number; without a '%', the whole string is
                // used.
                String numberStr = percentIndex < 0 ? weatherData.relativeHumidity : weatherData.relativeHumidity.substring(0, percentIndex);
                if (!TextUtils.isEmpty(numberStr) && TextUtils.isDigitsOnly(numberStr)) {
                    humidity = Integer.valueOf(numberStr);
                }

                if (humidity < 0 || humidity > 100) {
                    weatherData.relativeHumidity = "?";
                }
            }
        }
    }

    /**
     * 根据时区和城市经纬度计算日出日落时间
     */
    private static String getSunRiseAndSetText(Context context, Weather weather) {
        // Needs otherData to hold the time zone id string and locationKey to find the city.
        // Returns null when either is missing, when the city is unknown, or when the id, latitude
        // or longitude is empty.
        String srasText = null;
        if (weather.otherData != null && !TextUtils.isEmpty(weather.locationKey)) {
            String timeZoneId = null;
            try {
                timeZoneId = (String) weather.otherData; // 海外返回timeZoneId
                CityDatabaseHelper helper = CityDatabaseHelper.getInstance(context);
                SinaCity sinaCity = helper.getCityByCityId(weather.locationKey);
                if (sinaCity == null) {
                    return null;
                }
                // 缓存TimeZone id
                cachTimeZoneId(context, weather.locationKey, timeZoneId);

                String lat = sinaCity.latitude;
                String lon = sinaCity.longitude;
                if (!TextUtils.isEmpty(timeZoneId) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                    // 计算日出日落时间
                    double[] coor = {Double.valueOf(lat), Double.valueOf(lon)};
                    // TimeZone.getTimeZone returns GMT for an id it does not recognize.
                    SunriseSunset ss = getSunriseSunset(coor, TimeZone.getTimeZone(timeZoneId));
                    int sunRiseHour = ss.getSunriseHour();
                    int sunRiseMinute = ss.getSunriseMin();
                    int sunSetHour = ss.getSunsetHour();
                    int sunSetMinute = ss.getSunsetMin();

                    StringBuilder sb = new StringBuilder();
                    // Minutes are zero-padded but hours are not: sunrise 5:07 and sunset 19:45
                    // give "5:07|19:45".
                    sb.append(sunRiseHour).append(":").append(sunRiseMinute < 10 ? "0" : "").append(sunRiseMinute);
                    sb.append("|");
                    sb.append(sunSetHour).append(":").append(sunSetMinute < 10 ? "0" : "").append(sunSetMinute);


                    srasText = sb.toString();
                }
            } catch (NumberFormatException e) {
                DebugLog.log("Excepition", "getSunRiseAndSetText", e);
            }

        }
        return srasText;
    }

    /**
     * Writes the id only when nothing is stored for the key yet, so the first id recorded for a
     * city is kept and later ones are ignored; commit writes synchronously.
     */
    private static void cachTimeZoneId(Context context, String key, String string) {
        SharedPreferences mPreferences = context.getSharedPreferences("weather_timezone_map", Context.MODE_PRIVATE);
        String timeZoneId = mPreferences.getString(key, "");
        if (TextUtils.isEmpty(timeZoneId)) {
            mPreferences.edit().putString(key, string).commit();
        }
    }

    /**
     * 计算日出日落时间
     *
     * @param coor
     * @param timezone
     * @return
     */
    public static SunriseSunset getSunriseSunset(double[] coor, TimeZone timezone) {
        long timeMillis = System.currentTimeMillis();
        Date today = new Date(timeMillis);
        // 时区偏差,单位为小时
        double timeOffSet = timezone.getOffset(timeMillis) * 1.0 / 1000 / 3600;
        if (coor == null) {
            return null;
        }
        // SunriseSunset receives latitude, longitude, today's date and the offset in hours.
        SunriseSunset ss = new SunriseSunset(coor[0], coor[1], today, timeOffSet);
        return ss;
    }

    /**
     * Maps a direction name, ignoring case, to a code string. The 16 names map onto the eight
     * codes "1" to "8"; for example, "ene", "NE" and "NNE" all give "1". Any other non-empty text
     * gives "0", and empty or null gives "".
     */
    private static String formatWindDirForGround(String wind_dir)
    {
        String result = "";
        if (!TextUtils.isEmpty(wind_dir))
        {
            if ("East".equalsIgnoreCase(wind_dir))
            {
                result = "2";
            }
            else if ("ENE".equalsIgnoreCase(wind_dir))
            {
                result = "1";
            }
            else if ("ESE".equalsIgnoreCase(wind_dir))
            {
                result = "3";
            }
            else if ("NE".equalsIgnoreCase(wind_dir))
            {
                result = "1";
            }
            else if ("NNE".equalsIgnoreCase(wind_dir))
            {
                result = "1";
            }
            else if ("NNW".equalsIgnoreCase(wind_dir))
            {
                result = "7";
            }
            else if ("North".equalsIgnoreCase(wind_dir))
            {
                result = "8";
            }
            else if ("NW".equalsIgnoreCase(wind_dir))
            {
                result = "7";
            }
            else if ("SE".equalsIgnoreCase(wind_dir))
            {
                result = "3";
            }
            else if ("South".equalsIgnoreCase(wind_dir))
            {
                result = "4";
            }
            else if ("SSE".equalsIgnoreCase(wind_dir))
            {
                result = "3";
            }
            else if ("SSW".equalsIgnoreCase(wind_dir))
            {
                result = "5";
            }
            else if ("SW".equalsIgnoreCase(wind_dir))
            {
                result = "5";
            }
            else if ("West".equalsIgnoreCase(wind_dir))
            {
                result = "6";
            }
            else if ("WNW".equalsIgnoreCase(wind_dir))
            {
                result = "7";
            }
            else if ("WSW".equalsIgnoreCase(wind_dir))
            {
                result = "5";
            }
            else
            {// 随风等
                result = "0";
            }
        }

        return result;
    }

    /**
     * Plain integers from 0 to 100 gain a "%", so "45" gives "45%". "101", "-5" and "45%" give
     * "?", being out of range or not digits only. Empty input gives "", and "null" or "?" gives
     * "?".
     */
    private static String formatHumidity(String humidity) {
        String result = verifyText(humidity);
        if (result != null) {
            return result;
        }
        int humidityInt;
        if (!TextUtils.isEmpty(humidity) && TextUtils.isDigitsOnly(humidity)) {
            humidityInt = Integer.valueOf(humidity);
            if (humidityInt >= 0 && humidityInt <= 100) {
                result = humidity + "%";
            } else {
                result = "?";
            }
        } else {
            result = "?";
        }
        return result;
    }

    /**
     * Parses an integer Celsius string and returns the Fahrenheit value, which the int cast
     * truncates toward zero. Empty input gives "", "null" or "?" gives "?", and non-integer text
     * such as "12.5" is logged and gives "".
     */
    public static String TempC2TempF(String tempC) {
        String result = verifyText(tempC);
        if (result != null) {
            return result;
        }

        Integer tempInt;
        try {
            tempInt = Integer.valueOf(tempC);
        } catch (NumberFormatException e) {
            DebugLog.log("Excepition", "TempC2TempF", e);
            return "";
        }
        int tempF = (int) Utility.TempC2TempF(tempInt.intValue());

        return "" + tempF;
    }

    /**
     * Shared guard for the converters: returns the text to use for empty or placeholder input, or
     * null to mean the value should be parsed.
     */
    private static String verifyText(String tempC) {
        if (TextUtils.isEmpty(tempC)) {
            return "";
        }
        if ("null".equalsIgnoreCase(tempC) || "?".equals(tempC)) {
            return "?";
        }
        return null;
    }

    /**
     * Mirrors TempC2TempF with the same guards, but turns Utility.TempF2TempC's result into a
     * string without any cast.
     */
    public static String TempF2TempC(String tempF) {
        String result = verifyText(tempF);
        if (result != null) {
            return result;
        }
        Integer tempInt;
        try {
            tempInt = Integer.valueOf(tempF);

        } catch (NumberFormatException e) {
            DebugLog.log("Excepition", "TempF2TempC", e);
            return "";
        }

        return String.valueOf(Utility.TempF2TempC(tempInt.intValue()));
    }

    /**
     * Makes up to three fetch-and-parse attempts and stops at the first non-null parse. The URL
     * and its timestamped key are built once, so every attempt repeats the same request.
     */
    private static Weather getCurrentCondition(String areaId) {
        if (TextUtils.isEmpty(areaId)) {
            return null;
        }
        Weather result = null;
        String urlString = getURL(areaId, TYPE_OBSERVE);
        String data = null;
        int requestCount = 0;
        while (result == null && requestCount < 3) {
            data = requestGet(urlString);
            result = JsonParser.parseWeather(data);
            requestCount++;
        }
        return result;
    }

    /**
     * Same three-attempt loop against the ground coordinate URL; an empty coordinate returns null.
     */
    private static Weather getGroundCurrentCondition(String longitude, String latitude) {
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            return null;
        }
        Weather result = null;

        String urlString = getGroundConditionURL(longitude, latitude);
        String data = null;
        int requestCount = 0;
        while (result == null && requestCount < 3) {
            data = requestGet(urlString);
            result = JsonParser.parseWeatherFromGround(data);
            requestCount++;
        }
        return result;
    }

    private static ArrayList<Forecast> getForecast(String areaId) {
        ArrayList<Forecast> forecasts = null;
        if (TextUtils.isEmpty(areaId)) {
            return forecasts;
        }

        // Same three-attempt loop with the forecast type; an empty areaId returns null.
        String urlString = getURL(areaId, TYPE_FORECAST);
        String data = null;
        int requestCount = 0;
        while (forecasts == null && requestCount < 3) {
            data = requestGet(urlString);
            forecasts = JsonParser.parseForecast(data);
            requestCount++;
        }
        return forecasts;
    }

    private static ArrayList<Forecast> getGroundForecast(String longitude, String latitude) {
        ArrayList<Forecast> forecasts = null;
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            return forecasts;
        }

        String urlString = getGroundForecastURL(longitude, latitude);
        String data = null;
        int requestCount = 0;
        while (forecasts == null && requestCount < 3) {
            data = requestGet(urlString);
            forecasts = JsonParser.parseGroundForecast(data);
            requestCount++;
        }
        return forecasts;
    }

    private static AQI getAQI(String areaId) {
        AQI aqi = null;
        if (TextUtils.isEmpty(areaId)) {
            return aqi;
        }

        int requestCount = 0;
        // Unlike the other fetchers, this loop rebuilds the URL on each attempt, so every retry
        // carries a fresh timestamp and signature.
        while (aqi == null && requestCount < 3) {
            String urlString = getURL(areaId, TYPE_AIR);
            String data = requestGet(urlString);
            aqi = JsonParser.parseAir(data);
            requestCount++;
        }
        return aqi;
    }

    /**
     * An empty URL returns null without a request. The callers' attempts come on top of any
     * retrying inside executeHttpGetWithRetry, and the full URL and response body are logged.
     */
    private static String requestGet(String url) {
        String data = null;
        if (TextUtils.isEmpty(url)) {
            return data;
        }
        DebugLog.log(TAG, "url:" + url);

        HttpGetData httpdata = new HttpGetData();
        data = httpdata.executeHttpGetWithRetry(url);
        DebugLog.log(TAG, "content:" + data);

        return data;
    }


    /**
     * 将风力等级换算为风速,结果单位为m/s
     *
     * @param speedNum
     * @return
     */
    private static double getFormatWindSpeed(String speedNum) {
        // Maps levels "0" to "9" to fixed speeds and converts them at 1609.344 m per mile over
        // 3600 s, i.e. mph to m/s: "2" gives 21.0 × 1609.344 / 3600 ≈ 9.39. Any other text,
        // including null, gives 0.
        double v0 = 0d;
        if ("0".equalsIgnoreCase(speedNum)) {
            v0 = 5.0;
        } else if ("1".equalsIgnoreCase(speedNum)) {
            v0 = 13.5;
        } else if ("2".equalsIgnoreCase(speedNum)) {
            v0 = 21.0;
        } else if ("3".equalsIgnoreCase(speedNum)) {
            v0 = 29.5;
        } else if ("4".equalsIgnoreCase(speedNum)) {
            v0 = 38.5;
        } else if ("5".equalsIgnoreCase(speedNum)) {
            v0 = 48.5;
        } else if ("6".equalsIgnoreCase(speedNum)) {
            v0 = 59.5;
        } else if ("7".equalsIgnoreCase(speedNum)) {
            v0 = 71.0;
        } else if ("8".equalsIgnoreCase(speedNum)) {
            v0 = 83.0;
        } else if ("9".equalsIgnoreCase(speedNum)) {
            v0 = 95.5;
        }
        double v = v0 * 1609.344 / 3600;

        return v;
    }

    /**
     * 风速m/s
     *
     * @param temp
     * @param windSpeed
     * @return
     */
    public static float getRealFeelTemp(float temp, float windSpeed) {
        // Subtracts 4 × sqrt(windSpeed) when windSpeed is positive: 10 at 4 m/s gives 10 − 8 = 2.
        // Zero or negative wind returns temp unchanged; NaN wind passes the check and gives NaN.
        float result = temp;

        if (!(windSpeed <= 0)) {
            result = (float) (temp - 4 * Math.sqrt(windSpeed));
        }
        return result;
    }
}
