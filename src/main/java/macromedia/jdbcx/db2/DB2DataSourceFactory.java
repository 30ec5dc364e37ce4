/*
 * Rebuilds a DB2DataSource from a JNDI Reference by reading each named address and passing its
 * text to the matching setter. It reads the names that DB2DataSource.implAddProperties writes,
 * plus user, password, serverName and portNumber. Each property sits in its own try block, so one
 * missing entry does not stop the rest from loading. The dataSource argument must already be a
 * DB2DataSource; any other class fails the cast at the start.
 */
package macromedia.jdbcx.db2;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
* Loads the DB2-specific properties of a JNDI Reference
* into a DB2DataSource object.
*
*/
public class DB2DataSourceFactory
		extends BaseDataSourceFactory
{
	private static String footprint = "$Revision:   3.0.1.1  $";

	protected void implLoadProperties(Reference reference, BaseDataSource dataSource)
	{
		DB2DataSource dataSourceX = (DB2DataSource)dataSource;

		// Reference.get returns null for a name it does not hold, so getContent throws
		// NullPointerException; catching it leaves the property at its current value, which is how
		// settings that were never written keep their defaults.
		try {
			dataSourceX.setCollectionId((String)reference.get("collectionId").getContent());
			} catch (NullPointerException ex1) { }
		try {
			// Boolean.valueOf gives true only for the text true in any letter case; any other
			// text, or null content, sets false.
			dataSourceX.setCreateDefaultPackage((Boolean.valueOf((String)reference.get("createDefaultPackage").getContent()).booleanValue()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setForceFixRow((Boolean.valueOf((String)reference.get("forceFixRow").getContent()).booleanValue()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setLocationName((String)reference.get("locationName").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setPassword((String)reference.get("password").getContent());
			} catch (NullPointerException ex1) { }
		try {
			// Integer.parseInt throws NumberFormatException for text that is not a number, and
			// only NullPointerException is caught, so a bad portNumber or dynamicSections ends the
			// load at that point.
			dataSourceX.setPortNumber(Integer.parseInt((String)reference.get("portNumber").getContent()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setPackageName((String)reference.get("packageName").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setServerName((String)reference.get("serverName").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setUser((String)reference.get("user").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setWithHoldCursors((Boolean.valueOf((String)reference.get("withHoldCursors").getContent()).booleanValue()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setIsolationLevel((String)reference.get("isolationLevel").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setAddToCreateTable((String)reference.get("addToCreateTable").getContent());
			} catch (NullPointerException ex1) { }
		try {
			// no public setter exists for this property
			dataSourceX.stripNewlines = (String)reference.get("stripNewlines").getContent();
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setDynamicSections(Integer.parseInt((String)reference.get("dynamicSections").getContent()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setGrantExecute((Boolean.valueOf((String)reference.get("grantExecute").getContent()).booleanValue()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setGrantee((String)reference.get("grantee").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setPackageOwner((String)reference.get("packageOwner").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setDefaultQualifier((String)reference.get("defaultQualifier").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setReplacePackage((Boolean.valueOf((String)reference.get("replacePackage").getContent()).booleanValue()));
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setVersionName((String)reference.get("versionName").getContent());
			} catch (NullPointerException ex1) { }
		try {
			dataSourceX.setDropDefaultPackage((Boolean.valueOf((String)reference.get("dropDefaultPackage").getContent()).booleanValue()));
			} catch (NullPointerException ex1) { }
		}
}
