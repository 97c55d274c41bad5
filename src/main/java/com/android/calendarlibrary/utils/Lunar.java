package com.android.calendarlibrary.utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Vietnamese lunar calendar (UTC+7) from Julian day numbers, mean new moons with periodic
 * corrections and the sun's apparent longitude. A lunar year with 13 months takes as leap the
 * first month after month 11 that holds no major solar term.
 */
public class Lunar {

    public static final String[] CAN = {"Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân",
            "Nhâm", "Quý"};
    public static final String[] CHI = {"Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi",
            "Thân", "Dậu", "Tuất", "Hợi"};
    public static final String[] SAO = {"Giác", "Cang", "Đê", "Phòng", "Tâm", "Vĩ", "Cơ", "Đẩu",
            "Ngưu", "Nữ", "Hư", "Nguy", "Thất", "Bích", "Khuê", "Lâu", "Vị", "Mão", "Tất", "Chủy",
            "Sâm", "Tỉnh", "Quỷ", "Liễu", "Tinh", "Trương", "Dực", "Chẩn"};
    public static final String[] TIETKHI = {"Xuân phân", "Thanh minh", "Cốc vũ", "Lập hạ",
            "Tiểu mãn", "Mang chủng", "Hạ chí", "Tiểu thử", "Đại thử", "Lập thu", "Xử thử",
            "Bạch lộ", "Thu phân", "Hàn lộ", "Sương giáng", "Lập đông", "Tiểu tuyết", "Đại tuyết",
            "Đông chí", "Tiểu hàn", "Đại hàn", "Lập xuân", "Vũ Thủy", "Kinh trập"};
    public static final String[] GIO = {"23-1", "1-3", "3-5", "5-7", "7-9", "9-11", "11-13",
            "13-15", "15-17", "17-19", "19-21", "21-23"};

    private static final double TZ = 7.0;

    /** Offsets from Thanh Long of the six hoàng đạo spirits in the 12-spirit cycle. */
    private static final int[] HOANG_DAO = {0, 1, 4, 5, 7, 10};

    private static int jdFromDate(int dd, int mm, int yy) {
        int a = (14 - mm) / 12;
        int y = yy + 4800 - a;
        int m = mm + 12 * a - 3;
        int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
        if (jd < 2299161) {
            jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
        }
        return jd;
    }

