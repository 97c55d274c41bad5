/*
 * Provides holiday lookups for calendar dates: two embedded JSON arrays, one keyed by solar "d/M"
 * strings and one by lunar "d/M" strings, are parsed into NgayLe lists once, when the class loads.
 * layNgayLeDuongLich formats the given date as day/month and scans the solar list, while
 * layNgayLeAmLich first converts the date through Lunar.solar2Lunar and then scans the lunar list.
 * Both return the first matching entry or null, and neither looks at the year. The static lists
 * and the date formatter are shared by every caller; loadJSONFromAsset is a separate helper that
 * reads an asset file into a string.
 */
package com.android.calendarlibrary.utils;

import android.content.Context;

import com.android.calendarlibrary.models.NgayLe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.LocalDate;

public class NgayLeUtils {

    /**
     * Appends ".json" to fileName, so callers pass the bare name, for example "holidays" opens
     * holidays.json from the app's assets. The bytes are decoded as UTF-8, and any IOException is
     * printed and becomes a null return, so callers must handle null.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Solar holidays: each object has a "solar" key written as day/month without leading zeros,
     * plus a "name"; there is no "lunar" key, so that field stays null after parsing. Keys must
     * match the unpadded output of dateFormat exactly, so a key written as "02/09" would never
     * match. The list is scanned in order, so if two entries ever shared a key only the earlier
     * one could be returned.
     */
    public final static String DUONG_LICH = "[\n" +
            "  {\n" +
            "    \"solar\": \"1/1\",\n" +
            "    \"name\": \"Tết Dương lịch.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"14/2\",\n" +
            "    \"name\": \"Lễ tình nhân (Valentine).\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"27/2\",\n" +
            "    \"name\": \"Ngày thầy thuốc Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"8/3\",\n" +
            "    \"name\": \"Ngày Quốc tế Phụ nữ.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"26/3\",\n" +
            "    \"name\": \"Ngày thành lập Đoàn TNCS Hồ Chí Minh.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"1/4\",\n" +
            "    \"name\": \"Ngày Cá tháng Tư.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"30/4\",\n" +
            "    \"name\": \"Ngày giải phóng miền Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"1/5\",\n" +
            "    \"name\": \"Ngày Quốc tế Lao động.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"7/5\",\n" +
            "    \"name\": \"Ngày chiến thắng Điện Biên Phủ.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"13/5\",\n" +
            "    \"name\": \"Ngày của mẹ.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"19/5\",\n" +
            "    \"name\": \"Ngày sinh chủ tịch Hồ Chí Minh.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"1/6\",\n" +
            "    \"name\": \"Ngày Quốc tế thiếu nhi.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"17/6\",\n" +
            "    \"name\": \"Ngày của cha.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"21/6\",\n" +
            "    \"name\": \"Ngày báo chí Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"28/6\",\n" +
            "    \"name\": \"Ngày gia đình Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"11/7\",\n" +
            "    \"name\": \"Ngày dân số thế giới.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"27/7\",\n" +
            "    \"name\": \"Ngày Thương binh liệt sĩ.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"28/7\",\n" +
            "    \"name\": \"Ngày thành lập công đoàn Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"19/8\",\n" +
            "    \"name\": \"Ngày tổng khởi nghĩa.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"2/9\",\n" +
            "    \"name\": \"Ngày Quốc Khánh.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"10/9\",\n" +
            "    \"name\": \"Ngày thành lập Mặt trận Tổ quốc Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"1/10\",\n" +
            "    \"name\": \"Ngày quốc tế người cao tuổi.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"10/10\",\n" +
            "    \"name\": \"Ngày giải phóng thủ đô.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"13/10\",\n" +
            "    \"name\": \"Ngày doanh nhân Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"20/10\",\n" +
            "    \"name\": \"Ngày Phụ nữ Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"31/10\",\n" +
            "    \"name\": \"Ngày Hallowen.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"9/11\",\n" +
            "    \"name\": \"Ngày pháp luật Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"20/11\",\n" +
            "    \"name\": \"Ngày Nhà giáo Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"23/11\",\n" +
            "    \"name\": \"Ngày thành lập Hội chữ thập đỏ Việt Nam.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"1/12\",\n" +
            "    \"name\": \"Ngày thế giới phòng chống AIDS.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"19/12\",\n" +
            "    \"name\": \"Ngày toàn quốc kháng chiến.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"24/12\",\n" +
            "    \"name\": \"Ngày lễ Giáng sinh.\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"solar\": \"22/12\",\n" +
            "    \"name\": \"Ngày thành lập quân đội nhân dân Việt Nam.\"\n" +
            "  }\n" +
            "]";

