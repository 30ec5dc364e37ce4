/*
 * Part of the stand-in DB2 host, for tests and tries only: a small DRDA server on 127.0.0.1 that
 * hands the SQL to an in-memory H2 database. Nothing here goes into the driver.
 */
package standin.db2;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.h2.api.ErrorCode;

/**
 * Stored procedure calls of the DB2 stand-in (tests and tries only): EXCSQLSTT with PRCNAM runs
 * H2 "CALL name(?, ...)" with the SQLDTA parameters. A procedure is an H2 alias of a public static
 * Java method: one that returns an array gives in element i the value of parameter i after the
 * call (element 0 is its return status, which DB2 does not send); one that returns a result set
 * sends it as the call's result set.
 *
 * The reply: an SQLDTARD with the parameters after the call, in the formats the client sent
 * them, when the call has parameters; for a result set an RSLSETRM naming the section its rows
 * are read from; the SQLCARD of the call; then for the result set OPNQRYRM, SQLCINRD (the column
 * names), QRYDSC and one QRYDTA with all its rows and the SQLCA of its end.
 */
final class Procedures
{
    /** The section named for a procedure's result set in PKGSNLST. */
    private static final int RESULT_SET_SECTION = 1;

    private final Session session;

    Procedures(Session session)
    {
        this.session = session;
    }

    void call(int correlator, String procedure, List<Object> values, List<int[]> formats) throws SQLException
    {
        StringBuilder sql = new StringBuilder("CALL ").append(procedure).append('(');
        for (int i = 0; i < values.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        Object[] after = values.toArray();
        ResultSet rs = null;
        try (PreparedStatement ps = session.h2().prepareStatement(sql.append(')').toString())) {
            session.bind(ps, values);
            if (ps.execute()) {
                ResultSet result = ps.getResultSet();
                // A procedure gives either its output parameters or one result set, never both and
                // never several result sets, whereas a DB2 procedure can do both at once.
                if (result.getMetaData().getColumnType(1) == Types.ARRAY) {
                    if (result.next()) {
                        Object[] returned = (Object[]) ((Array) result.getObject(1)).getArray();
                        for (int i = 0; i < after.length && i + 1 < returned.length; i++) {
                            after[i] = returned[i + 1];
                        }
                    }
                    result.close();
                }
                else {
                    rs = result;
                }
            }
            reply(correlator, after, formats, rs);
        }
        catch (SQLException e) {
            if (e.getErrorCode() == ErrorCode.FUNCTION_NOT_FOUND_1 || e.getErrorCode() == ErrorCode.FUNCTION_ALIAS_NOT_FOUND_1) {
                throw new SQLException("Procedure " + procedure + " was not found.", "42884", ErrorCode.FUNCTION_NOT_FOUND_1, e);
            }
            throw e;
        }
    }

    private void reply(int correlator, Object[] after, List<int[]> formats, ResultSet rs) throws SQLException
    {
        Ddm.Chain reply = session.reply();
        if (!formats.isEmpty()) {
            Ddm d = new Ddm().begin(0x2413).begin(Session.FDODSC);
            d.u8(3 + 3 * formats.size()).u8(0x76).u8(0xD0);
            for (int[] format : formats) {
                d.u8(format[0]);
                if ((format[0] | 1) == 0x0F) {
                    d.u8(format[1]).u8(format[2]);
                }
                else {
                    d.u16(format[1]);
                }
            }
            d.end().begin(Session.FDODTA);
            Session.sqlca(d, null, 0);
            d.u8(0);
            for (int i = 0; i < after.length; i++) {
                Parameters.write(d, formats.get(i), after[i]);
            }
            reply.object(correlator, d.end().end());
        }
        if (rs != null) {
            Ddm d = new Ddm().begin(0x2219).scalar16(Session.SVRCOD, 0).begin(0x2139);
            d.begin(Session.PKGNAMCSN).fixed(Server.NAME, 18).fixed("NULLID", 18).fixed("NULLIDA", 18)
                .fixed("", 8).u16(RESULT_SET_SECTION).end();
            reply.reply(correlator, d.end().end());
        }
        session.sqlcard(correlator, null, 0);
        if (rs != null) {
            try {
                Column[] columns = new Column[rs.getMetaData().getColumnCount()];
                Ddm names = new Ddm().begin(0x240B).u16(columns.length);
                Ddm dsc = new Ddm().begin(Session.QRYDSC).u8(3 + 3 * columns.length).u8(0x76).u8(0xD0);
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = Column.fromH2(rs.getMetaData(), i + 1);
                    names.varchar(columns[i].name).varchar(columns[i].name).u16(0).u16(0);
                    columns[i].writeFdoca(dsc);
                }
                Ddm rows = new Ddm().begin(Session.QRYDTA);
                while (rs.next()) {
                    rows.u8(0xFF).u8(0);
                    for (int i = 0; i < columns.length; i++) {
                        columns[i].writeValue(rows, columns[i].read(rs, i + 1), 0);
                    }
                }
                rows.u8(0).i32(100).fixed("02000", 5).fixed(Server.PRODUCT_ID, 8).u8(0xFF).u8(0xFF);
                reply.reply(correlator, new Ddm().begin(Session.OPNQRYRM).scalar16(Session.SVRCOD, 0)
                    .scalar16(0x2102, 0x2417).end());
                reply.object(correlator, names.end());
                reply.object(correlator, dsc.end());
                reply.object(correlator, rows.end());
            }
            finally {
                rs.close();
            }
        }
    }
}
