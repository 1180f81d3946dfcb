package app.live.model;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * One programme of a channel's short EPG, its times as "HH:mm" on the device's clock. The screens
 * name them "start"/"end" or "startTime"/"endTime": each pair is set once to the same value.
 */
public class EpgProgram {
    public static final DateTimeFormatter serverFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public String title;
    public String start;
    public String end;
    public String startTime;
    public String endTime;

    public EpgProgram(String title, String start, String end) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.startTime = start;
        this.endTime = end;
    }

    /**
     * Reads one entry of get_short_epg's "epg_listings": the base64 "title", and "start"/"end"
     * ("yyyy-MM-dd HH:mm:ss" in the server's zone), which are moved to the local zone and written
     * with timeFormat. Returns null for an entry without readable times or one that ended before now.
     */
    public static EpgProgram fromJson(JSONObject listing, ZoneId serverZone, ZoneId localZone, Calendar now,
                                      DateTimeFormatter timeFormat, String today, DateTimeFormatter dateFormat) {
        try {
            ZonedDateTime start = LocalDateTime.parse(listing.getString("start"), serverFormat).atZone(serverZone).withZoneSameInstant(localZone);
            ZonedDateTime end = LocalDateTime.parse(listing.getString("end"), serverFormat).atZone(serverZone).withZoneSameInstant(localZone);
            if (end.toInstant().toEpochMilli() <= now.getTimeInMillis())
                return null;
            String title = new String(Base64.decode(listing.optString("title"), Base64.DEFAULT), StandardCharsets.UTF_8);
            return new EpgProgram(title, start.format(timeFormat), end.format(timeFormat));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
