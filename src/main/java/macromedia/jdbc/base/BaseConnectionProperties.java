package macromedia.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Properties;

/**
<p>Title: BaseConnectionProperties</p>
*/
public class BaseConnectionProperties
{

    private static String footprint = "$Revision:   3.1.2.0  $";

    private Properties props;

    public BaseConnectionProperties()
    {
        props = new Properties();
    }

    /**
     * Keys are upper-cased and trimmed and values trimmed, so keys match regardless of case. A
     * null key or value is silently dropped, and a repeated key overwrites.
     */
    public void put(String key, String value)
    {
        try
        {
           // keys are stored upper case and trimmed
           key = key.toUpperCase();
           key = key.trim();
           String valueTrim = value.trim();
           props.put(key, valueTrim);

        }
        catch (NullPointerException e)
        {
            //ignore
        }
    }

    //accessors
    public String get(String x)
    {
        // The lookup key is upper-cased but not trimmed.
        x = x.toUpperCase();

        x = (String) props.get(x);

        return x;
    }

    ///Puts driver defaults into connection Properties

    public void putDefaults(BaseDriverPropertyInfos dpi)
    {
        // Each default goes through put, so its key is normalized the same way as user keys.
        final int SIZE = dpi.size();

        DriverPropertyInfo driverInfo;

        for (int i = 0; i < SIZE; i++)
        {
            driverInfo = (DriverPropertyInfo) dpi.get(i);
            put(driverInfo.name, driverInfo.value);
        }
    }


    ///Puts User specified properties into connection Properties
    ///User setting always override defaults set in putDefaults

    public void putUserSpecifed(Properties userProps)
    {
        String propname;

        // propertyNames also includes keys from userProps' defaults. Using the same normalized key
        // is what lets these values replace those from putDefaults.
        Enumeration names = userProps.propertyNames();

        while (names.hasMoreElements())
        {
            propname = (String) names.nextElement();

            put(propname, userProps.getProperty(propname));
        }
    }

    Enumeration propertyNames()
    {
        return props.propertyNames();
    }
}
