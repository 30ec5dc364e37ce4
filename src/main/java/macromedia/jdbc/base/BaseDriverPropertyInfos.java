/*
 * Holds driver property descriptions in a table keyed by the upper-cased name, so name lookups
 * ignore case and a repeated name in any case replaces the earlier entry; entries can also be read
 * by position or all at once.
 */
package macromedia.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class BaseDriverPropertyInfos { 
	private static String footprint = "$Revision:   3.0.2.0  $";
	
	private Hashtable propInfos = new Hashtable();
	
	public int size() { 
		return propInfos.size();
	}
	
	public void put(String name, String desc, String value, String[] choices, boolean required) { 
		DriverPropertyInfo propInfo = new DriverPropertyInfo(name, value);
		propInfo.description = desc;
		propInfo.choices = choices;
		propInfo.required = required;
		name = name.toUpperCase();
		try { 
			propInfos.put(name, propInfo);
		} catch(NullPointerException e) {}
	}
	
	public DriverPropertyInfo get(String propName) { 
		propName = propName.toUpperCase();		
		DriverPropertyInfo propInfo = (DriverPropertyInfo)propInfos.get(propName);
		return propInfo;
	}

	/**
	 * Steps the key enumeration index+1 times and looks up the last key, so positions follow
	 * hashtable order, not insertion order; an index at or past size ends in a caught exception
	 * and returns null.
	 */
	public DriverPropertyInfo get(int index) { 
		DriverPropertyInfo propInfo = null;
		DriverPropertyInfo tmp = null;
		String key = null;
		Enumeration e = propInfos.keys();

		try { 
			for(int gni = 0; gni < index+1; gni++) { key = (String)e.nextElement(); }
			tmp = get(key);
			propInfo = tmp;
		} catch(NoSuchElementException nsee) {} 

		return propInfo;
	}
	
	/**	
	 *	Return all driver property info entries.
	 */
	public DriverPropertyInfo[] get() { 
		// Each slot calls get(int), which restarts the key walk from the start.
		int size = propInfos.size();
		DriverPropertyInfo[] propsInfos = new DriverPropertyInfo[size];
		for(int gni = 0; gni < size; gni++) { 
			propsInfos[gni] = this.get(gni);
		}
		return propsInfos;
	}
}
