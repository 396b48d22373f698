/*
 * Computes a shared-ride fare for a trip given as two date-time strings, with the date and the
 * clock separated by a space, using the rule set held in CarPoolingMeterActivity.svipData.
 * calculateFare first picks a discount percentage from the ride's sequence. It then cuts the trip
 * into up to three day or night segments. For each segment it calls splitPeakIntervals to find the
 * morning and evening peak parts and queryDistance to fetch the driven kilometres of the segment
 * and of each peak part. A start price, per-minute fees and per-kilometre fees are added into
 * totalPrice, which is scaled by the percentage at the end. calculateFare must run first on an
 * instance because it sets the context and preferences that queryDistance reads, and queryDistance
 * blocks on the network.
 */
package com.draratra.xfqc.driver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.draratra.xfqc.driver.activity.CarPoolingMeterActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 算价类
 */

public class FareCalculator {

    /**
     * Every conversion between date-time strings and millisecond timestamps in this class, and
     * every before/after comparison, goes through this one TimeFormatter, so all time strings
     * handed in must use the form it parses.
     */
    TimeFormatter timeUtils = new TimeFormatter();
    Context context;
    /**
     * Set by calculateFare from the "user" store; queryDistance reads the licence entry from it,
     * so queryDistance works only after calculateFare has run on this instance.
     */
    SharedPreferences preferences;
    /**
     * Fare before the discount percentage is applied. calculateFare only adds to it and never sets
     * it back, so it starts from 0 only on a new instance.
     */
    double totalPrice = 0;//总价格
    double unusedTotal = 0.0;
    /**
     * Set by calculateFare to the sum of the ordinary segment distances in kilometres; peak
     * distances are not added because each peak part lies inside one of those segments.
     */
    double mileage = 0.0;
    /**
     * Set to true by isInPeakWindow when the checked time is inside the morning window, with the
     * next field doing the same for the evening window; nothing in this class sets either back to
     * false.
     */
    Boolean startInMorningPeak = false;//开始时间,早高峰
    Boolean startInEveningPeak = false;//开始时间，晚高峰



    /**
     * Private, so outside code can only build an instance through the distance constructor.
     */
    private FareCalculator() {
    }
    /**
     * Stores the given distance; the fare itself is built from the distances that queryDistance
     * fetches, not from this value.
     */
    public FareCalculator(double distance) {
        super();
        this.distance = distance;
    }
    /**
     * queryDistance declares a local of the same name, so inside that method distance means the
     * local.
     */
    public double distance = 0;

