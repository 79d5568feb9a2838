/*
 * A plain bean of six settings with a no-argument constructor and one getter and setter per field.
 * A new Config has every field null, including the boxed latitude and longitude.
 */
package logger;

/**
 * The chat client's settings, kept as JSON in config.txt
 */
public class Config {
    private String userName;
    private String tungstenIP;
    /**
     * Boxed, so an unset coordinate stays null rather than 0.0. The tests set values such as 41.5.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Holds the time zone combo's text, for example GMT+1:00.
     */
    private String timeZone;
    /**
     * Holds the label of the chosen manner radio button. In the tests this is Emergency, On Duty
     * or Off Duty.
     */
    private String manner;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTungstenIP() {
        return tungstenIP;
    }

    public void setTungstenIP(String tungstenIP) {
        this.tungstenIP = tungstenIP;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getManner() {
        return manner;
    }

    public void setManner(String manner) {
        this.manner = manner;
    }
}
