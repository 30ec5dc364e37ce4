package macromedia.jdbc.informix.sqli;

import java.sql.SQLException;

import macromedia.util.UtilException;

/**
 * The login: sends user, password, server name and database, and keeps what the server answers
 * (product name, version, whether the database is ANSI, the open database and the user).
 */
public class InformixSQLILoginRequest extends InformixSQLIRequest
{

    // *********************************************************************
    // CONSTANTS.

    // class footprint
    private static String footprint = "$Revision:   3.0.0.0  $";

    // *********************************************************************
    // INSTANCE MEMBERS.

    // Sent with the login; a null password or database goes as "".
    private String user;
    private String password;
    private String informixServer;
    private String database;

    // From the login reply.
    private String databaseProductName;
    private String databaseProductVersion;
    private boolean isAnsiDatabase;
    private String databaseName;
    private String username;

    // *********************************************************************
    // MAIN METHODS

    public InformixSQLILoginRequest(
        InformixSQLICommunication comm,
        String user,
        String password,
        String informixServer,
        String database)
        throws SQLException
    {
        // The login belongs to no statement, so any describe it got would update none.
        super(comm, null);

        this.user = user;
        this.password = (password == null) ? "" : password;
        this.informixServer = informixServer;
        this.database = (database == null) ? "" : database;
    }

    public void writePacket(int token) throws SQLException, UtilException
    {
        // Only the login part is written here. Every other token, including the closing 12, goes
        // through the base class.
        if (token == InformixSQLIDefine.LOGIN)
        {
            writer.writeInt16(token);
            writeString(user);
            writeString(password);
            writeString(informixServer);
            writeString(database);
        }
        else
            super.writePacket(token);
    }

    /**
     * The whole login: send it and read the reply. A refused login closes the socket and is
     * raised as the server's error.
     */
    public void submitRequest() throws SQLException
    {
        try
        {
            writePacket(InformixSQLIDefine.LOGIN);
            writePacket(InformixSQLIDefine.EOT);
            // This calls the base method by name, since calling submitRequest here would call this
            // override again.
            super.submitRequest();
            // LOGINACK is handled by the override below, so the reply fills this request's fields.
            processReply();
        }
        catch (UtilException e)
        {
            // The socket is closed on any failure, so a refused or broken login leaves no open
            // connection.
            comm.close();
            throw comm.exceptions.getException(e, "08001");
        }
        catch (SQLException e)
        {
            comm.close();
            throw e;
        }
    }

    protected boolean processReplyToken(int token) throws SQLException
    {
        if (token != InformixSQLIDefine.LOGINACK)
            return super.processReplyToken(token);

        try
        {
            // The same order the base class reads for DATABASE: product, version, ANSI flag,
            // database, user.
            databaseProductName = comm.readString();
            databaseProductVersion = comm.readString();
            // Only an Int16 1 means ANSI. Any other value is read as not ANSI.
            isAnsiDatabase = (reader.readInt16() == 1);
            databaseName = comm.readString();
            username = comm.readString();
        }
        catch (UtilException e)
        {
            throw comm.exceptions.getException(e);
        }

        // Reading goes on to the reply's end token.
        return true;
    }

    public String getDatabaseProductName()
    {
        return databaseProductName;
    }

    /**
     * The version in the form major.minor.level, such as "9.40.UC1".
     */
    public String getDatabaseProductVersion()
    {
        return databaseProductVersion;
    }

    public boolean getIsAnsiDatabase()
    {
        return isAnsiDatabase;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getUsername()
    {
        return username;
    }
}