    /**
     * start_time and now_time are date-time strings with the date and the clock separated by a
     * space, and sequence and last_sequence pick the discount tier. Returns totalPrice times the
     * tier percentage over 100. Returns -1 when a distance query fails twice or no tier matches,
     * and 0 when a price_rule key is missing or unreadable to the JSON reader.
     */
    public double  calculateFare(Context context,String start_time, String now_time, int sequence, int last_sequence) {
        double result = -1;
        // Kept in the field so queryDistance can pass it to JsonUtil.
        this.context = context;
        // Stored in the field because queryDistance reads the licence plate from these
        // preferences.
        preferences = context.getSharedPreferences("user", context.MODE_PRIVATE);
        String today = "";
        // Shared static rule set owned by the meter activity; it must already be loaded when this
        // runs. It supplies share_rule, the discount_rules array and the price_rule object read
        // below.
        JSONObject  json_data = CarPoolingMeterActivity.svipData;
        // Discount percentage for this ride. It stays 0 when no tier matches, and that makes the
        // method return -1, but only after all pricing work has been done.
        double sequence_num = 0;
        Log.e("tyl3", "start_time=" + start_time);
        Log.e("tyl3", "now_time=" + now_time);
        // Errors while reading tiers are only printed, which leaves sequence_num at 0.
        try {
            //拼单的 型号
            int discount = Integer.parseInt(json_data.getString("share_rule"));
            //拼单折扣优惠规则
            JSONArray discount_rules = json_data.getJSONArray("discount_rules");
            // With share_rule 1, the tier whose sequence string equals this ride's sequence is
            // used. When the sequence is numerically above the last entry's sequence, the last
            // entry is used, so that entry is treated as the top tier. Example: tiers 1→100, 2→80,
            // 3→70; sequence 2 gives 80 and sequence 5 gives 70.
            if (discount == 1) {

                for (int i = 0; i < discount_rules.length(); i++) {
                    JSONObject data = discount_rules.getJSONObject(i);
                    // The top-tier test compares numbers, but the tier match compares exact
                    // strings, so a tier written as "2.0" never matches sequence 2.
                    String last_num = discount_rules.getJSONObject(discount_rules.length() - 1).getString("sequence");
                    //如果要拼单 大于 后台配置最大的 那么就使用最大配置 的
                    if (sequence > Double.parseDouble(last_num)) {
                        // Each pass through the loop overwrites sequence_num, so for a ride above
                        // the top tier the final pass leaves the last entry's percentage.
                        sequence_num = Double.parseDouble(data.getString("price_percentage"));
                    }
                    //最多拼几单
                    if (data.getString("sequence").equals("" + sequence)) {
                        //优惠比例
                        sequence_num = Double.parseDouble(data.getString("price_percentage"));
                    }

                }
            } else {
                // Any other share_rule uses the tier for the larger of sequence and last_sequence.
                // Example: sequence 1 with last_sequence 3 takes tier "3", and with no tier "3"
                // present sequence_num stays 0.
                for (int i = 0; i < discount_rules.length(); i++) {
                    JSONObject data = discount_rules.getJSONObject(i);
                    String last_num = discount_rules.getJSONObject(discount_rules.length() - 1).getString("sequence");
                    String sque = data.getString("sequence");
                    if (sequence >= last_sequence) {
                        if (sque.equals(String.valueOf(sequence))) {
                            sequence_num = Double.parseDouble(data.getString("price_percentage"));
                        }
                    } else if (sequence < last_sequence) {
                        if (sque.equals(String.valueOf(last_sequence))) {
                            sequence_num = Double.parseDouble(data.getString("price_percentage"));

                        }
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }

        if (json_data != null) {
            try {
                // A missing price_rule key throws JSONException, which is caught at the end with a
                // result of 0. A value that fails Double.parseDouble or Integer.parseInt throws
                // NumberFormatException, which this try does not catch, so it reaches the caller.
                JSONObject price_rule = json_data.getJSONObject("price_rule");
                //白天还是晚上
                Boolean isMorningTime = isDaytime(now_time, price_rule.getString("day_start_time"), price_rule.getString("night_start_time"), today);
                // isMorningTime is only logged; the choice between the day and night branches uses
                // startTimeIsMorningTime.
                Log.e("tyl","isMorningTime="+isMorningTime);
                //早高峰
                String hight_start_time = price_rule.getString("morning_peak_time");
                //晚高峰
                String hight_end_time = price_rule.getString("evening_peak_time");
                //晚上
                String night_start_time = price_rule.getString("night_start_time");
                //早晚正常价格
                String price_per_kilometer = price_rule.getString("price_per_kilometer");
                // The per-kilometre prices are price_per_kilometer for day segments,
                // night_price_per_kilometer for night segments and peak_price_per_kilometer for
                // any peak part. Each is charged on kilometres from queryDistance.
                double normarPrice = Double.parseDouble(price_per_kilometer);
                //夜间正常价格
                String night_price_per_kilometer = price_rule.getString("night_price_per_kilometer");

                // start_price, peak_start_price and night_start_price are alternatives: exactly
                // one of them is added, chosen from the clock time at which the trip started.
                String peak_start_price = price_rule.getString("peak_start_price");
                //早晚正常高峰价格
                String peak_price_per_kilometer = price_rule.getString("peak_price_per_kilometer");
                String start_price = price_rule.getString("start_price");
                double dbStartPrice = Double.parseDouble(start_price);
                // Per-minute prices for day, peak and night time; the time fee applies one of them
                // to each segment's minutes.
                String price_per_minute = price_rule.getString("price_per_minute");
                double dbPricePerminute = Double.parseDouble(price_per_minute);
                String peak_price_per_minute = price_rule.getString("peak_price_per_minute");
                double dbPeakPricePerminute = Double.parseDouble(peak_price_per_minute);
                String night_price_per_minute = price_rule.getString("night_price_per_minute");
                double dbnightPricePerminute = Double.parseDouble(night_price_per_minute);
                String night_start_price = price_rule.getString("night_start_price");
                double dbnightStartPrice = Double.parseDouble(night_start_price);
                // long_start_mileage is the distance above which the whole trip uses the long-trip
                // formula. start_mileage is the distance included with the start price in the
                // short-trip formula.
                String long_start_mileage = price_rule.getString("long_start_mileage");
                double dblongStartMileage = Double.parseDouble(long_start_mileage);
                String long_per_kilometer = price_rule.getString("long_per_kilometer");
                double dblongPerKilometer = Double.parseDouble(long_per_kilometer);
                String start_mileage = price_rule.getString("start_mileage");
                double dbstartMileage = Double.parseDouble(start_mileage);
                double hightPrice = Double.parseDouble(peak_price_per_kilometer);
                double nightPrice = Double.parseDouble(night_price_per_kilometer);

                //普通时间和高峰时间 及价格
                Boolean startIsHightTime = isInPeakWindow(start_time, hight_start_time, hight_end_time, today);//开始时间是否为高峰
                // Both flags are passed on to splitPeakIntervals and isPeakOverlap. Each call to
                // isInPeakWindow can also set startInMorningPeak or startInEveningPeak.
                Boolean endIsHightTime = isInPeakWindow(now_time, hight_start_time, hight_end_time, today);//结束时间是否为高峰

                //白天、晚上开始时间
                String day_start_time_hour = price_rule.getString("day_start_time");
                // Day start and night start become millisecond offsets. Adding one to a midnight
                // timestamp gives that clock time on that date.
                long day_start_morning = timeUtils.timeOfDayToMillis(day_start_time_hour);
                String night_start_time_hour = price_rule.getString("night_start_time");
                long day_night_start = timeUtils.timeOfDayToMillis(night_start_time_hour);

                Log.e("tyl", "day_start_morning=" + day_start_morning);
                Log.e("tyl", "day_night_start=" + day_night_start);
                //判断开始时间是否为白天、
                Boolean startTimeIsMorningTime = isStartInDaytime(start_time, price_rule.getString("day_start_time"), price_rule.getString("night_start_time"));
                //下单时间，是否为晚上
                String start_time_day = start_time.substring(0, start_time.indexOf(" "));

                String night_start_times = start_time_day + " " + price_rule.getString("night_start_time");

                // True when night start on the start date is earlier than now_time, that is, when
                // a trip begun by day has run into the night.
                Boolean isNight = timeUtils.isBefore(night_start_times, now_time);
                Log.e("tyl","startTimeIsMorningTime="+startTimeIsMorningTime);
                Log.e("tyl","isNight="+isNight);
                Log.e("tyl","now_time="+now_time);
                // For a day start, the segments are the day part until night start, then that
                // night until the next day start, then the next day from its day start to now. For
                // a night start, they are the night until the next day start, the following day
                // until its night start, then the second night until the day start after it.
                if (startTimeIsMorningTime) {
                    Log.e("tyl","白天");

                    // The day segment ends at the earlier of now_time and night start on the start
                    // date. Example: start 08:00:00, night start 22:00:00, now 10:30:00 on the
                    // same date gives an end of 10:30:00.
                    long start_night = timeUtils.toTimestamp(start_time_day + " " + price_rule.getString("night_start_time"));
                    long not_time_todays;
                    if (start_night > timeUtils.toTimestamp(now_time)) {
                        not_time_todays = timeUtils.toTimestamp(now_time);
                    } else {
                        not_time_todays = start_night;
                    }
                    // Bounds go in as millisecond timestamps in strings, and queryDistance turns
                    // them into seconds. A failed query yields -1, so each query is retried once,
                    // and a second failure makes the whole fare -1.
                    double ordinary_distance = queryDistance("" + timeUtils.toTimestamp(start_time), "" + not_time_todays);
                    Log.e("tyl","my_ordinary_distance="+ordinary_distance);
                    if (ordinary_distance == -1) {
                        //重试一次
                        ordinary_distance = queryDistance("" + timeUtils.toTimestamp(start_time), "" + not_time_todays);
                    }
                    Log.e("tyl","my_ordinary_distance2="+ordinary_distance);
                    // Returning at once keeps a failed lookup from being priced as zero distance.
                    if (ordinary_distance == -1) {
                        return -1;
                    }
                    //1.a、计算是否经过 早晚高峰
                    //1.a.1、今天
                    double moring_distance = 0;
                    // Peak distances and peak minutes for each segment. They stay 0 for segments
                    // or peaks the trip never reaches, so the later sums add nothing for them.
                    double night_distance = 0;
                    //1.a.2、当晚
                    double night_ordinary_distance = 0;
                    double night_moring_distance = 0;
                    double night_night_distance = 0;
                    //1.a.3、次日
                    double tomorrow_ordinary_distance = 0;
                    double tomorrow_moring_distance = 0;
                    double tomorrow_night_distance = 0;
                    //1.b、计算时间

                    //1.b.1、今天
                    int ordinary_distance_time = (int) ((not_time_todays - timeUtils.toTimestamp(start_time)) / 1000 / 60);
                    int moring_distance_time = 0;
                    int night_distance_time = 0;
                    //1.b.2、当晚
                    int night_ordinary_distance_time = 0;
                    int night_moring_distance_time = 0;
                    int night_night_distance_time = 0;
                    //1.b.3、次日
                    int tomorrow_ordinary_distance_time = 0;
                    int tomorrow_moring_distance_time = 0;
                    int tomorrow_night_distance_time = 0;
                    // Peak parts inside the day segment. Slots [0] and [1] hold the morning bounds
                    // and slots [2] and [3] the evening bounds, as millisecond strings, with null
                    // where the segment does not touch that peak.
                    String HightTime[] = splitPeakIntervals(start_time, timeUtils.formatTimestamp(not_time_todays), hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                    Log.e("tyl", "HightTime=" + Arrays.toString(HightTime));
                    // A peak distance is part of ordinary_distance. It is fetched on its own so it
                    // can be charged at the peak rate, while the ordinary rate covers only the
                    // rest.
                    if (HightTime[0] != null && HightTime[1] != null) {
                        moring_distance = queryDistance(HightTime[0], HightTime[1]);
                        if (moring_distance == -1) {
                            //重试一次
                            moring_distance = queryDistance(HightTime[0], HightTime[1]);
                        }
                        // These minutes are taken away from ordinary_distance_time when the time
                        // fee is worked out.
                        moring_distance_time = (int) (Long.parseLong(HightTime[1]) - Long.parseLong(HightTime[0])) / 1000 / 60;


                        if (moring_distance == -1) {
                            return -1;
                        }
                    }
                    // The evening peak part is handled the same way as the morning one.
                    if (HightTime[2] != null && HightTime[3] != null) {
                        night_distance = queryDistance(HightTime[2], HightTime[3]);
                        if (night_distance == -1) {
                            //重试一次
                            night_distance = queryDistance(HightTime[2], HightTime[3]);
                        }
                        night_distance_time = (int) (Long.parseLong(HightTime[3]) - Long.parseLong(HightTime[2])) / 1000 / 60;

                        if (night_distance == -1) {
                            return -1;
                        }
                    }
                    //2.当晚、次日
                    if (isNight) {
                        Log.e("tyl","----------------------------22---------------------------------");
                        // Next day start: the start date at 23:59:59 plus one second is the
                        // following midnight, and the day start offset is added to it. Example: a
                        // day start of 06:00:00 gives 06:00:00 on the day after the start date.
                        long start_time_today = timeUtils.toTimestamp(start_time.substring(0, start_time.indexOf(" ")) + " 23:59:59") + 1000 + day_start_morning;
                        long not_time_today;
                        // The night segment ends at the earlier of now_time and that next day
                        // start.
                        if (start_time_today > timeUtils.toTimestamp(now_time)) {
                            not_time_today = timeUtils.toTimestamp(now_time);
                        } else {
                            not_time_today = start_time_today;
                        }
                        //次日
                        long not_time_tomorrow = timeUtils.toTimestamp(now_time);
                        // The night segment begins at night start on the start date, built from
                        // the night_start_time string read above.
                        long night_start_time_str = timeUtils.toTimestamp(start_time.substring(0, start_time.indexOf(" ")) + " " + night_start_time);
                        Log.e("tyl","----------------------------23-----------------------------night_start_time_str="+night_start_time_str+"not_time_today="+not_time_tomorrow);
                        night_ordinary_distance = queryDistance("" + night_start_time_str, "" + not_time_today);
                        if (night_ordinary_distance == -1) {
                            //重试一次
                            night_ordinary_distance = queryDistance("" + night_start_time_str, "" + not_time_today);
                        }
                        Log.e("tyl","----------------------------24---------------------------------"+night_ordinary_distance);
                        if (night_ordinary_distance == -1) {
                            return -1;
                        }
                        Log.e("tyl","----------------------------25---------------------------------");
                        Log.e("tyl", "start_time_day=" + start_time.substring(0, start_time.indexOf(" ")) + " " + night_start_time);
                        // Night-segment minutes; after the peak minutes are taken out, they are
                        // charged at the night per-minute price.
                        night_ordinary_distance_time = (int) (not_time_today - night_start_time_str) / 1000 / 60;
                        // Peaks are split again for the night segment, so any peak window that
                        // falls inside the night, such as an evening window running past midnight,
                        // is charged at peak rates.
                        String night_HightTime[] = splitPeakIntervals(start_time.substring(0, start_time.indexOf(" ")) + " " + night_start_time, timeUtils.formatTimestamp(not_time_today), hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                        Log.e("tyl", "HightTime1=" + Arrays.toString(HightTime));
                        if (night_HightTime[0] != null && night_HightTime[1] != null) {
                            night_moring_distance = queryDistance(night_HightTime[0], night_HightTime[1]);
                            if (night_moring_distance == -1) {
                                //重试一次
                                night_moring_distance = queryDistance(night_HightTime[0], night_HightTime[1]);
                            }
                            if (night_moring_distance == -1) {
                                return -1;
                            }
                            night_moring_distance_time = (int) (Long.parseLong(night_HightTime[1]) - Long.parseLong(night_HightTime[0])) / 1000 / 60;

                        }
                        if (night_HightTime[2] != null && night_HightTime[3] != null) {
                            night_night_distance = queryDistance(night_HightTime[2], night_HightTime[3]);
                            if (night_night_distance == -1) {
                                //重试一次
                                night_night_distance = queryDistance(night_HightTime[2], night_HightTime[3]);
                            }
                            if (night_night_distance == -1) {
                                return -1;
                            }
                            night_night_distance_time = (int) (Long.parseLong(night_HightTime[3]) - Long.parseLong(night_HightTime[2])) / 1000 / 60;

                        }
                        //结束时间晚于次日白天开始时间才进行计算

                        if (not_time_tomorrow > start_time_today) {
                            //次日早上
                            String now_time_day = now_time.substring(0, now_time.indexOf(" "));
                            // The next-day segment runs from day start on now_time's date up to
                            // now_time. Because it uses now_time's date, it lines up with the day
                            // after the start only when the trip ends on that day.
                            String now_start_time = now_time_day + " " + price_rule.getString("day_start_time");
                            tomorrow_ordinary_distance = queryDistance("" + timeUtils.toTimestamp(now_start_time), "" + timeUtils.toTimestamp(now_time));
                            if (tomorrow_ordinary_distance == -1) {
                                //重试一次
                                tomorrow_ordinary_distance = queryDistance("" + timeUtils.toTimestamp(now_start_time), "" + timeUtils.toTimestamp(now_time));
                            }
                            if (tomorrow_ordinary_distance == -1) {
                                return -1;
                            }
                            // Next-day minutes; the non-peak ones go back to the daytime
                            // per-minute price.
                            tomorrow_ordinary_distance_time = (int) (timeUtils.toTimestamp(now_time) - timeUtils.toTimestamp(now_start_time)) / 1000 / 60;
                            // Peaks inside the next-day segment are charged like those of the
                            // first day.
                            String tomorrow_HightTime[] = splitPeakIntervals(now_start_time, now_time, hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                            if (tomorrow_HightTime[0] != null && tomorrow_HightTime[1] != null) {
                                tomorrow_moring_distance = queryDistance(tomorrow_HightTime[0], tomorrow_HightTime[1]);
                                if (tomorrow_moring_distance == -1) {
                                    //重试一次
                                    tomorrow_moring_distance = queryDistance(tomorrow_HightTime[0], tomorrow_HightTime[1]);
                                }
                                if (tomorrow_moring_distance == -1) {
                                    return -1;
                                }
                                tomorrow_moring_distance_time = (int) (Long.parseLong(tomorrow_HightTime[1]) - Long.parseLong(tomorrow_HightTime[0])) / 1000 / 60;
                            }
                            if (tomorrow_HightTime[2] != null && tomorrow_HightTime[3] != null) {
                                tomorrow_night_distance = queryDistance(tomorrow_HightTime[2], tomorrow_HightTime[3]);
                                if (tomorrow_night_distance == -1) {
                                    //重试一次
                                    tomorrow_night_distance = queryDistance(tomorrow_HightTime[2], tomorrow_HightTime[3]);
                                }
                                if (tomorrow_night_distance == -1) {
                                    return -1;
                                }
                                tomorrow_night_distance_time = (int) (Long.parseLong(tomorrow_HightTime[3]) - Long.parseLong(tomorrow_HightTime[2])) / 1000 / 60;
                            }
                        }
                    }
                    //3、按下单时间计算起步价
                    //分割高峰时间
                    String strArray[] = hight_start_time.split(",");
                    // Clock strings become integers by dropping the colons, so "07:30:00" becomes
                    // 73000. The comparisons below line up only when the config times and the trip
                    // clocks share the same HH:mm:ss form.
                    int str_hight_one = Integer.parseInt(strArray[0].replaceAll(":", ""));
                    int str_hight_two = Integer.parseInt(strArray[1].replaceAll(":", ""));

                    //分割夜高峰时间
                    String strNightArray[] = hight_end_time.split(",");
                    // The evening peak pair is split the same way, start before the comma and end
                    // after it.
                    int str_night_one = Integer.parseInt(strNightArray[0].replaceAll(":", ""));
                    int str_night_two = Integer.parseInt(strNightArray[1].replaceAll(":", ""));
                    Log.e("tyl", "str_night_one=" + str_night_one);
                    Log.e("tyl", "str_night_two=" + str_night_two);
                    // The clock of the trip start as an integer, used to choose the start price.
                    int str_start_time = Integer.parseInt(start_time.split(" ")[1].replaceAll(":", ""));
                    int str_end_time = Integer.parseInt(now_time.split(" ")[1].replaceAll(":", ""));

                    // Day start and night start turned into integers the same way, as the bounds
                    // of the daytime start price.
                    String str_morning_startTime = price_rule.getString("day_start_time").replaceAll(":", "");
                    int str_morning_start = Integer.parseInt(str_morning_startTime);
                    String str_night_start_time = night_start_time.replaceAll(":", "");
                    int str_night_time = Integer.parseInt(str_night_start_time);

                    double db_hight_price = Double.parseDouble(peak_start_price);
                    int int_hight_price = Integer.parseInt(str_night_start_time);
                    // Every bound is exclusive, so a start exactly on a window edge falls through
                    // to the next test. Example: morning peak 07:00:00,09:00:00 and a start at
                    // 08:15:00 give 81500, inside 70000..90000, so peak_start_price is added. A
                    // start at 23:00:00 with day 06:00:00 and night 22:00:00 falls through to
                    // night_start_price.
                    if (str_start_time < str_hight_two && str_start_time > str_hight_one) {
                        totalPrice += db_hight_price;
                    } else if (str_start_time < str_night_two && str_start_time > str_night_one) {
                        totalPrice += db_hight_price;
                    } else if (str_start_time < str_night_time && str_start_time > str_morning_start) {
                        totalPrice += dbStartPrice;
                    } else {
                        totalPrice += dbnightStartPrice;
                    }
                    //8、计算时长费
                    if (ordinary_distance_time >= 0) {
                        totalPrice += ((ordinary_distance_time - moring_distance_time - night_distance_time) * dbPricePerminute);
                    }
                    Log.e("tyl", "db_price_per_minute=" + dbPricePerminute);
                    Log.e("tyl", "ordinary_distance_time=" + ordinary_distance_time);
                    // The zero defaults make these guards pass with nothing added for peaks the
                    // trip never reached.
                    if (moring_distance_time >= 0) {
                        totalPrice += (moring_distance_time * dbPeakPricePerminute);
                    }

                    Log.e("tyl", "db_peak_price_per_minute=" + dbPeakPricePerminute);
                    Log.e("tyl", "moring_distance_time=" + moring_distance_time);
                    if (night_distance_time >= 0) {
                        totalPrice += (night_distance_time * dbPeakPricePerminute);
                    }
                    Log.e("tyl", "night_distance_time=" + night_distance_time);
                    Log.e("tyl", "db_peak_price_per_minute=" + dbPeakPricePerminute);
                    // Night-segment non-peak minutes use the night per-minute price.
                    if (night_ordinary_distance_time >= 0) {
                        totalPrice += ((night_ordinary_distance_time - night_moring_distance_time - night_night_distance_time) * dbnightPricePerminute);
                    }
                    // Peaks met during the night segment still use the peak per-minute price.
                    if (night_moring_distance_time >= 0) {
                        totalPrice += (night_moring_distance_time * dbPeakPricePerminute);
                    }
                    if (night_night_distance_time >= 0) {
                        totalPrice += (night_night_distance_time * dbPeakPricePerminute);
                    }
                    //9、次日加价
                    if (tomorrow_ordinary_distance_time >= 0) {
                        // Next-day non-peak minutes go back to the daytime per-minute price.
                        totalPrice += ((tomorrow_ordinary_distance_time - tomorrow_moring_distance_time - tomorrow_night_distance_time) * dbPricePerminute);
                    }
                    if (tomorrow_moring_distance_time >= 0) {
                        totalPrice += (tomorrow_moring_distance_time * dbPeakPricePerminute);
                    }
                    if (tomorrow_night_distance_time >= 0) {
                        totalPrice += (tomorrow_night_distance_time * dbPeakPricePerminute);
                    }
                    // Total distance for the long-trip test; the peak distances are left out
                    // because each one is already inside a segment distance.
                    mileage = ordinary_distance + night_ordinary_distance + tomorrow_ordinary_distance;
                    Log.e("tyl", "mileage=" + mileage);
                    Log.e("tyl", "db_long_start_mileage=" + dblongStartMileage);
                    // Long trip: the first long_start_mileage kilometres are charged at one flat
                    // per-kilometre price and the rest at long_per_kilometer, replacing the
                    // per-segment prices of the short-trip path. Example: normal 2, peak 3,
                    // threshold 10, long price 1.5, mileage 16, with a peak in the first hour,
                    // give 2.5*10 + 6*1.5 = 34.
                    if (mileage > dblongStartMileage) {
                        // One hour after the start. isPeakOverlap checks whether this first hour
                        // touches a peak window, and that decides whether the averaged price is
                        // used.
                        long start_back = timeUtils.toTimestamp(start_time) + 1000 * 60 * 60;
                        String start_back_time = timeUtils.formatTimestamp(start_back);
                        Boolean startIsHasHight = isPeakOverlap(start_time, start_back_time, hight_start_time, hight_end_time, startIsHightTime, endIsHightTime);//开始一小时内是否经过高峰
                        if (startIsHasHight) {
                            //超公里计算（经过高峰 与平时的平均单价）
                            double long_price = (normarPrice + hightPrice) / 2;
                            //镇内单价
                            double long_start_mileage_price = long_price * dblongStartMileage;
                            //镇外单价
                            totalPrice += long_start_mileage_price + (mileage - dblongStartMileage) * dblongPerKilometer;
                        } else {
                            // With no peak in the first hour, the threshold kilometres use the
                            // normal price alone.
                            double long_price = normarPrice;
                            //镇内单价
                            double long_start_mileage_price = long_price * dblongStartMileage;
                            //镇外单价
                            totalPrice += long_start_mileage_price + (mileage - dblongStartMileage) * dblongPerKilometer;
                        }
                        Log.e("tyl", "total_price=" + totalPrice);
                    } else {
                        //当日 普通时间
                        if (ordinary_distance - moring_distance - night_distance >= 0) {
                            double isNormarAdd = ordinary_distance - moring_distance - night_distance - dbstartMileage;
                            if (isNormarAdd <= 0) {
                                // The leftover allowance is the shortfall of this piece: an
                                // allowance of 3 km against 2 km leaves 1.
                                dbstartMileage = Math.abs(isNormarAdd);

                            } else {
                                // Once a piece goes past the allowance, the allowance is 0 and
                                // every later piece is charged in full.
                                totalPrice += isNormarAdd * normarPrice;
                                dbstartMileage = 0;
                            }
                        }


                        //当日 早晨 高峰时间
                        if (dbstartMileage == 0) {
                            totalPrice += moring_distance * hightPrice;
                        } else {
                            // While the allowance is not yet used up, the morning peak piece is
                            // reduced by whatever remains of it.
                            double isMoringDistanceAdd = moring_distance - dbstartMileage;
                            if (isMoringDistanceAdd <= 0) {
                                dbstartMileage = Math.abs(isMoringDistanceAdd);
                            } else {
                                totalPrice += isMoringDistanceAdd * hightPrice;
                                dbstartMileage = 0;
                            }
                        }
                        //当日 晚间高峰时间
                        if (dbstartMileage == 0) {
                            // The evening peak piece of the first day follows the same rule at the
                            // peak price.
                            totalPrice += night_distance * hightPrice;
                        } else {
                            double isNightDistanceAdd = night_distance - dbstartMileage;
                            if (isNightDistanceAdd <= 0) {
                                dbstartMileage = Math.abs(isNightDistanceAdd);
                            } else {
                                totalPrice += isNightDistanceAdd * hightPrice;
                                dbstartMileage = 0;
                            }
                        }
                        //当晚
                        if ((night_ordinary_distance - night_moring_distance - night_night_distance) >= 0) {
                            // Night non-peak kilometres use the night per-kilometre price.
                            if (dbstartMileage == 0) {
                                totalPrice += (night_ordinary_distance - night_moring_distance - night_night_distance) * nightPrice;
                            } else {
                                double isNightOrdinaryDistanceAdd = night_ordinary_distance - night_moring_distance - night_night_distance - dbstartMileage;
                                if (isNightOrdinaryDistanceAdd <= 0) {
                                    dbstartMileage = Math.abs(isNightOrdinaryDistanceAdd);
                                } else {
                                    totalPrice += (nightPrice * isNightOrdinaryDistanceAdd);
                                    dbstartMileage = 0;
                                }
                            }
                        }
                        // Peak parts met during the night segment use the peak per-kilometre
                        // price, like daytime peaks.
                        if (dbstartMileage == 0) {
                            totalPrice += night_moring_distance * hightPrice;
                        } else {
                            double isNightMoringDistance = night_moring_distance - dbstartMileage;
                            if (isNightMoringDistance <= 0) {
                                dbstartMileage = Math.abs(isNightMoringDistance);
                            } else {
                                totalPrice += (isNightMoringDistance * hightPrice);
                                dbstartMileage = 0;
                            }
                        }
                        if (dbstartMileage == 0) {
                            totalPrice += night_night_distance * hightPrice;
                        } else {
                            double isNightNightdistance = night_night_distance - dbstartMileage;
                            if (isNightNightdistance <= 0) {
                                dbstartMileage = Math.abs(isNightNightdistance);
                            } else {
                                totalPrice += (isNightNightdistance * hightPrice);
                                dbstartMileage = 0;
                            }
                        }
                        //隔天扣除
                        if ((tomorrow_ordinary_distance - tomorrow_moring_distance - tomorrow_night_distance) >= 0) {
                            // Next-day non-peak kilometres go back to the normal price.
                            if (dbstartMileage == 0) {
                                totalPrice += (tomorrow_ordinary_distance - tomorrow_moring_distance - tomorrow_night_distance) * normarPrice;
                            } else {
                                double isTomorrowOrdinaryDistance = tomorrow_ordinary_distance - tomorrow_moring_distance - tomorrow_night_distance - dbstartMileage;
                                if (isTomorrowOrdinaryDistance <= 0) {
                                    dbstartMileage = Math.abs(isTomorrowOrdinaryDistance);
                                } else {
                                    totalPrice += (isTomorrowOrdinaryDistance * normarPrice);
                                    dbstartMileage = 0;
                                }
                            }
                        }
                        //隔天 早晨 早高峰
                        if (dbstartMileage == 0) {
                            // Next-day peak kilometres use the peak price, with the allowance used
                            // first if any is left.
                            totalPrice += tomorrow_moring_distance * hightPrice;
                        } else {
                            double isNightMoringDistance = tomorrow_moring_distance - dbstartMileage;
                            if (isNightMoringDistance <= 0) {
                                dbstartMileage = Math.abs(isNightMoringDistance);
                            } else {
                                totalPrice += (isNightMoringDistance * hightPrice);
                                dbstartMileage = 0;
                            }
                        }
                        if (dbstartMileage == 0) {
                            totalPrice += tomorrow_night_distance * hightPrice;
                        } else {
                            double isNightNightdistance = tomorrow_night_distance - dbstartMileage;
                            if (isNightNightdistance <= 0) {
                                dbstartMileage = Math.abs(isNightNightdistance);
                            } else {
                                // This is the last piece, so the allowance is not updated any
                                // further.
                                totalPrice += (isNightNightdistance * hightPrice);
                            }
                        }
                    }
                    Log.e("tyl", "ordinary_distance=" + ordinary_distance);
                    Log.e("tyl", "moring_distance=" + moring_distance);
                    Log.e("tyl", "night_distance=" + night_distance);

                    Log.e("tyl", "night_ordinary_distance=" + night_ordinary_distance);
                    Log.e("tyl", "night_moring_distance=" + night_moring_distance);
                    Log.e("tyl", "night_night_distance=" + night_night_distance);

                    Log.e("tyl", "tomorrow_ordinary_distance=" + tomorrow_ordinary_distance);
                    Log.e("tyl", "tomorrow_moring_distance=" + tomorrow_moring_distance);
                    Log.e("tyl", "tomorrow_night_distance=" + tomorrow_night_distance);

                    Log.e("tyl", "total_price1=" + totalPrice);
                } else {
                    // The trip started at night, either before day start or at or after night
                    // start on its start date.
                    Log.e("tyl","晚上");
                    //1、晚上下单
                    //1.a、计算里程
                    //1.a.1、当晚
                    double night_moring_distance = 0;
                    double night_night_distance = 0;
                    //1.a.2、次日白天
                    double tomorrow_ordinary_distance = 0;
                    double tomorrow_moring_distance = 0;
                    double tomorrow_night_distance = 0;
                    //1.a.3、次日晚上
                    double tomorrow_night_ordinary_distance = 0;
                    double tomorrow_night_moring_distance = 0;
                    double tomorrow_night_night_distance = 0;
                    //1.b、计算时间
                    //1.b.1、当晚
                    int night_moring_distance_time = 0;
                    int night_night_distance_time = 0;
                    //1.b.2、次日白天
                    int tomorrow_ordinary_distance_time = 0;
                    int tomorrow_moring_distance_time = 0;
                    int tomorrow_night_distance_time = 0;
                    //1.b.3、次日晚上
                    int tomorrow_night_ordinary_distance_time = 0;
                    int tomorrow_night_moring_distance_time = 0;
                    int tomorrow_night_night_distance_time = 0;
                    Log.e("tyl", "------------晚上1-------------");
                    String HightTime[] = splitPeakIntervals(start_time, now_time, hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                    String start_time_today_day = start_time.substring(0, start_time.indexOf(" "));
                    String not_time_today_day = now_time.substring(0, now_time.indexOf(" "));
                    // These bounds start at 0 and are set below from the start time.
                    long start_time_today_night=0;
                    long start_time_stamp = timeUtils.toTimestamp(start_time);
                    long not_time_today_night=0;
                    long night_start_time_str=0;

                    // A start before day start on its own date, in the early morning, ends the
                    // night at day start that same date; any other night start ends it at day
                    // start on the next date. Example with day start 06:00:00: a start at 02:30:00
                    // ends the night at 06:00:00 that date, and a start at 22:30:00 ends it at
                    // 06:00:00 the next date.
                    if (timeUtils.toTimestamp(start_time_today_day+" "+price_rule.getString("day_start_time")) > start_time_stamp){
                        //开始时间在凌晨的情况，当天早上
                        start_time_today_night=timeUtils.toTimestamp(start_time.substring(0, start_time.indexOf(" ")) + " 00:00:00") + day_start_morning;
                    }
                    else {
                        //第二天早上
                        start_time_today_night = timeUtils.toTimestamp(start_time.substring(0, start_time.indexOf(" ")) + " 23:59:59") + 1000 + day_start_morning;
                    }
                    // The first night segment ends at the earlier of now_time and that day start.
                    if(timeUtils.toTimestamp(now_time) >start_time_today_night){
                        //1.1、截止到白天开始
                        not_time_today_night=start_time_today_night;
                    }
                    else{
                        //1.2、截止到当前时间
                        not_time_today_night=timeUtils.toTimestamp(now_time);
                    }
                    //1.3、开始到结束 里程
                    night_start_time_str = timeUtils.toTimestamp(start_time);
                    // The first segment starts at start_time itself rather than at night start.
                    Log.e("tyl", "------------晚上2-------------night_start_time_str=" + night_start_time_str);
                    Log.e("tyl", "------------晚上2-------------not_time_today=" + not_time_today_night);
                    //2当晚里程
                    double night_ordinary_distance = queryDistance("" + night_start_time_str, "" + not_time_today_night);
                    //2.1、里程重试
                    if (night_ordinary_distance == -1) {
                        //重试一次
                        night_ordinary_distance = queryDistance("" + night_start_time_str, "" + not_time_today_night);
                    }
                    //2.2、里程重试
                    if (night_ordinary_distance == -1) {
                        return -1;
                    }
                    Log.e("tyl", "------------晚上2-------------");
                    Log.e("tyl", "start_time_day=" + start_time.substring(0, start_time.indexOf(" ")) + " " + night_start_time);
                    // Minutes of the first night segment; the non-peak ones are charged at the
                    // night per-minute price.
                    int night_ordinary_distance_time = (int) (not_time_today_night - night_start_time_str) / 1000 / 60;
                    Log.e("tyl", "------------晚上2-------------" + night_ordinary_distance_time);
                    Log.e("tyl", "night_HightTime=start_time:" + start_time+"now_time:" + not_time_today_night);
                    // Peaks inside the first night segment, so a morning window before day start
                    // or an evening window running past midnight is charged at peak rates.
                    String[] night_HightTime = splitPeakIntervals(start_time, timeUtils.formatTimestamp(not_time_today_night), hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                    Log.e("tyl", "night_HightTime=" + Arrays.toString(night_HightTime));
                    //早高峰
                    if (night_HightTime[0] != null && night_HightTime[1] != null) {
                        Log.e("tyl", "HightTime3");
                        night_moring_distance = queryDistance(night_HightTime[0], night_HightTime[1]);
                        if (night_moring_distance == -1) {
                            //重试一次
                            night_moring_distance = queryDistance(night_HightTime[0], night_HightTime[1]);
                        }
                        Log.e("tyl", "HightTime3" + night_moring_distance);
                        if (night_moring_distance == -1) {
                            return -1;
                        }
                        night_moring_distance_time = (int) (Long.parseLong(night_HightTime[1]) - Long.parseLong(night_HightTime[0])) / 1000 / 60;

                    }
                    Log.e("tyl", "------------晚上3-------------");
                    //晚高峰
                    if (night_HightTime[2] != null && night_HightTime[3] != null) {
                        night_night_distance = queryDistance(night_HightTime[2], night_HightTime[3]);
                        if (night_night_distance == -1) {
                            //重试一次
                            night_night_distance = queryDistance(night_HightTime[2], night_HightTime[3]);
                        }
                        if (night_night_distance == -1) {
                            return -1;
                        }
                        night_night_distance_time = (int) (Long.parseLong(night_HightTime[3]) - Long.parseLong(night_HightTime[2])) / 1000 / 60;

                    }
                    //2、次日白天、晚上
                    Log.e("tyl", "------------晚上4-------------");
                    // The following day and the second night are priced only once now_time has
                    // passed that day start.
                    if(timeUtils.toTimestamp(now_time) > start_time_today_night){
                        Log.e("tyl", "------------晚上5-------------");
                        //2.1、次日晚上起始时间
                        long tommorrow_night_before=timeUtils.toTimestamp(timeUtils.formatTimestamp(start_time_today_night).substring(0, timeUtils.formatTimestamp(start_time_today_night).indexOf(" ")) + " 00:00:00") + day_night_start;
                        long start_time_today;
                        //2.2、当前时间小于次日晚上起始时间
                        if(timeUtils.toTimestamp(now_time) <tommorrow_night_before){
                            start_time_today=timeUtils.toTimestamp(now_time);
                        }else {
                            //2.3、反之
                            start_time_today=tommorrow_night_before;

                        }
                        //3.开始时间
                        String start_time_today_night_str=timeUtils.formatTimestamp(start_time_today_night);
                        Log.e("tyl", "------------晚上5------start_time_today_night-------" + start_time_today_night_str);
                        Log.e("tyl", "------------晚上5------tommorrow_night_before-------"+start_time_today);
                        //2.4、第二天开始到结束 里程
                        tomorrow_ordinary_distance = queryDistance("" + timeUtils.toTimestamp(start_time_today_night_str), "" + start_time_today);
                        //2.5、里程重试
                        if (tomorrow_ordinary_distance == -1) {
                            //重试一次
                            tomorrow_ordinary_distance = queryDistance("" + timeUtils.toTimestamp(start_time_today_night_str), "" + start_time_today);
                        }
                        //2.6、里程重试
                        if (tomorrow_ordinary_distance == -1) {
                            return -1;
                        }
                        Log.e("tyl", "------------晚上5------now_start_time-------" + start_time_today_night_str);
                        // Minutes of the day segment; the non-peak ones are charged at the daytime
                        // per-minute price.
                        tomorrow_ordinary_distance_time = (int) (start_time_today - timeUtils.toTimestamp(start_time_today_night_str)) / 1000 / 60;
                        // Peaks inside the following day's segment.
                        String tomorrow_HightTime[] = splitPeakIntervals(start_time_today_night_str, timeUtils.formatTimestamp(start_time_today), hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                        if (tomorrow_HightTime[0] != null && tomorrow_HightTime[1] != null) {
                            tomorrow_moring_distance = queryDistance(tomorrow_HightTime[0], tomorrow_HightTime[1]);
                            if (tomorrow_moring_distance == -1) {
                                //重试一次
                                tomorrow_moring_distance = queryDistance(tomorrow_HightTime[0], tomorrow_HightTime[1]);
                            }
                            if (tomorrow_moring_distance == -1) {
                                return -1;
                            }
                            tomorrow_moring_distance_time = (int) (Long.parseLong(tomorrow_HightTime[1]) - Long.parseLong(tomorrow_HightTime[0])) / 1000 / 60;
                        }
                        if (tomorrow_HightTime[2] != null && tomorrow_HightTime[3] != null) {
                            tomorrow_night_distance = queryDistance(tomorrow_HightTime[2], tomorrow_HightTime[3]);
                            if (tomorrow_night_distance == -1) {
                                //重试一次
                                tomorrow_night_distance = queryDistance(tomorrow_HightTime[2], tomorrow_HightTime[3]);
                            }
                            if (tomorrow_night_distance == -1) {
                                return -1;
                            }
                            tomorrow_night_distance_time = (int) (Long.parseLong(tomorrow_HightTime[3]) - Long.parseLong(tomorrow_HightTime[2])) / 1000 / 60;
                        }
                        //次日晚上到第三天早上
                        Log.e("tyl", "------------晚上6-------------");
                        long not_time_today_night1 = timeUtils.toTimestamp(now_time);
                        String tomorrow_night_start_day = timeUtils.formatTimestamp(tommorrow_night_before);
                        // Day start on the day after the second night's date. The second night
                        // segment ends at the earlier of now_time and this moment, so any time
                        // after it falls in no segment and adds no fee.
                        long not_time_third_morning = timeUtils.toTimestamp(tomorrow_night_start_day.substring(0, tomorrow_night_start_day.indexOf(" ")) + " 23:59:59") + 1000 + day_start_morning;
                        long not_time_today_night_end;
                        if(not_time_today_night1>not_time_third_morning){
                            //截止到第三天早上
                            not_time_today_night_end=not_time_third_morning;
                        } else {
                            not_time_today_night_end=not_time_today_night1;
                        }
                        // The second night exists only when now_time is already past its start.
                        if(tommorrow_night_before<not_time_today_night1){
                            //开始到结束 里程
                            tomorrow_night_ordinary_distance = queryDistance("" + tommorrow_night_before, "" + not_time_today_night_end);
                            //里程重试
                            if (tomorrow_night_ordinary_distance == -1) {
                                //重试一次
                                tomorrow_night_ordinary_distance = queryDistance("" + tommorrow_night_before, "" + not_time_today_night_end);
                            }
                            if (tomorrow_night_ordinary_distance == -1) {
                                return -1;
                            }
                            // Minutes of the second night segment, later charged at the night
                            // per-minute price.
                            tomorrow_night_ordinary_distance_time = (int) (not_time_today_night_end - tommorrow_night_before) / 1000 / 60;

                            // tomorrow_night_start_day is the full formatted night-start
                            // timestamp, so this split starts exactly at that night start.
                            String[] tomorrow_night_HightTime = splitPeakIntervals(tomorrow_night_start_day, timeUtils.formatTimestamp(not_time_today_night_end), hight_start_time, hight_end_time, today, startIsHightTime, endIsHightTime);
                            if (tomorrow_night_HightTime[0] != null && tomorrow_night_HightTime[1] != null) {
                                tomorrow_night_moring_distance = queryDistance(tomorrow_night_HightTime[0], tomorrow_night_HightTime[1]);
                                if (tomorrow_night_moring_distance == -1) {
                                    //重试一次
                                    tomorrow_night_moring_distance = queryDistance(tomorrow_night_HightTime[0], tomorrow_night_HightTime[1]);
                                }
                                if (tomorrow_night_moring_distance == -1) {
                                    return -1;
                                }
                                tomorrow_night_moring_distance_time = (int) (Long.parseLong(tomorrow_night_HightTime[1]) - Long.parseLong(tomorrow_night_HightTime[0])) / 1000 / 60;
                            }
                            if (tomorrow_night_HightTime[2] != null && tomorrow_night_HightTime[3] != null) {
                                tomorrow_night_night_distance = queryDistance(tomorrow_night_HightTime[2], tomorrow_night_HightTime[3]);
                                if (tomorrow_night_night_distance == -1) {
                                    //重试一次
                                    tomorrow_night_night_distance = queryDistance(tomorrow_night_HightTime[2], tomorrow_night_HightTime[3]);
                                }
                                if (tomorrow_night_night_distance == -1) {
                                    return -1;
                                }
                                tomorrow_night_night_distance_time = (int) (Long.parseLong(tomorrow_night_HightTime[3]) - Long.parseLong(tomorrow_night_HightTime[2])) / 1000 / 60;
                            }
                        }

                    }
                    //3、按下单时间计算起步价
                    //分割高峰时间
                    String strArray[] = hight_start_time.split(",");
                    // The start price is chosen exactly as for a day start, from the start clock
                    // against the peak windows and the day and night starts.
                    int str_hight_one = Integer.parseInt(strArray[0].replaceAll(":", ""));
                    int str_hight_two = Integer.parseInt(strArray[1].replaceAll(":", ""));

                    //分割夜高峰时间
                    String strNightArray[] = hight_end_time.split(",");
                    int str_night_one = Integer.parseInt(strNightArray[0].replaceAll(":", ""));
                    int str_night_two = Integer.parseInt(strNightArray[1].replaceAll(":", ""));
                    Log.e("tyl", "str_night_one=" + str_night_one);
                    Log.e("tyl", "str_night_two=" + str_night_two);
                    int str_start_time = Integer.parseInt(start_time.split(" ")[1].replaceAll(":", ""));
                    int str_end_time = Integer.parseInt(now_time.split(" ")[1].replaceAll(":", ""));

                    String str_morning_startTime = price_rule.getString("day_start_time").replaceAll(":", "");
                    int str_morning_start = Integer.parseInt(str_morning_startTime);
                    String str_night_start_time = night_start_time.replaceAll(":", "");
                    int str_night_time = Integer.parseInt(str_night_start_time);

                    double db_hight_price = Double.parseDouble(peak_start_price);
                    int int_hight_price = Integer.parseInt(str_night_start_time);
                    if (str_start_time < str_hight_two && str_start_time > str_hight_one) {
                        totalPrice += db_hight_price;
                    } else if (str_start_time < str_night_two && str_start_time > str_night_one) {
                        totalPrice += db_hight_price;
                    } else if (str_start_time < str_night_time && str_start_time > str_morning_start) {
                        totalPrice += dbStartPrice;
                    } else {
                        totalPrice += dbnightStartPrice;
                    }
                    //1、当晚 夜间加价计算
                    if (night_ordinary_distance_time >= 0) {
                        // First-night non-peak minutes use the night per-minute price.
                        totalPrice += ((night_ordinary_distance_time - night_moring_distance_time - night_night_distance_time) * dbnightPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------night_ordinary_distance_time=" + night_ordinary_distance_time);
                    Log.e("tyl", "------------晚上-------------night_ordinary_distance_time=" + ((night_ordinary_distance_time - night_moring_distance_time - night_night_distance_time) * dbnightPricePerminute));

                    //2、早高峰
                    if (night_moring_distance_time >= 0) {
                        totalPrice += (night_moring_distance_time * dbPeakPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------night_moring_distance_time=" + night_moring_distance_time);
                    Log.e("tyl", "------------晚上-------------night_moring_distance_time=" + (night_moring_distance_time * dbPeakPricePerminute));

                    //3、晚高峰
                    if (night_night_distance_time >= 0) {
                        totalPrice += (night_night_distance_time * dbPeakPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------night_night_distance_time=" + night_night_distance_time);
                    Log.e("tyl", "------------晚上-------------night_night_distance_time=" + (night_night_distance_time * dbPeakPricePerminute));

                    //次日白天加价
                    if (tomorrow_ordinary_distance_time >= 0) {
                        // Following-day non-peak minutes use the daytime per-minute price.
                        totalPrice += ((tomorrow_ordinary_distance_time - tomorrow_moring_distance_time - tomorrow_night_distance_time) * dbPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------tomorrow_ordinary_distance_time=" + tomorrow_ordinary_distance_time);
                    Log.e("tyl", "------------晚上-------------tomorrow_ordinary_distance_time=" + ((tomorrow_ordinary_distance_time - tomorrow_moring_distance_time - tomorrow_night_distance_time) * dbPricePerminute));
                    if (tomorrow_moring_distance_time >= 0) {
                        totalPrice += (tomorrow_moring_distance_time * dbPeakPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------tomorrow_moring_distance_time=" + tomorrow_moring_distance_time);
                    Log.e("tyl", "------------晚上-------------tomorrow_moring_distance_time=" + (tomorrow_moring_distance_time * dbPeakPricePerminute));


                    if (tomorrow_night_distance_time >= 0) {
                        totalPrice += (tomorrow_night_distance_time * dbPeakPricePerminute);
                    }

                    Log.e("tyl", "------------晚上-------------tomorrow_night_distance_time=" + tomorrow_night_distance_time);
                    Log.e("tyl", "------------晚上-------------tomorrow_night_distance_time=" + (tomorrow_night_distance_time * dbPeakPricePerminute));

                    //次日晚上加价
                    if (tomorrow_night_ordinary_distance_time >= 0) {
                        // Second-night non-peak minutes use the night per-minute price again.
                        totalPrice += ((tomorrow_night_ordinary_distance_time - tomorrow_night_moring_distance_time - tomorrow_night_night_distance_time) * dbnightPricePerminute);
                    }

                    Log.e("tyl", "------------晚上-------------tomorrow_night_ordinary_distance_time=" + tomorrow_night_ordinary_distance_time);
                    Log.e("tyl", "------------晚上-------------tomorrow_night_ordinary_distance_time=" + ((tomorrow_night_ordinary_distance_time - tomorrow_night_moring_distance_time - tomorrow_night_night_distance_time) * dbnightPricePerminute));
                    if (tomorrow_night_moring_distance_time >= 0) {
                        totalPrice += (tomorrow_night_moring_distance_time * dbPeakPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------tomorrow_night_moring_distance_time=" + tomorrow_night_moring_distance_time);
                    Log.e("tyl", "------------晚上-------------tomorrow_night_moring_distance_time=" + (tomorrow_night_moring_distance_time * dbPeakPricePerminute));


                    if (tomorrow_night_night_distance_time >= 0) {
                        totalPrice += (tomorrow_night_night_distance_time * dbPeakPricePerminute);
                    }
                    Log.e("tyl", "------------晚上-------------tomorrow_night_night_distance_time=" + tomorrow_night_night_distance_time);
                    Log.e("tyl", "------------晚上-------------tomorrow_night_night_distance_time=" + (tomorrow_night_night_distance_time * dbPeakPricePerminute));

                    // Total distance for the long-trip test: the first night, the following day
                    // and the second night.
                    mileage = night_ordinary_distance + tomorrow_ordinary_distance + tomorrow_night_ordinary_distance;
                    // The long-trip formula is the same as in the day branch, with the first hour
                    // after start_time deciding the threshold price.
                    if (mileage > dblongStartMileage) {
                        long start_back = timeUtils.toTimestamp(start_time) + 1000 * 60 * 60;
                        String start_back_time = timeUtils.formatTimestamp(start_back);
                        Boolean startIsHasHight = isPeakOverlap(start_time, start_back_time, hight_start_time, hight_end_time, startIsHightTime, endIsHightTime);//开始一小时内是否经过高峰
                        if (startIsHasHight) {
                            //超公里计算（经过高峰 与平时的平均单价）
                            double long_price = (normarPrice + hightPrice) / 2;
                            //镇内单价
                            double long_start_mileage_price = long_price * dblongStartMileage;
                            //镇外单价
                            totalPrice += long_start_mileage_price + (mileage - dblongStartMileage) * dblongPerKilometer;
                        } else {
                            double long_price = normarPrice;
                            //镇内单价
                            double long_start_mileage_price = long_price * dblongStartMileage;
                            //镇外单价
                            totalPrice += long_start_mileage_price + (mileage - dblongStartMileage) * dblongPerKilometer;
                        }
                    } else {
                        //当日扣除里程 晚上
                        if (night_ordinary_distance - night_moring_distance - night_night_distance >= 0) {
                            // The allowance is used up as in the day branch, but in night order.
                            // First come the first night at the night price and its peaks, then
                            // the following day at the normal price and its peaks, then the second
                            // night at the night price and its peaks.
                            double isNormarAdd = night_ordinary_distance - night_moring_distance - night_night_distance - dbstartMileage;
                            if (isNormarAdd <= 0) {
                                dbstartMileage = Math.abs(isNormarAdd);

                            } else {
                                totalPrice += isNormarAdd * nightPrice;
                                dbstartMileage = 0;
                            }
                        }
                        //当晚 早高峰时间
                        if (dbstartMileage == 0) {
                            totalPrice += night_moring_distance * hightPrice;
                        } else {
                            double isMoringDistanceAdd = night_moring_distance - dbstartMileage;
                            if (isMoringDistanceAdd <= 0) {
                                dbstartMileage = Math.abs(isMoringDistanceAdd);
                            } else {
                                totalPrice += isMoringDistanceAdd * hightPrice;
                                dbstartMileage = 0;
                            }
                        }
                        //当晚 晚高峰时间
                        if (dbstartMileage == 0) {
                            totalPrice += night_night_distance * hightPrice;
                        } else {
                            double isNightDistanceAdd = night_night_distance - dbstartMileage;
                            if (isNightDistanceAdd <= 0) {
                                dbstartMileage = Math.abs(isNightDistanceAdd);
                            } else {
                                totalPrice += isNightDistanceAdd * hightPrice;
                                dbstartMileage = 0;
                            }
                        }
                        //次日 白天
                        if ((tomorrow_ordinary_distance - tomorrow_moring_distance - tomorrow_night_distance) >= 0) {
                            // Following-day non-peak kilometres use the normal price.
                            if (dbstartMileage == 0) {
                                totalPrice += (tomorrow_ordinary_distance - tomorrow_moring_distance - tomorrow_night_distance) * normarPrice;
                            } else {
                                double isNightOrdinaryDistanceAdd = tomorrow_ordinary_distance - tomorrow_moring_distance - tomorrow_night_distance - dbstartMileage;
                                if (isNightOrdinaryDistanceAdd <= 0) {
                                    dbstartMileage = Math.abs(isNightOrdinaryDistanceAdd);
                                } else {
                                    totalPrice += (normarPrice * isNightOrdinaryDistanceAdd);
                                    dbstartMileage = 0;
                                }
                            }
                        }
                        if (dbstartMileage == 0) {
                            totalPrice += tomorrow_moring_distance * hightPrice;
                        } else {
                            double isNightMoringDistance = tomorrow_moring_distance - dbstartMileage;
                            if (isNightMoringDistance <= 0) {
                                dbstartMileage = Math.abs(isNightMoringDistance);
                            } else {
                                totalPrice += (isNightMoringDistance * hightPrice);
                                dbstartMileage = 0;
                            }
                        }
                        if (dbstartMileage == 0) {
                            totalPrice += tomorrow_night_distance * hightPrice;
                        } else {
                            double isNightNightdistance = tomorrow_night_distance - dbstartMileage;
                            if (isNightNightdistance <= 0) {
                                dbstartMileage = Math.abs(isNightNightdistance);
                            } else {
                                totalPrice += (isNightNightdistance * hightPrice);
                                dbstartMileage = 0;
                            }
                        }

                        //次日晚上
                        if (tomorrow_night_ordinary_distance - tomorrow_night_moring_distance - tomorrow_night_night_distance >= 0) {
                            // Second-night non-peak kilometres use the night price.
                            if (dbstartMileage == 0) {
                                totalPrice += (tomorrow_night_ordinary_distance - tomorrow_night_moring_distance - tomorrow_night_night_distance) * nightPrice;
                            } else {
                                double isTomorrowOrdinaryDistance = tomorrow_night_ordinary_distance - tomorrow_night_moring_distance - tomorrow_night_night_distance - dbstartMileage;
                                if (isTomorrowOrdinaryDistance <= 0) {
                                    dbstartMileage = Math.abs(isTomorrowOrdinaryDistance);
                                } else {
                                    totalPrice += (isTomorrowOrdinaryDistance * nightPrice);
                                    dbstartMileage = 0;
                                }
                            }
                        }
                        if (dbstartMileage == 0) {
                            totalPrice += tomorrow_night_moring_distance * hightPrice;
                        } else {
                            double isTomorrowMoringDistance = tomorrow_night_moring_distance - dbstartMileage;
                            if (isTomorrowMoringDistance <= 0) {
                                dbstartMileage = Math.abs(isTomorrowMoringDistance);
                            } else {
                                totalPrice += (isTomorrowMoringDistance * hightPrice);
                                dbstartMileage = 0;
                            }
                        }
                        if (dbstartMileage == 0) {
                            totalPrice += tomorrow_night_night_distance * hightPrice;
                        } else {
                            double isTomorrowNightDistance = tomorrow_night_night_distance - dbstartMileage;
                            if (isTomorrowNightDistance <= 0) {
                                dbstartMileage = Math.abs(isTomorrowNightDistance);
                            } else {
                                // This is the last piece, so the allowance is not updated any
                                // further.
                                totalPrice += (isTomorrowNightDistance * hightPrice);
                            }
                        }

                    }
                    Log.e("tyl", "ordinary_distance1=" + tomorrow_night_ordinary_distance);
                    Log.e("tyl", "moring_distance1=" + tomorrow_night_moring_distance);
                    Log.e("tyl", "night_distance1=" + tomorrow_night_night_distance);
                    Log.e("tyl", "night_ordinary_distance1=" + night_ordinary_distance);
                    Log.e("tyl", "night_moring_distance1=" + night_moring_distance);
                    Log.e("tyl", "night_night_distance1=" + night_night_distance);
                    Log.e("tyl", "tomorrow_ordinary_distance1=" + tomorrow_ordinary_distance);
                    Log.e("tyl", "tomorrow_moring_distance1=" + tomorrow_moring_distance);
                    Log.e("tyl", "tomorrow_night_distance1=" + tomorrow_night_distance);
                    Log.e("tyl", "total_price1111=" + totalPrice);
                }
                // This check comes after all pricing, so a ride with no matching tier still makes
                // every distance query before -1 is returned.
                if(sequence_num==0){
                    return -1;
                }

            } catch (JSONException je) {
                // A missing or unreadable price_rule key gives 0, not -1, so callers can tell it
                // apart from a failed distance query.
                je.printStackTrace();
                return 0;
            }
            Log.e("tyl","sequence_num="+sequence_num);
            Log.e("tyl","total_price="+((totalPrice * sequence_num)/100));
            // price_percentage is a percentage: a total of 40 with 80 gives 32.
            result=((totalPrice * sequence_num)/100);
            return result;
        } else {
            return result;
        }



    }

    //判断白天还是晚上
    private Boolean isDaytime(String now_time, String morning_start_time, String night_start_time, String today_time) {
        // Returns true only when now_time is after day start and before night start, both built as
        // "date clock" strings on the date given by today_time. calculateFare only logs the
        // result.
        String morning_time = today_time + " " + morning_start_time;
        String night_time = today_time + " " + night_start_time;
        boolean afterDayStart = timeUtils.isBefore(morning_time, now_time);
        boolean beforeNightStart = timeUtils.isBefore(now_time, night_time);

        if (afterDayStart && beforeNightStart) {
            return true;
        } else {
            return false;
        }
    }

    //    "起始时间":格式为 UNIX 时间戳（10 位数字，单位为秒）。
//    "结束时间": 格式为 UNIX 时间戳（10 位数字，单位为秒）。
    private double queryDistance(String start_time, String now_time) {

        // Asks the track service for the driven distance between two millisecond timestamps passed
        // as strings, for the vehicle named by the stored licence plate. Returns kilometres
        // rounded to one decimal, or -1 when the status is not "0", the response or its body is
        // null, or any exception is thrown.
        double distance = 0;
        double mile = -1;
        //车牌
        String entityName = preferences.getString("licence", "");
        // Milliseconds to whole seconds, with the remainder dropped: 1,234,567 ms becomes 1234 s.
        long long_start_time = Long.parseLong(start_time) / 1000;
        start_time = "" + long_start_time;
        long long_now_time = Long.parseLong(now_time) / 1000;
        now_time = "" + long_now_time;
        Log.e("tyl", "鹰眼" + "start_time=" + start_time);
        Log.e("tyl", "鹰眼" + "now_time=" + now_time);
        try {
            // execute() runs the request synchronously and can block for up to the 5-second
            // connect and read timeouts, so on Android this must not run on the main thread.
            // entity_name is the licence plate read from preferences, and start_time and end_time
            // now hold seconds.
            Response response = OkHttpUtils.get()
                    .url(AppConfig.getTrace() + "/track/getdistance")
                    .addParams("ak", "YOUR_BAIDU_AK")
                    .addParams("service_id", "YOUR_SERVICE_ID")
                    .addParams("entity_name", entityName)
                    .addParams("start_time", start_time)
                    .addParams("end_time", now_time)
                    .addParams("is_processed", "1")
                    .addParams("process_option", "need_denoise=1,need_vacuate=1,need_mapmatch=1")
                    .addParams("supplement_mode", "driving")
                    .build()
                    .connTimeOut(5000l)
                    .readTimeOut(5000l)
                    .execute();
            // A null response or body leaves mile at -1.
            if (response != null && response.body() != null) {
                String data = response.body().string();
                String status = JsonUtil.getJsonString(context, data, "status");
                // Status "0" is success; any other status leaves mile at -1.
                if (status.equals("0")) {
                    String distanceM = JsonUtil.getJsonString(context, data, "distance");
                    // Metres to kilometres, rounded half-up to one decimal: 12360 m gives 12.36
                    // and then 12.4.
                    distance = Double.parseDouble(distanceM) / 1000;
                    BigDecimal bigDecimal = new BigDecimal(distance);
                    mile = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                }
            }

        } catch (Exception ex) {
            // Any failure while fetching or parsing returns -1, which calculateFare treats as a
            // cue to retry once.
            Log.e("tyl", "Exception=" + ex.getMessage());
            ex.printStackTrace();
            return mile;
        }
        return mile;
    }

    //判断开始是否为早晨还是晚上
    private Boolean isStartInDaytime(String start_time, String morning_start_time, String night_start_time) {
        // Returns true when start_time is after day start and not after night start on its own
        // date. Example with 06:00:00 and 22:00:00: 21:30:00 gives true, while 23:00:00 and
        // 05:00:00 give false. calculateFare uses the result to choose the day or night branch.
        String start_time_day = start_time.substring(0, start_time.indexOf(" "));
        String morning_time = start_time_day + " " + morning_start_time;
        String night_time = start_time_day + " " + night_start_time;

        Log.e("tyl", "morningTime=" + morning_time);
        Log.e("tyl", "start_time=" + start_time);
        boolean morningIsStartTime = timeUtils.isBefore(morning_time, start_time);
        Log.e("tyl", "isMorning=" + morningIsStartTime);
        boolean nightIsStartime = timeUtils.isBefore(night_time, start_time);
        Log.e("tyl", "isNight=" + nightIsStartime);

        if (morningIsStartTime && !nightIsStartime) {
            return true;
        } else {
            return false;
        }
    }

    //计算所在的时间段
    private Boolean isInPeakWindow(String start_time, String satrt_hight_time, String end_hight_time, String today_time) {
        // Returns true when start_time is after the start and before the end of the morning
        // window, or else of the evening window. Each window is built on the date today_time from
        // its "start,end" pair split at the comma. A hit sets startInMorningPeak or
        // startInEveningPeak, and the evening test runs only when the morning one fails.
        String morning_hight_start_time = today_time + " " + satrt_hight_time.substring(0, satrt_hight_time.indexOf(","));
        String morning_hight_end_time = today_time + " " + satrt_hight_time.substring(satrt_hight_time.indexOf(",") + 1, satrt_hight_time.length());
        boolean morning_start_time = timeUtils.isBefore(morning_hight_start_time, start_time);
        boolean morning_end_time = timeUtils.isBefore(start_time, morning_hight_end_time);
        if (morning_start_time && morning_end_time) {
            startInMorningPeak = true;
            return true;
        } else {
            Log.e("tyl","end_hight_time="+end_hight_time);
            String night_start_hight_time = today_time + " " + end_hight_time.substring(0, end_hight_time.indexOf(","));
            String night_end_hight_time = today_time + " " + end_hight_time.substring(end_hight_time.indexOf(",") + 1, end_hight_time.length());
            Log.e("tyl","hight_start_time="+ morning_hight_start_time);
            Log.e("tyl","hight_end_time="+ morning_hight_end_time);
            boolean night_start_time = timeUtils.isBefore(night_start_hight_time, start_time);
            boolean night_end_time = timeUtils.isBefore(start_time, night_end_hight_time);
            Log.e("tyl","night_start_time="+night_start_time);
            Log.e("tyl","night_end_time="+night_end_time);
            if (night_start_time && night_end_time) {
                startInEveningPeak = true;
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Checks whether the span from start_time to now_time overlaps either peak window, comparing
     * clock digits only and ignoring dates. now_time_s holds the clock of start_time and
     * start_time_s holds that of now_time. Example: start 06:30:00, end 07:30:00, morning window
     * 07:00:00,09:00:00 give 63000 < 90000 and 73000 > 70000, so the result is true.
     */
    private Boolean isPeakOverlap(String start_time, String now_time, String satrt_hight_time, String end_hight_time, Boolean startIsHightTime, Boolean endIsHightTime) {
        int now_time_s = Integer.parseInt(start_time.substring(start_time.indexOf(" ") + 1, start_time.length()).replaceAll(":", ""));
        int start_time_s = Integer.parseInt(now_time.substring(now_time.indexOf(" ") + 1, now_time.length()).replaceAll(":", ""));
        //分割高峰时间
        String strArray[] = satrt_hight_time.split(",");
        int str_hight_one = Integer.parseInt(strArray[0].replaceAll(":", ""));
        int str_hight_two = Integer.parseInt(strArray[1].replaceAll(":", ""));

        //分割夜高峰时间
        String strNightArray[] = end_hight_time.split(",");
        int str_night_one = Integer.parseInt(strNightArray[0].replaceAll(":", ""));
        int str_night_two = Integer.parseInt(strNightArray[1].replaceAll(":", ""));

        if (now_time_s < str_hight_two && start_time_s > str_hight_one) {
            return true;
        } else if (now_time_s < str_night_two && start_time_s > str_night_one) {
            return true;
        } else {
            return false;
        }
    }


    //上下班早晚峰时间段分割
    private String[] splitPeakIntervals(String start_time, String now_time, String satrt_hight_time, String end_hight_time, String today_time, Boolean startIsHightTime, Boolean endIsHightTime) {
        // Returns four millisecond-timestamp strings: [0] and [1] bound the part of
        // start_time..now_time inside a morning peak window, and [2] and [3] the part inside an
        // evening window, with null where there is none. Windows are tried on start_time's date
        // and then on now_time's date, and a later match overwrites the same slots. So at most one
        // morning part and one evening part come back, which is why calculateFare calls this once
        // per segment.
        String hightTime[] = new String[]{null, null, null, null};
        String start_time_day = start_time.substring(0, start_time.indexOf(" "));
        String not_time_today = now_time.substring(0, now_time.indexOf(" "));
        String morning_hight_start_time = start_time_day + " " + satrt_hight_time.substring(0, satrt_hight_time.indexOf(","));
        String morning_hight_end_time = start_time_day + " " + satrt_hight_time.substring(satrt_hight_time.indexOf(",") + 1, satrt_hight_time.length());
        //1
        Boolean startBeforeMorning = isTimeOrdered(start_time, morning_hight_start_time);//开始时间早于起始时间
        Boolean startAfterMorning = isTimeOrdered(morning_hight_end_time, start_time);//开始时间晚于截止时间
        Boolean endAfterMorningStart = isTimeOrdered(morning_hight_start_time, now_time);//结束时间晚于起始时间
        Boolean endBeforeMorningEnd = isTimeOrdered(now_time, morning_hight_end_time);//结束时间早于截止时间
        //分割高峰时间
        String str_hight_one = end_hight_time.substring(0, end_hight_time.indexOf(","));
        // Evening window clocks as integers, used only to detect a window that runs past midnight.
        long s_str = Long.valueOf(str_hight_one.replaceAll(":", ""));
        String str = end_hight_time.substring(end_hight_time.indexOf(",") + 1, end_hight_time.length());
        long e_str = Long.valueOf(str.replaceAll(":", ""));

        //分割夜高峰时间
        String night_start_hight_time = start_time_day + " " + end_hight_time.substring(0, end_hight_time.indexOf(","));
        String night_end_hight_time = start_time_day + " " + end_hight_time.substring(end_hight_time.indexOf(",") + 1, end_hight_time.length());
        //晚高峰跨过午夜时，截止时间顺延一天
        if (e_str < s_str) {
            // The fixed "yyyy-MM-dd HH:mm:ss" pattern needs a clock with seconds. A ParseException
            // is only printed and leaves the end where it was.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date startDate = simpleDateFormat.parse(night_end_hight_time);
                long startDateTime = startDate.getTime();
                long newEnd = startDateTime + (1000 * 60 * 60 * 24);
                night_end_hight_time = simpleDateFormat.format(new Date(newEnd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.e("tyl", "end_hight_time=" + end_hight_time);
        //2
        Boolean startBeforeEvening = isTimeOrdered(start_time, night_start_hight_time);
        Boolean startBeforeEveningEnd = isTimeOrdered(start_time, night_end_hight_time);
        //3
        Boolean endAfterEveningStart = isTimeOrdered(night_start_hight_time, now_time);
        Boolean endBeforeEveningEnd = isTimeOrdered(now_time, night_end_hight_time);

        //开始时间早于起始时间、结束时间在早高峰内
        if (startBeforeMorning && endAfterMorningStart && endBeforeMorningEnd) {
            Log.e("tyl", "--------1------");
            hightTime[0] = timeUtils.toTimestamp(morning_hight_start_time) + "";
            hightTime[1] = timeUtils.toTimestamp(now_time) + "";

        }
        //开始时间早于起始时间、结束时间晚于截止时间
        Log.e("tyl", "-------2------" + "morning_start_time=" + startBeforeMorning);
        Log.e("tyl", "-------2------" + "morning_now_time=" + endAfterMorningStart);
        Log.e("tyl", "-------2------" + "morning_now_endtime=" + endBeforeMorningEnd);
        if (startBeforeMorning && endAfterMorningStart && !endBeforeMorningEnd) {
            Log.e("tyl", "-------2------");
            hightTime[0] = timeUtils.toTimestamp(morning_hight_start_time) + "";
            hightTime[1] = timeUtils.toTimestamp(morning_hight_end_time) + "";

        }
        //开始时间不早于起始时间、结束时间早于截止时间
        if (!startBeforeMorning && endBeforeMorningEnd) {
            Log.e("tyl", "--------3------");
            hightTime[0] = timeUtils.toTimestamp(start_time) + "";
            hightTime[1] = timeUtils.toTimestamp(now_time) + "";

        }
        //开始时间在早高峰内、结束时间不早于截止时间
        if (!startBeforeMorning && !endBeforeMorningEnd && !startAfterMorning) {
            Log.e("tyl", "-------4------");
            hightTime[0] = timeUtils.toTimestamp(start_time) + "";
            hightTime[1] = timeUtils.toTimestamp(morning_hight_end_time) + "";
        }
        //开始时间早于晚高峰起始时间、结束时间在晚高峰内
        if (startBeforeEvening && endAfterEveningStart && endBeforeEveningEnd) {
            Log.e("tyl", "--------5------");
            hightTime[2] = timeUtils.toTimestamp(night_start_hight_time) + "";
            hightTime[3] = timeUtils.toTimestamp(now_time) + "";
        }

        // Starting before the evening window and ending at or after its end counts the whole
        // window.
        if (startBeforeEvening && !endBeforeEveningEnd) {
            Log.e("tyl", "--------6------");
            hightTime[2] = timeUtils.toTimestamp(night_start_hight_time) + "";
            hightTime[3] = timeUtils.toTimestamp(night_end_hight_time) + "";
        }
        if (!startBeforeEvening && endBeforeEveningEnd && startBeforeEveningEnd) {
            Log.e("tyl", "--------7------");
            hightTime[2] = timeUtils.toTimestamp(start_time) + "";
            hightTime[3] = timeUtils.toTimestamp(now_time) + "";
        }
        if (!startBeforeEvening && !endBeforeEveningEnd && startBeforeEveningEnd) {
            Log.e("tyl", "--------8------");
            hightTime[2] = timeUtils.toTimestamp(start_time) + "";
            hightTime[3] = timeUtils.toTimestamp(night_end_hight_time) + "";

        }

        //4结束日期的早高峰起始与截止时间
        String morning_hight_start_time_now = not_time_today + " " + satrt_hight_time.substring(0, satrt_hight_time.indexOf(","));
        // Windows on now_time's date, for segments that end on a later date than they start. Any
        // match here replaces the start-date result in the same slots.
        String morning_hight_end_time_now = not_time_today + " " + satrt_hight_time.substring(satrt_hight_time.indexOf(",") + 1, satrt_hight_time.length());
        Boolean startBeforeMorningNow = isTimeOrdered(start_time, morning_hight_start_time_now);
        Boolean endAfterMorningStartNow = isTimeOrdered(morning_hight_start_time_now, now_time);
        Boolean startAfterMorningNow = isTimeOrdered(morning_hight_end_time_now, start_time);
        Boolean endBeforeMorningEndNow = isTimeOrdered(now_time, morning_hight_end_time_now);
        //5晚高峰的起始与结束时间

        String night_start_hight_time_now = not_time_today + " " + end_hight_time.substring(0, end_hight_time.indexOf(","));
        String night_end_hight_time_now = not_time_today + " " + end_hight_time.substring(end_hight_time.indexOf(",") + 1, end_hight_time.length());
        Boolean startBeforeEveningNow = isTimeOrdered(start_time, night_start_hight_time_now);
        Boolean startBeforeEveningEndNow = isTimeOrdered(start_time, night_end_hight_time_now);
        Boolean endAfterEveningStartNow = isTimeOrdered(night_start_hight_time_now, now_time);
        Boolean endBeforeEveningEndNow = isTimeOrdered(now_time, night_end_hight_time_now);

        //后一天的早起始时间
        if (startBeforeMorningNow && endAfterMorningStartNow && endBeforeMorningEndNow) {
            Log.e("tyl", "--------9------");
            hightTime[0] = timeUtils.toTimestamp(morning_hight_start_time_now) + "";
            hightTime[1] = timeUtils.toTimestamp(now_time) + "";
        }
        //开始时间早于起始时间、结束时间晚于截止时间
        if (startBeforeMorningNow && endAfterMorningStartNow && !endBeforeMorningEndNow) {
            Log.e("tyl", "--------10------");
            hightTime[0] = timeUtils.toTimestamp(morning_hight_start_time_now) + "";
            hightTime[1] = timeUtils.toTimestamp(morning_hight_end_time_now) + "";
        }

        // Unlike its start-date counterpart, this case also requires the end to be after the
        // window start.
        if (!startBeforeMorningNow && endBeforeMorningEndNow && endAfterMorningStartNow) {
            hightTime[0] = timeUtils.toTimestamp(start_time) + "";
            hightTime[1] = timeUtils.toTimestamp(now_time) + "";
        }
        if (!startBeforeMorningNow && !endBeforeMorningEndNow && !startAfterMorningNow) {
            Log.e("tyl", "--------12------");
            hightTime[0] = timeUtils.toTimestamp(start_time) + "";
            hightTime[1] = timeUtils.toTimestamp(morning_hight_end_time_now) + "";
        }

        if (startBeforeEveningNow && endAfterEveningStartNow && endBeforeEveningEndNow) {
            Log.e("tyl", "--------13------");
            hightTime[2] = timeUtils.toTimestamp(night_start_hight_time_now) + "";
            hightTime[3] = timeUtils.toTimestamp(now_time) + "";
        }
        if (startBeforeEveningNow && !endBeforeEveningEndNow) {
            Log.e("tyl", "---------14------");
            hightTime[2] = timeUtils.toTimestamp(night_start_hight_time_now) + "";
            hightTime[3] = timeUtils.toTimestamp(night_end_hight_time_now) + "";
        }
        if (!startBeforeEveningNow && startBeforeEveningEndNow && endBeforeEveningEndNow) {
            Log.e("tyl", "--------15------");
            hightTime[2] = timeUtils.toTimestamp(start_time) + "";
            hightTime[3] = timeUtils.toTimestamp(now_time) + "";
        }
        if (!startBeforeEveningNow && startBeforeEveningEndNow && !endBeforeEveningEndNow) {
            Log.e("tyl", "--------16------");
            hightTime[2] = timeUtils.toTimestamp(start_time) + "";
            hightTime[3] = timeUtils.toTimestamp(night_end_hight_time_now) + "";

        }

        return hightTime;

    }

    //比较时间 one_time 是否早于 second_time
    private Boolean isTimeOrdered(String one_time, String second_time) {
        // Delegates to TimeFormatter.isBefore. Every window test in splitPeakIntervals goes
        // through here, so how isBefore treats equal times decides which edge cases match.
        return timeUtils.isBefore(one_time, second_time);
    }

}
