/*
 * Plain mutable holder that pairs a calendar day, month and year with a count.
 */
package com.jaltano.bnsmallsdk.ad.statistics.toutiao;

public class ToutiaoPayTimesEntity {

    public int day;
    public int month;
    public int year;
    public int times;

}
