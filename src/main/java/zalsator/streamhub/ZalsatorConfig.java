package zalsator.streamhub;

/**
 * Process-wide settings of the streamhub client; the app sets its network id at start.
 */
public class ZalsatorConfig
{
    /**
     * Null until setZalsatorNetworkID is called.
     */
    private static String networkID;

    public static void setZalsatorNetworkID(String id)
    {
        networkID = id;
    }

    public static String getZalsatorNetworkID()
    {
        return networkID;
    }
}