    /** Julian date of the k-th new moon after the one of 1900-01-01. */
    private static double newMoon(int k) {
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double dr = Math.PI / 180;
        double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3
                + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
        double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
        double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
        double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
        double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m)
                - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr)
                - 0.0004 * Math.sin(dr * 3 * mpr)
                + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr))
                - 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m))
                - 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr))
                + 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
        double deltaT = t < -11
                ? 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
                : -0.000278 + 0.000265 * t + 0.000262 * t2;
        return jd1 + c1 - deltaT;
    }

    /** Apparent sun longitude in degrees, 0..360, at Julian date jdn (UT). */
    private static double sunLongitude(double jdn) {
        double t = (jdn - 2451545.0) / 36525;
        double t2 = t * t;
        double dr = Math.PI / 180;
        double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
        double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
        double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m)
                + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
        double l = (l0 + dl) % 360;
        return l < 0 ? l + 360 : l;
    }

    /** Major term index 0..11 (30° sectors) at local midnight starting day jd. */
    private static int majorTerm(int jd) {
        return (int) (sunLongitude(jd - 0.5 - TZ / 24) / 30);
    }

    private static int newMoonDay(int k) {
        return (int) Math.floor(newMoon(k) + 0.5 + TZ / 24);
    }

    /** First day of the lunar month 11 (the one holding the winter solstice) of year yy. */
    private static int lunarMonth11(int yy) {
        int k = (int) Math.floor((jdFromDate(31, 12, yy) - 2415021) / 29.530588853);
        int nm = newMoonDay(k);
        return majorTerm(nm) >= 9 ? newMoonDay(k - 1) : nm;
    }

    private static int leapMonthOffset(int a11) {
        int k = (int) Math.floor((a11 - 2415021.076998695) / 29.530588853 + 0.5);
        int i = 1;
        int arc = majorTerm(newMoonDay(k + i));
        int last;
        do {
            last = arc;
            i++;
            arc = majorTerm(newMoonDay(k + i));
        } while (arc != last && i < 14);
        return i - 1;
    }

    /** Returns {lunarDay, lunarMonth, lunarYear, leap (0/1)}; mm is 1-based. */
    public static int[] solar2Lunar(int dd, int mm, int yy) {
        int dayNumber = jdFromDate(dd, mm, yy);
        int k = (int) Math.floor((dayNumber - 2415021.076998695) / 29.530588853) + 1;
        int monthStart = newMoonDay(k);
        while (monthStart > dayNumber) {
            monthStart = newMoonDay(--k);
        }
        int a11 = lunarMonth11(yy);
        int b11 = a11;
        int lunarYear;
        if (a11 >= monthStart) {
            lunarYear = yy;
            a11 = lunarMonth11(yy - 1);
        } else {
            lunarYear = yy + 1;
            b11 = lunarMonth11(yy + 1);
        }
        int lunarDay = dayNumber - monthStart + 1;
        int diff = (monthStart - a11) / 29;
        int leap = 0;
        int lunarMonth = diff + 11;
        if (b11 - a11 > 365) {
            int leapDiff = leapMonthOffset(a11);
            if (diff >= leapDiff) {
                lunarMonth = diff + 10;
                if (diff == leapDiff) {
                    leap = 1;
                }
            }
        }
        if (lunarMonth > 12) {
            lunarMonth -= 12;
        }
        if (lunarMonth >= 11 && diff < 4) {
            lunarYear -= 1;
        }
        return new int[]{lunarDay, lunarMonth, lunarYear, leap};
    }

    /** Heavenly stem indexes: [0] day, [1] lunar month, [2] lunar year. */
    public static int[] can(int dd, int mm, int yy) {
        int[] l = solar2Lunar(dd, mm, yy);
        int jd = jdFromDate(dd, mm, yy);
        return new int[]{(jd + 9) % 10, (l[2] * 12 + l[1] + 3) % 10, (l[2] + 6) % 10};
    }

    /** Earthly branch indexes: [0] day, [1] lunar month, [2] lunar year. */
    public static int[] chi(int dd, int mm, int yy) {
        int[] l = solar2Lunar(dd, mm, yy);
        int jd = jdFromDate(dd, mm, yy);
        return new int[]{(jd + 1) % 12, (l[1] + 1) % 12, (l[2] + 8) % 12};
    }

    /** Anchor: every Giáp Tý day falling on a Sunday is sao Hư (so 2000-01-01 is Vị). */
    public static int nhiThapBatTu(int dd, int mm, int yy) {
        return (jdFromDate(dd, mm, yy) + 11) % 28;
    }

    /** Solar term in force at the end of the local day, so a term's first day shows its name. */
    public static int tietKhi(int dd, int mm, int yy) {
        return (int) (sunLongitude(jdFromDate(dd, mm, yy) + 0.5 - TZ / 24) / 15) % 24;
    }

    /** CHI indexes of the six auspicious hours, ascending. */
    public static int[] gioHoangDao(int dd, int mm, int yy) {
        int start = ((jdFromDate(dd, mm, yy) + 1) % 12 % 6 * 2 + 8) % 12;
        int[] hours = new int[6];
        for (int i = 0; i < 6; i++) {
            hours[i] = (start + HOANG_DAO[i]) % 12;
        }
        Arrays.sort(hours);
        return hours;
    }

    /** 1 for a hoàng đạo day, 0 for hắc đạo. */
    public static int ngayHoangDao(int dd, int mm, int yy) {
        int lunarMonth = solar2Lunar(dd, mm, yy)[1];
        int start = (lunarMonth - 1) % 6 * 2;
        int pos = ((jdFromDate(dd, mm, yy) + 1) % 12 - start + 12) % 12;
        return Arrays.binarySearch(HOANG_DAO, pos) >= 0 ? 1 : 0;
    }

    public static boolean checkDate(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean checkHourToDay(Date day, Date forecast) {
        return checkDate(day, forecast) && forecast.getTime() >= System.currentTimeMillis();
    }
}
