/*
 * Holds the DB2-specific settings of a data source as bean properties with plain getters and
 * setters, on top of the generic settings in BaseDataSource. Two hooks turn those settings into
 * text: implAddProperties writes them into a JNDI Reference that DB2DataSourceFactory reads back,
 * and implGetPropertyNameValuePairs writes them as name=value; pairs. Both hooks skip a setting
 * that still holds its default, so only values that were set travel. No check is done on any value
 * a setter receives.
 */
package macromedia.jdbcx.db2;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.util.UtilStringFunctions;

/**
* A DB2 implementation of the javax.sql.DataSource interface.
*/
public class DB2DataSource
	extends BaseDataSource
{
	private static String footprint = "$Revision:   3.0.1.1  $";

	String collectionId;

	String locationName;

	String packageName;

	String conversationType;

	int maxCachedBlobLen;

	int bufferSize;

	boolean withHoldCursors;

	String addToCreateTable;

	boolean forceFixRow;

	boolean createDefaultPackage;

	boolean dropDefaultPackage;

	boolean grantExecute;

	String grantee;

	String decimalDelimiter;

	int decimalPrecision;

	String stringDelimiter;

	String isolationLevel;

	String resourceRelease;

	int dynamicSections;

	boolean replacePackage;

	String packageOwner;

	String defaultQualifier;

	String versionName;

	/**
	 * Package-private like the other fields, so that DB2DataSourceFactory in the same package can
	 * assign it directly when it rebuilds a data source from a Reference.
	 */
	String stripNewlines;


	public DB2DataSource()
	{
		super();
		// The port starts at 50000, DB2's usual port, so a caller that sets only a server name
		// still gets a port; a later setPortNumber or a portNumber entry in a Reference overrides
		// it.
		super.setPortNumber(50000); // default port
		return;
	}
	
	public String getCollectionId()
	{
		return collectionId;
	}

	public boolean getForceFixRow()
	{
		return forceFixRow;
	}

	public String getLocationName()
	{
		return locationName;
	}
	
	public String getPackageName()
	{
		return packageName;
	}

	public boolean getWithHoldCursors()
	{
		return withHoldCursors;
	}

	public boolean getCreateDefaultPackage()
	{
		return createDefaultPackage;
	}

	public boolean getDropDefaultPackage()
	{
		return dropDefaultPackage;
	}

	public String getAddToCreateTable()
	{
		return addToCreateTable;
	}

	public String getStripNewlines()
	{
		return stripNewlines;
	}

	public boolean getGrantExecute()
	{
		return grantExecute;
	}

	public String getGrantee()
	{
		return grantee;
	}

	public String getIsolationLevel()
	{
		return isolationLevel;
	}

	public int getDynamicSections()
	{
		return dynamicSections;
	}

	public boolean getReplacePackage()
	{
		return replacePackage;
	}

	public String getVersionName()
	{
		return versionName;
	}

	public String getPackageOwner()
	{
		return packageOwner;
	}


	public String getDefaultQualifier()
	{
		return defaultQualifier;
	}

/** Despite its name, returns the stripNewlines value.
*/
	public String setStripNewlines()
	{
		return stripNewlines;
	}

	public void setCollectionId(String x)
	{
		collectionId = x;
		return;
	}


	public void setForceFixRow(boolean x)
	{
		forceFixRow = x;
		return;
	}


	public void setLocationName(String x)
	{
		locationName = x;
		return;
	}
	
	public void setPackageName(String x)
	{
		packageName = x;
		return;
	}

	public void setWithHoldCursors(boolean x)
	{
		withHoldCursors = x;
		return;
	}


	public void setCreateDefaultPackage(boolean x)
	{
		createDefaultPackage = x;
		return;
	}


	public void setDropDefaultPackage(boolean x)
	{
		dropDefaultPackage = x;
		return;
	}

	public void setGrantExecute(boolean x)
	{
		grantExecute = x;
		return;
	}


	public void setGrantee(String x)
	{
		grantee = x;
		return;
	}


	public void setIsolationLevel(String x)
	{
		isolationLevel = x;
		return;
	}


	public void setAddToCreateTable(String x)
	{
		addToCreateTable = x;
		return;
	}


	/**
	 * Only positive values are passed on by the two property-writing methods; zero or a negative
	 * value acts like the unset default.
	 */
	public void setDynamicSections(int it)
	{
		dynamicSections = it;
		return;
	}


	public void setReplacePackage(boolean x)
	{
		replacePackage = x;
		return;
	}


	public void setVersionName(String x)
	{
		versionName = x;
		return;
	}


	public void setPackageOwner(String x)
	{
		packageOwner = x;
		return;
	}


	public void setDefaultQualifier(String x)
	{
		defaultQualifier = x;
		return;
	}

/**
* Adds the DB2-specific properties that are set to the given Reference,
* so that another object can reconstruct this DataSource object.
*/
	protected void implAddProperties(Reference ref)
		{
		if (forceFixRow) {
			// String.valueOf on a true boolean always gives the text true, which Boolean.valueOf
			// in the factory reads back as true.
			ref.add(new StringRefAddr("forceFixRow", String.valueOf(forceFixRow)));
			}

		if (locationName != null) {
			ref.add(new StringRefAddr("locationName", locationName));
			}

		if (collectionId != null) {
			ref.add(new StringRefAddr("collectionId", collectionId));
			}

		if (packageName != null) {
			ref.add(new StringRefAddr("packageName", packageName));
			}

		if (withHoldCursors) {
			ref.add(new StringRefAddr("withHoldCursors", String.valueOf(withHoldCursors)));
			}

		if (createDefaultPackage) {
			ref.add(new StringRefAddr("createDefaultPackage", String.valueOf(createDefaultPackage)));
			}

		if (grantExecute) {
			ref.add(new StringRefAddr("grantExecute", String.valueOf(grantExecute)));
        }

		if (grantee != null) {
			ref.add(new StringRefAddr("grantee", grantee));
			}


		if (isolationLevel != null) {
			ref.add(new StringRefAddr("isolationLevel", isolationLevel));
			}

		if (dynamicSections > 0) {
			ref.add(new StringRefAddr("dynamicSections", String.valueOf(dynamicSections)));
			}

		if (addToCreateTable != null) {
			ref.add(new StringRefAddr("addToCreateTable", addToCreateTable));
			}

		if (replacePackage) {
			ref.add(new StringRefAddr("replacePackage", String.valueOf(replacePackage)));
			}

		if (packageOwner != null) {
			ref.add(new StringRefAddr("packageOwner", packageOwner));
			}

		if (defaultQualifier != null) {
			ref.add(new StringRefAddr("defaultQualifier", defaultQualifier));
			}

		if (versionName != null) {
			ref.add(new StringRefAddr("versionName", versionName));
			}

		if (stripNewlines != null) {
			ref.add(new StringRefAddr("stripNewlines", stripNewlines));
			}

		if (dropDefaultPackage) {
			ref.add(new StringRefAddr("dropDefaultPackage", String.valueOf(dropDefaultPackage)));
			}
		
		return;
		}
	
	/**
	 * Builds one string of name=value; entries with the same skip rules as implAddProperties, for
	 * example locationName set to LOC1 and dynamicSections set to 5 give the templates
	 * locationName=?; and dynamicSections=?; with LOC1 and 5 as values, in that order. Each
	 * template is handed to UtilStringFunctions.replaceStringDelimiters, which appends to output.
	 */
	protected String implGetPropertyNameValuePairs()
		throws
			SQLException
		{
		String result = null;
		// arg[0] is the ? placeholder and stays fixed; arg[1] is overwritten before each call with
		// the value that replaces it.
		String []arg = new String [2];
		arg[0] = "?";
		arg[1] = "";
		StringBuffer output = new StringBuffer();

		if (forceFixRow) {
			arg[1] = String.valueOf(forceFixRow);
			UtilStringFunctions.replaceStringDelimiters("forceFixRow=?;", arg, output, false);
			}

		if (locationName != null) {
			arg[1] = locationName;
			UtilStringFunctions.replaceStringDelimiters("locationName=?;", arg, output, false);
			}

		if (collectionId != null) {
			arg[1] = collectionId;
			UtilStringFunctions.replaceStringDelimiters("collectionId=?;", arg, output, false);
			}

		if (packageName != null) {
			arg[1] = packageName;
			UtilStringFunctions.replaceStringDelimiters("packageName=?;", arg, output, false);
			}

		if (withHoldCursors) {
			arg[1] = String.valueOf(withHoldCursors);
			UtilStringFunctions.replaceStringDelimiters("withHoldCursors=?;", arg, output, false);
			}

		if (createDefaultPackage) {
			arg[1] = String.valueOf(createDefaultPackage);
			UtilStringFunctions.replaceStringDelimiters("createDefaultPackage=?;", arg, output, false);
			}

		if (grantExecute) {
			arg[1] = String.valueOf(grantExecute);
			UtilStringFunctions.replaceStringDelimiters("grantExecute=?;", arg, output, false);
			}

		if (grantee != null) {
			// String.valueOf on a string that is already non-null returns that same text; it is
			// used here only for uniformity with the boolean and number cases.
			arg[1] = String.valueOf(grantee);
			UtilStringFunctions.replaceStringDelimiters("grantee=?;", arg, output, false);
			}


		if (isolationLevel != null) {
			arg[1] = String.valueOf(isolationLevel);
			UtilStringFunctions.replaceStringDelimiters("isolationLevel=?;", arg, output, false);
			}

		if (dynamicSections > 0) {
			arg[1] = String.valueOf(dynamicSections);
			UtilStringFunctions.replaceStringDelimiters("dynamicSections=?;", arg, output, false);
			}

		if (addToCreateTable != null) {
			arg[1] = String.valueOf(addToCreateTable);
			UtilStringFunctions.replaceStringDelimiters("addToCreateTable=?;", arg, output, false);
			}

		if (stripNewlines != null) {
			arg[1] = String.valueOf(stripNewlines);
			UtilStringFunctions.replaceStringDelimiters("stripNewlines=?;", arg, output, false);
			}

		if (replacePackage) {
			arg[1] = String.valueOf(replacePackage);
			UtilStringFunctions.replaceStringDelimiters("replacePackage=?;", arg, output, false);
			}

		if (packageOwner != null) {
			arg[1] = String.valueOf(packageOwner);
			UtilStringFunctions.replaceStringDelimiters("packageOwner=?;", arg, output, false);
			}

		if (defaultQualifier != null) {
			arg[1] = String.valueOf(defaultQualifier);
			UtilStringFunctions.replaceStringDelimiters("defaultQualifier=?;", arg, output, false);
			}

		if (versionName != null) {
			arg[1] = String.valueOf(versionName);
			UtilStringFunctions.replaceStringDelimiters("versionName=?;", arg, output, false);
			}

		if (dropDefaultPackage) {
			arg[1] = String.valueOf(dropDefaultPackage);
			UtilStringFunctions.replaceStringDelimiters("dropDefaultPackage=?;", arg, output, false);
			}
		
		// output is never reassigned, so a data source with no DB2 settings returns the text of an
		// empty buffer rather than null.
		if (output != null) {
			result = output.toString();
			}

		return result;
		}

}
