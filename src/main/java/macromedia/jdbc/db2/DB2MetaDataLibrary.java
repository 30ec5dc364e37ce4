package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTypeInfos;

/**
 * The catalog SQL behind the DatabaseMetaData result sets of DB2 servers. (Skeleton: filled in by the catalog work.)
 */
public class DB2MetaDataLibrary
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	String catalogName;

	DB2ImplConnection connection;

	DB2MetaDataLibrary(DB2ImplConnection connection)
	{
		this.connection = connection;
	}

	static BaseTypeInfos buildTypeInfo()
	{
		return new BaseTypeInfos();
	}

	String[] getTableTypeNames()
	{
		return new String[0];
	}

	String getAS400BestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400CatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400ColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400ColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400CrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400ExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400ImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400IndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400PrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400ProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400ProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400SchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400TablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400VersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getAS400sUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVS5ProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVS5ProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSBestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSCatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSCrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSIndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSPrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSSchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSTablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSVersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getMVSsUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getTableString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBBestRowIdentifierString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBCatalogString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBColumnPrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBCrossReferenceString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBExportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBImportedKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBIndexInfoString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBPrimaryKeysString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBProcedureColumnsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBProcedureString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBSchemaString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBTablePrivilegeString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBVersionColumnString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}

	String getUDBsUDTsString(BaseResultSetFilterDescriptor filter, BaseResultSetSortDescriptor sort)
	{
		return null;
	}
}
