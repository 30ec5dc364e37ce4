package macromedia.jdbc.base;

/**
 * One row of the DatabaseMetaData.getTypeInfo result. The fields hold wrapper objects, so each
 * may be null, and BaseTypeInfoImplResultSet hands them to BaseData as they stand.
 */
public class BaseTypeInfo
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** TYPE_NAME: the native type name. */
	public String typeName;

	/** DATA_TYPE: the java.sql.Types code. */
	public Short dataType;

	/** PRECISION: the maximum precision. */
	public Integer maxPrecision;

	/** LITERAL_PREFIX: the prefix used to quote a literal. */
	public String literalPrefix;

	/** LITERAL_SUFFIX: the suffix used to quote a literal. */
	public String literalSuffix;

	/** CREATE_PARAMS: the parameters used in creating the type. */
	public String createParams;

	/** NULLABLE: a DatabaseMetaData.typeNo* / typeNullable* code. */
	public Short nullable;

	/** CASE_SENSITIVE */
	public Boolean caseSensitive;

	/** SEARCHABLE: a DatabaseMetaData.typePred* code. */
	public Short searchable;

	/** UNSIGNED_ATTRIBUTE */
	public Boolean unsignedAttribute;

	/** FIXED_PREC_SCALE: whether the type can be a money value. */
	public Boolean fixedPrecScale;

	/** AUTO_INCREMENT */
	public Boolean autoIncrement;

	/** LOCAL_TYPE_NAME: the localized type name. */
	public String localTypeName;

	/** MINIMUM_SCALE */
	public Short minimumScale;

	/** MAXIMUM_SCALE */
	public Short maximumScale;

	/** NUM_PREC_RADIX: usually 2 or 10. */
	public Integer numPrecRadix;

	/**
	 * Every field starts null. Callers set only what a type has: DB2MetaDataLibrary.addType leaves
	 * the sign, auto-increment, scale and radix fields null for types that are not numbers.
	 */
	public BaseTypeInfo()
	{
	}
}
