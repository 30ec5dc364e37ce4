/*
 * Loads a compiled parser grammar from a binary file into arrays of productions and parse-table
 * rows that callers fetch by index. The constructor reads the whole file into one byte array and
 * decodes the header. It then follows the production offset and the row offset table, handing each
 * row the same array so the row can parse its own entries.
 */
package macromedia.jdbc.vprt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Table containing SQL grammar information.
 *
 */

public class SSYaccTable {

    /*
     * Class Attributes
     */

    private static String footprint = "$Revision:   3.0.1.0  $";

    /*
     * Object Attributes
     */

    public SSYaccTableRow[] m_rows;
    public SSYaccTableProd[] m_prods;
    public SSLexSubtable[] m_lexSubtables;
    /**
     * Five 4-byte header words make 20 bytes, which is where the constructor starts reading the
     * row offset table.
     */
    public int SSYaccTableHeaderSize = 20;
    public int SSYaccTableEntrySize = 8;
    public int SSYaccTableRowSize = 12;

    /*
     * Constructor
     */

    public SSYaccTable() {
    }

    // Loads the table from a binary table file
    public SSYaccTable(String filename) throws java.io.FileNotFoundException, java.io.IOException {
        File tableFile = new File(filename);
        int tableLength = (int) tableFile.length();
        byte[] tableArray = new byte[tableLength];
        FileInputStream inputStream = new FileInputStream(filename);
        try {
            inputStream.read(tableArray, 0, tableLength);
        } finally {
            // The finally block closes the stream even when read throws.
            inputStream.close();
        }
        int tablePtr = 0;
        SSYaccTableHeader tableHeader = new SSYaccTableHeader();
        tableHeader.type = convertInt(tableArray, tablePtr);
        tablePtr += 4;
        // Only the low 16 bits are kept, and numProds takes the production count from them.
        tableHeader.prodOrLar = ((convertInt(tableArray, tablePtr)) & 0x0000ffff);
        tablePtr += 4;
        tableHeader.numRows = convertInt(tableArray, tablePtr);
        tablePtr += 4;
        tableHeader.rowOffset = convertInt(tableArray, tablePtr);
        tablePtr += 4;
        tableHeader.prodOffset = convertInt(tableArray, tablePtr);
        // The production offset is absolute, so the pointer jumps there rather than advancing;
        // each production is two words, size then left-side symbol.
        tablePtr = tableHeader.prodOffset;
        int rowPtr;

        // read in prods
        m_prods = new SSYaccTableProd[tableHeader.numProds()];

        for (int prodIndex = 0; prodIndex < m_prods.length; prodIndex++) {
            int prodSize = convertInt(tableArray, tablePtr);
            tablePtr += 4;
            int prodLeftSide = convertInt(tableArray, tablePtr);
            tablePtr += 4;
            m_prods[prodIndex] = new SSYaccTableProd(prodSize, prodLeftSide);
        }

        // the row offset table follows the header
        rowPtr = SSYaccTableHeaderSize;
        m_rows = new SSYaccTableRow[tableHeader.numRows];

        for (int rowIndex = 0; rowIndex < tableHeader.numRows; rowIndex++) {
            // Each slot holds the absolute byte position of a row record: flags, goto count and
            // action count, followed by the entries that the row constructor reads from the
            // advanced position.
            int row = convertInt(tableArray, rowPtr);
            rowPtr += 4;
            int rowFlags = convertInt(tableArray, row);
            row += 4;
            int rowGoto = convertInt(tableArray, row);
            row += 4;
            int rowAction = convertInt(tableArray, row);
            row += 4;
            m_rows[rowIndex] = new SSYaccTableRow(rowFlags, rowGoto, rowAction, tableArray, row);
        }
    }

    // Helper routine for performing 4 byte conversion
    public int convertInt(byte[] buffer, int startIndex) {
        // Little-endian: bytes 01 02 00 00 give 0x0201 = 513; each mask drops the sign extension
        // Java adds when shifting a byte.
        int retInt = (buffer[startIndex + 3] << 24) & 0xff000000;
        retInt += (buffer[startIndex + 2] << 16) & 0x00ff0000;
        retInt += (buffer[startIndex + 1] << 8) & 0x0000ff00;
        retInt += (buffer[startIndex] << 0) & 0x000000ff;

        return retInt;
    }

    public SSYaccTableRow lookupRow(int index) {
        return m_rows[index];
    }

    public SSYaccTableProd lookupProd(int index) {
        return m_prods[index];
    }

    public SSLexSubtable larTable(int index) {
        return m_lexSubtables[index];
    }
}
