/*
 * Holds the package identity used by execute requests: database, collection, package name, section
 * number and consistency token, all as public mutable fields. The constructor fills every field,
 * and two setters let callers change the package name and section number afterwards.
 */
package macromedia.jdbc.db2.drda;

public class DRDAPkgNamCsn
{
	// ----------------------------- Class Fields -----------------------------

    /**
     * This static string is the source control version of this class.
     */
    private static String footprint = "$Revision:   3.2.1.0  $";

	// ---------------------------Member Fields--------------------------------
    public String databaseName;
    public String collectionId;
    public String packageName;
    public String consistencyToken;
    public int sectionNumber;

    // ---------------------------Constructors----------------------------------
    public DRDAPkgNamCsn(String databaseName, String collectionId, String packageName,
            int sectionNumber, String consistencyToken)
    {
        this.databaseName = databaseName;
        this.collectionId = collectionId;
        this.packageName = packageName;
        this.sectionNumber = sectionNumber;
        // A null token is replaced by the fixed "JDBC4DB2", so the field is not null right after
        // construction; callers may still reassign the public field.
        if (consistencyToken == null)
            this.consistencyToken = "JDBC4DB2";
        else
            this.consistencyToken = consistencyToken;
    }

    // ------------------------------Get/Set methods------------------------------

    /*
     * Set Package Name
     */
    public void setPackageName(String new_pkgnamcsn)
    {
        packageName = new_pkgnamcsn;
    }
    
    /*
     * Set Section Number
     */
    public void setSectionNumber(int new_sectionNumber)
    {
        // No range check is made, so any int, including zero or a negative value, is stored as
        // given.
        sectionNumber = new_sectionNumber;
    }
    
    /*
     * Get Section Number
     */
    public int getSectionNumber()
    {
        return sectionNumber;
    }

}
