package config;

/**
 * StartApp application id.
 */
public class startapp {
    public static String startappID = "000000000";
}
