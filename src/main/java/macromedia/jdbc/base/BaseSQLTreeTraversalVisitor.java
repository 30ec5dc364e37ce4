/*
 * Callback for tree traversers, where returning false from visit stops the traversal.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

public interface BaseSQLTreeTraversalVisitor
{
    String footprint = "$Revision:   3.0.2.0  $";
    boolean visit(BaseSQLTreeNode node, int level) throws SQLException;
}