    /**
     * Lunar holidays keyed by lunar day/month in the same unpadded "d/M" form; the first three
     * entries share one name, so lunar days 1, 2 and 3 of month 1 each return a holiday. These
     * objects have no "solar" key, so that field parses as null.
     */
    public final static String AM_LICH = "[\n" +
            "  {\n" +
            "    \"name\": \"Tết Nguyên Đán.\",\n" +
            "    \"lunar\": \"1/1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Nguyên Đán.\",\n" +
            "    \"lunar\": \"2/1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Nguyên Đán.\",\n" +
            "    \"lunar\": \"3/1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Nguyên Tiêu (Lễ Thượng Nguyên).\",\n" +
            "    \"lunar\": \"15/1\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Hàn Thực.\",\n" +
            "    \"lunar\": \"3/3\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Giỗ Tổ Hùng Vương.\",\n" +
            "    \"lunar\": \"10/3\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Lễ Phật Đản.\",\n" +
            "    \"lunar\": \"15/4\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Lễ Vu Lan.\",\n" +
            "    \"lunar\": \"15/7\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Trung Thu.\",\n" +
            "    \"lunar\": \"15/8\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Trùng Cửu.\",\n" +
            "    \"lunar\": \"9/9\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Thường Tân.\",\n" +
            "    \"lunar\": \"10/10\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tết Hạ Nguyên.\",\n" +
            "    \"lunar\": \"15/10\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"name\": \"Tiễn Táo Quân về trời.\",\n" +
            "    \"lunar\": \"23/12\"\n" +
            "  }\n" +
            "]";


    /**
     * Parsed from DUONG_LICH and AM_LICH when the class loads. Every entry in the lunar list needs
     * a non-null "lunar".
     */
    public static ArrayList<NgayLe> ngayLeDuongLich;
    /**
     * Both lists are public, non-final and mutable, so reassigning them or adding entries changes
     * the result of every later lookup in the process.
     */
    public static ArrayList<NgayLe> ngayLeAmLich;

    static {
        // The anonymous TypeToken subclass keeps the generic ArrayList<NgayLe> type, which a class
        // literal would lose to erasure, so Gson builds NgayLe objects instead of generic maps.
        Type type = new TypeToken<ArrayList<NgayLe>>() {}.getType();
        ngayLeDuongLich = new Gson().fromJson(DUONG_LICH, type);
        // This runs inside the static initializer, so malformed JSON in either string would make
        // the first use of NgayLeUtils fail with an initializer error rather than a parse
        // exception.
        ngayLeAmLich = new Gson().fromJson(AM_LICH, type);
    }

    /**
     * Pattern "d/M" yields an unpadded day and month, so 2 September prints "2/9" and matches that
     * solar entry. It is one shared instance used by every call to layNgayLeDuongLich.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("d/M");

    /**
     * Walks the solar list in order and returns the first entry whose key equals the formatted
     * date, or null when the day has none. Because only day and month are compared, 1 January of
     * any year returns the "1/1" entry.
     */
    public static NgayLe layNgayLeDuongLich(LocalDate date) {
        for (int i = 0; i < ngayLeDuongLich.size(); i++) {
            // The date is formatted again on each loop iteration, and a null date throws a
            // NullPointerException at toDate before any comparison happens.
            if (dateFormat.format(date.toDate()).equals(ngayLeDuongLich.get(i).solar)) {
                return ngayLeDuongLich.get(i);
            }
        }
        return null;
    }


    /**
     * Converts the date to lunar day and month, then matches them against the "lunar" keys and
     * returns the first hit or null. lunarData holds the converted lunar values: index 0 is the
     * day and index 1 the month, so lunar day 15 of month 8 builds "15/8". The lunar year is not
     * part of the key.
     */
    public static NgayLe layNgayLeAmLich(LocalDate date) {
        int dd = date.getDayOfMonth();
        int mm = date.getMonthOfYear();
        int yy = date.getYear();
        // The arguments go in day, month, year order, the same order Day uses for its lunar label.
        int[] lunarData = Lunar.solar2Lunar(dd, mm, yy);
        // Plain int concatenation gives no leading zeros, for example day 9 of month 9 becomes
        // "9/9", which is the form the AM_LICH keys must use.
        String lunarDate = lunarData[0] + "/" + lunarData[1];
        for (int i = 0; i < ngayLeAmLich.size(); i++) {
            // The call is made on the entry's lunar field, so an entry added with lunar left null
            // would throw here as soon as the scan reached it; a date with no matching key falls
            // through to null.
            if (ngayLeAmLich.get(i).lunar.equals(lunarDate)) {
                return ngayLeAmLich.get(i);
            }
        }
        return null;
    }

}
