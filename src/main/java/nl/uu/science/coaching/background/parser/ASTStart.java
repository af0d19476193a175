/*
 * Node for the Start rule, id 0 in the tree constants; it only adds dispatch to visit(ASTStart,
 * data).
 */
package nl.uu.science.coaching.background.parser;

public class ASTStart extends SimpleNode {
	
  public ASTStart(int id) {
    super(id);
  }

  public ASTStart(CoProcessConstraintParser p, int id) {
    super(p, id);
  }
	
  /** Accept the visitor. **/
  public Object jjtAccept(CoProcessConstraintParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
